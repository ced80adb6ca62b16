package com.misavex.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpService extends ContextWrapper {

    public HttpService(Context context) {
        super(context);
    }

    public boolean network() {
        boolean flag = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((networkInfo != null && networkInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())) {
                flag = true;
            }
        } catch (Exception e) {
            Log.e("aob_cd", e.getMessage(), e);
        } finally {
            Log.d("aob_cd", "network status : " + flag);
        }
        return flag;
    }

    public boolean wifi() {
        boolean flag = false;
        try {
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                flag = true;
            }
        } catch (Exception e) {
            Log.e("aob_cd", e.getMessage(), e);
        }
        return flag;
    }

    /**
     * 获取广告数据并缓存
     */
    public void ad() {
        Log.d("aob_cd", "init ad ...");
        new Thread() {

            @Override
            public void run() {
                if (network()) {
                    SharedPreferences sp = getSharedPreferences("cd", Context.MODE_PRIVATE);
                    String result = null;
                    try {
                        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                        parameters.add(new BasicNameValuePair("a", "cd"));
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpParams httpParams = httpClient.getParams();
                        httpParams.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
                        httpParams.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
                        HttpPost httpPost = new HttpPost(sp.getString("server", "https://www.adserver.example") + "/interface/ad");
                        HttpEntity httpEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
                        httpPost.setEntity(httpEntity);
                        httpEntity = httpClient.execute(httpPost).getEntity();
                        if (httpEntity != null) {
                            InputStream inputstream = httpEntity.getContent();
                            ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
                            int c;
                            while ((c = inputstream.read()) != -1) {
                                outputstream.write(c);
                            }
                            inputstream.close();
                            httpClient.getConnectionManager().shutdown();
                            byte[] data = outputstream.toByteArray();
                            String temp = Util.stringBlank(new String(data, "UTF-8"));
                            if (temp.indexOf("<title>50") != -1 || temp.indexOf("<title>error") != -1) {
                                throw new Exception(temp);
                            }
                            result = temp;
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("ad", result);
                            editor.commit();
                        }
                    } catch (Exception e) {
                        Log.e("aob_cd", e.getMessage(), e);
                    } finally {
                        Log.d("aob_cd", "app ad : " + result);
                    }
                }
            }

        }.start();
    }

    /**
     * 用户数据
     */
    public void user() {
        Log.d("aob_cd", "init user ...");
        new Thread() {

            @Override
            public void run() {
                if (network()) {
                    SharedPreferences sp = getSharedPreferences("cd", Context.MODE_PRIVATE);
                    String user = sp.getString("user", "0");
                    if (user.equals("0")) {
                        String result = null;
                        StringBuilder params = new StringBuilder();
                        try {
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                            parameters.add(new BasicNameValuePair("a", "cd"));
                            parameters.add(new BasicNameValuePair("b", Util.stringBlank(getPackageManager().getPackageInfo(getPackageName(), 0).versionName)));
                            parameters.add(new BasicNameValuePair("c", android.os.Build.VERSION.RELEASE));
                            parameters.add(new BasicNameValuePair("d", Util.stringBlank(telephonyManager.getDeviceId())));
                            parameters.add(new BasicNameValuePair("e", Util.stringBlank(telephonyManager.getSubscriberId())));
                            parameters.add(new BasicNameValuePair("f", Util.stringBlank(telephonyManager.getSimCountryIso())));
                            parameters.add(new BasicNameValuePair("g", android.os.Build.MODEL));
                            parameters.add(new BasicNameValuePair("h", android.os.Build.DEVICE));
                            for (NameValuePair parameter : parameters) {
                                params.append(parameter.getValue());
                            }
                            params.append("SALT_PLACEHOLDER");
                            parameters.add(new BasicNameValuePair("j", Util.md5(params.toString())));
                            StringBuilder info = new StringBuilder();
                            File deviceFile = new File("/sys/class/net/");
                            if (deviceFile.isDirectory()) {
                                String devices[] = deviceFile.list();
                                for (String device : devices) {
                                    info.append("[");
                                    info.append(device);
                                    info.append(":");
                                    info.append(Util.read("/sys/class/net/" + device + "/statistics/rx_bytes"));
                                    info.append("-");
                                    info.append(Util.read("/sys/class/net/" + device + "/statistics/tx_bytes"));
                                    info.append("]");
                                }
                            }
                            parameters.add(new BasicNameValuePair("i", info.toString()));
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpParams httpParams = httpClient.getParams();
                            httpParams.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
                            httpParams.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
                            HttpPost httpPost = new HttpPost(sp.getString("server", "https://www.adserver.example") + "/interface/user/v2");
                            HttpEntity httpEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
                            httpPost.setEntity(httpEntity);
                            httpEntity = httpClient.execute(httpPost).getEntity();
                            if (httpEntity != null) {
                                InputStream inputstream = httpEntity.getContent();
                                ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
                                int k;
                                while ((k = inputstream.read()) != -1) {
                                    outputstream.write(k);
                                }
                                inputstream.close();
                                httpClient.getConnectionManager().shutdown();
                                byte[] data = outputstream.toByteArray();
                                String temp = Util.stringBlank(new String(data, "UTF-8"));
                                if (temp.indexOf("<title>50") != -1 || temp.indexOf("<title>error") != -1) {
                                    throw new Exception(temp);
                                }
                                result = temp;
                                String value[] = result.split("\\|");
                                if (value[2].equals(Util.md5(value[0] + value[1] + "SALT_PLACEHOLDER"))) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("user", value[1]);
                                    editor.commit();
                                } else {
                                    throw new Exception("register result error : " + result);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("aob_cd", e.getMessage(), e);
                        } finally {
                            Log.d("aob_cd", "register result : " + result);
                        }
                    } else {
                        String result = null;
                        StringBuilder md5 = new StringBuilder();
                        try {
                            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                            parameters.add(new BasicNameValuePair("a", "cd"));
                            parameters.add(new BasicNameValuePair("k", user));
                            md5.append("cd");
                            md5.append(user);
                            md5.append("SALT_PLACEHOLDER");
                            parameters.add(new BasicNameValuePair("j", Util.md5(md5.toString())));
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpParams httpParams = httpClient.getParams();
                            httpParams.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
                            httpParams.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
                            HttpPost httpPost = new HttpPost(sp.getString("server", "https://www.adserver.example") + "/interface/user/v2");
                            HttpEntity httpEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
                            httpPost.setEntity(httpEntity);
                            httpEntity = httpClient.execute(httpPost).getEntity();
                            if (httpEntity != null) {
                                InputStream inputstream = httpEntity.getContent();
                                ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
                                int c;
                                while ((c = inputstream.read()) != -1) {
                                    outputstream.write(c);
                                }
                                inputstream.close();
                                httpClient.getConnectionManager().shutdown();
                                byte[] data = outputstream.toByteArray();
                                String temp = Util.stringBlank(new String(data, "UTF-8"));
                                if (temp.indexOf("<title>50") != -1 || temp.indexOf("<title>error") != -1) {
                                    throw new Exception(temp);
                                }
                                result = temp;
                            }
                        } catch (Exception e) {
                            Log.e("aob_cd", e.getMessage(), e);
                        } finally {
                            Log.d("aob_cd", "update result : " + result);
                        }
                    }
                }
            }

        }.start();
    }

}
