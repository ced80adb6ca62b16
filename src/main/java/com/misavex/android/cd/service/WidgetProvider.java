/*
 * Renders countdown home-screen widgets and ties their lifetime to WidgetService. Enabling or
 * updating any widget starts the service, deleting widgets removes their entry bindings from the
 * "widget" preferences, and disabling the last one stops the service. The service calls the static
 * update method once per widget each second. The method draws a failure text, a finished entry
 * shown in green with zeros, or a live days/hours/minutes/seconds countdown that opens the entry
 * when tapped.
 */
package com.misavex.android.cd.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.cd.R;
import com.misavex.android.cd.activity.ViewActivity;
import com.misavex.android.cd.model.Data;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Starting an already running service does not create a second one, so calling this from
        // both onEnabled and onUpdate is harmless.
        Intent service = new Intent(context, WidgetService.class);
        context.startService(service);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Keys are widget ids as strings; removing them stops WidgetService from drawing the
        // deleted widgets.
        SharedPreferences sp = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove(Integer.toString(appWidgetId));
        }
        editor.commit();
    }
    
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Intent service = new Intent(context, WidgetService.class);
        // Called when the last widget instance is removed, so the per-second loop stops when
        // nothing is left to draw.
        context.stopService(service);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Intent service = new Intent(context, WidgetService.class);
        context.startService(service);
    }
    
    /**
     * finish_time is epoch milliseconds; a null data draws the failure state and finish_time is
     * then ignored.
     */
    public static void update(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Data data, long finish_time) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            if (data == null) {
                views.setTextViewText(R.id.widget_name, context.getString(R.string.widget_failure));
                views.setTextColor(R.id.widget_name, Color.RED);
                views.setViewVisibility(R.id.widget_time, View.GONE);
            } else {
                long curr_time = System.currentTimeMillis();
                long spare_time = finish_time - curr_time;
                // A finished entry shows green zeros and gets no click intent; the flag check
                // covers entries already marked finished even if the clock says time remains.
                if (spare_time <= 0 || data.flag.equals("2") || data.flag.equals("3")) {
                    views.setTextViewText(R.id.widget_name, data.name);
                    views.setTextColor(R.id.widget_name, Color.GREEN);
                    views.setTextViewText(R.id.widget_day, Long.toString(0));
                    views.setTextViewText(R.id.widget_hou, Long.toString(0));
                    views.setTextViewText(R.id.widget_min, Long.toString(0));
                    views.setTextViewText(R.id.widget_sec, Long.toString(0));
                } else {
                    if (data.flag.equals("1")) {
                        views.setTextColor(R.id.widget_name, Color.YELLOW);
                    } else {
                        views.setTextColor(R.id.widget_name, Color.WHITE);
                    }
                    
                    /*
                     * 86400000 毫秒/天 3600000 毫秒/时 60000 毫秒/分 1000 毫秒/秒
                     */
                    long one_second = 1000;
                    long one_minute = 60 * one_second;
                    long one_hour = one_minute * 60;
                    long one_day = one_hour * 24;
                    
                    // Each step keeps the remainder below the next unit. Example: 90061000 ms
                    // gives day = 3661000 and days = 1; hour = 61000 and hours = 1; minute = 1000
                    // and minutes = 1; second = 0 and seconds = 1. Milliseconds left under a
                    // second are dropped.
                    long day = spare_time % one_day;
                    long days = (spare_time - day) / one_day;
                    long hour = day % one_hour;
                    long hours = (day - hour) / one_hour;
                    long minute = hour % one_minute;
                    long minutes = (hour - minute) / one_minute;
                    long second = minute % one_second;
                    long seconds = (minute - second) / one_second;
                    
                    views.setTextViewText(R.id.widget_name, data.name);
                    views.setTextViewText(R.id.widget_day, Long.toString(days));
                    // Values from 1 to 9 get a leading zero, such as "05", while zero is shown as
                    // a bare "0".
                    String hou = hours < 10 && hours > 0 ? "0" : "";
                    views.setTextViewText(R.id.widget_hou, hou + Long.toString(hours));
                    String min = minutes < 10 && minutes > 0 ? "0" : "";
                    views.setTextViewText(R.id.widget_min, min + Long.toString(minutes));
                    String sec = seconds < 10 && seconds > 0 ? "0" : "";
                    views.setTextViewText(R.id.widget_sec, sec + Long.toString(seconds));
                    
                    Intent intent = new Intent(context, ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("ViewActivity.id", data.id);
                    // ViewActivity reads these two keys to know which entry to open.
                    bundle.putString("ViewActivity.type", "2");
                    intent.putExtras(bundle);
                    // appWidgetId is used as the request code so each widget gets its own
                    // PendingIntent. Otherwise widgets would share and overwrite each other's
                    // extras. FLAG_UPDATE_CURRENT puts this entry's extras into the widget's
                    // existing PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_id, pendingIntent);
                }
            }
            // Every branch ends here; if anything above throws, the widget keeps its previous
            // content and the error is only logged and reported.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            Log.d("aob_cd", e.getMessage(), e);
            FlurryAgentUtil.error(WidgetProvider.class.getName(), e.getLocalizedMessage(), e.getMessage());
        }
    }
}
