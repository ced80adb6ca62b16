package com.misavex.android.cd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.misavex.android.Util;
import com.misavex.android.ad.Ad;
import com.misavex.android.cd.Entries;
import com.misavex.android.cd.R;
import com.misavex.android.cd.model.Data;
import com.misavex.android.cd.model.DataBase;
import com.misavex.android.cd.model.GlobalData;

import java.util.Calendar;

import net.youmi.android.AdConfig;
import net.youmi.android.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DataBase db;

    private long id;

    @Before
    public void setUp() throws Exception {
        db = Entries.reset();
        // Flag "1" with reminder code 0, one minute ahead: a due entry, which the spinner shows at
        // position 0.
        id = Entries.add(db, "Trip", "2031-05-06 07:08:00", "0~" + Entries.at(Entries.MINUTE), "1");
    }

    private EditActivity open(long id) {
        return Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class).putExtra(EditActivity.ID, id)).setup().get();
    }

    @Test
    public void saveStoresTheEntryAndTellsTheService() throws Exception {
        EditActivity activity = open(id);
        assertEquals("Trip", ((EditText) activity.findViewById(R.id.add_name)).getText().toString());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.add_remind)).getSelectedItemPosition());

        ((EditText) activity.findViewById(R.id.add_name)).setText("  Holiday ");
        ((DatePicker) activity.findViewById(R.id.add_date)).updateDate(2032, 2, 9);
        ((TimePicker) activity.findViewById(R.id.add_time)).setCurrentHour(21);
        ((Spinner) activity.findViewById(R.id.add_remind)).setSelection(2);
        // Lets the picker and spinner changes settle before the click reads them.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.add_button).performClick();

        // Code 2 gives a reminder 7 days from today at the entry's clock time, 21:08:00. Only the
        // hour changed; minute 8 comes from 07:08.
        Calendar remind = Calendar.getInstance();
        remind.add(Calendar.DATE, 7);
        remind.set(Calendar.HOUR_OF_DAY, 21);
        remind.set(Calendar.MINUTE, 8);
        remind.set(Calendar.SECOND, 0);
        Data data = db.getData(id);
        assertEquals("Holiday", data.name);
        // DatePicker counts months from 0, so month 2 is March. The name is stored trimmed.
        assertEquals("2032-03-09 21:08:00", data.time);
        assertEquals("2~" + Util.date2String(remind.getTime(), "yyyy-MM-dd HH:mm:ss"), data.remind);
        // Saving sets the flag back to "0" and sends the cache-update action as the first
        // broadcast.
        assertEquals("0", data.flag);
        assertEquals("Holiday", GlobalData.getInstance(app).get(id).name);
        assertEquals("MainReceiver.INTENT_ACTION_GLOBAL_DATA_UPDATE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNameSavesNothing() throws Exception {
        EditActivity activity = open(id);
        ((EditText) activity.findViewById(R.id.add_name)).setText("   ");
        // A name that is blank after trimming shows the error and leaves the row and its flag
        // untouched. The screen stays open.
        activity.findViewById(R.id.add_button).performClick();

        assertEquals(app.getString(R.string.add_name_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Trip", db.getData(id).name);
        assertEquals("1", db.getData(id).flag);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unknownEntryCloses() throws Exception {
        // Only one row exists, so id + 1 matches no row.
        EditActivity activity = open(id + 1);
        assertEquals(app.getString(R.string.view_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerSitsAtTheTop() throws Exception {
        LinearLayout root = (LinearLayout) open(id).findViewById(R.id.list_root);
        // The banner is the root layout's first child.
        assertTrue(root.getChildAt(0) instanceof AdView);
        assertEquals(Ad.INTERVAL * 1000l, AdConfig.getRefreshInterval());
    }
}
