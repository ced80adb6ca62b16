package com.misavex.android.cd.model;

/**
 * One row of t_data. time is "yyyy-MM-dd HH:mm:ss"; remind is the bare reminder code until the entry
 * is scheduled, then "<code>~<yyyy-MM-dd HH:mm:ss>"; flag is "-1" seeded, "0" scheduled, "1" reminder
 * due, "2" finished.
 */
public class Data {
    /**
     * The row's _id. The other fields hold the text columns as stored.
     */
    public long id;

    public String name;

    public String time;

    public String remind;

    public String flag;
}
