package com.misavex.android.cd.activity;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.misavex.android.cd.model.Data;
import com.misavex.android.cd.model.GlobalData;

import java.util.ArrayList;

/**
 * Main screen: every countdown entry, name and time. Opened as the widget's configuration screen
 * (the intent carries AppWidgetManager.EXTRA_APPWIDGET_ID), a tap binds the entry to that widget.
 */
public class MainActivity extends ListActivity {

	private ArrayList<Data> list;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so that edits show. onListItemClick indexes this list by row
		// position, so it must keep the adapter's order.
		list = entries();
		ArrayList<String> items = new ArrayList<String>();
		for (Data data : list) {
			items.add(data.name + "\n" + data.time);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	/**
	 * The entries this screen lists. RemindActivity overrides it.
	 */
	protected ArrayList<Data> entries() {
		return GlobalData.getInstance(this).list();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Data data = list.get(position);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
			// WidgetService reads this map: widget id as a string to the entry's id as a long.
			int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			// commit() writes synchronously, so the mapping is stored before the widget host gets
			// the result.
			getSharedPreferences("widget", MODE_PRIVATE).edit().putLong(Integer.toString(appWidgetId), data.id).commit();
			Log.d("aob_cd", "widget " + appWidgetId + " : " + data.id);
			Intent result = new Intent();
			result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The host keeps the widget only on RESULT_OK with the same widget id.
			setResult(RESULT_OK, result);
			finish();
		} else {
			open(data);
		}
	}

	protected void open(Data data) {
		Intent intent = new Intent(this, ViewActivity.class);
		intent.putExtra(ViewActivity.ID, data.id);
		startActivity(intent);
	}
}
