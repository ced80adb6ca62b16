package com.misavex.android.cd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.misavex.android.cd.Entries;
import com.misavex.android.cd.R;
import com.misavex.android.cd.model.DataBase;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reminderPassFlagsEntriesAndNotifies() throws Exception {
        DataBase db = Entries.reset();
        // The three rows cover the outcomes asserted after the pass: finished becomes flag 2, due
        // becomes 1, waiting keeps 0.
        long finished = Entries.add(db, "finished", Entries.at(-Entries.MINUTE), "1~" + Entries.at(Entries.DAY), "0");
        long due = Entries.add(db, "due", Entries.at(Entries.DAY), "0~" + Entries.at(-Entries.MINUTE), "0");
        long waiting = Entries.add(db, "waiting", Entries.at(2 * Entries.DAY), "1~" + Entries.at(Entries.DAY), "0");

        // The service works only in the first ten seconds of a wall-clock minute.
        while (Calendar.getInstance().get(Calendar.SECOND) > 8) {
            // Polling until second 8 or earlier leaves the pass inside its window. Started at
            // second 9, the wait lasts about 51 s.
            Thread.sleep(200);
        }
        Robolectric.buildService(MainService.class).create();
        // The flags, broadcast and notification below are read only after the work the service
        // posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", db.getData(finished).flag);
        assertEquals("1", db.getData(due).flag);
        assertEquals("0", db.getData(waiting).flag);
        // The data-update broadcast is expected first among everything the pass sends.
        assertEquals(ServiceReceiver.INTENT_ACTION_GLOBAL_DATA_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(711153);
        assertEquals(app.getString(R.string.notification_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notification_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ten-minute repost also runs at start, right after the pass: it shows the remind list's size.
        assertEquals(1, notification.number);

        // With no row left at flag 1, the update broadcast is expected to cancel the notification.
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("_flag", "0");
        db.update("t_data", values, new String[][] { { "_id", "=", Long.toString(due), "" } });
        app.sendBroadcast(new Intent(MainService.INTENT_ACTION_GLOBAL_DATA_UPDATE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notificationManager).getNotification(711153));
    }

    @Test
    public void bootStartsTheServiceOnceAVersionIsStored() throws Exception {
        // With no "version" stored in the "cd" preferences, boot starts no service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // commit writes before it returns, so the receiver below sees the stored version.
        app.getSharedPreferences("cd", Context.MODE_PRIVATE).edit().putString("version", "1.0").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
