/*
 * Shows the user's shopping lists in a RecyclerView filled from ShopListDBHelper, and lets the
 * user add, rename, delete, reorder and open them. onCreate runs startUI once. startUI moves an
 * older "My list" into the list table on first launch, builds the adapter and drag helper, wires
 * the add button and an observer that keeps the empty-list label in step, counts launches for a
 * rating prompt and arms the app-bar tap trigger. The adapter calls back into the
 * OnItemClickListener methods here, and opening a list starts ItemsActivity with its title. Each
 * onResume shows or hides the banner from ShopListApplication's remove-ads flag.
 */
package co.kr.ralretra.shoppinglist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Receives row clicks, edit, delete and rearrange-handle touches from ShopListAdapter, so the
 * adapter must have this activity set as its listener before those events arrive.
 */
public class ShopListActivity extends AppCompatActivity implements ShopListAdapter.OnItemClickListener {

    private static final String TAG = "ShopListActivity";

    /**
     * Tap counter for setupRemoveAdTrigger; lastTapTime holds the previous tap's wall-clock
     * milliseconds so a gap over 1000 ms can restart the count.
     */
    private int tapCount = 0;
    private long lastTapTime = 0;

    /**
     * Views are held weakly and looked up again by their getters with findViewById whenever the
     * reference is unset or cleared, so code should go through getAppBar, getAdView and the other
     * getters rather than these fields.
     */
    private WeakReference<ConstraintLayout> appBar;
    private WeakReference<AdView> adView;
    private WeakReference<TextView> tvEmptyList;
    private WeakReference<ImageView> iv_add_shop;
    private WeakReference<RecyclerView> rvShopList;
    private ShopListAdapter shopListAdapter;
    private ItemTouchHelper itemTouchhelper;
    /**
     * Points at the EditText of the most recently built add or rename dialog; it is null until
     * showAddShopDialog first runs and is replaced on each call.
     */
    private EditText editShopName;
    /**
     * Built in setSwipeForRecyclerView; its allowEdit flag is false except while a rearrange
     * handle is held down.
     */
    private SwipeController swipeController;

    // Shared preferences
    public static final String KEY_FIRST_LAUNCHING = "first_launching";
    /**
     * Turned false when the user picks "rate now" or "no thanks", which stops both the launch
     * counting and the prompt.
     */
    public static final String KEY_SHOW_RATING_DIALOG = "show_rating_dialog";
    /**
     * Launch counter for the rating prompt, kept between 1 and 10000.
     */
    public static final String KEY_NUM_OF_LAUNCHING = "num_of_launching";
    /**
     * Default SharedPreferences, assigned at the top of startUI and used later by the rating
     * dialog's button handlers.
     */
    private SharedPreferences preferences;
    /**
     * A single static Toast is reused, so repeated messages replace the shown text instead of
     * queuing. It is made with the application context, so no activity is kept.
     */
    private static Toast mMakeToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with AppThemeLaunch.
        setTheme(R.style.AppThemeLaunch);
        setContentView(R.layout.activity_shoplist);

        startUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume so that a remove-ads flag saved since the last visit, for
        // example by the app-bar trigger, hides the banner.
        if (!((ShopListApplication) getApplication()).loadRemoveAds()) {
            loadAdBanner();
        } else {
            getAdView().setVisibility(View.GONE);
        }
        // On the first resume no dialog has been built and editShopName is null, so showKeyboard
        // does nothing.
        showKeyboard(editShopName);

