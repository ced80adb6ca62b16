/*
 * Runs at launch. When the installed version name differs from the one saved in preferences, it
 * prepares the database. It then deletes entries whose time has passed and reschedules the
 * reminders of the others. Whether or not that succeeds, a background thread contacts the HTTP
 * service, loads GlobalData, starts MainService and WidgetService, opens MainActivity and then
 * closes this screen. finish() closes the database opened in onCreate.
 */
package com.misavex.android.cd.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.HttpService;
import com.misavex.android.Util;
import com.misavex.android.cd.R;
import com.misavex.android.cd.model.Data;
import com.misavex.android.cd.model.DataBase;
import com.misavex.android.cd.model.GlobalData;
import com.misavex.android.cd.service.MainService;
import com.misavex.android.cd.service.WidgetService;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class InitActivity extends Activity {

	private DataBase db;

	@Override
	protected void onStart() {
		FlurryAgentUtil.start(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgentUtil.stop(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		db.close();
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);

		this.setContentView(R.layout.init);

		try {
			db = new DataBase(this);

			SharedPreferences sp = getSharedPreferences("cd", Context.MODE_PRIVATE);
			// An empty saved version means no earlier run, which is the only case that triggers
			// db.init() below.
			String oldVersion = sp.getString("version", "");
			String newVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			if (!oldVersion.equals(newVersion)) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("version", newVersion);
				// Each version change also resets the "user" preference to "0".
				editor.putString("user", "0");
				editor.commit();

				if (Util.isEmpty(oldVersion)) {
					db.init();
				}

				ArrayList<String> data = Util.file2List(getResources().openRawResource(R.raw.data));
				ArrayList<String> keptData = new ArrayList<String>();

				if (!data.isEmpty()) {
					TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
					String iso = Util.stringBlank(tm.getSimCountryIso());

					for (String str : data) {
						// Each raw line is "region|value". Lines starting with "all" are always
						// kept, "cn" only when the SIM country is "cn", and "other" only
						// otherwise; any other prefix is dropped.
						String[] args = str.split("\\|");

						if (args[0].startsWith("all")) {
							keptData.add(args[1]);
						} else if (args[0].startsWith("cn") && iso.equals("cn")) {
							keptData.add(args[1]);
						} else if (args[0].startsWith("other") && !iso.equals("cn")) {
							keptData.add(args[1]);
						}
					}

					db.initData(keptData);
				}

				TimeZone timeZone = TimeZone.getDefault();

				// The no-argument initData() supplies the entries to check after the seed data has
				// been written.
				for (Data obj : db.initData()) {
					Date dataDate = Util.string2Date(obj.time, "yyyy-MM-dd HH:mm:ss", timeZone);
					Date remindDate = new Date();

					// An entry whose time is now or earlier is deleted rather than rescheduled.
					if (remindDate.getTime() >= dataDate.getTime()) {
						db.delete("t_data", new String[][] { { "_id", "=", Long.toString(obj.id), "" } });
					} else {
						// next reminder time depends on the stored interval
						switch (Integer.parseInt(obj.remind)) {
							case 0:
								remindDate.setHours(remindDate.getHours() + 1);
								remindDate.setMinutes(dataDate.getMinutes());
								remindDate.setSeconds(0);
								break;

							case 1:
								remindDate.setDate(remindDate.getDate() + 1);
								remindDate.setHours(dataDate.getHours());
								remindDate.setMinutes(dataDate.getMinutes());
								remindDate.setSeconds(0);
								break;

							case 2:
								remindDate.setDate(remindDate.getDate() + 7);
								remindDate.setHours(dataDate.getHours());
								remindDate.setMinutes(dataDate.getMinutes());
								remindDate.setSeconds(0);
								break;

							case 3:
								remindDate.setMonth(remindDate.getMonth() + 1);
								remindDate.setDate(dataDate.getDate());
								remindDate.setHours(dataDate.getHours());
								remindDate.setMinutes(dataDate.getMinutes());
								remindDate.setSeconds(0);
								break;

							case 4:
								remindDate = dataDate;
								break;
							default:
								remindDate.setHours(remindDate.getHours() + 1);
								remindDate.setMinutes(dataDate.getMinutes());
								remindDate.setSeconds(0);
								break;
						}

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("_remind", obj.remind + "~" + Util.date2String(remindDate, "yyyy-MM-dd HH:mm:ss"));
						map.put("_flag", "0");

						// The second condition limits the update to rows whose _flag is "-1";
						// other rows keep their reminder unchanged.
						String[][] where = new String[2][4];

						where[0][0] = "_id";
						where[0][1] = "=";
						where[0][2] = Long.toString(obj.id);
						where[0][3] = "and";

						where[1][0] = "_flag";
						where[1][1] = "=";
						where[1][2] = "-1";
						where[1][3] = "";

						db.update("t_data", map, where);
					}
				}
			}
		} catch (Exception e) {
			Log.e("aob_cd", e.getMessage(), e);
			FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
		}

		// The app starts whether or not the version setup succeeded.
		startMainActivity();
	}

	private void startMainActivity() {
		// The dialog stays up while the thread does network and startup work off the UI thread.
		final ProgressDialog progressDialog = ProgressDialog.show(this, this.getString(R.string.loading_title), this.getString(R.string.loading_text));

		new Thread() {
			@Override
			public void run() {
				try {
					HttpService hs = new HttpService(InitActivity.this);
					hs.ad();
					hs.user();

					GlobalData.getInstance(InitActivity.this);

					Intent serviceIntent = new Intent();
					serviceIntent.setClass(InitActivity.this, MainService.class);
					startService(serviceIntent);

					Intent widgetIntent = new Intent(InitActivity.this, WidgetService.class);
					startService(widgetIntent);

					Intent intent = new Intent(InitActivity.this, MainActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					Log.e("aob_cd", e.getMessage(), e);
					FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
				} finally {
					progressDialog.dismiss();
					finish();
				}
			}
		}.start();
	}
}
