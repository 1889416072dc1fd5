/*
 * Looks up the local Category rows of one patient and maps the query cursor to objects through
 * Category.getObjectbyCursor.
 */
package com.qs.dao;

import com.qs.database.Category;
import com.qs.database.DaoUtils;

import java.util.List;

/**
 * Local Category rows; null when none match.
 */
public class CategoryDao {

    public static List<Category> getCategoryByMaBenhNhan(long maBenhNhan) {
        // The id is bound as text through the ? placeholder, and no order is asked for.
        return Category.getObjectbyCursor(DaoUtils.query(Category.TABLE_NAME, null, Category.COLUMN_MA_BENH_NHAN + "=?",
                new String[]{String.valueOf(maBenhNhan)}, null, null, null));
    }
}
