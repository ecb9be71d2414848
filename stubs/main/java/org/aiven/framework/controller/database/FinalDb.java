package org.aiven.framework.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.controller.database.annotation.Table;
import org.aiven.framework.controller.database.sqlite.DbModel;

/**
 * Stands in for the aiven framework's SQLite ORM. A model class is stored in the table its @Table
 * names (else its simple name), a column per non-static, non-transient field of type int, long,
 * short, boolean (INTEGER), float, double (REAL) or String (TEXT), of the class and its
 * superclasses; the field "id" is the INTEGER PRIMARY KEY AUTOINCREMENT. Each method creates the
 * table of the class it touches when missing. Where texts are appended after WHERE as written.
 */
public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens (or creates) the database dbName of the app. */
	public static FinalDb create(Context ctx, String dbName) {
		return new FinalDb(ctx.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/** Creates the table of c when it is missing. */
	public void checkTableExist(Class<?> c) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableOf(c)).append(" (");
		List<Field> fields = columnsOf(c);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
			if ("id".equals(field.getName())) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
		}
		db.execSQL(sql.append(')').toString());
	}

	/** Inserts o and sets the new row id on its id field. */
	public void save(Object o) {
		checkTableExist(o.getClass());
		long rowId = db.insert(tableOf(o.getClass()), null, valuesOf(o));
		for (Field field : columnsOf(o.getClass())) {
			if ("id".equals(field.getName())) {
				setField(field, o, (int) rowId);
			}
		}
	}

	/** Updates the row with o's id. */
	public void update(Object o) {
		checkTableExist(o.getClass());
		db.update(tableOf(o.getClass()), valuesOf(o), "id=?", new String[] { String.valueOf(idOf(o)) });
	}

	/** Updates the rows matching where with o's values (all but the id). */
	public void update(Object o, String where) {
		checkTableExist(o.getClass());
		db.update(tableOf(o.getClass()), valuesOf(o), where, null);
	}

	/** Deletes the row with o's id. */
	public void delete(Object o) {
		deleteById(o.getClass(), idOf(o));
	}

	public void deleteById(Class<?> c, Object id) {
		checkTableExist(c);
		db.delete(tableOf(c), "id=?", new String[] { String.valueOf(id) });
	}

	/** Deletes the rows matching where; a null or empty where deletes all. */
	public void deleteByWhere(Class<?> c, String where) {
		checkTableExist(c);
		db.delete(tableOf(c), where == null || where.isEmpty() ? null : where, null);
	}

	public <T> List<T> findAll(Class<T> c) {
		return findAllByWhere(c, null);
	}

	/**
	 * Rows matching where (which may end with group by / order by), read into new c objects; the
	 * where text may hold ? placeholders, bound in order to args.
	 */
	public <T> List<T> findAllByWhere(Class<T> c, String where, String... args) {
		checkTableExist(c);
		String sql = "SELECT * FROM " + tableOf(c) + (where == null || where.isEmpty() ? "" : " WHERE " + where);
		List<T> list = new ArrayList<T>();
		try (Cursor cursor = db.rawQuery(sql, args.length == 0 ? null : args)) {
			while (cursor.moveToNext()) {
				list.add(readRow(c, cursor));
			}
		}
		return list;
	}

	public List<DbModel> findDbModelListBySQL(String sql) {
		List<DbModel> list = new ArrayList<DbModel>();
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				list.add(new DbModel(cursor));
			}
		}
		return list;
	}

	/** The first row of sql, or null. */
	public DbModel findDbModelBySQL(String sql) {
		try (Cursor cursor = db.rawQuery(sql, null)) {
			return cursor.moveToFirst() ? new DbModel(cursor) : null;
		}
	}

	private static String tableOf(Class<?> c) {
		Table table = c.getAnnotation(Table.class);
		return table != null ? table.name() : c.getSimpleName();
	}

	private static List<Field> columnsOf(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field field : k.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
						&& sqlType(field.getType()) != null) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return t == String.class ? "TEXT" : null;
	}

	/** The value of o's id field, or null without one. */
	private static Object idOf(Object o) {
		for (Field field : columnsOf(o.getClass())) {
			if ("id".equals(field.getName())) {
				return getField(field, o);
			}
		}
		return null;
	}

	private static ContentValues valuesOf(Object o) {
		ContentValues values = new ContentValues();
		for (Field field : columnsOf(o.getClass())) {
			if ("id".equals(field.getName())) {
				continue;
			}
			Object value = getField(field, o);
			if (value == null) {
				values.putNull(field.getName());
			} else if (value instanceof Boolean) {
				values.put(field.getName(), (Boolean) value ? 1 : 0);
			} else if (value instanceof Float || value instanceof Double) {
				values.put(field.getName(), ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(field.getName(), ((Number) value).longValue());
			} else {
				values.put(field.getName(), value.toString());
			}
		}
		return values;
	}

	private static <T> T readRow(Class<T> c, Cursor cursor) {
		try {
			Constructor<T> constructor = c.getDeclaredConstructor();
			constructor.setAccessible(true);
			T o = constructor.newInstance();
			for (Field field : columnsOf(c)) {
				int i = cursor.getColumnIndex(field.getName());
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				Class<?> t = field.getType();
				if (t == String.class) {
					field.set(o, cursor.getString(i));
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(o, cursor.getInt(i) != 0);
				} else if (t == float.class || t == Float.class) {
					field.set(o, cursor.getFloat(i));
				} else if (t == double.class || t == Double.class) {
					field.set(o, cursor.getDouble(i));
				} else if (t == long.class || t == Long.class) {
					field.set(o, cursor.getLong(i));
				} else if (t == short.class || t == Short.class) {
					field.set(o, cursor.getShort(i));
				} else {
					field.set(o, cursor.getInt(i));
				}
			}
			return o;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object getField(Field field, Object o) {
		try {
			return field.get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setField(Field field, Object o, Object value) {
		try {
			field.set(o, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
