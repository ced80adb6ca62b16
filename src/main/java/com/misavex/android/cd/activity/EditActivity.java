/*
 * Loads one stored countdown entry by id, fills the name, date, time and reminder-interval widgets
 * from it, and writes the edited values back when the button is pressed. On save, the chosen
 * interval picks the next reminder moment, counted from now, and the row is updated in "t_data".
 * GlobalData is then refreshed and a broadcast is sent, and the activity closes. The spinner
 * listener and the save handler share the remind and remindPosition fields. The database opened in
 * onCreate is closed in finish().
 */
package com.misavex.android.cd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.Util;
import com.misavex.android.ad.Ad;
import com.misavex.android.cd.R;
import com.misavex.android.cd.model.Data;
import com.misavex.android.cd.model.DataBase;
import com.misavex.android.cd.model.GlobalData;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class EditActivity extends Activity {
	/**
	 * Intent extra key for the row id of the entry being edited; onCreate reads it with getLong.
	 */
	public static final String ID = "EditActivity.id";

	private LinearLayout list_root;

	private EditText add_name;

	private DatePicker add_date;

	private TimePicker add_time;

	private Spinner add_remind;

	private Button add_button;

	private DataBase db;

	/**
	 * Interval index as a one-character string, written before the "~" in the _remind column; only
	 * the spinner listener sets it.
	 */
	private String remind;

	/**
	 * The same interval index as an int, read by the save handler's switch; it stays 0 until the
	 * spinner reports a selection.
	 */
	private int remindPosition = 0;

	private Ad ad;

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
		// Every exit path goes through here, including the load-failure and save-failure toasts,
		// so the caller always gets RESULT_OK with the original intent.
		setResult(RESULT_OK, this.getIntent());
		db.close();
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);

		this.setContentView(R.layout.add);

		try {
			list_root = (LinearLayout) this.findViewById(R.id.list_root);

			ad = new Ad(this);
			list_root.addView(ad.init(), 0);

			db = new DataBase(this);

			add_name = (EditText) this.findViewById(R.id.add_name);
			add_date = (DatePicker) this.findViewById(R.id.add_date);
			add_time = (TimePicker) this.findViewById(R.id.add_time);
			add_remind = (Spinner) this.findViewById(R.id.add_remind);
			add_button = (Button) this.findViewById(R.id.add_button);

			Bundle bundle = this.getIntent().getExtras();
			final long id = bundle.getLong(ID);
			// A missing row for the id ends the activity at once with a failure toast instead of
			// showing empty fields.
			Data data = db.getData(id);

			if (data == null) {
				Toast.makeText(this, R.string.view_failure, Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(30);

			add_name.setFilters(filters);
			add_name.setText(data.name);
			final TimeZone timeZone = TimeZone.getDefault();

			// The stored time is parsed in the default zone, then split into date and time for the
			// pickers; Calendar months are zero-based, as DatePicker expects.
			Date entryDate = Util.string2Date(data.time, "yyyy-MM-dd HH:mm:ss");

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(entryDate);

			add_date.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

			add_time.setIs24HourView(true);
			add_time.setCurrentHour(entryDate.getHours());
			add_time.setCurrentMinute(entryDate.getMinutes());

			ArrayList<String> list = new ArrayList<String>();

			list.add(this.getString(R.string.add_remind_hour));
			list.add(this.getString(R.string.add_remind_day));
			list.add(this.getString(R.string.add_remind_week));
			list.add(this.getString(R.string.add_remind_month));
			list.add(this.getString(R.string.add_remind_none));

			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			add_remind.setAdapter(arrayAdapter);
			// The first character of the stored remind value is the spinner index, so "2~..."
			// selects the third item, the week option in the order added above.
			add_remind.setSelection(Integer.parseInt(data.remind.substring(0, 1)));
			add_remind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The position maps to the same digit as a string; remind keeps the text form
					// for storage and remindPosition keeps the int for the scheduling switch.
					switch (position) {
						case 0:
							remind = "0";
							break;
						case 1:
							remind = "1";
							break;
						case 2:
							remind = "2";
							break;
						case 3:
							remind = "3";
							break;
						case 4:
							remind = "4";
							break;
						default:
							remind = "1";
							break;
					}

					remindPosition = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Falls back to the daily code for storage but leaves remindPosition as it
					// was.
					remind = "1";
				}
			});

			add_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String name = Util.stringBlank(add_name.getText().toString());

						if (Util.isEmpty(name)) {
							Toast.makeText(EditActivity.this, R.string.add_name_error, Toast.LENGTH_LONG).show();
						} else {
							// Builds a zero-padded "yyyy-MM-dd HH:mm:ss" string; for example,
							// March 5, 9:07 in 2012 becomes "2012-03-05 09:07:00".
							StringBuilder date = new StringBuilder();
							date.append(add_date.getYear());
							date.append("-");
							// getMonth is zero-based, so index 2 prints "03", and only indexes 9
							// to 11 (October to December) already have two digits.
							date.append((add_date.getMonth() > 8) ? (add_date.getMonth() + 1) : ("0" + (add_date.getMonth() + 1)));
							date.append("-");
							date.append((add_date.getDayOfMonth() > 9) ? add_date.getDayOfMonth() : ("0" + add_date.getDayOfMonth()));
							date.append(" ");
							date.append((add_time.getCurrentHour() > 9) ? add_time.getCurrentHour() : ("0" + add_time.getCurrentHour()));
							date.append(":");
							date.append((add_time.getCurrentMinute() > 9) ? add_time.getCurrentMinute() : ("0" + add_time.getCurrentMinute()));
							date.append(":00");

							// Parsed with the zone captured in onCreate, so the saved text and the
							// Date object describe the same local moment.
							Date pickedDate = Util.string2Date(date.toString(), "yyyy-MM-dd HH:mm:ss", timeZone);
							Date remindDate = new Date();

							// The reminder starts from the current time, not the picked date, and
							// takes the picked minute with seconds cleared.
							remindDate.setMinutes(pickedDate.getMinutes());
							remindDate.setSeconds(0);

							// next reminder time depends on the chosen interval
							switch (remindPosition) {
								// Hourly: at 14:50 with a picked minute of 07, the next reminder
								// is 15:07 today.
								case 0:
									remindDate.setHours(remindDate.getHours() + 1);
									remindDate.setMinutes(pickedDate.getMinutes());
									remindDate.setSeconds(0);
									break;

								case 1:
									// The deprecated Date setters roll overflow into the next
									// field, so day 31 plus 1 moves into the next month.
									remindDate.setDate(remindDate.getDate() + 1);
									remindDate.setHours(pickedDate.getHours());
									remindDate.setMinutes(pickedDate.getMinutes());
									remindDate.setSeconds(0);
									break;

								case 2:
									remindDate.setDate(remindDate.getDate() + 7);
									remindDate.setHours(pickedDate.getHours());
									remindDate.setMinutes(pickedDate.getMinutes());
									remindDate.setSeconds(0);
									break;

								case 3:
									// Monthly: next month on the picked day of month, at the
									// picked hour and minute.
									remindDate.setMonth(remindDate.getMonth() + 1);
									remindDate.setDate(pickedDate.getDate());
									remindDate.setHours(pickedDate.getHours());
									remindDate.setMinutes(pickedDate.getMinutes());
									remindDate.setSeconds(0);
									break;

								case 4:
									// With no repeat, the reminder is the picked moment itself.
									remindDate = pickedDate;
									break;
								default:
									remindDate.setHours(remindDate.getHours() + 1);
									remindDate.setMinutes(pickedDate.getMinutes());
									remindDate.setSeconds(0);
									break;
							}

							HashMap<String, Object> map = new HashMap<String, Object>();

							map.put("_name", name);
							map.put("_time", date.toString());
							// Stored as "index~yyyy-MM-dd HH:mm:ss", for example "1~2012-03-06
							// 09:07:00" for a daily reminder.
							map.put("_remind", remind + "~" + Util.date2String(remindDate, "yyyy-MM-dd HH:mm:ss"));
							map.put("_flag", "0");

							// Each row is column, operator, value and a connector to the next row;
							// a single condition leaves the connector empty.
							String[][] where = new String[1][4];

							where[0][0] = "_id";
							where[0][1] = "=";
							where[0][2] = Long.toString(id);
							where[0][3] = "";

							db.update("t_data", map, where);

							// GlobalData is reloaded before the broadcast, so receivers that read
							// it see the edited row.
							GlobalData.getInstance(EditActivity.this).update();

							Intent intent = new Intent("MainReceiver.INTENT_ACTION_GLOBAL_DATA_UPDATE");

							EditActivity.this.sendBroadcast(intent);

							setResult(RESULT_OK, EditActivity.this.getIntent());

							finish();
						}
					} catch (Exception e) {
						// Any save error is logged and reported, then the activity still closes
						// with the failure toast.
						Log.e("aob_cd", e.getMessage(), e);
						FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
						Toast.makeText(EditActivity.this, R.string.edit_failure, Toast.LENGTH_LONG).show();
						finish();
					}
				}
			});
		} catch (Exception e) {
			// Setup errors are only logged; the activity stays open with whatever widgets were
			// already filled.
			Log.e("aob_cd", e.getMessage(), e);
		}
	}
}
