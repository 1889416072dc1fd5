/*
 * Creates and upgrades the local SQLite schema and hands the opened database to DaoUtils. On first
 * creation onCreate builds five tables, two of them from the KhamBenh and HinhAnh create
 * statements. It then runs updateDatabase so a fresh install ends with the same added columns as
 * an upgraded one. Upgrades ignore the version numbers and simply rerun updateDatabase, whose
 * steps each skip a column the check reports as present.
 */
package com.qs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draverio.database.DatabaseUtils;

/**
 * Database Helper Class for managing database creation and versioning.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper
{
	public static final String DATABASE_NAME = "icu_554.db";

	/**
	 * Raising this number makes the platform call onUpgrade on existing installs, which is the
	 * only path that adds new columns to them.
	 */
	public static final int SCHEMA_VERSION = 8;
	
	public DatabaseOpenHelper(Context context)
    {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
    {
		try
		{
			//create database
			db.execSQL("CREATE TABLE BenhNhan (MaBenhNhan INTEGER PRIMARY KEY AUTOINCREMENT, TenBenhNhan TEXT, NgaySinh TEXT, GioiTinh TEXT, DiaChi TEXT, SoDienThoai TEXT, ChieuCao TEXT, CanNang TEXT, TienSu TEXT, ThuocDangDung TEXT, DiUng TEXT, BenhSu TEXT, BenhSuAudioUrl TEXT,TieuBieu INTEGER,SoGiuong TEXT,NgayVaoKham REAL);");
			db.execSQL("CREATE TABLE Category (MaCategory INTEGER PRIMARY KEY AUTOINCREMENT, TenCategory TEXT, MaBenhNhan INTEGER, Tab TEXT, ImageId TEXT);");
			db.execSQL(KhamBenh.TABLE_CREATE);
			db.execSQL(HinhAnh.TABLE_CREATE);

			db.execSQL("CREATE TABLE ChuanDoan (MaBenhNhan INTEGER PRIMARY KEY AUTOINCREMENT, Note INTEGER, ImageUri TEXT )");

			updateDatabase(db);

			DaoUtils.setSQLiteDatabase(db);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
		{
            // oldVersion and newVersion are unused, so every upgrade runs the same column checks
            // however many versions are skipped.
            updateDatabase(db);
        }catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void updateDatabase(SQLiteDatabase db)
    {
        // Each column addition has its own try, so a failure in one still lets the following ones
        // run.
        try{
            if (!DatabaseUtils.existColumnInTable(db, "BenhNhan", "NgayKhamLai"))
                db.execSQL("ALTER TABLE BenhNhan ADD COLUMN NgayKhamLai REAL");
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            if (!DatabaseUtils.existColumnInTable(db, "Category", "AndroidKey"))
                db.execSQL("ALTER TABLE Category ADD COLUMN AndroidKey TEXT");
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            if (!DatabaseUtils.existColumnInTable(db, "Category", "IOSKey"))
                db.execSQL("ALTER TABLE Category ADD COLUMN IOSKey TEXT");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
