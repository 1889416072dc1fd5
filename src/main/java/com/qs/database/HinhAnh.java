/*
 * Maps rows of the HinhAnh table to Java objects and back; each row is tied to a Category row and
 * a MaBenhNhan value. getObjectbyCursor turns a query cursor into a list of entities, and
 * getContentValues supplies the columns for inserts and updates through DaoUtils. The setter and
 * getter for NgayThucHien keep the formatted date string in step with the numeric timestamp. The
 * row id is read from the cursor but never written back, so SQLite assigns it.
 */
package com.qs.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.qs.utilities.ICUUtilities;
import com.draverio.volley.annotations.ColumnProperty;
import com.draverio.volley.annotations.FileProperty;
import com.draverio.volley.annotations.IgnoreProperty;

import java.util.ArrayList;

public class HinhAnh extends BaseEntity
{
	@IgnoreProperty
	public static final String TABLE_NAME = "HinhAnh";
	@IgnoreProperty
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (MaHinhAnh INTEGER PRIMARY KEY AUTOINCREMENT, MaCategory INTEGER, MaBenhNhan INTEGER, NgayThucHien REAL, Note TEXT, ImageUrl TEXT ,FOREIGN KEY(MaCategory) REFERENCES Category(MaCategory) )";
	@IgnoreProperty
	public static final String TABLE_DELETE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	@IgnoreProperty
	public static final String COLUMN_MA_HINH_ANH = "MaHinhAnh";
	@IgnoreProperty
	public static final String COLUMN_MA_CATEGORY = "MaCategory";
	@IgnoreProperty
	public static final String COLUMN_MA_BENH_NHAN = "MaBenhNhan";
	@IgnoreProperty
	public static final String COLUMN_NGAY_THUC_HIEN = "NgayThucHien";
	@IgnoreProperty
	public static final String COLUMN_NOTE = "Note";
	@IgnoreProperty
	public static final String COLUMN_IMAGE_URL = "ImageUrl";
	
	@ColumnProperty(COLUMN_MA_HINH_ANH) @IgnoreProperty
	private int maHinhAnh = 0;
	@ColumnProperty(COLUMN_MA_CATEGORY)
	private int maCategory = 0;
	@ColumnProperty(COLUMN_MA_BENH_NHAN)
	private long maBenhNhan = 0;
	@ColumnProperty(COLUMN_NGAY_THUC_HIEN)
	private long ngayThucHien = 0;
	@ColumnProperty("NgayThucHienDate")
	private String ngayThucHienDate;
	@ColumnProperty(COLUMN_NOTE)
	private String note = null;
	@ColumnProperty(COLUMN_IMAGE_URL)
		@FileProperty
	private String imageUrl = null;

	/**
	 * Returns null, not an empty list, when the cursor is null or has no rows, so callers must
	 * check for it. The cursor is closed here once the rows are read, so it cannot be reused
	 * afterwards.
	 */
	@JsonIgnore
	public static ArrayList<HinhAnh> getObjectbyCursor(Cursor cursor)
	{
		ArrayList<HinhAnh> hinhAnhEntities = null;

		if(cursor != null && cursor.moveToFirst())
		{
			hinhAnhEntities = new ArrayList<HinhAnh>();
			
			do
			{
				HinhAnh hinhAnhEntity = new HinhAnh();
				hinhAnhEntity.setMaHinhAnh(CursorUtils.getInt(cursor, COLUMN_MA_HINH_ANH));
				hinhAnhEntity.setMaCategory(CursorUtils.getInt(cursor, COLUMN_MA_CATEGORY));
				hinhAnhEntity.setMaBenhNhan(CursorUtils.getLong(cursor, COLUMN_MA_BENH_NHAN));
				hinhAnhEntity.setNgayThucHien(CursorUtils.getLong(cursor, COLUMN_NGAY_THUC_HIEN));
				hinhAnhEntity.setNote(CursorUtils.getString(cursor, COLUMN_NOTE));
				hinhAnhEntity.setImageUrl(CursorUtils.getString(cursor, COLUMN_IMAGE_URL).replace("file://", ""));
				
				hinhAnhEntities.add(hinhAnhEntity);
				
			}while(cursor.moveToNext());
		}

		if(cursor != null)
			cursor.close();
		
		return hinhAnhEntities;
	}
		
	public int getMaHinhAnh() {
		return maHinhAnh;
	}

	public void setMaHinhAnh(int maHinhAnh) {
		this.maHinhAnh = maHinhAnh;
	}

	public int getMaCategory() {
		return maCategory;
	}

	public void setMaCategory(int maCategory) {
		this.maCategory = maCategory;
	}

	public long getMaBenhNhan() {
		return maBenhNhan;
	}

	public void setMaBenhNhan(long maBenhNhan) {
		this.maBenhNhan = maBenhNhan;
	}

	public long getNgayThucHien() {
		return ngayThucHien;
	}

	/**
	 * Derives the date string from the argument before storing the field, so after the call both
	 * describe the same timestamp.
	 */
	public void setNgayThucHien(long ngayThucHien) {
		this.ngayThucHienDate = ICUUtilities.convertNumberToDateTimeService(ngayThucHien);
		this.ngayThucHien = ngayThucHien;
	}

	/**
	 * Recomputes the string from the current timestamp on every call rather than returning the
	 * cached field.
	 */
	public String getNgayThucHienDate() {
		ngayThucHienDate = ICUUtilities.convertNumberToDateTimeService(ngayThucHien);
		return ngayThucHienDate;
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
		return "HinhAnh{" +
				"maHinhAnh=" + maHinhAnh +
				", maCategory=" + maCategory +
				", maBenhNhan=" + maBenhNhan +
				", ngayThucHien=" + ngayThucHien +
				", note='" + note + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				'}';
	}

	/**
	 * MaHinhAnh and NgayThucHienDate are left out: the id is left to AUTOINCREMENT on insert and
	 * untouched on update, and the date string has no column in the table.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_MA_CATEGORY, maCategory);
		values.put(COLUMN_MA_BENH_NHAN, maBenhNhan);
		values.put(COLUMN_NGAY_THUC_HIEN, ngayThucHien);
		values.put(COLUMN_NOTE, note);
		values.put(COLUMN_IMAGE_URL, imageUrl);
		return values;
	}
}
