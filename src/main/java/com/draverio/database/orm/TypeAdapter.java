/*
 * Converts one value type between a named cursor column and ContentValues.
 */
package com.draverio.database.orm;

import android.content.ContentValues;
import android.database.Cursor;

public interface TypeAdapter<T> {
	T fromCursor(Cursor cursor,String column);
	void toContentValues(ContentValues values, String column, T value);
}
