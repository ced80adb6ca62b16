package com.misavex.android.cd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.misavex.android.cd.R;
import com.misavex.android.cd.model.Data;
import com.misavex.android.cd.model.GlobalData;

/**
 * Shows one countdown entry, chosen by the row id passed under ID, with a button to edit it.
 */
public class ViewActivity extends Activity {
	public static final String ID = "ViewActivity.id";

	private long id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.view);

		// The id is 0 when the extra is missing. AUTOINCREMENT ids start at 1, so onResume then
		// shows the failure toast and closes.
		id = this.getIntent().getLongExtra(ID, 0);

		// The listener reads the field, so it always edits the entry this screen was opened with.
		this.findViewById(R.id.view_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewActivity.this, EditActivity.class);
				intent.putExtra(EditActivity.ID, id);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every return, so an edit made meanwhile shows.
		Data data = GlobalData.getInstance(this).get(id);
		// An unknown id, or a row gone from the cache, closes the screen.
		if (data == null) {
			Toast.makeText(this, R.string.view_failure, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		((TextView) this.findViewById(R.id.view_name)).setText(data.name);
		((TextView) this.findViewById(R.id.view_time)).setText(data.time);
	}
}
