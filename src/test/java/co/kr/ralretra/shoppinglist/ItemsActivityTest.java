/*
 * Drives the items screen of one list through its real views and checks both what it shows and
 * what the items store holds afterwards. It covers ordering, adding from the button or the
 * keyboard's done action, renaming, checking, select-all, deleting, dragging and sharing. The
 * helpers turn stored items into "title@index" strings, with "+" for checked ones, and read titles
 * back from the laid-out rows, so each test compares two plain lists.
 */
package co.kr.ralretra.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ItemsActivityTest extends AppTest {
    /**
     * Fixed tail of every shared text. It is sent alone when the list has no items.
     */
    private static final String APP_TEXT = "Shopping List - To Do List - Checklist\n"
            + "https://play.google.com/store/apps/details?id=co.kr.ralretra.shoppinglist";

    /** The stored items of the list, as title, index and check flag. */
    private List<String> stored(String shopName) {
        List<String> items = new ArrayList<>();
        for (Item item : ItemsDBHelper.getInstance(app).getAllItems(shopName)) {
            // For example, a checked Milk at index 1 becomes "Milk@1+".
            items.add(item.getTitle() + "@" + item.getIndex() + (item.isChecked() == 1 ? "+" : ""));
        }
        return items;
    }

    private static List<String> shown(ItemsActivity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.getRvItemList();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads every adapter position, so every row must be laid out, which holds for the few
            // rows used here.
            titles.add(((TextView) row(list, i, R.id.tvItem)).getText().toString());
        }
        return titles;
    }

    /**
     * Submits through one of the screen's two paths, the add button or the done action, so a test
     * can check that both give the same result.
     */
    private static void type(ItemsActivity activity, String text, boolean done) {
        activity.getEditTextItem().setText(text);
        if (done) {
            activity.getEditTextItem().onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            activity.getButtonAdd().performClick();
        }
        idle();
    }

    private static int icon(ItemsActivity activity) {
        // The drawable's source resource shows which mode the button is in: ic_add for adding,
        // ic_edit_done while renaming.
        return shadowOf(activity.getButtonAdd().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void screenShowsTheListItemsInIndexOrderAndItsButtonStates() {
        addItems("Mart", "Milk", "Eggs");
        addItems("Bakery", "Bread");
        ItemsActivity activity = startItems("Mart");
        assertEquals("Mart", activity.getAppBarTitle().getText().toString());
        assertEquals(List.of("Milk", "Eggs"), shown(activity));
        assertEquals(View.GONE, activity.getTvEmptyList().getVisibility());
        assertTrue(activity.getButtonSelectAll().isEnabled());
        // Delete stays disabled while nothing is checked.
        assertFalse(activity.getButtonDeleteList().isEnabled());

        ItemsActivity single = startItems("Bakery");
        // With a single item, select-all is disabled. A list with no stored items shows the empty
        // text, and a start with no shopName extra finishes at once.
        assertFalse(single.getButtonSelectAll().isEnabled());
        assertEquals(View.VISIBLE, startItems("Empty").getTvEmptyList().getVisibility());
        assertTrue(Robolectric.buildActivity(ItemsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void addStoresTheItemAtTheEndFromTheButtonOrDone() {
        addItems("Bakery", "Bread");
        ItemsActivity activity = startItems("Mart");
        type(activity, " Milk ", false);
        type(activity, "Eggs", true);

        // Bread took index 1 in another list, so Mart's first item gets 2. The index runs across
        // all lists, and " Milk " is stored trimmed.
        assertEquals(List.of("Milk@2", "Eggs@3"), stored("Mart"));
        assertEquals(List.of("Milk", "Eggs"), shown(activity));
        assertEquals(View.GONE, activity.getTvEmptyList().getVisibility());
        assertEquals("", activity.getEditTextItem().getText().toString());
    }

    @Test
    public void addIgnoresBlankInputAndRefusesAnExistingTitle() {
        addItems("Mart", "Milk");
        addItems("Bakery", "Tea");
        ItemsActivity activity = startItems("Mart");
        // Tea exists only under Bakery, so it is accepted here, because the title check is per
        // list.
        type(activity, "Tea", false);
        type(activity, "  ", false);
        type(activity, "  ", true);
        type(activity, "Milk", false);
        assertEquals("Already exist!", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next assertion prove that the done path raised its own.
        ShadowToast.reset();
        type(activity, "Milk", true);
        assertEquals("Already exist!", ShadowToast.getTextOfLatestToast());

        // Tea@3 follows Milk@1 and Bakery's Tea@2.
        assertEquals(List.of("Milk@1", "Tea@3"), stored("Mart"));
        assertEquals(List.of("Milk", "Tea"), shown(activity));
    }

    @Test
    public void renameLoadsTheTitleAndStoresTheNewOne() {
        addItems("Mart", "Milk", "Eggs");
        ItemsActivity activity = startItems("Mart");
        row(activity.getRvItemList(), 0, R.id.ivEditItem).performClick();
        assertEquals("Milk", activity.getEditTextItem().getText().toString());
        assertEquals(R.drawable.ic_edit_done, icon(activity));
        // Saving a rename keeps the item's index and returns the button to adding.
        type(activity, "Oat milk", false);
        assertEquals(R.drawable.ic_add, icon(activity));

        row(activity.getRvItemList(), 1, R.id.ivEditItem).performClick();
        type(activity, "Six eggs", true);
        assertEquals(R.drawable.ic_add, icon(activity));
        assertEquals(List.of("Oat milk@1", "Six eggs@2"), stored("Mart"));
        assertEquals(List.of("Oat milk", "Six eggs"), shown(activity));
    }

    @Test
    public void checkTogglesStrikesThroughAndStoresTheState() {
        addItems("Mart", "Milk", "Eggs");
        ItemsActivity activity = startItems("Mart");
        RecyclerView list = activity.getRvItemList();
        // The check icon toggles the item, and below so does the title. idle() lets posted updates
        // run before the row is read.
        row(list, 0, R.id.ivCheck).performClick();
        idle();
        assertTrue(row(list, 0, R.id.ivCheck).isSelected());
        assertTrue((((TextView) row(list, 0, R.id.tvItem)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(List.of("Milk@1+", "Eggs@2"), stored("Mart"));
        assertTrue(activity.getButtonDeleteList().isEnabled());
        // Select-all lights only when every item is checked, and here one of two is.
        assertFalse(activity.getButtonSelectAll().isSelected());

        row(list, 1, R.id.tvItem).performClick();
        assertTrue(activity.getButtonSelectAll().isSelected());
        row(list, 0, R.id.tvItem).performClick();
        row(list, 1, R.id.ivCheck).performClick();
        idle();
        assertFalse(row(list, 0, R.id.ivCheck).isSelected());
        assertEquals(0, ((TextView) row(list, 0, R.id.tvItem)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(List.of("Milk@1", "Eggs@2"), stored("Mart"));
        assertFalse(activity.getButtonDeleteList().isEnabled());
    }

    @Test
    public void selectAllChecksThenUnchecksEveryItem() {
        addItems("Mart", "Milk", "Eggs");
        addItems("Bakery", "Bread");
        ItemsActivity activity = startItems("Mart");
        activity.getButtonSelectAll().performClick();
        idle();
        assertEquals(List.of("Milk@1+", "Eggs@2+"), stored("Mart"));
        assertTrue(row(activity.getRvItemList(), 1, R.id.ivCheck).isSelected());
        // Select-all touches only this list, so Bakery's Bread stays unchecked.
        assertEquals(List.of("Bread@3"), stored("Bakery"));

        activity.getButtonSelectAll().performClick();
        idle();
        assertEquals(List.of("Milk@1", "Eggs@2"), stored("Mart"));
        assertFalse(row(activity.getRvItemList(), 1, R.id.ivCheck).isSelected());
    }

    @Test
    public void deleteRemovesTheCheckedItemsOnly() {
        addItems("Mart", "Milk", "Eggs", "Tea");
        ItemsActivity activity = startItems("Mart");
        row(activity.getRvItemList(), 0, R.id.ivCheck).performClick();
        row(activity.getRvItemList(), 2, R.id.ivCheck).performClick();
        activity.getButtonDeleteList().performClick();
        idle();

        // Eggs keeps index 2, because deleting does not renumber the rest.
        assertEquals(List.of("Eggs@2"), stored("Mart"));
        assertEquals(List.of("Eggs"), shown(activity));
        assertFalse(activity.getButtonDeleteList().isEnabled());
    }

    @Test
    public void dragSwapsTheStoredIndexesOfTwoItems() {
        addItems("Mart", "Milk", "Eggs", "Tea");
        ItemsActivity activity = startItems("Mart");
        dragDown(activity.getRvItemList(), 1);

        // Dragging row 1 down one row swaps two stored indexes, Eggs 2→3 and Tea 3→2, while Milk
        // keeps its own.
        assertEquals(List.of("Milk@1", "Tea@2", "Eggs@3"), stored("Mart"));
        assertEquals(List.of("Milk", "Tea", "Eggs"), shown(activity));
    }

    @Test
    public void shareSendsTheListAsTextThroughAChooser() {
        addItems("Mart", "Milk", "Eggs");
        for (String shopName : new String[] {"Mart", "Empty"}) {
            ItemsActivity activity = startItems(shopName);
            activity.getButtonShare().performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            // For example, Mart gives "Mart\n- Milk\n- Eggs\n\n" before the tail. An empty list
            // gives the tail alone, with no title line.
            String list = shopName.equals("Mart") ? "Mart\n- Milk\n- Eggs\n\n" : "";
            assertEquals(list + APP_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
