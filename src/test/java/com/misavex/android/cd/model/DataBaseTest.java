package com.misavex.android.cd.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.misavex.android.cd.Entries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    @Test
    public void whereClausesAndTypedReads() throws Exception {
        // The size and order checks below assume the table holds only the two rows added here.
        DataBase db = Entries.reset();
        // The last argument is the flag that the where clauses below test against.
        long seeded = Entries.add(db, "seeded", "2031-01-01 00:00:00", "1", "-1");
        long scheduled = Entries.add(db, "scheduled", "2031-01-02 00:00:00", "2", "0");

        Map<String, Object> values = new HashMap<String, Object>();
        values.put("_flag", "0");
        // Each condition is column, operator, value and the word that joins it to the next one.
        // The last condition takes an empty joiner.
        String[][] seededWhere = { { "_id", "=", Long.toString(seeded), "and" }, { "_flag", "=", "-1", "" } };
        String[][] scheduledWhere = { { "_id", "=", Long.toString(scheduled), "and" }, { "_flag", "=", "-1", "" } };
        // The scheduled row carries flag 0, so the _flag = -1 condition matches nothing and no row
        // changes.
        assertEquals(0, db.update("t_data", values, scheduledWhere));
        assertEquals(1, db.update("t_data", values, seededWhere));
        assertEquals("0", db.getData(seeded).flag);
        assertTrue(db.initData().isEmpty());

        // Each row is keyed both by column position and by column name. Values come back as the
        // classes given, in column order.
        List<Map<Object, Object>> rows = db.read("SELECT _id, _name FROM t_data ORDER BY _id", new Class[] { Long.class, String.class });
        assertEquals(2, rows.size());
        assertEquals(scheduled, rows.get(1).get(0));
        assertEquals("scheduled", rows.get(1).get(1));
        assertEquals("scheduled", rows.get(1).get("_name"));
        assertEquals(seeded, rows.get(0).get("_id"));
        // A class outside the ones read supports makes it throw, with "class error" in the
        // message.
        try {
            db.read("SELECT _id FROM t_data", new Class[] { Boolean.class });
            fail("an unknown type is rejected");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("class error"));
        }
    }
}
