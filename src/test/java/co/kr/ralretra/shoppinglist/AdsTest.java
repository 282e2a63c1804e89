/*
 * Checks the ad rules by starting the real screens and by reading or seeding the same preferences
 * file the app writes. The rules are banners on both screens, an app-open ad on resume at most
 * once in three hours, expiry of a loaded app-open ad after four hours, and removal of all ads by
 * seven quick taps on the app bar. The app's ad manager keeps private state that is reached by
 * reflection, so renaming those fields breaks the expiry test.
 */
package co.kr.ralretra.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class AdsTest extends AppTest {
    /**
     * Milliseconds in an hour, 60 × 60 × 1000.
     */
    private static final long HOUR = 3_600_000;

    private SharedPreferences adPrefs() {
        return app.getSharedPreferences("AdPrefs", Context.MODE_PRIVATE);
    }

    private long lastShown() {
        return adPrefs().getLong("lastAdShownTime", 0);
    }

    /**
     * commit() writes synchronously, so the next screen started reads the new time.
     */
    private void setLastShown(long time) {
        adPrefs().edit().putLong("lastAdShownTime", time).commit();
    }

    /**
     * getDeclaredField sees only fields declared on the runtime class itself, not inherited ones.
     * setAccessible opens private ones.
     */
    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The clicks run at once with no idle between them, so all taps land well inside the
     * one-second gap.
     */
    private static void tap(ShopListActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.getAppBar().performClick();
        }
    }

    @Test
    public void bannersLoadOnBothScreensUnlessAdsWereRemoved() {
        View lists = startLists().getAdView();
        View items = startItems("Mart").getAdView();
        assertEquals(View.VISIBLE, lists.getVisibility());
        assertTrue(lists.getHeight() > 0 && items.getHeight() > 0);

        ((ShopListApplication) app).saveRemoveAds(true);
        assertEquals(View.GONE, startLists().getAdView().getVisibility());
        assertEquals(View.GONE, startItems("Mart").getAdView().getVisibility());
    }

    @Test
    public void appOpenAdShowsOnResumeAtMostOnceInThreeHours() {
        long before = System.currentTimeMillis();
        startLists();
        assertTrue(lastShown() >= before);

        // Seeds a show 2 h 59 min ago (10,740,000 ms back), just inside the window, so resuming
        // the items screen must leave the time unchanged.
        setLastShown(before - 3 * HOUR + 60_000);
        startItems("Mart");
        assertEquals(before - 3 * HOUR + 60_000, lastShown());

        setLastShown(before - 3 * HOUR - 60_000);
        startItems("Mart");
        assertTrue(lastShown() >= before);
    }

    @Test
    public void aLoadedAppOpenAdExpiresAfterFourHours() throws Exception {
        // A show one hour ago keeps the three-hour window closed, so the resumes below show
        // nothing and only the expiry check acts on the loaded ad.
        setLastShown(System.currentTimeMillis() - HOUR);
        ActivityController<ShopListActivity> controller = Robolectric.buildActivity(ShopListActivity.class);
        start(controller);
        Object manager = field(app, "appOpenAdManager").get(app);
        Object loaded = field(manager, "appOpenAd").get(manager);

        // At 3 h 59 min old the ad is still fresh, so resuming must keep the same ad object.
        field(manager, "loadTime").setLong(manager, System.currentTimeMillis() - 4 * HOUR + 60_000);
        controller.pause().resume();
        idle();
        assertSame(loaded, field(manager, "appOpenAd").get(manager));

        field(manager, "loadTime").setLong(manager, System.currentTimeMillis() - 4 * HOUR - 60_000);
        controller.pause().resume();
        idle();
        assertNotSame(loaded, field(manager, "appOpenAd").get(manager));
        assertTrue(field(manager, "loadTime").getLong(manager) > System.currentTimeMillis() - 60_000);
    }

    @Test
    public void sevenTapsOnTheAppBarRemoveAdsForGood() {
        ShopListActivity activity = startLists();
        tap(activity, 7);
        assertTrue(adPrefs().getBoolean("removeAd", false));
        assertEquals(View.GONE, activity.getAdView().getVisibility());
        assertEquals("Removed ads", ShadowToast.getTextOfLatestToast());

        // Epoch zero would let an app-open ad show at once, so the unchanged value after both
        // starts proves none did.
        setLastShown(0);
        assertEquals(View.GONE, startLists().getAdView().getVisibility());
        assertEquals(View.GONE, startItems("Mart").getAdView().getVisibility());
        assertEquals(0, lastShown());
    }

    @Test
    public void theTapsMustComeWithinOneSecondOfEachOther() throws Exception {
        ShopListActivity activity = startLists();
        tap(activity, 6);
        // Just over a second of real time between the bursts restarts the count, so six taps and
        // then six more do not make seven in a row. The one extra tap below does.
        Thread.sleep(1100);
        tap(activity, 6);
        assertFalse(adPrefs().getBoolean("removeAd", false));
        assertEquals(View.VISIBLE, activity.getAdView().getVisibility());
        tap(activity, 1);
        assertTrue(adPrefs().getBoolean("removeAd", false));
    }
}
