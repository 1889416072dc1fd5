/*
 * Static helpers that read one named column from the cursor's current row and fall back to a
 * default instead of failing: "" for text, 0 for numbers. A missing column (index -1) or any
 * exception keeps the default; exceptions are printed, not rethrown.
 */
package com.qs.database;

import android.database.Cursor;

import com.draverio.util.StringUtils;

public class CursorUtils {
	public static String getString(Cursor cursor, String columnName) {
		String result = "";
		try {
			int index = cursor.getColumnIndex(columnName);
			if (index > -1) {
				result = cursor.getString(index);
			}
			// Also turns any value that StringUtils.isEmpty reports as empty into "".
			if (StringUtils.isEmpty(result)) {
				result = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int getInt(Cursor cursor, String columnName) {
		int result = 0;
		try {
			int index = cursor.getColumnIndex(columnName);
			if (index > -1) {
				result = cursor.getInt(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static long getLong(Cursor cursor, String columnName) {
		long result = 0;
		try {
			int index = cursor.getColumnIndex(columnName);
			if (index > -1) {
				result = cursor.getLong(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static float getFloat(Cursor cursor, String columnName) {
		float result = 0;
		try {
			int index = cursor.getColumnIndex(columnName);
			if (index > -1) {
				result = cursor.getFloat(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
