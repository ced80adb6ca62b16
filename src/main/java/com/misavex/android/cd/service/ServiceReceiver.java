/*
 * Starts MainService after the device boots and reloads GlobalData on request. The boot start
 * happens only when the "cd" preferences hold a non-empty "version". The update action is the one
 * MainService broadcasts after it changes entry flags.
 */
package com.misavex.android.cd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.misavex.android.Util;
import com.misavex.android.cd.model.GlobalData;

public class ServiceReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION_GLOBAL_DATA_UPDATE = "ServiceReceiver.INTENT_ACTION_GLOBAL_DATA_UPDATE";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences("cd", Context.MODE_PRIVATE);
        String version = sp.getString("version", "");
        // An empty or missing version only skips the boot start; the update check below runs
        // either way.
        if (Util.isEmpty(version) == false) {
            // 开机自启动服务
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                Intent repeatingIntent = new Intent();
                repeatingIntent.setClass(context, MainService.class);
                context.startService(repeatingIntent);
            }
        }
        
        if (intent.getAction().equals(INTENT_ACTION_GLOBAL_DATA_UPDATE)) {
            GlobalData.getInstance(context).update();
        }
    }
}
