/*
 * Maps rows of the KhamBenh table to Java objects and back; each row is a dated note for a
 * MaBenhNhan value with an optional audio path and a Type tag. getObjectbyCursor builds a list
 * from a query cursor, and getContentValues supplies the writable columns for DaoUtils inserts and
 * updates. The NgayKham setter and getter keep the formatted date string derived from the numeric
 * value. Unlike HinhAnh, its create statement declares no foreign key.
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

public class KhamBenh extends BaseEntity
{
	@IgnoreProperty
	public static final String TABLE_NAME = "KhamBenh";
	@IgnoreProperty
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (MaKhamBenh INTEGER PRIMARY KEY AUTOINCREMENT, MaBenhNhan INTEGER, NgayKham REAL, Note TEXT, NoteAudioUrl TEXT, Type TEXT);";
	@IgnoreProperty
	public static final String TABLE_DELETE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	@IgnoreProperty
	public static final String COLUMN_MA_KHAM_BENH = "MaKhamBenh";
	@IgnoreProperty
	public static final String COLUMN_MA_BENH_NHAN = "MaBenhNhan";
	@IgnoreProperty
	public static final String COLUMN_NGAY_KHAM = "NgayKham";
	@IgnoreProperty
	public static final String COLUMN_NOTE = "Note";
	@IgnoreProperty
	public static final String COLUMN_NOTE_AUDIO = "NoteAudioUrl";
	@IgnoreProperty
	public static final String COLUMN_TYPE = "Type";
	@IgnoreProperty
	public static final String TYPE_KHAM = "TYPE_KHAM";
	@IgnoreProperty
	public static final String TYPE_CHUANDOAN = "TYPE_CHUANDOAN";
	
	@ColumnProperty(COLUMN_MA_KHAM_BENH) @IgnoreProperty
	private int maKhamBenh = 0;
	@ColumnProperty(COLUMN_MA_BENH_NHAN)
	private long maBenhNhan = 0;
	@ColumnProperty(COLUMN_NGAY_KHAM)
	private long ngayKham = 0;
	@ColumnProperty("NgayKhamDate")
	private String ngayKhamDate;
	@ColumnProperty(COLUMN_NOTE)
	private String note = null;
	@ColumnProperty(COLUMN_NOTE_AUDIO)
		@FileProperty
	private String noteAudio = null;
	@ColumnProperty(COLUMN_TYPE)
	private String type = null;

	/**
	 * Returns null rather than an empty list when the cursor is null or holds no rows. It closes
	 * the cursor after the last row, so the caller must not read from it again.
	 */
	@JsonIgnore
	public static ArrayList<KhamBenh> getObjectbyCursor(Cursor cursor)
	{
		ArrayList<KhamBenh> khamBenhEntities = null;

		if(cursor != null && cursor.moveToFirst())
		{
			khamBenhEntities = new ArrayList<KhamBenh>();
			
			do
			{
				KhamBenh khamBenhEntity = new KhamBenh();
				khamBenhEntity.setMaKhamBenh(CursorUtils.getInt(cursor, COLUMN_MA_KHAM_BENH));
				khamBenhEntity.setMaBenhNhan(CursorUtils.getLong(cursor, COLUMN_MA_BENH_NHAN));
				khamBenhEntity.setNgayKham(CursorUtils.getLong(cursor, COLUMN_NGAY_KHAM));
				khamBenhEntity.setNote(CursorUtils.getString(cursor, COLUMN_NOTE));
				khamBenhEntity.setNoteAudio(CursorUtils.getString(cursor, COLUMN_NOTE_AUDIO).replace("file://", ""));
				khamBenhEntity.setType(CursorUtils.getString(cursor, COLUMN_TYPE));
				
				khamBenhEntities.add(khamBenhEntity);
				
			}while(cursor.moveToNext());
		}

		if(cursor != null)
			cursor.close();
		
		return khamBenhEntities;
	}
		
	public int getMaKhamBenh() {
		return maKhamBenh;
	}

	public void setMaKhamBenh(int maKhamBenh) {
		this.maKhamBenh = maKhamBenh;
	}

	public long getMaBenhNhan() {
		return maBenhNhan;
	}

	public void setMaBenhNhan(long maBenhNhan) {
		this.maBenhNhan = maBenhNhan;
	}

	public long getNgayKham() {
		return ngayKham;
	}

	/**
	 * Unlike the HinhAnh setter, this assigns the field first and then derives ngayKhamDate;
	 * either order gives the same pair because the conversion uses the argument.
	 */
	public void setNgayKham(long ngayKham) {
		this.ngayKham = ngayKham;
		this.ngayKhamDate = ICUUtilities.convertNumberToDateTimeService(ngayKham);
	}

	/**
	 * Recomputes the date string on every call, so it reflects the current ngayKham even if the
	 * cached field is stale.
	 */
	public String getNgayKhamDate() {
		ngayKhamDate = ICUUtilities.convertNumberToDateTimeService(ngayKham);
		return ngayKhamDate;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNoteAudio() {
		return noteAudio;
	}

	public void setNoteAudio(String noteAudio) {
		this.noteAudio = noteAudio;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "KhamBenh{" +
				"maKhamBenh=" + maKhamBenh +
				", maBenhNhan=" + maBenhNhan +
				", ngayKham=" + ngayKham +
				", note='" + note + '\'' +
				", noteAudio='" + noteAudio + '\'' +
				", type='" + type + '\'' +
				'}';
	}

	/**
	 * MaKhamBenh and NgayKhamDate are left out: the id comes from AUTOINCREMENT on insert and is
	 * never overwritten on update, and the date string is not a table column.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_MA_BENH_NHAN, maBenhNhan);
		values.put(COLUMN_NGAY_KHAM, ngayKham);
		values.put(COLUMN_NOTE, note);
		values.put(COLUMN_NOTE_AUDIO, noteAudio);
		values.put(COLUMN_TYPE, type);
		return values;
	}
}
