/*
 * Looks up the local HinhAnh rows of one category and maps the query cursor through
 * HinhAnh.getObjectbyCursor.
 */
package com.qs.dao;

import com.qs.database.DaoUtils;
import com.qs.database.HinhAnh;

import java.util.List;

/**
 * Local HinhAnh rows; null when none match.
 */
public class HinhAnhDao {

    public static List<HinhAnh> getByMaCategory(int maCategory) {
        // The id is bound as text through the ? placeholder, and the rows are not ordered.
        return HinhAnh.getObjectbyCursor(DaoUtils.query(HinhAnh.TABLE_NAME, null, HinhAnh.COLUMN_MA_CATEGORY + "=?",
                new String[]{String.valueOf(maCategory)}, null, null, null));
    }
}
