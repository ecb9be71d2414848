package org.aiven.framework.controller.database.sqlite;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/** Stands in for the aiven framework's row of a raw query: values by column name or alias. */
public class DbModel {
	private final Map<String, Object> values = new HashMap<String, Object>();

	/** Copies the cursor's current row. */
	public DbModel(Cursor cursor) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Object value;
			switch (cursor.getType(i)) {
			case Cursor.FIELD_TYPE_INTEGER:
				value = cursor.getLong(i);
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				value = cursor.getDouble(i);
				break;
			case Cursor.FIELD_TYPE_NULL:
				value = null;
				break;
			default:
				value = cursor.getString(i);
			}
			values.put(cursor.getColumnName(i), value);
		}
	}

	public int getInt(String column) {
		return (int) getLong(column);
	}

	public long getLong(String column) {
		Object value = values.get(column);
		return value instanceof Number ? ((Number) value).longValue() : (long) getDouble(column);
	}

	/** The value as a number; 0 for a missing column, NULL, or text that is no number. */
	public double getDouble(String column) {
		Object value = values.get(column);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return value == null ? 0 : Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The value as text (numbers too); null for a missing column or NULL. */
	public String getString(String column) {
		Object value = values.get(column);
		return value == null ? null : value.toString();
	}
}
