/*
 * Checks that DatabaseOpenHelper, reached through DaoUtils.newInstance, produces the current
 * schema in two cases: a fresh install, and a file stamped one version older. Each test starts
 * with no database, because the @Before step closes the shared static DaoUtils.db and deletes the
 * file. No connection or row carries from one test to the next. The upgrade test builds the older
 * tables by hand and stamps the file's version before it lets DaoUtils open the file, so the
 * helper's upgrade path runs against real rows. columns reads a table's column names back through
 * DaoUtils.rawQuery.
 */
package com.qs.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qs.dao.BenhNhanDao;
import com.qs.dao.CategoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void closeDatabase() {
        // The connection is static and shared by all tests, so it is closed and cleared before the
        // file is deleted. The next newInstance then opens a new file.
        if (DaoUtils.db != null) {
            DaoUtils.db.close();
        }
        DaoUtils.db = null;
        context.deleteDatabase(DatabaseOpenHelper.DATABASE_NAME);
    }

    /** A fresh install as ICUApplication opens it: every table, and the columns updateDatabase adds. */
    @Test
    public void createsAllTablesWithAddedColumns() {
        DaoUtils.newInstance(context);

        // ChuanDoan is part of this loop, so a fresh install must create it as well as the four
        // tables the upgrade test builds by hand.
        for (String table : new String[]{"BenhNhan", "Category", "KhamBenh", "HinhAnh", "ChuanDoan"}) {
            assertTrue(table, columns(table).size() > 0);
        }
        assertTrue(columns("BenhNhan").contains("NgayKhamLai"));
        assertTrue(columns("Category").containsAll(List.of("AndroidKey", "IOSKey")));
    }

    /** An older file whose tables lack the added columns keeps its rows and gains the columns. */
    @Test
    public void upgradesOlderFile() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseOpenHelper.DATABASE_NAME), null);
        // BenhNhan is built here without NgayKhamLai, so the later open must add that column while
        // keeping the inserted row.
        old.execSQL("CREATE TABLE BenhNhan (MaBenhNhan INTEGER PRIMARY KEY AUTOINCREMENT, TenBenhNhan TEXT, NgaySinh TEXT, GioiTinh TEXT, DiaChi TEXT, SoDienThoai TEXT, ChieuCao TEXT, CanNang TEXT, TienSu TEXT, ThuocDangDung TEXT, DiUng TEXT, BenhSu TEXT, BenhSuAudioUrl TEXT,TieuBieu INTEGER,SoGiuong TEXT,NgayVaoKham REAL);");
        old.execSQL(Category.TABLE_CREATE);
        old.execSQL(KhamBenh.TABLE_CREATE);
        old.execSQL(HinhAnh.TABLE_CREATE);
        old.execSQL("INSERT INTO BenhNhan (TenBenhNhan, SoGiuong) VALUES ('Nguyễn Văn A', '12')");
        old.execSQL("INSERT INTO Category (TenCategory, MaBenhNhan, Tab) VALUES ('Máu', 1, 'xet_nghiem')");
        // The version is set one below SCHEMA_VERSION and the file is closed before DaoUtils opens
        // it, so the open takes the upgrade path instead of creating tables.
        old.setVersion(DatabaseOpenHelper.SCHEMA_VERSION - 1);
        old.close();

        DaoUtils.newInstance(context);

        assertTrue(columns("BenhNhan").contains("NgayKhamLai"));
        assertTrue(columns("Category").containsAll(List.of("AndroidKey", "IOSKey")));
        // The row inserted above must survive the upgrade with its Vietnamese text intact.
        BenhNhan benhNhan = BenhNhanDao.getAllEntities().get(0);
        assertEquals("Nguyễn Văn A", benhNhan.getTenBenhNhan());
        // the added column takes the revisit date that Notifier reads back
        benhNhan.setNgayKhamLai(1700000000000L);
        // update returns the number of rows it changed; 1 means the new column accepted the value.
        assertEquals(1, BenhNhanDao.update(benhNhan));
        assertEquals(1700000000000L, BenhNhanDao.getBenhNhanEntities().get(0).getNgayKhamLai());
        // The first row of a new AUTOINCREMENT table gets id 1, so the inserted patient and its
        // category are both number 1.
        Category category = CategoryDao.getCategoryByMaBenhNhan(1).get(0);
        category.setiOSKey("42");
        DaoUtils.update("Category", category, "MaCategory=?", new String[]{"1"});
        assertEquals("42", CategoryDao.getCategoryByMaBenhNhan(1).get(0).getiOSKey());
    }

    private static List<String> columns(String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = DaoUtils.rawQuery("PRAGMA table_info(" + table + ")");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }
}
