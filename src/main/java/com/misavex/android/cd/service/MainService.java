/*
 * Keeps each countdown entry's state in step with the clock and posts a reminder notification
 * while any entry is due. A self-rescheduling runnable wakes near the start of each minute, moves
 * entries with flag "0" to "2" once their finish time has passed or to "1" once their remind time
 * has passed, and writes each change to the t_data table. When anything changed, it reloads
 * GlobalData, broadcasts ServiceReceiver's update action and posts a notification counting the
 * remind list. A second runnable reposts that notification every ten minutes. A partial wake lock
 * is held from onCreate to onDestroy.
 */
package com.misavex.android.cd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.Util;
import com.misavex.android.cd.R;
import com.misavex.android.cd.activity.RemindActivity;
import com.misavex.android.cd.model.Data;
import com.misavex.android.cd.model.DataBase;
import com.misavex.android.cd.model.GlobalData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MainService extends Service {
    /**
     * Action handled by the receiver this service registers for itself; the action it broadcasts
     * after a scan is ServiceReceiver's, a different string.
     */
    public static final String INTENT_ACTION_GLOBAL_DATA_UPDATE = "MainReceiver.INTENT_ACTION_GLOBAL_DATA_UPDATE";
    public static final String WAKE_LOCK_TAG = "aob_countdown_wake_lock";
    /**
     * Reloads GlobalData, counts the remind list, then always cancels notification 711153 before
     * reposting it, so a count of zero leaves no notification showing; any exception from posting
     * is dropped.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(INTENT_ACTION_GLOBAL_DATA_UPDATE)) {
                int count = 0;
                GlobalData.getInstance(context).update();
                for (Data data : GlobalData.getInstance(context).remindList()) {
                    ++count;
                }
                notificationManager.cancel(711153);
                if (count > 0) {
                    try {
                        notification(count);
                    } catch (Exception e) {}
                }
            }
        }
    };
    private final TimeZone timeZone = TimeZone.getDefault();
    private final long       TIME          = 60 * 1000;
    private Handler          handler       = new Handler();
    /**
     * Scans only in the first ten seconds of a minute; at any other second it sleeps until the
     * next minute boundary, so scans line up with whole minutes.
     */
    private Runnable         runnable      = new Runnable() {
        public void run() {
            long time = TIME;
            try {
                Date curr_date = new Date();
                long curr_time = curr_date.getTime();
                long curr_sec = Long.parseLong(Util.date2String(curr_date, "ss"));
                Log.i("aob_cd", "service offset : " + curr_sec);
                if (curr_sec <= 10) {
                    int state_change_count = 0;
                    // Only entries with flag "0" are checked; entries already at "1" or "2" are
                    // skipped, so each change is written once.
                    for (Data data : GlobalData.getInstance(MainService.this).list()) {
                        if (data.flag.equals("0")) {
                            // 数据的结束时间
                            Log.d("aob_cd", data.name + " | " + data.time + " | " + data.remind + " | " + data.flag);
                            Date finish_date = Util.string2Date(data.time, "yyyy-MM-dd HH:mm:ss", timeZone);
                            Log.d("aob_cd", "finish time : " + finish_date.getTime() + " - " + curr_time + " = " + (finish_date.getTime() - curr_time));
                            // Finish is checked before remind and ends with continue, so an entry
                            // past both times goes straight to "2" and never passes through "1".
                            if (curr_time >= finish_date.getTime()) {
                                // 完成状态
                                ++state_change_count;
                                data.flag = "2";
                                Map<String, Object> values = new HashMap<String, Object>();
                                values.put("_flag", data.flag);
                                String[][] where = { { "_id", "=", Long.toString(data.id), "" } };
                                db.update("t_data", values, where);
                                continue;
                            }
                            
                            // 数据的提醒时间
                            String remind_date_str = data.remind.substring(2);
                            // The first two characters of remind are skipped; the rest must be in
                            // the same yyyy-MM-dd HH:mm:ss form as the finish time, or parsing
                            // throws and the whole pass ends in the catch below.
                            Date remind_date = Util.string2Date(remind_date_str, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
                            Log.d("aob_cd", "remind time : " + remind_date.getTime() + " - " + curr_time + " = " + (remind_date.getTime() - curr_time));
                            if (curr_time >= remind_date.getTime()) {
                                // 提醒状态
                                ++state_change_count;
                                data.flag = "1";
                                Map<String, Object> values = new HashMap<String, Object>();
                                values.put("_flag", data.flag);
                                String[][] where = { { "_id", "=", Long.toString(data.id), "" } };
                                db.update("t_data", values, where);
                            }
                        }
                    }
                    // The cache is refreshed and receivers are told only when at least one flag
                    // changed. The notification count is the size of the remind list, and none is
                    // posted when no reminder is due.
                    if (state_change_count > 0) {
                        GlobalData.getInstance(MainService.this).update();
                        Intent in = new Intent(ServiceReceiver.INTENT_ACTION_GLOBAL_DATA_UPDATE);
                        sendBroadcast(in);
                        ArrayList<Data> list = GlobalData.getInstance(MainService.this).remindList();
                        if (list.size() > 0) {
                            notification(list.size());
                        }
                    }
                } else {
                    // Example: at second 25 the delay is (60 - 25) * 1000 = 35000 ms, so the next
                    // run falls near second 0 and enters the scan branch.
                    time = (60 - curr_sec) * 1000;
                    Log.i("aob_cd", "service pause time : " + (60 - curr_sec));
                }
            } catch (Exception e) {
                // A failure anywhere in the pass is logged and reported, and the runnable still
                // reschedules itself below.
                Log.d("aob_cd", e.getMessage(), e);
                FlurryAgentUtil.error(getClass().getName(), e.getLocalizedMessage(), e.getMessage());
            }
            // Reposting on every run keeps the loop alive until onDestroy removes it; a computed
            // delay of zero falls back to the one-minute period.
            handler.postDelayed(runnable, time == 0 ? TIME : time);
        }
    };
    private final long       REMIND_TIME   = 10 * 60 * 1000;
    private Handler          remindHandler = new Handler();
    /**
     * Every ten minutes, reposts the notification under the same id while the remind list is
     * non-empty, so its default sound, vibration and lights repeat; it does not cancel it when the
     * list is empty.
     */
    private Runnable         remindRunnable = new Runnable() {
        public void run() {
            try {
                ArrayList<Data> list = GlobalData.getInstance(MainService.this).remindList();
                if (list.size() > 0) {
                    notification(list.size());
                }
            } catch (Exception e) {
                Log.d("aob_cd", e.getMessage(), e);
                FlurryAgentUtil.error(getClass().getName(), e.getLocalizedMessage(), e.getMessage());
            }
            remindHandler.postDelayed(remindRunnable, REMIND_TIME);
        }
    };
    private DataBase         db;
    private NotificationManager notificationManager;
    private PowerManager.WakeLock wakeLock;
    
    @Override
    public void onCreate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_GLOBAL_DATA_UPDATE);
        // Registered before the runnables start so an update broadcast that arrives during the
        // first pass is still handled.
        registerReceiver(broadcastReceiver, intentFilter);
        // db and notificationManager must exist before the posts below, because both runnables use
        // them on their first run.
        db = new DataBase(this);
        GlobalData.getInstance(MainService.this);
        
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        // A partial wake lock keeps the CPU running with the screen off, so the handler's delayed
        // posts still fire; it stays held until onDestroy.
        if (wakeLock.isHeld() == false) {
            wakeLock.setReferenceCounted(true);
            wakeLock.acquire();
        }
        
        // Posted with no delay, so the first scan and the first reminder check run as soon as the
        // main thread is free after onCreate.
        handler.post(runnable);
        remindHandler.post(remindRunnable);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through startService.
        return null;
    }
    
    @Override
    public void onDestroy() {
        // Teardown reverses onCreate: the receiver, the wake lock and both pending runnables are
        // removed so nothing runs after the service is gone.
        db.close();
        unregisterReceiver(broadcastReceiver);
        if (wakeLock.isHeld() == true) {
            wakeLock.release();
        }
        handler.removeCallbacks(runnable);
        remindHandler.removeCallbacks(remindRunnable);
        super.onDestroy();
    }
    
    /**
     * Posts under the same id the receiver cancels, so each call replaces the previous
     * notification; number shows the count, FLAG_NO_CLEAR keeps it from being cleared by the user,
     * and tapping it opens RemindActivity.
     */
    private void notification(int count) throws Exception {
        Intent intent = new Intent(this, RemindActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification();
        notification.number = count;
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.icon = R.drawable.icon;
        notification.defaults = Notification.DEFAULT_ALL;
        notification.setLatestEventInfo(this, getString(R.string.notification_title), getString(R.string.notification_text), contentIntent);
        notificationManager.notify(711153, notification);
    }
}
