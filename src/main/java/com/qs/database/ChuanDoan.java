/*
 * Holds one row of the ChuanDoan table: a note and an image location keyed by MaBenhNhan, which
 * here is the table's own primary key. getObjectbyCursor reads rows through CursorUtils, and
 * getContentValues writes all three fields back, key included.
 */
package com.qs.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draverio.volley.annotations.IgnoreProperty;

import java.util.ArrayList;

public class ChuanDoan extends BaseEntity{

    @IgnoreProperty
    public static final String TABLE_NAME = "ChuanDoan";

    //Normal field
    @IgnoreProperty
    public static final String COLUMN_MA_BENH_NHAN = "MaBenhNhan";
    @IgnoreProperty
    public static final String COLUMN_NOTE = "Note";
    @IgnoreProperty
    public static final String COLUMN_IMAGE_URI = "ImageUri";

    /**
     * Table create statement
     */
    @IgnoreProperty
    public static final String TABLE_CREATE =
            "CREATE TABLE "
                    + TABLE_NAME
                    + " ("
                    + COLUMN_MA_BENH_NHAN
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_NOTE
                    + " INTEGER, "
                    + COLUMN_IMAGE_URI
                    + " TEXT )";


    /**
     * Table delete statement
     */
    @IgnoreProperty
    public static final String TABLE_DELETE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Primary key that getContentValues includes, so each stored row is identified by the id the
     * caller sets rather than one AUTOINCREMENT picks; at most one row exists per id. Held as an
     * int here, a long in BenhNhan.
     */
    private int maBenhNhan;

    private String note;

    private String imageUrl;


    /**
     * Returns null for a null or empty cursor, otherwise one instance per row in cursor order; the
     * cursor is closed before returning either way.
     */
    @JsonIgnore
    public static ArrayList<ChuanDoan> getObjectbyCursor(
            Cursor cursor) {

        ArrayList<ChuanDoan> chuanDoanArrayList = null;
        if (cursor != null && (cursor.moveToFirst())) {
            chuanDoanArrayList = new ArrayList<>();
            do {
                ChuanDoan chuanDoan = new ChuanDoan();
                chuanDoan.setMaBenhNhan(CursorUtils.getInt(cursor, COLUMN_MA_BENH_NHAN));
                chuanDoan.setImageUrl(CursorUtils.getString(cursor, COLUMN_IMAGE_URI).replace("file://", ""));
                chuanDoan.setNote(CursorUtils.getString(cursor, COLUMN_NOTE));
                chuanDoanArrayList.add(chuanDoan);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return chuanDoanArrayList;
    }


    public int getMaBenhNhan() {
        return maBenhNhan;
    }

    public void setMaBenhNhan(int maBenhNhan) {
        this.maBenhNhan = maBenhNhan;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "ChuanDoan{" +
                "maBenhNhan=" + maBenhNhan +
                ", note='" + note + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MA_BENH_NHAN, maBenhNhan);
        values.put(COLUMN_NOTE, note);
        values.put(COLUMN_IMAGE_URI, imageUrl);
        return values;
    }
}
