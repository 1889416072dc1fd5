package com.qs.dao;

import com.qs.database.BenhNhan;
import com.qs.database.DaoUtils;

import java.util.List;

/**
 * Local BenhNhan rows. The lists are null when the table is empty.
 */
public class BenhNhanDao {

    public static List<BenhNhan> getAllEntities() {
        return BenhNhan.getObjectbyCursor(DaoUtils.query(BenhNhan.TABLE_NAME, null, null, null, null, null, null));
    }

    public static List<BenhNhan> getBenhNhanEntities() {
        return getAllEntities();
    }

    /**
     * @return Number of rows updated.
     */
    public static long update(BenhNhan benhNhan) {
        return DaoUtils.update(BenhNhan.TABLE_NAME, benhNhan, BenhNhan.COLUMN_MA_BENH_NHAN + "=?",
                new String[]{String.valueOf(benhNhan.getMaBenhNhan())});
    }
}
