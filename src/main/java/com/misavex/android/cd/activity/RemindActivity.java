package com.misavex.android.cd.activity;

import android.content.Intent;

import com.misavex.android.cd.model.Data;
import com.misavex.android.cd.model.GlobalData;

import java.util.ArrayList;

/**
 * The reminder notification's screen: the entries whose reminder is due. A tap opens the entry's
 * edit screen, where saving schedules the next reminder.
 */
public class RemindActivity extends MainActivity {

	@Override
	protected ArrayList<Data> entries() {
		// Only flag "1" entries. The list is rebuilt from the cache on each resume.
		return GlobalData.getInstance(this).remindList();
	}

	@Override
	protected void open(Data data) {
		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra(EditActivity.ID, data.id);
		startActivity(intent);
	}
}
