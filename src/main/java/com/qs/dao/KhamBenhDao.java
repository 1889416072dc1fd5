package com.qs.dao;

import com.qs.database.DaoUtils;
import com.qs.database.KhamBenh;

import java.util.List;

/**
 * Local KhamBenh rows of a patient, newest first; null when none match.
 */
public class KhamBenhDao {

    public static List<KhamBenh> getKhamBenhEntities(long maBenhNhan) {
        return KhamBenh.getObjectbyCursor(DaoUtils.query(KhamBenh.TABLE_NAME, null, KhamBenh.COLUMN_MA_BENH_NHAN + "=?",
                new String[]{String.valueOf(maBenhNhan)}, null, null, KhamBenh.COLUMN_NGAY_KHAM + " DESC"));
    }

    /**
     * Only the rows of one type ("TYPE_KHAM" or "TYPE_CHUANDOAN").
     */
    public static List<KhamBenh> getKhamBenhEntities(long maBenhNhan, String type) {
        return KhamBenh.getObjectbyCursor(DaoUtils.query(KhamBenh.TABLE_NAME, null,
                KhamBenh.COLUMN_MA_BENH_NHAN + "=? AND " + KhamBenh.COLUMN_TYPE + "=?",
                new String[]{String.valueOf(maBenhNhan), type}, null, null, KhamBenh.COLUMN_NGAY_KHAM + " DESC"));
    }
}
