package com.misavex.android.cd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListAdapter;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric, its host, the way a phone does, and prints what it shows.
 * Run by `mvn -B -q test -Dtest=Launch`; surefire's default run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        // Permissions are granted at install.
        shadowOf(app).grantPermissions(packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        AdServer server = new AdServer();
        SharedPreferences sp = app.getSharedPreferences("cd", Context.MODE_PRIVATE);
        sp.edit().putString("server", server.address()).commit();

        // The launcher finishes itself once its setup is done. Waiting on isFinishing lets that
        // finish before services and activities are read.
        Activity launcher = start(packageManager.getLaunchIntentForPackage(app.getPackageName()));
        Entries.waitFor(launcher::isFinishing);
        // Runs the main-thread work posted so far, which is where the services and the next screen
        // get started.
        shadowOf(Looper.getMainLooper()).idle();

        // Each started service is created and given one start command with startId 1, as the
        // system would do.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
            System.out.println("service: " + type.getSimpleName());
        }
        // The next started activity must be a ListActivity; any other screen throws
        // ClassCastException here.
        ListAdapter entries = ((ListActivity) start(shadowOf(app).getNextStartedActivity())).getListAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            System.out.println("entry: " + entries.getItem(i).toString().replace('\n', ' '));
        }

        // The result is ignored: the output shows whatever arrived within 20 seconds.
        Entries.waitFor(() -> sp.contains("ad") && !sp.getString("user", "0").equals("0"));
        System.out.println("ad: " + sp.getString("ad", null));
        System.out.println("user: " + sp.getString("user", null));
        server.stop();
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
