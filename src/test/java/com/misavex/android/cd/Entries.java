package com.misavex.android.cd;

import com.misavex.android.Util;
import com.misavex.android.cd.model.DataBase;
import com.misavex.android.cd.model.GlobalData;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test entries in t_data, and waiting for the app's own threads.
 */
public class Entries {
    public static final long MINUTE = 60 * 1000;

    /**
     * 86,400,000 ms.
     */
    public static final long DAY = 24 * 60 * MINUTE;

    /**
     * Robolectric keeps static fields between tests: drops GlobalData's cache.
     */
    public static void resetCache() throws Exception {
        // This reaches the private field by name, so renaming GlobalData.instance breaks every
        // test that calls this.
        Field instance = GlobalData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A fresh cache over a created schema.
     */
    public static DataBase reset() throws Exception {
        // The cache is dropped first, so the next getInstance loads from this freshly created
        // table.
        resetCache();
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        db.init();
        return db;
    }

    /**
     * The time so far from now, as stored.
     */
    public static String at(long fromNow) {
        // Formatted in the default time zone. A negative value gives a time in the past.
        return Util.date2String(new Date(System.currentTimeMillis() + fromNow), "yyyy-MM-dd HH:mm:ss");
    }

    public static long add(DataBase db, String name, String time, String remind, String flag) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("_name", name);
        map.put("_time", time);
        map.put("_remind", remind);
        map.put("_flag", flag);
        return db.insert("t_data", map);
    }

    /**
     * Polls the condition until it holds or 20 seconds have passed; returns it.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each 50 ms sleep and once more after the deadline, so a
        // late success still counts.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
