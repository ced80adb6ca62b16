package com.misavex.android.cd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.misavex.android.cd.Entries;
import com.misavex.android.cd.R;
import com.misavex.android.cd.model.DataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private long due;

    @Before
    public void setUp() throws Exception {
        DataBase db = Entries.reset();
        // Only Trip has flag "1", so RemindActivity lists it alone. MainActivity lists both in id
        // order.
        Entries.add(db, "Exam", "2031-06-01 09:00:00", "1~2031-05-31 09:00:00", "0");
        due = Entries.add(db, "Trip", "2031-07-01 10:00:00", "0~2026-01-01 10:00:00", "1");
    }

    @Test
    public void browseViewAndEdit() throws Exception {
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().getListView();
        assertEquals(2, list.getCount());
        // Each row is the name and the time joined by "\n".
        assertEquals("Exam\n2031-06-01 09:00:00", list.getItemAtPosition(0));
        // With no widget id in the intent, a tap opens ViewActivity for that entry.
        shadowOf(list).performItemClick(1);

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, view).setup().get();
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.view_name)).getText().toString());
        assertEquals("2031-07-01 10:00:00", ((TextView) activity.findViewById(R.id.view_time)).getText().toString());
        activity.findViewById(R.id.view_edit).performClick();

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the id that ViewActivity was given.
        assertEquals(due, edit.getLongExtra(EditActivity.ID, 0));

        // An id with no row shows the failure toast and closes the screen.
        activity = Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra(ViewActivity.ID, due + 1)).setup().get();
        assertEquals(app.getString(R.string.view_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remindersListOnlyDueEntries() throws Exception {
        ListView list = Robolectric.buildActivity(RemindActivity.class).setup().get().getListView();
        assertEquals(1, list.getCount());
        assertEquals("Trip\n2031-07-01 10:00:00", list.getItemAtPosition(0));
        // From the reminder screen, a tap goes straight to EditActivity.
        shadowOf(list).performItemClick(0);

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(due, edit.getLongExtra(EditActivity.ID, 0));
    }
}
