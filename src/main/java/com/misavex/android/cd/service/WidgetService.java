/*
 * Refreshes every placed countdown widget once a second. For each widget id it looks up the bound
 * entry id in the "widget" preferences and fetches the entry from GlobalData. It then hands the
 * entry and its parsed finish time to WidgetProvider.update. When the entry no longer exists,
 * every widget binding to that entry id is removed and the widget shows the failure state. Widgets
 * without a binding are skipped.
 */
package com.misavex.android.cd.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.Util;
import com.misavex.android.cd.model.Data;
import com.misavex.android.cd.model.GlobalData;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class WidgetService extends Service {
    private final TimeZone timeZone = TimeZone.getDefault();
    private AppWidgetManager appWidgetManager;
    private SharedPreferences sp;
    /**
     * Polling interval in milliseconds; one second matches the seconds field shown on the widget.
     */
    private final long    TIME     = 1000;
    private Handler       handler = new Handler();
    private Runnable      runnable = new Runnable() {
        public void run() {
            try {
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProvider.class));
                if (appWidgetIds.length > 0) {
                    // getAll returns a snapshot, so removals later in this pass do not change it,
                    // and a second widget bound to the same missing id is also drawn as a failure.
                    Map<String, ?> map = sp.getAll();
                    for (int appWidgetId : appWidgetIds) {
                        Object obj = map.get(Integer.toString(appWidgetId));
                        if (obj != null) {
                            // Bindings must be stored as long values, otherwise this cast throws
                            // and the pass ends in the catch.
                            long id = (Long) obj;
                            Data data = GlobalData.getInstance(getApplicationContext()).get(id);
                            if (data == null) {
                                SharedPreferences.Editor editor = sp.edit();
                                // Clears every binding to the missing entry, not just this
                                // widget's, so on later passes none of those widgets is refreshed
                                // again.
                                for (Map.Entry<String, ?> entry  : map.entrySet()) {
                                    long boundId = (Long) entry.getValue();
                                    if (boundId == id) {
                                        editor.remove(entry.getKey());
                                    }
                                }
                                editor.commit();
                                WidgetProvider.update(getApplicationContext(), appWidgetManager, appWidgetId, null, 0);
                            } else {
                                Date finish_date = Util.string2Date(data.time, "yyyy-MM-dd HH:mm:ss", timeZone);
                                WidgetProvider.update(getApplicationContext(), appWidgetManager, appWidgetId, data, finish_date.getTime());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("aob_cd", e.getMessage(), e);
                FlurryAgentUtil.error(getClass().getName(), e.getLocalizedMessage(), e.getMessage());
            }
            // Reschedules after success or failure alike, so the loop runs until onDestroy removes
            // the callback.
            handler.postDelayed(runnable, TIME);
        }
    };
    
    @Override
    public void onCreate() {
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        sp = getSharedPreferences("widget", Context.MODE_PRIVATE);
        handler.post(runnable);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
