package com.misavex.android.cd.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.misavex.android.SQLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DataBase extends SQLiteHelper {

    /**
     * The order matters: query reads the cursor by index, from 0 to 4.
     */
    private static final String[] COLUMNS = { "_id", "_name", "_time", "_remind", "_flag" };

    public DataBase(Context context) {
        super(context, "cd.db");
    }

    public void init() throws Exception {
        create("t_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT, _time TEXT, _remind TEXT, _flag TEXT)");
    }

    /**
     * Stores each seed entry "name,yyyy-MM-dd HH:mm:ss,code" with flag "-1", to be scheduled.
     */
    public void initData(ArrayList<String> values) throws Exception {
        for (String value : values) {
            // Each value must be exactly name, time and code, with no comma inside a field. Fewer
            // than three fields throws, and rows inserted before it stay.
            String[] args = value.split(",");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("_name", args[0]);
            map.put("_time", args[1]);
            map.put("_remind", args[2]);
            map.put("_flag", "-1");
            insert("t_data", map);
        }
    }

    /**
     * The seeded entries not yet scheduled.
     */
    public ArrayList<Data> initData() throws Exception {
        return query("_flag=?", new String[] { "-1" });
    }

    public Data getData(long id) throws Exception {
        ArrayList<Data> list = query("_id=?", new String[] { Long.toString(id) });
        // Returns null when no row has this id.
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<Data> list() throws Exception {
        return query(null, null);
    }

    private ArrayList<Data> query(String selection, String[] selectionArgs) throws Exception {
        ArrayList<Data> list = new ArrayList<Data>();
        SQLiteDatabase db = connection();
        try {
            // Ordered by _id, so entries come back in insertion order.
            Cursor cursor = select(db, false, "t_data", COLUMNS, selection, selectionArgs, null, null, "_id", null);
            try {
                while (cursor.moveToNext()) {
                    Data data = new Data();
                    data.id = cursor.getLong(0);
                    data.name = cursor.getString(1);
                    data.time = cursor.getString(2);
                    data.remind = cursor.getString(3);
                    data.flag = cursor.getString(4);
                    list.add(data);
                }
            } finally {
                cursor.close();
            }
        } finally {
            // Both are closed in finally blocks, so a failed read still releases the cursor and
            // the connection.
            db.close();
        }
        return list;
    }
}
