/*
 * Drives the list screen through its real views and dialogs, then checks the lists store and the
 * items store. It covers ordering by stored index, adding, renaming, deleting, dragging, opening a
 * list, the rating prompt, the upgrade from the old single-list database, and duplicate titles
 * refused by the stores themselves. Dialogs are found as the latest one shown and their buttons
 * are clicked. The looper is then drained so posted work lands before the checks.
 */
package co.kr.ralretra.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShopListActivityTest extends AppTest {

    /**
     * The cast holds only when the latest dialog is an AndroidX AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the list-name dialog and presses OK. */
    private static void enter(String text) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.getCurrentFocus()).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(int button) {
        // getButton gives a button only once the dialog is showing.
        dialog().getButton(button).performClick();
        idle();
    }

    private static List<String> titles(ShopListActivity activity) {
        List<String> titles = new ArrayList<>();
        // Rows come in the helper's order, which the tests expect to be by index, giving strings
        // such as "Mart@1".
        for (Shop shop : ShopListDBHelper.getInstance(activity).getAllShopList()) {
            titles.add(shop.getTitle() + "@" + shop.getIndex());
        }
        return titles;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    @Test
    public void startShowsStoredListsInIndexOrderOrTheEmptyText() {
        ShopListActivity empty = startLists();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvEmptyList).getVisibility());
        assertEquals(0, empty.getRvShopList().getAdapter().getItemCount());

        for (String title : new String[] {"Later", "Sooner"}) {
            Shop shop = new Shop();
            shop.setTitle(title);
            // Later is stored first but with the higher index, so Sooner showing first proves that
            // rows follow the index, not insertion order.
            shop.setIndex(title.equals("Later") ? 5 : 2);
            ShopListDBHelper.getInstance(app).addShop(shop);
        }
        ShopListActivity activity = startLists();
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyList).getVisibility());
        assertEquals("Sooner", rowText(activity.getRvShopList(), 0, R.id.tvItem));
        assertEquals("Later", rowText(activity.getRvShopList(), 1, R.id.tvItem));
    }

    @Test
    public void addStoresTheListAfterTheLastAndOpensIt() {
        addLists("Mart");
        ShopListActivity activity = startLists();
        activity.findViewById(R.id.iv_add_shop).performClick();
        // The padded name is stored trimmed after the last index (Mart@1, so Bakery@2), and the
        // new list opens at once.
        enter("  Bakery ");

        assertEquals(List.of("Mart@1", "Bakery@2"), titles(activity));
        assertEquals("Bakery", rowText(activity.getRvShopList(), 1, R.id.tvItem));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Bakery", started.getStringExtra("shopName"));
    }

    @Test
    public void addIgnoresBlankInputAndRefusesAnExistingName() {
        addLists("Mart");
        ShopListActivity activity = startLists();
        activity.findViewById(R.id.iv_add_shop).performClick();
        enter("   ");
        activity.findViewById(R.id.iv_add_shop).performClick();
        // The blank entry is dropped silently. The duplicate raises a toast, and neither one opens
        // a list.
        enter("Mart");

        assertEquals(List.of("Mart@1"), titles(activity));
        assertEquals("Already exist!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void renameStoresTheNewNameAndMovesItsItems() {
        addLists("Mart", "Bakery");
        addItems("Mart", "Milk", "Eggs");
        ShopListActivity activity = startLists();
        row(activity.getRvShopList(), 0, R.id.ivEditShop).performClick();
        // The rename dialog opens filled with the current name.
        assertEquals("Mart", ((EditText) dialog().getCurrentFocus()).getText().toString());
        enter("Market");

        assertEquals(List.of("Market@1", "Bakery@2"), titles(activity));
        assertEquals("Market", rowText(activity.getRvShopList(), 0, R.id.tvItem));
        // Items are filed by list name, so a rename must move them: two end up under Market and
        // none stay under Mart.
        assertEquals(2, ItemsDBHelper.getInstance(app).getAllItems("Market").size());
        assertEquals(0, ItemsDBHelper.getInstance(app).getAllItems("Mart").size());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheListWithItsItems() {
        addLists("Mart", "Bakery");
        addItems("Mart", "Milk");
        ShopListActivity activity = startLists();
        row(activity.getRvShopList(), 0, R.id.ivDeleteShop).performClick();
        assertEquals("Delete", title(dialog()));
        // Cancel keeps everything, and the second attempt confirms.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Mart@1", "Bakery@2"), titles(activity));

        row(activity.getRvShopList(), 0, R.id.ivDeleteShop).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Bakery keeps index 2 because deleting does not renumber, and Mart's items go with Mart.
        assertEquals(List.of("Bakery@2"), titles(activity));
        assertEquals(1, activity.getRvShopList().getAdapter().getItemCount());
        assertEquals(0, ItemsDBHelper.getInstance(app).getAllItems("Mart").size());
    }

    @Test
    public void dragSwapsTheStoredIndexesAndTheOrderStays() {
        addLists("Mart", "Bakery", "Pharmacy");
        dragDown(startLists().getRvShopList(), 0);

        // A fresh screen reads the order from the store, so the swap (Mart 1→2, Bakery 2→1) was
        // saved, not just shown.
        ShopListActivity restarted = startLists();
        assertEquals(List.of("Bakery@1", "Mart@2", "Pharmacy@3"), titles(restarted));
        assertEquals("Bakery", rowText(restarted.getRvShopList(), 0, R.id.tvItem));
    }

    @Test
    public void tapOnARowOpensItsItemsAndTheRowSumsThemUp() {
        addLists("Mart", "Bakery");
        addItems("Mart", "Milk", "Eggs");
        ShopListActivity activity = startLists();
        RecyclerView list = activity.getRvShopList();
        // The summary joins item titles with ", " in index order. A list with no items shows "No
        // items".
        assertEquals("Milk, Eggs", rowText(list, 0, R.id.tvChildItems));
        assertEquals("No items", rowText(list, 1, R.id.tvChildItems));

        // 0 stands for the whole row, so the title, the summary and the row each open the list.
        for (int id : new int[] {R.id.tvItem, R.id.tvChildItems, 0}) {
            row(list, 1, id).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ItemsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("Bakery", started.getStringExtra("shopName"));
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Starts the list screen and tells whether it asked for a rating. */
    private boolean startAsksForRating() {
        startLists();
        // isShowing is needed because the latest dialog can be one from an earlier start in the
        // same test that was already dismissed.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void tenthLaunchAsksForARatingAndRateNowOpensTheStore() {
        // A stored count of 9 makes this launch the tenth, which asks.
        prefs().edit().putInt(ShopListActivity.KEY_NUM_OF_LAUNCHING, 9).commit();
        ShopListActivity activity = startLists();
        assertEquals("Rate this app", title(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=co.kr.ralretra.shoppinglist", store.getDataString());
        // Rating now also turns the prompt off for good.
        assertFalse(prefs().getBoolean(ShopListActivity.KEY_SHOW_RATING_DIALOG, true));
    }

    @Test
    public void ratingCountWrapsAfter10000AndOnlyNoThanksStopsIt() {
        prefs().edit().putInt(ShopListActivity.KEY_NUM_OF_LAUNCHING, 8).commit();
        // 8 becomes 9 with no prompt, then 9 becomes 10 with a prompt. Later (neutral) keeps the
        // prompting on.
        assertFalse(startAsksForRating());
        assertTrue(startAsksForRating());
        press(DialogInterface.BUTTON_NEUTRAL);

        prefs().edit().putInt(ShopListActivity.KEY_NUM_OF_LAUNCHING, 10000).commit();
        // 10000 wraps to 1 on this launch, with no prompt.
        assertFalse(startAsksForRating());
        assertEquals(1, prefs().getInt(ShopListActivity.KEY_NUM_OF_LAUNCHING, 0));

        prefs().edit().putInt(ShopListActivity.KEY_NUM_OF_LAUNCHING, 9999).commit();
        // 9999 becomes 10000, which asks again, so Later did not stop the prompt. No thanks then
        // does stop it, and the count stops changing too, staying at 9.
        assertTrue(startAsksForRating());
        press(DialogInterface.BUTTON_NEGATIVE);
        prefs().edit().putInt(ShopListActivity.KEY_NUM_OF_LAUNCHING, 9).commit();
        assertFalse(startAsksForRating());
        assertEquals(9, prefs().getInt(ShopListActivity.KEY_NUM_OF_LAUNCHING, 0));
    }

    @Test
    public void upgradeFromTheOldSingleListFilesItsItemsUnderMyList() {
        // Builds the old version-1 database by hand: one items table with no list column.
        File path = app.getDatabasePath("itemDB");
        // A fresh data folder may lack the databases folder, and openOrCreateDatabase needs it.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY AUTOINCREMENT, index_ INTEGER, title TEXT, "
                + "ischecked INTEGER, isfavorite INTEGER)");
        old.execSQL("INSERT INTO items (index_, title, ischecked, isfavorite) VALUES (1, 'Milk', 1, 0), (2, 'Eggs', 0, 0)");
        // Version 1 makes the app's helper run its upgrade on first open.
        old.setVersion(1);
        old.close();

        ShopListActivity activity = startLists();
        // The upgrade files the old items under one list, My list at index 1, keeping their order
        // and check flags.
        assertEquals(List.of("My list@1"), titles(activity));
        assertEquals("Milk, Eggs", rowText(activity.getRvShopList(), 0, R.id.tvChildItems));
        assertEquals(1, ItemsDBHelper.getInstance(app).getItem("Milk", "My list").isChecked());
    }

    @Test
    public void storesRefuseADuplicateTitleWithinTheirScope() {
        Shop shop = new Shop();
        shop.setTitle("Mart");
        ShopListDBHelper.getInstance(app).addShop(shop);
        // The same Shop is added twice, and the store itself refuses the second, not only the
        // screen.
        ShopListDBHelper.getInstance(app).addShop(shop);
        assertEquals(1, ShopListDBHelper.getInstance(app).getAllShopList().size());

        for (String shopName : new String[] {"Mart", "Mart", "Bakery"}) {
            Item item = new Item();
            item.setTitle("Milk");
            item.setShopName(shopName);
            ItemsDBHelper.getInstance(app).addItem(item);
        }
        assertEquals(1, ItemsDBHelper.getInstance(app).getAllItems("Mart").size());
        assertEquals(1, ItemsDBHelper.getInstance(app).getAllItems("Bakery").size());
    }
}
