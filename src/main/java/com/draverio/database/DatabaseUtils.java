package com.draverio.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * DatabaseUtils: schema checks
 *
 */
public class DatabaseUtils {

    /**
     * Reads the table's columns from an empty query; false when the table cannot be read.
     */
    public static boolean existColumnInTable(SQLiteDatabase db, String tableName, String columnName) {
        try (Cursor cursor = db.query(tableName, null, null, null, null, null, null, "0")) {
            return cursor.getColumnIndex(columnName) != -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
