package com.misavex.android.cd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.misavex.android.cd.Entries;
import com.misavex.android.cd.R;
import com.misavex.android.cd.activity.MainActivity;
import com.misavex.android.cd.activity.ViewActivity;
import com.misavex.android.cd.model.DataBase;
import com.misavex.android.cd.model.GlobalData;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final SharedPreferences widgets = app.getSharedPreferences("widget", Context.MODE_PRIVATE);

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void configuredWidgetCountsDown() throws Exception {
        DataBase db = Entries.reset();
        // The entry is now + 2 days + 3 h + 4 min + 30 s. That is shown as 2 / 03 / 04 and a
        // seconds field of about 30.
        long id = Entries.add(db, "Launch", Entries.at(2 * Entries.DAY + 3 * 60 * Entries.MINUTE + 4 * Entries.MINUTE + 30000), "1~2031-01-01 00:00:00", "0");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        // The returned widget id, as a string, is the key of the binding in the "widget"
        // preferences.
        int widget = shadowOf(appWidgetManager).createWidget(WidgetProvider.class, R.layout.widget);

        // Started with a widget id, MainActivity acts as the widget's configuration screen.
        // Picking an entry stores the binding, returns RESULT_OK and finishes.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, configure).setup().get();
        // Position 0 is Launch, the only entry so far.
        shadowOf(main.getListView()).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(id, widgets.getLong(Integer.toString(widget), 0));
        assertTrue(main.isFinishing());

        Robolectric.buildService(WidgetService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        View view = shadowOf(appWidgetManager).getViewFor(widget);
        assertEquals("Launch", text(view, R.id.widget_name));
        assertEquals("2", text(view, R.id.widget_day));
        assertEquals("03", text(view, R.id.widget_hou));
        assertEquals("04", text(view, R.id.widget_min));
        // 25 to 30 allows for up to five seconds passing between adding the entry and drawing the
        // widget.
        assertTrue(text(view, R.id.widget_sec).matches("(2[5-9]|30)"));
        // A click opens ViewActivity for the bound entry's id.
        view.findViewById(R.id.widget_id).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getLongExtra(ViewActivity.ID, 0));

        // Bound to another entry, the same widget's click opens that entry.
        long other = Entries.add(db, "Other", Entries.at(Entries.DAY), "1~2031-01-01 00:00:00", "0");
        // The binding is read from preferences again on each data update, so changing the stored
        // id alone re-targets the click.
        widgets.edit().putLong(Integer.toString(widget), other).commit();
        GlobalData.getInstance(app).update();
        // The view is read only after the main looper has run a second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(appWidgetManager).getViewFor(widget).findViewById(R.id.widget_id).performClick();
        assertEquals(other, shadowOf(app).getNextStartedActivity().getLongExtra(ViewActivity.ID, 0));
        // Restores the first binding so the steps below act on Launch.
        widgets.edit().putLong(Integer.toString(widget), id).commit();

        HashMap<String, Object> past = new HashMap<String, Object>();
        // A time already passed is expected to show zeros rather than a negative count.
        past.put("_time", Entries.at(-Entries.MINUTE));
        db.update("t_data", past, new String[][] { { "_id", "=", Long.toString(id), "" } });
        GlobalData.getInstance(app).update();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view = shadowOf(appWidgetManager).getViewFor(widget);
        assertEquals("0000", text(view, R.id.widget_day) + text(view, R.id.widget_hou) + text(view, R.id.widget_min) + text(view, R.id.widget_sec));

        // Once its entry is gone, the widget shows the failure text, hides the time and loses its
        // binding in preferences.
        db.delete("t_data", new String[][] { { "_id", "=", Long.toString(id), "" } });
        GlobalData.getInstance(app).update();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view = shadowOf(appWidgetManager).getViewFor(widget);
        assertEquals(app.getString(R.string.widget_failure), text(view, R.id.widget_name));
        assertEquals(View.GONE, view.findViewById(R.id.widget_time).getVisibility());
        assertFalse(widgets.contains(Integer.toString(widget)));
    }

    @Test
    public void lifecycleStartsStopsAndUnbinds() throws Exception {
        // Two bindings, so the delete below can be seen to remove only its own key.
        widgets.edit().putLong("1", 5).putLong("2", 6).commit();
        WidgetProvider provider = new WidgetProvider();

        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertFalse(widgets.contains("1"));
        assertEquals(6, widgets.getLong("2", 0));

        // The first widget added starts WidgetService, and the last one removed stops it.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
