package com.misavex.android.cd.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * The process-wide cache of t_data, built on first use and reloaded by update().
 */
public class GlobalData {
    private static GlobalData instance;

    private final DataBase db;

    private ArrayList<Data> list = new ArrayList<Data>();

    private GlobalData(Context context) {
        db = new DataBase(context.getApplicationContext());
    }

    /**
     * synchronized so that two first callers build one instance. Only the first caller's
     * application context is used.
     */
    public static synchronized GlobalData getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalData(context);
            instance.update();
        }
        return instance;
    }

    public synchronized void update() {
        try {
            // On failure the previous list stays, and only the log records the error.
            list = db.list();
        } catch (Exception e) {
            Log.e("aob_cd", e.getMessage(), e);
        }
    }

    public ArrayList<Data> list() {
        // This is the live field, not a copy. Callers see the result of a later update() only on
        // their next call.
        return list;
    }

    /**
     * The entries whose reminder is due (flag "1").
     */
    public ArrayList<Data> remindList() {
        ArrayList<Data> remindList = new ArrayList<Data>();
        for (Data data : list) {
            if (data.flag.equals("1")) {
                remindList.add(data);
            }
        }
        return remindList;
    }

    public Data get(long id) {
        for (Data data : list) {
            if (data.id == id) {
                return data;
            }
        }
        return null;
    }
}
