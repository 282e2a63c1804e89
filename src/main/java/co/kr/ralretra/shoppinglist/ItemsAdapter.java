/*
 * Shows the shopping list items for one shop in a RecyclerView and keeps each row in step with the
 * SQLite table held by ItemsDBHelper. The adapter holds its own copy of the items. addItem,
 * removeItem and updateItem change both that copy and the database, while binding reads each row's
 * checked state back from the database by title and shop name. Taps on the check icon or on the
 * title toggle the checked state, write it to the database and then report to the
 * OnItemClickListener, which also receives edit taps and the press and release of the rearrange
 * handle. After each bind, the title's text size is shrunk until the text fits about 60% of the
 * screen width.
 */
package co.kr.ralretra.shoppinglist;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {

    private static final String TAG = "ItemsAdapter";

    /**
     * The adapter's own list: the constructor and updateList copy into it, and getItemList returns
     * this same instance, so a caller that changes it changes what is shown.
     */
    private List<Item> itemList = new ArrayList<>();
    private LayoutInflater mInflater;

    /**
     * Optional. Every callback checks it for null, so with no listener set, taps still update the
     * rows and the database but nothing is reported.
     */
    private OnItemClickListener mItemClickListener;

    private Context context;

    /**
     * Scratch slot for removeItem: it is reset to null before each search and then holds the first
     * list entry whose title matches.
     */
    private Item removeItem = null;

    /**
     * Copies the given entries rather than keeping the caller's list. Any failure, such as a null
     * list, is printed and leaves the adapter empty.
     */
    public ItemsAdapter(Context context, List<Item> list){

        Log.i(TAG, "ListAdapter: +");
        try{
            this.mInflater = LayoutInflater.from(context);
            this.context = context;

            itemList.clear();
            itemList.addAll(list);
            notifyDataSetChanged();
        }
        catch (Throwable e){
            e.printStackTrace();
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mItemClickListener = listener;
    }

    /**
     * Replaces the contents in place without notifying. updateItem follows it with
     * notifyDataSetChanged, and other callers must do the same for the view to refresh.
     */
    public void updateList(List<Item> list){
        this.itemList.clear();
        itemList.addAll(list);
    }

    public List<Item> getItemList(){
        return this.itemList;
    }

    /**
     * Adds only when no row with this title and shop exists, so a duplicate within one shop is
     * ignored. The new index is one past the largest index_ across all shops: a largest value of 7
     * gives 8, so getAllItems, which orders by index_, puts the new item last.
     */
    public void addItem(String str, String shopName) {
        Log.i(TAG, "addItem: title: "+str);

        try {
            Item existingItem = ItemsDBHelper.getInstance(context).getItem(str, shopName);
            if (existingItem == null) {
                Item item = new Item();
                item.setIndex(ItemsDBHelper.getInstance(context).getLastIndex() + 1);
                item.setTitle(str);
                item.setChecked(0);
                item.setFavorite(0);
                item.setShopName(shopName);
                ItemsDBHelper.getInstance(context).addItem(item);
                itemList.add(item);
                notifyDataSetChanged();
            }
        } catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * Requires a database row for this title and shop before touching the list. It then removes
     * the first list entry with the same title and deletes the matching rows. It does not notify
     * the adapter, so the caller must refresh the view.
     */
    public void removeItem(String str, String shopName) {
        Log.i(TAG, "removeItem: title: "+str);
        try {
            Item existingItem = ItemsDBHelper.getInstance(context).getItem(str, shopName);
            if (existingItem != null){
                removeItem = null;
                for (Item item : itemList){
                    if (item.getTitle().equals(str)){
                        removeItem = item;
                        break;
                    }
                }

                if (removeItem != null){
                    itemList.remove(removeItem);
                    ItemsDBHelper.getInstance(context).deleteItem(str, shopName);
                }

            }
        } catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * Renames through updateItemName, which matches rows by index_ because the title itself is
     * changing. The list is then reloaded from the database for this shop and redrawn, even when
     * no row matched oldTitle.
     */
    public void updateItem(String oldTitle, String newTitle, String shopName){
        Log.i(TAG, "updateItem: title: "+oldTitle+", newTitle: "+newTitle+", shopName: "+shopName);
        try {
            Item existingItem = ItemsDBHelper.getInstance(context).getItem(oldTitle, shopName);
            if (existingItem != null){
                Log.i(TAG, "updateItem: item: "+existingItem.toString());
                existingItem.setTitle(newTitle);
                ItemsDBHelper.getInstance(context).updateItemName(existingItem);

            }

            updateList(ItemsDBHelper.getInstance(context).getAllItems(shopName));
            notifyDataSetChanged();

        } catch (Throwable e){
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        try{

            Log.i(TAG, "onBindViewHolder: itemList: "+itemList);

            // The checked state comes from the stored row for this entry's title and shop, not
            // from the list entry. If no row exists, item is null, the next line throws and the
            // outer catch skips the rest of the binding.
            Item item = ItemsDBHelper.getInstance(context).getItem(itemList.get(holder.getBindingAdapterPosition()).getTitle(), itemList.get(holder.getBindingAdapterPosition()).getShopName());
            Log.i(TAG, "onBindViewHolder: item.isChecked(): "+item.isChecked());

            try{
                // A value of 1 means checked: the icon is selected and the title struck through.
                // Any other value clears both, which matters because recycled views keep the
                // previous row's selection and paint flags.
                if (item.isChecked() == 1){
                    holder.ivCheck.setSelected(true);
                    holder.tvItem.setPaintFlags(holder.tvItem.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.ivCheck.setSelected(false);
                    holder.tvItem.setPaintFlags(holder.tvItem.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } catch (Throwable e){
                e.printStackTrace();
            }

            try{
                holder.ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Toggles first and then branches on the new state, so a checked row
                            // becomes unchecked and the reverse. The entry is fetched by the
                            // binding position at click time, and updateItem matches rows by title
                            // and shop.
                            holder.ivCheck.setSelected(!holder.ivCheck.isSelected());

                            if (holder.ivCheck.isSelected()) {
                                holder.tvItem.setPaintFlags(holder.tvItem.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                Item item = itemList.get(holder.getBindingAdapterPosition());
                                item.setChecked(1);
                                ItemsDBHelper.getInstance(context).updateItem(item);

                            } else {
                                holder.tvItem.setPaintFlags(holder.tvItem.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                Item item = itemList.get(holder.getBindingAdapterPosition());
                                item.setChecked(0);
                                ItemsDBHelper.getInstance(context).updateItem(item);
                            }

                            // The listener hears about the change only after the list entry and
                            // the database have been updated.
                            if (mItemClickListener != null) {
                                mItemClickListener.onCheckClick(v, holder.getBindingAdapterPosition());
                            }
                        }
                        catch (Throwable e){
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Throwable e){
                e.printStackTrace();
            }

            try {
                holder.tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // A tap on the title acts as a tap on the check icon and runs the same
                            // toggle and callback.
                            holder.ivCheck.performClick();
                        } catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable e){
                e.printStackTrace();
            }

            // The text must be set before setDinamicTextSize below, which measures the current
            // text.
            try{
                holder.tvItem.setText(itemList.get(holder.getBindingAdapterPosition()).getTitle());
            } catch (Throwable e){
                e.printStackTrace();
            }

            try{
                holder.ivEditItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null){
                            mItemClickListener.onItemEdit(v, holder.getBindingAdapterPosition());
                        }
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }

            try{
                holder.ivRearrange.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try{

                            // Returning true on ACTION_DOWN, which happens only when a listener is
                            // set, claims the gesture so this view receives the later UP or
                            // CANCEL. Without a listener, the down event is not consumed.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (mItemClickListener != null){
                                    mItemClickListener.onTouchDownRearrangeHandle(holder, holder.getBindingAdapterPosition());
                                    return true;
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                if (mItemClickListener != null){
                                    mItemClickListener.onTouchUpRearrangeHandle(holder, holder.getBindingAdapterPosition());
                                }
                            }
                        } catch (Throwable e){
                            e.printStackTrace();
                        }

                        return false;
                    }
                });
            } catch (Throwable e){
                e.printStackTrace();
            }

            try{
                setDinamicTextSize(context, holder.tvItem);
            } catch (Throwable e){
                e.printStackTrace();
            }

        } catch (Throwable e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount: itemList.size(): "+itemList.size());
        return itemList.size();
    }

    /**
     * Holds the four child views, looked up once per inflated row. The row's own click only logs;
     * the working handlers are set on every bind in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView ivCheck;
        TextView tvItem;
        ImageView ivEditItem;
        ImageView ivRearrange;

        ViewHolder(final View itemView){
            super(itemView);

            ivCheck = itemView.findViewById(R.id.ivCheck);
            tvItem = itemView.findViewById(R.id.tvItem);
            ivEditItem = itemView.findViewById(R.id.ivEditItem);
            ivRearrange = itemView.findViewById(R.id.ivRearrange);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick: ");
        }
    }



    /**
     * Callbacks receive the adapter position read when the event happens. The rearrange callbacks
     * also receive the ViewHolder.
     */
    public interface OnItemClickListener {
        void onCheckClick(View v, int pos);
        void onItemEdit(View v, int pos);
        void onTouchDownRearrangeHandle(ViewHolder vh, int pos);
        void onTouchUpRearrangeHandle(ViewHolder vh, int pos);
    }

    /**
     * Fits the title into 60% of the screen width; a 1080 px screen gives 648. It starts at 22 sp
     * and lowers the size by 1 while the measured text bounds are wider, re-measuring after each
     * change because the paint's size changes with it. At 12 sp, ten steps down, it stops and
     * allows two lines. Above that, each step keeps one line.
     */
    private void setDinamicTextSize(Context context, TextView textView){
        Log.i(TAG, "setDinamicTextSize: ++");
        try{
            int availableWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.6);
            float resultTextSize = 22f;
            textView.setTextSize(resultTextSize);

            Rect bounds = new Rect();
            Paint textPaint = textView.getPaint();
            textPaint.getTextBounds(textView.getText().toString(), 0, textView.getText().length(), bounds);
            Log.i(TAG, "setDinamicTextSize: availableWidth: "+availableWidth+", bounds.width(): "+bounds.width());
            while (bounds.width() > availableWidth){

                resultTextSize -= 1f;
                textView.setTextSize(resultTextSize);

                textPaint = textView.getPaint();
                bounds = new Rect();

                textPaint.getTextBounds(textView.getText().toString(), 0, textView.getText().length(), bounds);
                Log.i(TAG, "setDinamicTextSize: resultTextSize: "+resultTextSize+", availableWidth: "+availableWidth+", bounds.width(): "+bounds.width());
                if (resultTextSize <= 12f){
                    // text size has reached min size
                    textView.setMaxLines(2);
                    break;
                } else {
                    textView.setMaxLines(1);
                }



            }

            Log.i(TAG, "setDinamicTextSize: return resultTextSize: "+resultTextSize);

        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

}
