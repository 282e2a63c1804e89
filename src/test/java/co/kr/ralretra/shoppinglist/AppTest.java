/*
 * Gives every screen test one way to start and drive the app. A @Before step clears static state
 * by reflection, and the start helpers bring an activity to resumed and drain the main looper.
 * Data helpers write through the app's own adapters, and touch helpers find rows and replay a
 * drag. Tests idle after any action whose effect is posted rather than run at once.
 */
package co.kr.ralretra.shoppinglist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Starts the screens as the app does (the manifest's Application, then the activity from its
 * intent) and drives them. Each test gets a fresh application and data folder, so the static
 * helpers and toasts that the app keeps are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void clearStatics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each name is "Class.field" under the app package. For example,
        // "ShopListDBHelper._instance" gives class ShopListDBHelper and field _instance. A renamed
        // field makes getDeclaredField throw here, which fails every test.
        for (String name : new String[] {"ShopListDBHelper._instance", "ItemsDBHelper.instance",
                "ShopListActivity.mMakeToast", "ItemsActivity.mMakeToast"}) {
            // split takes a regex, so the dot is escaped; a bare "." would match every character.
            String[] parts = name.split("\\.");
            Field field = Class.forName("co.kr.ralretra.shoppinglist." + parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            // An open helper is closed before its reference is dropped, so its database connection
            // is released. A null field fails the instanceof test and is just reset.
            if (field.get(null) instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) field.get(null)).close();
            }
            field.set(null, null);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(ActivityController<T> controller) {
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    ShopListActivity startLists() {
        return start(Robolectric.buildActivity(ShopListActivity.class));
    }

    ItemsActivity startItems(String shopName) {
        return start(Robolectric.buildActivity(ItemsActivity.class,
                new Intent(app, ItemsActivity.class).putExtra("shopName", shopName)));
    }

    /** Stores lists and their items through the app's own adapters, as the screens do. */
    void addLists(String... titles) {
        // The adapter's own list is thrown away. Only the rows it stores matter, so their indexes
        // follow the app's rules.
        ShopListAdapter adapter = new ShopListAdapter(app, new ArrayList<>());
        for (String title : titles) {
            adapter.addShop(title);
        }
    }

    void addItems(String shopName, String... titles) {
        ItemsAdapter adapter = new ItemsAdapter(app, new ArrayList<>());
        for (String title : titles) {
            adapter.addItem(title, shopName);
        }
    }

    static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // works only for positions on screen. An id of 0 means the whole row.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    /** Holds the row's rearrange handle and drags it one row down, as a finger would. */
    static void dragDown(RecyclerView list, int position) {
        View row = row(list, position, 0);
        View handle = row.findViewById(R.id.ivRearrange);
        // Finds the handle's centre in list coordinates, taking the handle's left and top as
        // relative to the row.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Four moves of (h + 4) / 3 each carry the finger past one row. With h = 90, each step
            // is 31.3 px, 125.3 px in all, and the release lands at 94 px.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x,
                    y + step * (row.getHeight() + 4) / 3f, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x,
                y + row.getHeight() + 4, 0));
        idle();
    }
}
