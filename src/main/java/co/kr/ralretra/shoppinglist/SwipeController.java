/*
 * Lets list rows be dragged up and down while editing is allowed and reports moves to a
 * SwipeControllerActions callback. Each onMove step is forwarded at once. When the gesture ends,
 * clearView reports the overall from/to pair once and then resets it.
 */
package co.kr.ralretra.shoppinglist;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeController extends ItemTouchHelper.Callback{

    private static final String TAG = "SwipeController";


    private SwipeControllerActions actions = null;
    /**
     * Both stay -1 between gestures, where -1 means no move has been seen yet.
     */
    private int dragFrom = -1,dragTo = -1;
    private boolean isAllowEdit;

    public SwipeController(Context context, SwipeControllerActions actions) {
        this.actions = actions;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        final int fromPos = viewHolder.getAdapterPosition();
        final int toPos = target.getAdapterPosition();

        int itemCount = recyclerView.getAdapter().getItemCount();

        Log.i(TAG, "onMove: itemCount: " + itemCount);

        // Called for every single step, so a drag across three rows produces three calls.
        actions.onChangePagePosition(fromPos,toPos);

        // Only the first step of a gesture sets dragFrom; later steps keep it and overwrite only
        // dragTo.
        if(dragFrom == -1) {
            dragFrom = target.getAdapterPosition();
        }
        dragTo = viewHolder.getAdapterPosition();
        // Returning true tells ItemTouchHelper the move was accepted, so dragging continues.
        return true;

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Log.i(TAG, "onSwiped: ");
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        int itemCount = recyclerView.getAdapter().getItemCount();

        Log.i(TAG, "getMovementFlags: itemCount: " + itemCount);

        // With editing off, zero flags disable both dragging and swiping for every row.
        if(!isAllowEdit()){
            return makeMovementFlags(0, 0);
        }

        // allow vertical dragging only, no swiping
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        Log.d(TAG, "clearView: dragFrom: " + dragFrom + ", dragTo: " + dragTo);

        try {

            // Skips the callback when no move happened or the row ended where it started.
            if(dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {

                actions.OnChangeConfirmed(dragFrom,dragTo);
            }

            dragTo = -1;
            dragFrom = -1;
        }
        catch(Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        Log.i(TAG, "onSelectedChanged: viewHolder: " + viewHolder + ", actionState: " + actionState);
    }


    public boolean isAllowEdit() {
        return isAllowEdit;
    }

    public void setAllowEdit(boolean allowEdit) {
        Log.i(TAG, "setAllowEdit: allowEdit: " + allowEdit);

        isAllowEdit = allowEdit;
    }






}
