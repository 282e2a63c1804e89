/*
 * Callback base with empty defaults, so subclasses override only the drag events they need.
 */
package co.kr.ralretra.shoppinglist;

public abstract class SwipeControllerActions {
    public void OnChangeConfirmed(int dragFrom, int dragTo) {

    }

    public void onChangePagePosition(int fromPosition, int toPosition) {

    }
}
