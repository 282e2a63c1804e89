/*
 * Shows and edits the items of one shopping list, whose name arrives as the "shopName" intent
 * extra. Items are read through ItemsDBHelper and handed to ItemsAdapter, and adding, renaming,
 * deleting, selecting all, reordering and sharing all go through the adapter or the helper. An
 * adapter data observer then refreshes the empty-list text and the state of the select-all and
 * delete buttons after every full dataset change. The editingText field switches the single text
 * box between adding a new item and renaming one: onItemEdit sets it, and the keyboard Done action
 * and the add button both clear it after use. A banner ad is loaded on each resume unless the
 * application reports that ads were removed.
 */
package co.kr.ralretra.shoppinglist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ItemsActivity extends AppCompatActivity implements ItemsAdapter.OnItemClickListener {
    private static final String TAG = ItemsActivity.class.getSimpleName();
    /**
     * One Toast shared by every instance. It is created lazily by showToast and then reused for
     * every message.
     */
    private static Toast mMakeToast = null;
    /**
     * Set once in startUI from the intent. Every database query and adapter call in this class
     * passes it, which limits them to this list's items.
     */
    private String shopName;
    private ItemsAdapter itemsAdapter;
    /**
     * Scratch list for the delete button. It is cleared at the start of each click and filled and
     * read inside a block synchronized on it.
     */
    private ArrayList<String> removeItemList = new ArrayList<>();

    /**
     * View references are held weakly and filled lazily by the getters below, so code should call
     * the getters rather than read these fields.
     */
    private WeakReference<TextView> appBarTitle;
    private WeakReference<RecyclerView> rvItemList;
    private WeakReference<EditText> editTextItem;
    private WeakReference<ImageView> ivAdd;
    private WeakReference<ImageView> ivSelectAll;
    private WeakReference<ImageView> ivDeleteList;
    private WeakReference<TextView> tvEmptyList;
    private WeakReference<ImageView> ivShare;

    private WeakReference<AdView> adView;
    /**
     * Created in setSwipeForRecyclerView. The drag-handle callbacks use it only when
     * swipeController is non-null.
     */
    private ItemTouchHelper itemTouchhelper;
    private SwipeController swipeController;

    /**
     * Holds the current title of the item being renamed, or null when the text box adds a new
     * item.
     */
    private String editingText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before startUI runs, because every view getter looks its view up
        // with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);
        startUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The remove-ads flag is checked on every resume, so a change made elsewhere takes effect
        // on returning here. When ads are removed, the banner is set to GONE so it takes no layout
        // space.
        ShopListApplication application = (ShopListApplication) getApplication();
        boolean isRemoveAds = application.loadRemoveAds();
        if (!isRemoveAds) {
            loadAdBanner();
        } else {
            getAdView().setVisibility(View.GONE);
        }
    }

    /**
     * Each view getter follows this pattern: it looks the view up again whenever no reference
     * exists yet or the weak referent has been cleared. It returns null if the layout has no view
     * with that id.
     */
    public TextView getAppBarTitle() {
        if (appBarTitle == null || appBarTitle.get() == null) {
            appBarTitle = new WeakReference<>(this.findViewById(R.id.appBarTitle));
        }
        return appBarTitle.get();
    }

    public AdView getAdView() {
        if (adView == null || adView.get() == null) {
            adView = new WeakReference<>(this.findViewById(R.id.adView));
        }
        return adView.get();
    }

    public RecyclerView getRvItemList() {
        if (rvItemList == null || rvItemList.get() == null) {
            rvItemList = new WeakReference<>(this.findViewById(R.id.rvItemList));
        }
        return rvItemList.get();
    }

    public EditText getEditTextItem() {
        if (editTextItem == null || editTextItem.get() == null) {
            editTextItem = new WeakReference<>(this.findViewById(R.id.editTextItem));
        }
        return editTextItem.get();
    }

    public ImageView getButtonAdd() {
        if (ivAdd == null || ivAdd.get() == null) {
            ivAdd = new WeakReference<>(this.findViewById(R.id.ivAdd));
        }
        return ivAdd.get();
    }

    public ImageView getButtonSelectAll() {
        if (ivSelectAll == null || ivSelectAll.get() == null) {
            ivSelectAll = new WeakReference<>(this.findViewById(R.id.ivSelectAll));
        }
        return ivSelectAll.get();
    }

    public ImageView getButtonDeleteList() {
        if (ivDeleteList == null || ivDeleteList.get() == null) {
            ivDeleteList = new WeakReference<>(this.findViewById(R.id.ivDeleteList));
        }
        return ivDeleteList.get();
    }

    public TextView getTvEmptyList() {
        if (tvEmptyList == null || tvEmptyList.get() == null) {
            tvEmptyList = new WeakReference<>(this.findViewById(R.id.tvEmptyList));
        }
        return tvEmptyList.get();
    }

    public ImageView getButtonShare() {
        if (ivShare == null || ivShare.get() == null) {
            ivShare = new WeakReference<>(this.findViewById(R.id.ivShare));
        }
        return ivShare.get();
    }

    /**
     * Builds a default ad request and attaches a listener whose overrides only call super. Each
     * step has its own try block, so a failure while loading still lets the listener be set.
     */
    private void loadAdBanner() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            getAdView().loadAd(adRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            getAdView().setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the shop name, loads its items, sets the initial button states, wires the adapter,
     * swipe support and every click handler, and registers the observer that keeps those states
     * current.
     */
    private void startUI() {
        if (getIntent() != null) {
            shopName = getIntent().getStringExtra("shopName");
        }

        // Without a shop name there is no list to show, so the activity is closed.
        if (shopName == null) {
            finish();
        }
        getAppBarTitle().setText(shopName);

        getRvItemList().setLayoutManager(new LinearLayoutManager(this));
        getRvItemList().setHasFixedSize(true);

        List<Item> items = ItemsDBHelper.getInstance(ItemsActivity.this).getAllItems(shopName);
        Log.i(TAG, "startUI: items: " + items);
        // The empty-list text is shown only when the shop has zero items.
        if (items.size() <= 0) {
            getTvEmptyList().setVisibility(View.VISIBLE);
        } else {
            getTvEmptyList().setVisibility(View.GONE);
        }

        // Select-all is enabled only for two or more items. For example, with one item the button
        // is dimmed to alpha 0.2 and disabled; with three it is fully opaque and enabled.
        if (items.size() > 1) {
            getButtonSelectAll().setAlpha(1.0f);
            getButtonSelectAll().setEnabled(true);
        } else {
            getButtonSelectAll().setAlpha(0.2f);
            getButtonSelectAll().setEnabled(false);
        }

        // Both the select-all state and the delete state are read from the database. The same
        // blocks are repeated in the data observer and in onCheckClick.
        if (isSelectedAllItem()) {
            getButtonSelectAll().setSelected(true);
        } else {
            getButtonSelectAll().setSelected(false);
        }

        if(isSelectedItem()) {
            getButtonDeleteList().setAlpha(1.0f);
            getButtonDeleteList().setEnabled(true);
        } else {
            getButtonDeleteList().setAlpha(0.2f);
            getButtonDeleteList().setEnabled(false);
        }

        // The activity registers itself to receive the adapter's check, edit and drag-handle
        // callbacks.
        itemsAdapter = new ItemsAdapter(ItemsActivity.this, items);
        itemsAdapter.setOnItemClickListener(ItemsActivity.this);
        getRvItemList().setAdapter(itemsAdapter);

        setSwipeForRecyclerView();

        // The keyboard's Done action either renames the item being edited or adds a new one. It
        // uses the same rules as the add button below.
        getEditTextItem().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                // Masking keeps only the action bits, so extra IME option flags combined into
                // actionId do not hide IME_ACTION_DONE.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        try {
                            if (v != null) {
                                // Focus is cleared after a 300 ms delay rather than at once.
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        v.clearFocus();
                                    }

                                }, 300);
                            }

                            // Only text that is non-blank after trimming is acted on. Blank input
                            // skips straight to the reset of edit mode.
                            if (v != null
                                    && v.getText() != null
                                    && v.getText().toString() != null
                                    && v.getText().toString().trim() != null
                                    && v.getText().toString().trim().length() > 0) {
                                // A non-null editingText means edit mode, started by onItemEdit.
                                // The old title names the row to rename. A new title that another
                                // item already has falls to the duplicate check below.
                                if (editingText != null && (editingText.equals(v.getText().toString().trim())
                                        || ItemsDBHelper.getInstance(ItemsActivity.this).getItem(v.getText().toString().trim(), shopName) == null)) {
                                    // This is the rename path. It is taken when the title is
                                    // unchanged or the new title is unused in this shop.
                                    itemsAdapter.updateItem(editingText, v.getText().toString().trim(), shopName);
                                    getEditTextItem().setText("");
                                    getEditTextItem().clearFocus();
                                    hideKeyboardFrom(getEditTextItem());

                                } else {
                                    // This is the add path. It is also reached in edit mode when
                                    // the new title belongs to another item. For example, renaming
                                    // "milk" to "eggs" while "eggs" exists shows the
                                    // already-exists toast and clears the box, and nothing is
                                    // renamed.
                                    Item item = ItemsDBHelper.getInstance(ItemsActivity.this).getItem(v.getText().toString().trim(), shopName);
                                    if (item == null) {
                                        itemsAdapter.addItem(v.getText().toString().trim(), shopName);
                                        v.setText("");

                                        // The scroll is posted so it runs after the adapter has
                                        // taken the new item. With 5 items it scrolls to position
                                        // 4, the last row.
                                        getButtonAdd().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getRvItemList().scrollToPosition(itemsAdapter.getItemCount() - 1);
                                            }
                                        });

                                    } else {
                                        showToast(ItemsActivity.this, getResources().getString(R.string.txt_already_exist_));
                                        v.setText("");
                                    }
                                }
                            }

                            // Edit mode always ends here, even after blank input or a duplicate,
                            // and the button icon returns to the add image.
                            editingText = null;
                            getButtonAdd().setImageDrawable(getResources().getDrawable(R.drawable.ic_add));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the default handling for the
                // action still runs.
                return false;
            }
        });

        // The add button applies the same rename, add and duplicate rules to the trimmed text. In
        // the add path it clears the text but does not clear focus.
        getButtonAdd().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String value = getEditTextItem().getText().toString().trim();
                    if (value.length() > 0) {
                        if (editingText != null && (editingText.equals(value)
                                || ItemsDBHelper.getInstance(ItemsActivity.this).getItem(value, shopName) == null)) {
                            itemsAdapter.updateItem(editingText, value, shopName);
                            getEditTextItem().setText("");
                            getEditTextItem().clearFocus();
                            hideKeyboardFrom(getEditTextItem());

                        } else {
                            Item item = ItemsDBHelper.getInstance(ItemsActivity.this).getItem(value, shopName);
                            if (item == null) {
                                itemsAdapter.addItem(value, shopName );
                                getEditTextItem().setText("");

                                getButtonAdd().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getRvItemList().scrollToPosition(itemsAdapter.getItemCount() - 1);
                                    }
                                });

                            } else {
                                showToast(ItemsActivity.this, getResources().getString(R.string.txt_already_exist_));
                                getEditTextItem().setText("");
                            }
                        }
                    }

                    editingText = null;
                    getButtonAdd().setImageDrawable(getResources().getDrawable(R.drawable.ic_add));

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // Deletion runs in two phases. First the titles of checked items are collected by
        // position, then each is removed by title. This way the index loop over the adapter list
        // ends before any removal.
        getButtonDeleteList().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    synchronized (removeItemList) {
                        removeItemList.clear();

                        for (int i = 0; i < itemsAdapter.getItemCount(); i++) {
                            try {
                                // The checked state is an int flag, and only the value 1 counts as
                                // checked.
                                if (itemsAdapter.getItemList().get(i).isChecked() == 1) {
                                    String strRemoveItem = itemsAdapter.getItemList().get(i).getTitle();
                                    Log.i(TAG, "onClick: strRemoveItem: " + strRemoveItem);
                                    removeItemList.add(strRemoveItem);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        if (removeItemList != null && removeItemList.size() > 0) {
                            for (String removeItem : removeItemList) {
                                try {
                                    Log.i(TAG, "onClick: removeItem: " + removeItem);
                                    itemsAdapter.removeItem(removeItem, shopName);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            // A single full refresh after all removals triggers the data observer,
                            // which updates the empty text and the button states.
                            if (itemsAdapter != null) {
                                itemsAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // Shares the list as plain text through the system chooser. If getExtraText returns null,
        // the app description and store link are sent instead.
        getButtonShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    String extraText = getExtraText();
                    if (extraText == null) {
                        extraText = getResources().getString(R.string.txt_shopping_list___to_do_list___checklist) + "\nhttps://play.google.com/store/apps/details?id=co.kr.ralretra.shoppinglist";
                    }
                    sendIntent.putExtra(Intent.EXTRA_TEXT, extraText );
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.txt_share_options)));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        getButtonSelectAll().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state is flipped first and then applied. Selected after the flip
                // checks every item; deselected clears them all.
                getButtonSelectAll().setSelected(!getButtonSelectAll().isSelected());
                if(getButtonSelectAll().isSelected()) {
                    selectAllItem();
                } else {
                    unSelectAllItem();
                }
            }
        });

        // Only onChanged is overridden, so this runs for notifyDataSetChanged. It does not run for
        // range notifications such as notifyItemMoved, because their default observer methods do
        // nothing.
        itemsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.d(TAG, "onChanged: " + itemsAdapter.getItemCount());

                try {
                    // The visibility and enable rules here match startUI. For example, 0 items
                    // shows the empty text, and 2 items enables select-all.
                    if (itemsAdapter.getItemCount() > 0) {
                        getTvEmptyList().setVisibility(View.GONE);
                    } else {
                        getTvEmptyList().setVisibility(View.VISIBLE);
                    }

                    if (itemsAdapter.getItemCount() > 1) {
                        getButtonSelectAll().setAlpha(1.0f);
                        getButtonSelectAll().setEnabled(true);
                    } else {
                        getButtonSelectAll().setAlpha(0.2f);
                        getButtonSelectAll().setEnabled(false);
                    }

                    if (isSelectedAllItem()) {
                        getButtonSelectAll().setSelected(true);
                    } else {
                        getButtonSelectAll().setSelected(false);
                    }

                    if(isSelectedItem()) {
                        getButtonDeleteList().setAlpha(1.0f);
                        getButtonDeleteList().setEnabled(true);
                    } else {
                        getButtonDeleteList().setAlpha(0.2f);
                        getButtonDeleteList().setEnabled(false);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCheckClick(View view, int position) {
        if (isSelectedAllItem()) {
            getButtonSelectAll().setSelected(true);
        } else {
            getButtonSelectAll().setSelected(false);
        }

        if(isSelectedItem()) {
            getButtonDeleteList().setAlpha(1.0f);
            getButtonDeleteList().setEnabled(true);
        } else {
            getButtonDeleteList().setAlpha(0.2f);
            getButtonDeleteList().setEnabled(false);
        }
    }

    @Override
    public void onItemEdit(View view, int position) {
        try {
            if (itemsAdapter != null) {
                // An index outside the adapter list throws here, and the failure is only logged.
                Item item = itemsAdapter.getItemList().get(position);
                if (item != null && item.getTitle() != null && item.getTitle().length() > 0) {
                    Log.i(TAG, "onItemEdit: item.getTitle(): " + item.getTitle());
                    getEditTextItem().setText(item.getTitle());
                    getEditTextItem().setSelection(0, item.getTitle().length());
                    getEditTextItem().requestFocus();
                    showKeyboard(getEditTextItem());

                    editingText = item.getTitle();
                    getButtonAdd().setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_done));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchDownRearrangeHandle(ItemsAdapter.ViewHolder viewHolder, int position) {
        Log.i(TAG, "onTouchDownRearrangeHandle: position: " + position);
        try {
            if (swipeController != null) {
                swipeController.setAllowEdit(true);
                itemTouchhelper.startDrag(viewHolder);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchUpRearrangeHandle(ItemsAdapter.ViewHolder viewHolder, int position) {
        Log.i(TAG, "onTouchUpRearrangeHandle: position: " + position);
        if (swipeController != null) {
            swipeController.setAllowEdit(false);
        }
    }

    /**
     * Builds the SwipeController with callbacks for move steps and for the confirmed drop. The
     * allow-edit flag starts false before the ItemTouchHelper is attached to the list.
     */
    private void setSwipeForRecyclerView() {
        Log.i(TAG, "setSwipeForRecyclerView: ");
        try {
            swipeController = new SwipeController(this, new SwipeControllerActions() {
                @Override
                public void onChangePagePosition(int oldPosition, int newPosition) {
                    Log.i(TAG, "onChangePagePosition: oldPosition: " + oldPosition + ", newPosition: " + newPosition);
                    try {
                        changePagePosition(oldPosition, newPosition);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnChangeConfirmed(int dragFrom, int dragTo) {
                    Log.i(TAG, "OnChangeConfirmed: dragFrom: " + dragFrom + ", dragTo: " + dragTo);

                    try {
                        if (itemsAdapter != null) {
                            itemsAdapter.notifyDataSetChanged();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            itemTouchhelper = new ItemTouchHelper(swipeController);
            // With allow-edit off, only the drag handle's touch-down enables it.
            swipeController.setAllowEdit(false);
            itemTouchhelper.attachToRecyclerView(getRvItemList());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the row move, then swaps the stored index values of the two items at the old and
     * new positions. It writes both items to the database and reloads the adapter list from it.
     * For example, with index 3 at oldPosition and 5 at newPosition, the first item is saved with
     * 5 and the other with 3.
     */
    public void changePagePosition(int oldPosition, int newPosition) {
        Log.i(TAG, "changePagePosition: oldPosition: " + oldPosition + ", newPosition: " + newPosition);

        try {
            itemsAdapter.notifyItemMoved(oldPosition, newPosition);
            // Both items are taken from the adapter list before either index changes, so each
            // keeps its original value until the swap below.
            Item targetItem = itemsAdapter.getItemList().get(oldPosition);
            int targetItemIndex = targetItem.getIndex();
            Item theOtherItem = itemsAdapter.getItemList().get(newPosition);
            int theOtherItemIndex = theOtherItem.getIndex();
            Log.i(TAG, "changePagePosition: targetItemIndex: " + targetItemIndex + ", theotherItemIndex: " + theOtherItemIndex);

            targetItem.setIndex(theOtherItemIndex);
            theOtherItem.setIndex(targetItemIndex);

            ItemsDBHelper.getInstance(this).updateItem(targetItem);
            ItemsDBHelper.getInstance(this).updateItem(theOtherItem);

            itemsAdapter.updateList(ItemsDBHelper.getInstance(ItemsActivity.this).getAllItems(shopName));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A single static Toast is reused, so a new message replaces the shown text instead of
     * queueing another toast. It is created with the application context, so no activity is kept.
     */
    public static void showToast(Context context, String message) {
        try {
            if (mMakeToast == null)
                mMakeToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);

            mMakeToast.setText(message);
            mMakeToast.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any stored item of this shop has the checked flag 1. It returns
     * false for an empty list or when loading fails.
     */
    private boolean isSelectedItem() {
        boolean result = false;
        try {
            List<Item> items = ItemsDBHelper.getInstance(ItemsActivity.this).getAllItems(shopName);

            for (Item item: items) {
                try {
                    if (item.isChecked() == 1) {
                        result = true;
                        break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.i(TAG, "isSelectedItem: result: " + result);
        return result;
    }

    /**
     * Returns false for an empty list, and otherwise true unless some item has the flag 0. For
     * example, flags [1,1,0] give false and [1,1] give true. An item whose check throws is skipped
     * and so does not count as unchecked.
     */
    private boolean isSelectedAllItem() {
        boolean hasUnchecked = false;
        try {
            List<Item> items = ItemsDBHelper.getInstance(ItemsActivity.this).getAllItems(shopName);

            if (items.size() == 0) {
                Log.i(TAG, "isSelectedAllItem: items size 0, return: " + false);
                return false;
            }

            for (Item item: items) {
                try {
                    if (item.isChecked() == 0) {
                        hasUnchecked = true;
                        break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        boolean result = !hasUnchecked;
        Log.i(TAG, "isSelectedAllItem: result: " + result);
        return result;
    }

    /**
     * Sets the flag to 1 on each stored item and saves it, then gives the same list to the
     * adapter. The refresh that follows also runs the data observer.
     */
    private void selectAllItem() {
        try {
            Log.i(TAG, "selectAllItem: +");
            List<Item> items = ItemsDBHelper.getInstance(ItemsActivity.this).getAllItems(shopName);

            for (Item item : items) {
                try {
                    // A failure on one item is logged and the rest are still updated.
                    item.setChecked(1);
                    ItemsDBHelper.getInstance(ItemsActivity.this).updateItem(item);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            itemsAdapter.updateList(items);
            itemsAdapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors selectAllItem but stores the flag 0 on each item.
     */
    private void unSelectAllItem() {
        try {
            Log.i(TAG, "unSelectAllItem: +");
            List<Item> items = ItemsDBHelper.getInstance(ItemsActivity.this).getAllItems(shopName);

            for (Item item : items) {
                try {
                    item.setChecked(0);
                    ItemsDBHelper.getInstance(ItemsActivity.this).updateItem(item);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            itemsAdapter.updateList(items);
            itemsAdapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is posted to the view's queue so it runs after the focus request made just
     * before. It is skipped when the view is null or not visible.
     */
    public void showKeyboard(EditText v) {
        try {
            if (v != null && v.getVisibility() == View.VISIBLE) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(TAG, "showKeyboard: run: ");
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            // SHOW_IMPLICIT asks for the keyboard without forcing it.
                            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard for the view's window token. The call is posted and skipped for null or
     * non-visible views, as in showKeyboard.
     */
    public void hideKeyboardFrom(EditText v) {
        try {
            if (v != null && v.getVisibility() == View.VISIBLE) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the share text: the shop name, then each title on its own line after "- ", then a
     * blank line and the app description with its store link. For shop "Mart" with "milk" and
     * "eggs", this gives "Mart", "- milk", "- eggs", a blank line and the description. With no
     * shop name or no items, only the description and link are returned.
     */
    private String getExtraText() {
        String result = null;

        try {
            result = getResources().getString(R.string.txt_shopping_list___to_do_list___checklist) + "\nhttps://play.google.com/store/apps/details?id=co.kr.ralretra.shoppinglist";

            if (shopName != null) {
                List<Item> items = ItemsDBHelper.getInstance(ItemsActivity.this).getAllItems(shopName);
                if (items != null && items.size() > 0) {
                    result = shopName;
                    for (Item item : items) {
                        // Titles are appended in the order getAllItems returns them.
                        result += "\n" + "- " + item.getTitle();
                    }

                    result += "\n\n" + getResources().getString(R.string.txt_shopping_list___to_do_list___checklist) + "\nhttps://play.google.com/store/apps/details?id=co.kr.ralretra.shoppinglist";
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Log.i(TAG, "getExtraText: extraText: " + result);
        return result;
    }

}