        if (shopListAdapter != null) {
            // Rebinds all rows when coming back, for example from ItemsActivity; this also fires
            // the onChanged observer, so the empty-list label is refreshed.
            shopListAdapter.notifyDataSetChanged();
        }
    }

    public AdView getAdView() {
        // A null or cleared reference triggers a new lookup; the same pattern repeats in each of
        // the view getters below.
        if (adView == null || adView.get() == null) {
            adView = new WeakReference<>(findViewById(R.id.adView));
        }
        return adView.get();
    }

    public RecyclerView getRvShopList() {
        if (rvShopList == null || rvShopList.get() == null) {
            rvShopList = new WeakReference<>(findViewById(R.id.rvShopList));
        }
        return rvShopList.get();
    }

    public TextView getTvEmptyList() {
        if (tvEmptyList == null || tvEmptyList.get() == null) {
            tvEmptyList = new WeakReference<>(findViewById(R.id.tvEmptyList));
        }
        return tvEmptyList.get();
    }

    public ImageView getButtonAddShop() {
        if (iv_add_shop == null || iv_add_shop.get() == null) {
            iv_add_shop = new WeakReference<>(findViewById(R.id.iv_add_shop));
        }
        return iv_add_shop.get();
    }

    public ConstraintLayout getAppBar() {
        if (appBar == null || appBar.get() == null) {
            appBar = new WeakReference<>(findViewById(R.id.appBar));
        }
        return appBar.get();
    }

    /**
     * Load banner ad
     */
    private void loadAdBanner() {
        // Load ads into Banner Ads.
        try {
            // A default request with no extra targeting.
            AdRequest adRequest = new AdRequest.Builder().build();
            getAdView().loadAd(adRequest); // Load an ad into the AdMob banner view.
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Banner ads event listener
        try {
            // Loading and listener setup sit in separate try blocks so a failure in loadAd does
            // not skip setting the listener. Every override only calls super.
            getAdView().setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return to the app after tapping on an ad.
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(adError);
                }

                @Override
                public void onAdImpression() {
                    // Code to be executed when an impression is recorded for an ad.
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that covers the screen.
                    super.onAdOpened();
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Setup UI
     */
    private void startUI() {
        // Get shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // DB migration for version 2
        try {
            // A missing key reads as true, so a fresh install or an install where the key was
            // never written counts as a first launch.
            boolean isFirstLaunch = preferences.getBoolean(KEY_FIRST_LAUNCHING, true);
            Log.i(TAG, "startUI: isFirstLaunch: " + isFirstLaunch + ", ItemsDBHelper.DATABASE_VERSION: " + ItemsDBHelper.DATABASE_VERSION);
            if (isFirstLaunch) {
                Log.i(TAG, "startUI: ItemsDBHelper.DATABASE_VERSION: " + ItemsDBHelper.DATABASE_VERSION);
                // Migration step: if the items table already holds entries under "My list", a Shop
                // row with that title is added so those items appear as a list. Its index is the
                // last index plus one.
                List<?> items = ItemsDBHelper.getInstance(this).getAllItems("My list");
                if (items != null && !items.isEmpty()) {
                    Log.i(TAG, "startUI: items.size(): " + items.size());
                    Shop shop = new Shop();
                    shop.setIndex(ShopListDBHelper.getInstance(this).getLastIndex() + 1);
                    shop.setTitle("My list");
                    shop.setChecked(0);
                    shop.setFavorite(0);
                    ShopListDBHelper.getInstance(this).addShop(shop);
                }
            }
            // Written after the migration attempt whether or not items were found, so it runs
            // once. If an exception skips this line, the flag stays true and the migration is
            // tried again on the next launch.
            preferences.edit().putBoolean(KEY_FIRST_LAUNCHING, false).apply();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Layout manager and the fixed-size hint must be set before rows are shown; both go
        // through getRvShopList, which resolves the view once.
        getRvShopList().setLayoutManager(new LinearLayoutManager(this));
        getRvShopList().setHasFixedSize(true);

        List<Shop> shopList = ShopListDBHelper.getInstance(this).getAllShopList();
        Log.i(TAG, "startUI: shopList: " + shopList);
        // Sets the label for the initial list only; later changes reach it through the observer
        // registered below.
        if (shopList.size() <= 0) {
            getTvEmptyList().setVisibility(View.VISIBLE);
        } else {
            getTvEmptyList().setVisibility(View.GONE);
        }

        // The adapter gets the list read from the database. This activity is its click listener,
        // which routes item events to onItemClick, onItemEdit, onItemDelete and the rearrange
        // handlers.
        shopListAdapter = new ShopListAdapter(this, shopList);
        shopListAdapter.setOnItemClickListener(this);
        getRvShopList().setAdapter(shopListAdapter);

        // Set swipe for recyclerview
        setSwipeForRecyclerView();

        // Button on click listener
        getButtonAddShop().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddShopDialog(null);
            }
        });

        // shopListAdapter register adapter data observer
        shopListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Only onChanged is overridden, so the label follows notifyDataSetChanged calls;
                // item-range notifications such as notifyItemMoved do not reach this method.
                Log.d(TAG, "onChanged: " + shopListAdapter.getItemCount());
                try {
                    if (shopListAdapter.getItemCount() > 0) {
                        getTvEmptyList().setVisibility(View.GONE);
                    } else {
                        getTvEmptyList().setVisibility(View.VISIBLE);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        // Show rating dialog
        try {
            // Get shared preferences
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
            }
            // Counts launches only while the prompt is still wanted.
            boolean showRatingDialog = preferences.getBoolean(KEY_SHOW_RATING_DIALOG, true);
            Log.i(TAG, "startUI: showRatingDialog: " + showRatingDialog);
            if (showRatingDialog) {
                int numberOfLaunching = preferences.getInt(KEY_NUM_OF_LAUNCHING, 0);
                // Example: a stored 9 becomes 10, and 10 % 10 == 0 shows the dialog. A stored
                // 10000 becomes 10001, is reset to 1, and no dialog is shown. The new count is
                // saved before the check.
                numberOfLaunching++;
                if (numberOfLaunching > 10000) {
                    numberOfLaunching = 1;
                }
                preferences.edit().putInt(KEY_NUM_OF_LAUNCHING, numberOfLaunching).apply();
                Log.i(TAG, "startUI: numberOfLaunching: " + numberOfLaunching + ", numberOfLaunching % 10: " + (numberOfLaunching % 10));
                if (numberOfLaunching % 10 == 0) {
                    showRatingDialog();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Setup RemoveAd secret trigger code.
        setupRemoveAdTrigger();
    }

    /**
     * OnItemClickListener callback from adapter
     */
    @Override
    public void onItemClick(final View view, final int position) {
        try {
            // The position indexes the adapter's current shop list. An out-of-range position
            // throws, the exception is caught, and nothing opens. Lists are opened by title.
            Shop shop = shopListAdapter.getShopList().get(position);
            Log.i(TAG, "onItemClick: shop.getTitle(): " + shop.getTitle());
            goToItemActivity(shop.getTitle());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * OnItemDelete callback from shop list adapter
     */
    @Override
    public void onItemDelete(final View view, final int position) {
        try {
            Log.i(TAG, "onItemDelete: position: " + position);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.txt_delete));
            alert.setMessage(getResources().getString(R.string.txt_are_you_sure_you_want_to_delete_this_));
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // The shop is looked up when OK is pressed, using the position captured
                        // when the dialog opened. Removal goes through the adapter by title.
                        Shop shop = shopListAdapter.getShopList().get(position);
                        if (shop != null) {
                            Log.i(TAG, "onItemDelete: shop.getTitle(): " + shop.getTitle());
                            shopListAdapter.removeShop(shop.getTitle());
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });

            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Log.i(TAG, "onClick: CANCEL");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
            alert.create().show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * OnItemEdit callback from shop list adapter
     */
    @Override
    public void onItemEdit(final View view, final int position) {
        try {
            Shop shop = shopListAdapter.getShopList().get(position);
            Log.i(TAG, "onItemEdit: shop.getTitle(): " + shop.getTitle());
            // Passing the current title opens the dialog in rename mode with that title filled in.
            showAddShopDialog(shop.getTitle());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Start dragging the item by its rearrange handle
     */
    @Override
    public void onTouchDownRearrangeHandle(final ShopListAdapter.ViewHolder holder, final int position) {
        Log.i(TAG, "onTouchDownRearrangeHandle: position: " + position);
        try {
            // allowEdit is raised for the length of the handle press and lowered again in
            // onTouchUpRearrangeHandle. The drag is started on the touched holder.
            if (swipeController != null) {
                swipeController.setAllowEdit(true);
                itemTouchhelper.startDrag(holder);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onTouchUpRearrangeHandle(final ShopListAdapter.ViewHolder holder, final int position) {
        Log.i(TAG, "onTouchUpRearrangeHandle: position: " + position);
        if (swipeController != null) {
            // Ends the edit window opened in onTouchDownRearrangeHandle, even when the drag did
            // not start.
            swipeController.setAllowEdit(false);
        }
    }

    /**
     * Set swipe for recyclerview
     */
    private void setSwipeForRecyclerView() {
        Log.i(TAG, "setSwipeForRecyclerView: ");
        // Set swipe action
        try {
            // onChangePagePosition is routed to changePagePosition for each move.
            // OnChangeConfirmed rebinds the whole list, which also refreshes the empty-list label
            // through the observer.
            swipeController = new SwipeController(this, new SwipeControllerActions() {
                @Override
                public void onChangePagePosition(int oldPosition, int newPosition) {
                    Log.i(TAG, "onChangePagePosition: oldPosition: " + oldPosition + ", newPosition: " + newPosition);
                    try {
                        changePagePosition(oldPosition, newPosition);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void OnChangeConfirmed(int dragFrom, int dragTo) {
                    Log.i(TAG, "OnChangeConfirmed: dragFrom: " + dragFrom + ", dragTo: " + dragTo);
                    try {
                        if (shopListAdapter != null) {
                            shopListAdapter.notifyDataSetChanged();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });

            // The helper is attached only after allowEdit starts false, so a drag becomes possible
            // only through a rearrange-handle press.
            itemTouchhelper = new ItemTouchHelper(swipeController);
            swipeController.setAllowEdit(false);
            itemTouchhelper.attachToRecyclerView(getRvShopList());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * change page position
     */
    public void changePagePosition(int oldPosition, int newPosition) {
        Log.i(TAG, "changePagePosition: oldPosition: " + oldPosition + ", newPosition: " + newPosition);
        try {
            // Moves the row on screen first. notifyItemMoved does not change the adapter's data,
            // so oldPosition still indexes the dragged shop.
            shopListAdapter.notifyItemMoved(oldPosition, newPosition);

            Shop shop = shopListAdapter.getShopList().get(oldPosition);
            int targetItemIndex = shop.getIndex();

            Shop otherShop = shopListAdapter.getShopList().get(newPosition);
            int theotherItemIndex = otherShop.getIndex();

            Log.i(TAG, "changePagePosition: targetItemIndex: " + targetItemIndex + ", theotherItemIndex: " + theotherItemIndex);
            // Swaps the stored order values. Example: A with index 3 at position 0 and B with
            // index 5 at position 1, moved 0 to 1, gives A index 5 and B index 3. Both rows are
            // then saved and the adapter's list is reloaded from the database.
            shop.setIndex(theotherItemIndex);
            otherShop.setIndex(targetItemIndex);

            ShopListDBHelper.getInstance(this).updateShopOrder(shop);
            ShopListDBHelper.getInstance(this).updateShopOrder(otherShop);
            shopListAdapter.updateList(ShopListDBHelper.getInstance(this).getAllShopList());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Show Toast
     */
    public static void showToast(Context context, String text) {
        try {
            // Created on the first call only. Later calls ignore their context and only change the
            // text and show again.
            if (mMakeToast == null) {
                mMakeToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
            }
            mMakeToast.setText(text);
            mMakeToast.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Show rating dialog.
     */
    private void showRatingDialog() {
        try {
            Log.i(TAG, "showRatingDialog: ");
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.txt_rate_this_app);
            builder.setMessage(R.string.txt_if_you_enjoy_using_this_app__would_you_mind_taking_a_moment_to_rate_it__it_won_t_take_more_than_a_minute__thank_you_for_your_support_);
            builder.setPositiveButton(R.string.txt_rate_now, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    try {
                        // The prompt is turned off before launching the store intent, so it stays
                        // off even if starting the activity throws.
                        preferences.edit().putBoolean(KEY_SHOW_RATING_DIALOG, false).apply();
                        // Builds a market: details URI for this app's own package name.
                        String url = "market://details?id=" + ShopListActivity.this.getPackageName();
                        Log.i(TAG, "onClick: url: " + url);
                        ShopListActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    try {
                        dialog.dismiss();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).setNeutralButton(R.string.txt_later, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    try {
                        // "Later" only dismisses; KEY_SHOW_RATING_DIALOG stays true, so the prompt
                        // returns at the next launch count that is a multiple of 10.
                        dialog.dismiss();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).setNegativeButton(R.string.txt_no__thanks, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    try {
                        // Turns the prompt off for good without opening anything.
                        preferences.edit().putBoolean(KEY_SHOW_RATING_DIALOG, false).apply();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    try {
                        dialog.dismiss();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });

            final AlertDialog dialog = builder.create();

            // Dialog buttons exist only once the dialog is shown, so the positive button is tinted
            // red from the show listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                }
            });

            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Show dialog to input list name.
     */
    private void showAddShopDialog(final String listName) {
        // A null listName means adding a new list; a non-null one means renaming that list, with
        // its title filled in.
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.txt_input_list_name));

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, 50 on each side.
            layoutParams.setMargins(50, 50, 50, 50);

            // Each call replaces the shared editShopName field. The OK handler reads this field
            // rather than a local variable.
            editShopName = new EditText(this);
            editShopName.setLayoutParams(layoutParams);
            editShopName.setGravity(Gravity.TOP | Gravity.START);
            editShopName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editShopName.setLines(1);
            editShopName.setMaxLines(1);
            layout.addView(editShopName, layoutParams);

            alert.setView(layout);
            if (listName != null) {
                editShopName.setText(listName);
            }
            // Selects any filled-in title in full, so typing replaces it.
            if (editShopName.getText() != null && editShopName.getText().length() > 0) {
                editShopName.setSelection(0, editShopName.getText().length());
            }
            editShopName.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editShopName.requestFocus();

            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // Input is trimmed, and blank input makes OK do nothing.
                        String inputText = editShopName.getText().toString().trim();
                        if (inputText.length() > 0) {
                            // A rename to a name another list already has falls to the duplicate
                            // check below.
                            if (listName != null && (listName.equals(inputText)
                                    || ShopListDBHelper.getInstance(ShopListActivity.this).getShop(inputText) == null)) {
                                // Rename path: taken when renaming to the same name or to a name
                                // no list has. Example: renaming "Food" to "Home" when "Home"
                                // exists goes to the else branch, where getShop finds it and shows
                                // the toast. So the add path below is reached only when listName
                                // is null.
                                Log.i(TAG, "onClick: >> updateShop listName: " + listName + ", inputText: " + inputText);
                                shopListAdapter.updateShop(listName, inputText);
                                editShopName.setText("");
                            } else {
                                Log.i(TAG, "onClick: >> addShop inputText: " + inputText);
                                Shop shop = ShopListDBHelper.getInstance(ShopListActivity.this).getShop(inputText);
                                if (shop == null) {
                                    // After adding, the scroll is posted so it runs after the
                                    // adapter change, and the new list is opened at once.
                                    shopListAdapter.addShop(inputText);
                                    editShopName.setText("");
                                    getButtonAddShop().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getRvShopList().scrollToPosition(shopListAdapter.getItemCount() - 1);
                                        }
                                    });
                                    goToItemActivity(inputText);
                                } else {
                                    ShopListActivity.showToast(ShopListActivity.this, getResources().getString(R.string.txt_already_exist_));
                                    editShopName.setText("");
                                }
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });

            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Log.i(TAG, "onClick: CANCEL");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
            alert.create().show();

            // Requested after the dialog is shown, so the EditText is attached and focused by the
            // time the posted runnable runs.
            showKeyboard(editShopName);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Show keyboard
     */
    public void showKeyboard(final EditText editText) {
        try {
            // Hidden or null fields are skipped. Posting delays the request until the view has
            // been handled by the UI queue, and SHOW_IMPLICIT asks for the keyboard without
            // forcing it.
            if (editText != null && editText.getVisibility() == View.VISIBLE) {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(TAG, "showKeyboard: run: ");
                            InputMethodManager inputMethodManager = (InputMethodManager) ShopListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Start Item Activity
     */
    private void goToItemActivity(String shopName) {
        try {
            Log.i(TAG, "goToItemActivity: shopName: " + shopName);
            Intent intent = new Intent(this, ItemsActivity.class);
            // The list title is passed under the extra key "shopName".
            intent.putExtra("shopName", shopName);
            startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Setup user triggers for Remove Ad
     */
    private void setupRemoveAdTrigger() {
        // Taps on the app bar count up while each comes within 1000 ms of the previous one. A
        // longer gap resets the count to 0 before this tap is counted as 1.
        getAppBar().setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();

            // if tap interval is too large, recount it from first tap.
            if (currentTime - lastTapTime > 1000) {
                tapCount = 0;
            }

            lastTapTime = currentTime;
            tapCount++;

            // Trigger Remove Ads
            if (tapCount >= 7) {
                ((ShopListApplication) getApplication()).saveRemoveAds(true);
                getAdView().setVisibility(View.GONE);
                Toast.makeText(ShopListActivity.this, getString(R.string.txt_removed_ads), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
