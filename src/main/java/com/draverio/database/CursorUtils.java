/*
 * Reads one column of the current cursor row by name, with one typed getter per value type. Each
 * getter looks up the column index and falls back to a zero-like default (empty string, 0 or 0.0)
 * when the column is absent or the read throws. The exception is printed rather than passed to the
 * caller.
 */
package com.draverio.database;

import android.database.Cursor;

public class CursorUtils {
	public static String getString(Cursor c, String columnName) {
		try {
			// getColumnIndex gives -1 for an unknown column. For example, a missing "name" column
			// skips the read and yields the empty string.
			int index = c.getColumnIndex(columnName);
			if(index > -1)
				return c.getString(index);
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		return "";
	}
	
	public static int getInt(Cursor c, String columnName) {
		try {
			int index = c.getColumnIndex(columnName);
			if(index > -1)
				return c.getInt(index);
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		return 0;
	}
	public static long getLong(Cursor c, String columnName) {
		try {
			int index = c.getColumnIndex(columnName);
			if(index > -1)
				return c.getLong(index);
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		return 0;
	}
	
	public static double getDouble(Cursor c, String columnName) {
		try {
			int index = c.getColumnIndex(columnName);
			if(index > -1)
				return c.getDouble(index);
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		return 0.0d;
	}
	
	public static float getFloat(Cursor c, String columnName) {
		try {
			int index = c.getColumnIndex(columnName);
			if(index > -1)
				return c.getFloat(index);
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		return 0.0f;
	}
}
