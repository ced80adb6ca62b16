package com.misavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.misavex.android.cd.Entries;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final SharedPreferences sp = app.getSharedPreferences("cd", Context.MODE_PRIVATE);

    private final HttpService httpService = new HttpService(app);

    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // Granted before any call, as on a device that installed the app with it.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        server = new AdServer();
        // The "server" preference points the service at the local AdServer. The same "cd" file
        // receives "ad" and "user".
        sp.edit().putString("server", server.address()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void adIsStored() throws Exception {
        httpService.ad();
        // ad() returns before the answer is stored, so the test polls.
        assertTrue(Entries.waitFor(() -> sp.contains("ad")));
        assertEquals("Countdown ad for cd", sp.getString("ad", null));
    }

    @Test
    public void userRegistersThenUpdates() throws Exception {
        // "0" means no user yet. The first call registers and stores a numeric id. The second
        // sends that id as an update and keeps it unchanged.
        sp.edit().putString("user", "0").commit();
        httpService.user();
        assertTrue(Entries.waitFor(() -> !sp.getString("user", "0").equals("0")));
        String user = sp.getString("user", "0");
        assertTrue(user.matches("\\d+"));

        httpService.user();
        assertTrue(Entries.waitFor(() -> user.equals(server.lastUpdated())));
        assertEquals(user, sp.getString("user", "0"));
    }

    @Test
    public void networkNeedsMobileDataOrWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiDisconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo wifiConnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

        // Both types start disconnected, so the result is false even with Wi-Fi enabled.
        // Connecting either type alone gives true.
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, disconnected);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiDisconnected);
        // The Wi-Fi radio is on but joined to no network.
        wifiManager.setWifiEnabled(true);
        assertFalse(httpService.network());
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiConnected);
        assertTrue(httpService.network());
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiDisconnected);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, connected);
        assertTrue(httpService.network());
    }
}
