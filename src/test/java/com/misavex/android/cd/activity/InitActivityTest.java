package com.misavex.android.cd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.misavex.android.Util;
import com.misavex.android.cd.Entries;
import com.misavex.android.cd.model.Data;
import com.misavex.android.cd.model.DataBase;
import com.misavex.android.cd.service.MainService;
import com.misavex.android.cd.service.WidgetService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final SharedPreferences sp = app.getSharedPreferences("cd", Context.MODE_PRIVATE);

    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields between tests, so each test starts without the cache.
        Entries.resetCache();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        server = new AdServer();
        sp.edit().putString("server", server.address()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts InitActivity with the SIM's country and waits for its startup thread and network calls.
     */
    private void start(String iso) throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Setup and the network calls finish on other threads, so the test waits for all three
        // conditions. idle then runs what they posted to the main thread.
        Entries.waitFor(() -> activity.isFinishing() && sp.contains("ad") && !sp.getString("user", "0").equals("0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Starts as above and returns the stored entries.
     */
    private List<Data> launch(String iso) throws Exception {
        start(iso);
        return new DataBase(app).list();
    }

    private static List<String> names(List<Data> list) {
        List<String> names = new ArrayList<String>();
        for (Data data : list) {
            names.add(data.name);
        }
        return names;
    }

    @Test
    public void firstLaunchSeedsAndSchedulesTheSimCountrysEntries() throws Exception {
        List<Data> list = launch("cn");

        // For "cn" the seeds are the two shared entries, then the country's own. "us" gets
        // Christmas in its place.
        assertEquals(Arrays.asList("New Year 2031", "Midsummer 2030", "Spring Festival 2031"), names(list));
        for (Data data : list) {
            assertEquals("0", data.flag);
            // Seed codes are one character, so the scheduled form "<code>~<time>" puts the time at
            // index 2.
            assertEquals('~', data.remind.charAt(1));
            assertTrue(Util.string2Date(data.remind.substring(2), "yyyy-MM-dd HH:mm:ss").getTime() > System.currentTimeMillis());
        }
        assertEquals("4~2030-06-21 12:00:00", list.get(1).remind);
        // Setup stores the app's version name under "version".
        assertEquals("1.0", sp.getString("version", ""));
        // MainService starts before WidgetService, then the main screen opens.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Countdown ad for cd", sp.getString("ad", null));
    }

    @Test
    public void failedSetupStillOpensTheMainScreen() throws Exception {
        // A stored older version skips creating the schema, so seeding the missing table fails.
        sp.edit().putString("version", "0.9").commit();
        start("us");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherCountryGetsTheOtherEntries() throws Exception {
        assertEquals(Arrays.asList("New Year 2031", "Midsummer 2030", "Christmas 2030"), names(launch("us")));
    }

    @Test
    public void versionChangeDropsPastSeedsAndSchedulesTheRest() throws Exception {
        DataBase db = Entries.reset();
        sp.edit().putString("version", "0.9").commit();
        // "past" is a seed whose time has passed and is dropped. "future" gets scheduled with code
        // 2 kept. "scheduled" has flag 0 and keeps its remind string even though its time has
        // passed.
        Entries.add(db, "past", Entries.at(-Entries.DAY), "1", "-1");
        long future = Entries.add(db, "future", Entries.at(30 * Entries.DAY), "2", "-1");
        String remind = "1~" + Entries.at(-Entries.MINUTE);
        long scheduled = Entries.add(db, "scheduled", Entries.at(-Entries.DAY), remind, "0");

        launch("us");

        // Kept rows keep their lower ids, so they list before the new seeds.
        assertEquals(Arrays.asList("future", "scheduled", "New Year 2031", "Midsummer 2030", "Christmas 2030"), names(db.list()));
        assertEquals("0", db.getData(future).flag);
        assertTrue(db.getData(future).remind.startsWith("2~"));
        assertEquals(remind, db.getData(scheduled).remind);
        assertEquals("0", db.getData(scheduled).flag);
    }
}
