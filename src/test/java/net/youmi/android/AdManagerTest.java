package net.youmi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric keeps static fields between tests: AdManager's state goes back to its start, its
     * limit stays.
     */
    @Before
    public void setUp() throws Exception {
        for (Field field : AdManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getName().equals("activeTimeLimit")) {
                field.setAccessible(true);
                // Only long and boolean are given non-null values. Any other primitive static
                // field would make set throw on null.
                field.set(null, field.getType() == long.class ? (Object) 0l : field.getType() == boolean.class ? (Object) false : null);
            }
        }
        // Test mode is off here. The testMode test turns it on through a second init.
        AdManager.init("id", "secret", 60, false);
    }

    private static Object state(String name) throws Exception {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setState(String name, Object value) throws Exception {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void refreshDelay() {
        // Every call uses the same now, so the elapsed times are exactly 60000, 10000 and 45000
        // ms.
        long now = System.currentTimeMillis();
        AdManager.lastLoadTime = now - 60000;
        assertEquals(5000, AdManager.computeRefreshDelay(now));
        AdManager.lastLoadTime = now - 10000;
        assertEquals(25000, AdManager.computeRefreshDelay(now));
        AdManager.lastLoadTime = now - 45000;
        assertEquals(15000, AdManager.computeRefreshDelay(now));
    }

    @Test
    public void requestAdNeedsThePermissions() throws Exception {
        AdView adView = new AdView(app);
        // Without the INTERNET and READ_PHONE_STATE permissions, no request is made
        // (lastRequestTime stays 0) and the next try comes after 60000 ms.
        assertEquals(60000, AdManager.requestAd(app, adView));
        assertEquals(0l, state("lastRequestTime"));

        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.READ_PHONE_STATE");
        assertEquals(5000, AdManager.requestAd(app, adView));
        assertTrue((Long) state("lastRequestTime") > 0);
        // The loader gives no ad, so the request ends without leaving AdManager waiting.
        assertFalse((Boolean) state("waiting"));
    }

    @Test
    public void clickOpensTheAdsAddress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setUp nulls the current ad, and a click without an ad is not handled.
        assertFalse(AdManager.handleClick(activity, 0, 0, null));

        AdData ad = new AdData();
        // A browser ad opens its click address with ACTION_VIEW and marks the ad clicked.
        ad.openAction = ClickAction.OpenWithBrower;
        ad.clickUrl = "http://ads.example/offer";
        AdManager.currentAd = ad;
        assertTrue(AdManager.handleClick(activity, 0, 0, null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://ads.example/offer", intent.getDataString());
        assertTrue(ad.clicked);
    }

    @Test
    public void activeTimeCountsShortGapsOnly() throws Exception {
        // The first call only sets the tick time. The 30 s back-dated tick then adds about 30 s,
        // and the bound of 31000 allows for test run time.
        AdManager.updateActiveTime();
        setState("lastTickTime", System.currentTimeMillis() - 30000);
        AdManager.updateActiveTime();
        long active = AdManager.getActiveTime();
        assertTrue(active >= 30000 && active < 31000);

        // A 300 s gap counts as inactive and adds nothing, so the cut-off lies between 30 s and
        // 300 s.
        setState("lastTickTime", System.currentTimeMillis() - 300000);
        AdManager.updateActiveTime();
        assertEquals(active, AdManager.getActiveTime());
    }

    @Test
    public void testMode() {
        // The test mode follows the last flag given to init.
        assertFalse(AdManager.isInTestMode(app));
        AdManager.init("id", "secret", 60, true);
        assertTrue(AdManager.isInTestMode(app));
    }
}
