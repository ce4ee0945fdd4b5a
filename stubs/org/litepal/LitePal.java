// Stand-in for the LitePal ORM (org.litepal.LitePal): one SQLite table per model class, on
// SQLiteOpenHelper, set up by assets/litepal.xml (dbname, version, mapping classes).
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        helper = null;
    }

    /** Opens (creating or, on a new version, recreating the tables of) the database. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            helper = openHelper(context);
        }
        return helper.getWritableDatabase();
    }

    /** All rows, or the rows with the given ids, in id order. */
    public static <T> List<T> findAll(Class<T> k, long... ids) {
        if (ids.length == 0) {
            return query(k, null, null, null);
        }
        String[] args = new String[ids.length];
        StringBuilder in = new StringBuilder("id in (");
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
            in.append(i == 0 ? "?" : ", ?");
        }
        return query(k, in.append(")").toString(), args, null);
    }

    /** The row with this id, or null. */
    public static <T> T find(Class<T> k, long id) {
        return where("id = ?", String.valueOf(id)).findFirst(k);
    }

    /** conditions: a where clause with `?`, then one argument for each. */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    /** Deletes the rows matching the conditions (all rows without any); returns how many. */
    public static int deleteAll(Class<?> k, String... conditions) {
        Query q = new Query(conditions);
        return getDatabase().delete(k.getSimpleName(), q.where, q.args);
    }

    public static class Query {
        private final String where;
        private final String[] args;

        Query(String[] conditions) {
            where = conditions.length > 0 ? conditions[0] : null;
            args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        }

        public <T> List<T> find(Class<T> k) {
            return query(k, where, args, null);
        }

        public <T> T findFirst(Class<T> k) {
            List<T> rows = query(k, where, args, "1");
            return rows.isEmpty() ? null : rows.get(0);
        }

        public int count(Class<?> k) {
            return (int) DatabaseUtils.queryNumEntries(getDatabase(), k.getSimpleName(), where, args);
        }
    }

    /** LitePalSupport.save(): update the row with the object's id, else insert an object never stored. */
    public static boolean save(LitePalSupport row) {
        Class<?> k = row.getClass();
        try {
            ContentValues values = new ContentValues();
            for (Field f : columns(k)) {
                Object v = f.get(row);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof String) {
                    values.put(f.getName(), (String) v);
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else {
                    values.put(f.getName(), ((Number) v).longValue());
                }
            }
            Field idField = idField(k);
            Field rowId = rowIdField();
            long id = idField != null ? ((Number) idField.get(row)).longValue() : rowId.getLong(row);
            SQLiteDatabase db = getDatabase();
            try {
                if (id > 0 && db.update(k.getSimpleName(), values, "id = ?", new String[]{"" + id}) > 0) {
                    return true;
                }
            } catch (SQLException e) {
                return false;
            }
            if (rowId.getLong(row) > 0) {
                return false; // stored before and deleted since: not stored again
            }
            if (id > 0) {
                values.put("id", id);
            }
            id = db.insert(k.getSimpleName(), null, values);
            if (id == -1) {
                return false;
            }
            setId(row, idField, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> List<T> query(Class<T> k, String where, String[] args, String limit) {
        List<T> rows = new ArrayList<>();
        Cursor c = getDatabase().query(k.getSimpleName(), null, where, args, null, null, "id", limit);
        try {
            while (c.moveToNext()) {
                rows.add(read(k, c));
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /** A new object through the constructor with the fewest parameters, then the columns. */
    private static <T> T read(Class<T> k, Cursor c) {
        try {
            Constructor<?> best = null;
            for (Constructor<?> con : k.getDeclaredConstructors()) {
                if (best == null || con.getParameterTypes().length < best.getParameterTypes().length) {
                    best = con;
                }
            }
            best.setAccessible(true);
            Class<?>[] types = best.getParameterTypes();
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                params[i] = t == boolean.class ? (Object) false : t == long.class ? (Object) 0L
                        : t == int.class ? (Object) 0 : null;
            }
            T row = k.cast(best.newInstance(params));
            for (Field f : columns(k)) {
                int i = c.getColumnIndex(f.getName());
                Class<?> t = f.getType();
                if (i < 0) {
                    continue;
                } else if (t == String.class) {
                    f.set(row, c.isNull(i) ? null : c.getString(i));
                } else if (t == boolean.class) {
                    f.setBoolean(row, c.getInt(i) != 0);
                } else if (t == long.class) {
                    f.setLong(row, c.getLong(i));
                } else {
                    f.setInt(row, c.getInt(i));
                }
            }
            setId((LitePalSupport) row, idField(k), c.getLong(c.getColumnIndexOrThrow("id")));
            return row;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setId(LitePalSupport row, Field idField, long id) throws IllegalAccessException {
        rowIdField().setLong(row, id);
        if (idField != null && idField.getType() == int.class) {
            idField.setInt(row, (int) id);
        } else if (idField != null) {
            idField.setLong(row, id);
        }
    }

    private static Field rowIdField() {
        try {
            Field f = LitePalSupport.class.getDeclaredField("rowId");
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    /** The model's own int or long `id` field (the id column), or null. */
    private static Field idField(Class<?> k) {
        for (Class<?> c = k; c != LitePalSupport.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals("id") && (f.getType() == int.class || f.getType() == long.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** The stored fields besides id: int, long, boolean and String, not static, transient or ignored. */
    private static List<Field> columns(Class<?> k) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = k; c != LitePalSupport.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                Class<?> t = f.getType();
                int m = f.getModifiers();
                // Only int, long, boolean and String fields get a column in this stub; LitePal
                // itself also maps other types such as float, double and Date, which are left out
                // here without any error.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || (col != null && col.ignore()) || f.getName().equals("id")
                        || !(t == int.class || t == long.class || t == boolean.class || t == String.class)) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String createTable(Class<?> k) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(k.getSimpleName())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(k)) {
            Column col = f.getAnnotation(Column.class);
            sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
            if (col != null && !col.nullable()) {
                sql.append(" NOT NULL");
            }
            if (col != null && col.unique()) {
                sql.append(" UNIQUE");
            }
        }
        return sql.append(")").toString();
    }

    private static SQLiteOpenHelper openHelper(Context c) {
        String name = null;
        int version = 1;
        final List<Class<?>> classes = new ArrayList<>();
        try {
            InputStream in = c.getAssets().open("litepal.xml");
            try {
                XmlPullParser p = Xml.newPullParser();
                p.setInput(in, "UTF-8");
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    // Only dbname, version and mapping are read; other litepal.xml settings that
                    // LitePal honours, such as cases and storage, have no effect here.
                    if (p.getName().equals("dbname")) {
                        name = p.getAttributeValue(null, "value");
                    } else if (p.getName().equals("version")) {
                        version = Integer.parseInt(p.getAttributeValue(null, "value"));
                    } else if (p.getName().equals("mapping")) {
                        classes.add(Class.forName(p.getAttributeValue(null, "class")));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        if (name == null) {
            throw new IllegalStateException("assets/litepal.xml names no dbname");
        }
        return new SQLiteOpenHelper(c, name.endsWith(".db") ? name : name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> k : classes) {
                    db.execSQL(createTable(k));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any version change drops every mapped table with its rows and builds it anew,
                // unlike LitePal, which alters the existing tables on an upgrade and keeps their
                // data.
                for (Class<?> k : classes) {
                    db.execSQL("DROP TABLE IF EXISTS " + k.getSimpleName());
                }
                onCreate(db);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onUpgrade(db, oldVersion, newVersion);
            }
        };
    }
}
