/*
 * Contract for mapping an entity type to and from database rows: projections, writable columns,
 * cursor reads and ContentValues writes.
 */
package com.draverio.database.orm;

import android.content.ContentValues;
import android.database.Cursor;

public interface DaoAdapter<T> {
	ContentValues createContentValues();
	ContentValues toContentValues(ContentValues values, T instance);
	T createInstance();
	String[] getWritableColumns();
	T fromCursor(Cursor cursor,T instance);
	String[] getProjection();
}
