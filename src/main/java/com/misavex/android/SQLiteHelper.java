package com.misavex.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteHelper extends SQLiteOpenHelper {

    public SQLiteHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 创建数据表
     * 
     * @param object
     * @throws Exception
     */
    public void create(String object) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append(object);
            db.execSQL(builder.toString());
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 删除数据表
     * 
     * @param object
     * @throws Exception
     */
    public void drop(String object) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            StringBuilder builder = new StringBuilder();
            builder.append("DROP TABLE IF EXISTS ");
            builder.append(object);
            db.execSQL(builder.toString());
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 创建连接
     * 
     * @return
     * @throws Exception
     */
    public SQLiteDatabase connection() throws Exception {
        return getReadableDatabase();
    }

    /**
     * 写
     * 
     * @param sql
     * @throws Exception
     */
    public void write(String sql) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 读
     * 
     * @param db
     * @param sql
     * @return
     * @throws Exception
     */
    public Cursor read(SQLiteDatabase db, String sql) throws Exception {
        return db.rawQuery(sql, null);
    }

    public List<Map<Object, Object>> read(String sql, Class[] types) throws Exception {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Map<Object, Object> values = new HashMap<Object, Object>();
                String columns[] = cursor.getColumnNames();
                for (int i = 0, length = types.length; i < length; i++) {
                    Class type = types[i];
                    if (type.equals(String.class)) {
                        values.put(i, cursor.isNull(i) ? null : cursor.getString(i));
                    } else if (type.equals(Integer.class)) {
                        values.put(i, cursor.isNull(i) ? null : cursor.getInt(i));
                    } else if (type.equals(Long.class)) {
                        values.put(i, cursor.isNull(i) ? null : cursor.getLong(i));
                    } else if (type.equals(Float.class)) {
                        values.put(i, cursor.isNull(i) ? null : cursor.getFloat(i));
                    } else if (type.equals(Double.class)) {
                        values.put(i, cursor.isNull(i) ? null : cursor.getDouble(i));
                    } else if (type.equals(Byte.class)) {
                        values.put(i, cursor.isNull(i) ? null : cursor.getBlob(i));
                    } else {
                        throw new Exception("class error : " + type);
                    }
                }
                for (int i = 0, length = columns.length; i < length; i++) {
                    values.put(columns[i], values.get(i));
                }
                list.add(values);
            }
            return list;
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 插入
     * 
     * @param table
     * @param values
     * @return
     * @throws Exception
     */
    public long insert(String table, Map<String, Object> values) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            for (String key : values.keySet()) {
                Object object = values.get(key);
                if (object instanceof Boolean) {
                    contentValues.put(key, (Boolean) object);
                } else if (object instanceof Byte) {
                    contentValues.put(key, (Byte) object);
                } else if (object instanceof Float) {
                    contentValues.put(key, (Float) object);
                } else if (object instanceof Double) {
                    contentValues.put(key, (Double) object);
                } else if (object instanceof Short) {
                    contentValues.put(key, (Short) object);
                } else if (object instanceof Long) {
                    contentValues.put(key, (Long) object);
                } else if (object instanceof Integer) {
                    contentValues.put(key, (Integer) object);
                } else if (object instanceof String) {
                    contentValues.put(key, (String) object);
                } else {
                    contentValues.put(key, (byte[]) object);
                }
            }
            return db.insert(table, null, contentValues);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 更新
     * 
     * @param table
     * @param values
     * @param where
     * @return
     * @throws Exception
     */
    public int update(String table, Map<String, Object> values, String[][] where) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            for (String key : values.keySet()) {
                Object object = values.get(key);
                if (object instanceof Boolean) {
                    contentValues.put(key, (Boolean) object);
                } else if (object instanceof Byte) {
                    contentValues.put(key, (Byte) object);
                } else if (object instanceof Float) {
                    contentValues.put(key, (Float) object);
                } else if (object instanceof Double) {
                    contentValues.put(key, (Double) object);
                } else if (object instanceof Short) {
                    contentValues.put(key, (Short) object);
                } else if (object instanceof Long) {
                    contentValues.put(key, (Long) object);
                } else if (object instanceof Integer) {
                    contentValues.put(key, (Integer) object);
                } else if (object instanceof String) {
                    contentValues.put(key, (String) object);
                } else {
                    contentValues.put(key, (byte[]) object);
                }
            }
            StringBuilder selection = new StringBuilder();
            String arguments[] = null;
            if (where != null) {
                arguments = new String[where.length];
                for (int i = 0, length = where.length; i < length; i++) {
                    String args[] = where[i];
                    selection.append(args[0]);
                    selection.append(args[1]);
                    selection.append("?");
                    selection.append(" ");
                    selection.append(args[3]);
                    selection.append(" ");
                    arguments[i] = args[2];
                }
            }
            return db.update(table, contentValues, selection.toString(), arguments);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 删除
     * 
     * @param table
     * @param where
     * @return
     * @throws Exception
     */
    public int delete(String table, String[][] where) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            StringBuilder selection = new StringBuilder();
            String arguments[] = null;
            if (where != null) {
                arguments = new String[where.length];
                for (int i = 0, length = where.length; i < length; i++) {
                    String args[] = where[i];
                    selection.append(args[0]);
                    selection.append(args[1]);
                    selection.append("?");
                    selection.append(" ");
                    selection.append(args[3]);
                    selection.append(" ");
                    arguments[i] = args[2];
                }
            }
            return db.delete(table, selection.toString(), arguments);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 查询
     * 
     * @param db
     * @param distinct
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @return
     * @throws Exception
     */
    public Cursor select(SQLiteDatabase db, boolean distinct,
            String table, String columns[],
            String selection,
            String selectionArgs[], String groupBy, String having, String orderBy, String limit) throws Exception {
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

}
