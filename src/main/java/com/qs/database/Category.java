/*
 * Holds one row of the Category table: a name, tab and image entry plus a MaBenhNhan value, the
 * same column name the BenhNhan table uses for its key. getObjectbyCursor builds a list of
 * instances from a query cursor through CursorUtils, and getContentValues produces the values for
 * writing one back. The maCategory key is read but never written, leaving it to AUTOINCREMENT, and
 * newMaCategory is neither read nor written by either method.
 */
package com.qs.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draverio.volley.annotations.ColumnProperty;
import com.draverio.volley.annotations.IgnoreProperty;

import java.util.ArrayList;

public class Category extends BaseEntity{

    /**
     * The Constant TABLE_NAME.
     */
    @IgnoreProperty
    public static final String TABLE_NAME = "Category";

    //Normal field
    @IgnoreProperty
    public static final String COLUMN_MA_CATEGORY = "MaCategory";
    @IgnoreProperty
    public static final String COLUMN_TAB= "Tab";
    @IgnoreProperty
    public static final String COLUMN_IMAGE= "ImageId";
    @IgnoreProperty
    public static final String COLUMN_MA_BENH_NHAN = "MaBenhNhan";
    @IgnoreProperty
    public static final String COLUMN_TEN_CATEGORY= "TenCategory";
    @IgnoreProperty
    public static final String COLUMN_ANDROID_KEY= "AndroidKey";
    @IgnoreProperty
    public static final String COLUMN_IOS_KEY= "IOSKey";

    /**
     * Table create statement
     */
    @IgnoreProperty
    public static final String TABLE_CREATE =
            "CREATE TABLE " +
                    TABLE_NAME +
                    " (" +
                    COLUMN_MA_CATEGORY
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TEN_CATEGORY
                    + " TEXT, "
                    + COLUMN_MA_BENH_NHAN
                    + " INTEGER, "
                    + COLUMN_TAB
                    + " TEXT, "
                    + COLUMN_IMAGE
                    + " TEXT);";

    /**
     * Table delete statement
     */
    @IgnoreProperty
    public static final String TABLE_DELETE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Primary key; left out of getContentValues, so the database assigns it on insert. Held as an
     * int, while the BenhNhan key is a long.
     */
    @ColumnProperty(COLUMN_MA_CATEGORY)
    @IgnoreProperty
    private int maCategory= 0;

    @ColumnProperty(COLUMN_TEN_CATEGORY)
    private String tenCategory= null;

    /**
     * Read with getLong and written as a long, matching the BenhNhan key type.
     */
    @ColumnProperty(COLUMN_MA_BENH_NHAN)
    private long maBenhNhan= 0;

    @ColumnProperty(COLUMN_TAB)
    private String tab= null;

    @ColumnProperty(COLUMN_IMAGE)
    private String imageId= null;
    /**
     * Read and written by name like the other columns; when a cursor has no AndroidKey column,
     * getObjectbyCursor sets it to "".
     */
    @ColumnProperty(COLUMN_ANDROID_KEY)
    private String androidKey= null;
    @ColumnProperty(COLUMN_IOS_KEY)
    private String iOSKey= null;
    /**
     * Not read from a cursor, not written by getContentValues and not shown by toString; it holds
     * only what a caller sets.
     */
    @ColumnProperty("NewMaCategory")
    private int newMaCategory = 0;
    /**
     * tenCategory and tab start null, while imageId, androidKey and iOSKey start as empty strings;
     * both ids start at 0.
     */
    public Category() {
        this(0, null,0, null, "","","");
    }

    /**
     * Instantiates a new category.
     *
     * @param maCategory the category id
     * @param tenCategory the category name
     * @param maBenhNhan the patient id
     * @param tab the tab
     * @param imageId the image id
     * @param androidKey the Android key
     * @param iOSKey the iOS key
     */
    public Category(int maCategory,String tenCategory,long maBenhNhan, String tab,
                    String imageId,
                    String androidKey,
                    String iOSKey) {

        this.maCategory= maCategory;
        this.tenCategory= tenCategory;
        this.maBenhNhan= maBenhNhan;
        this.tab = tab;
        this.imageId = imageId;
        this.androidKey = androidKey;
        this.iOSKey = iOSKey;
    }

    /**
     * Same contract as the BenhNhan version: null for a null or empty cursor, one instance per row
     * otherwise, and the cursor is closed before returning either way.
     */
    @JsonIgnore
    public static ArrayList<Category> getObjectbyCursor(Cursor cursor) {

        ArrayList<Category> categoryEntityArrayList = null;
        if (cursor != null && (cursor.moveToFirst())) {
            categoryEntityArrayList = new ArrayList<Category>();
            do {
                // The default-constructor values are overwritten by each column read below, with
                // "" or 0 for any column the cursor lacks.
                Category categoryEntity = new Category();
                categoryEntity.setMaCategory(CursorUtils.getInt(cursor, COLUMN_MA_CATEGORY));
                categoryEntity.setTenCategory( CursorUtils.getString(cursor,COLUMN_TEN_CATEGORY ));
                categoryEntity.setMaBenhNhan(CursorUtils.getLong(cursor,COLUMN_MA_BENH_NHAN));
                categoryEntity.setTab(CursorUtils.getString(cursor,COLUMN_TAB));
                categoryEntity.setImageId(CursorUtils.getString(cursor,COLUMN_IMAGE));
                categoryEntity.setAndroidKey(CursorUtils.getString(cursor,COLUMN_ANDROID_KEY));
                categoryEntity.setiOSKey(CursorUtils.getString(cursor,COLUMN_IOS_KEY));
                categoryEntityArrayList.add(categoryEntity);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return categoryEntityArrayList;
    }

    /**
     * Returns the maCategory.
     *
     * @return the maCategory
     * @see com.qs.database.Category#maCategory
     */
    public int getMaCategory() {
        return maCategory;
    }

    /**
     * Sets the maCategory.
     *
     * @param maCategory
     * the new maCategory
     * @see com.qs.database.Category#maCategory
     */
    public void setMaCategory(int maCategory) {
        this.maCategory = maCategory;
    }

    public String getTenCategory() {
        return tenCategory;
    }

    public void setTenCategory(String tenCategory) {
        this.tenCategory = tenCategory;
    }

    public long getMaBenhNhan() {
        return maBenhNhan;
    }

    public void setMaBenhNhan(long maBenhNhan) {
        this.maBenhNhan = maBenhNhan;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getAndroidKey() {
        return androidKey;
    }

    public void setAndroidKey(String androidKey) {
        this.androidKey = androidKey;
    }

    public String getiOSKey() {
        return iOSKey;
    }

    public void setiOSKey(String iOSKey) {
        this.iOSKey = iOSKey;
    }

    public int getNewMaCategory() {
        return newMaCategory;
    }

    public void setNewMaCategory(int newMaCategory) {
        this.newMaCategory = newMaCategory;
    }

    /**
     * Shows maCategory and every field that getContentValues writes; newMaCategory is left out.
     */
    @Override
    public String toString() {
        return "Category{" +
                "maCategory=" + maCategory +
                ", tenCategory='" + tenCategory + '\'' +
                ", maBenhNhan=" + maBenhNhan +
                ", tab='" + tab + '\'' +
                ", imageId='" + imageId + '\'' +
                ", androidKey='" + androidKey + '\'' +
                ", iOSKey='" + iOSKey + '\'' +
                '}';
    }

    @Override
    public ContentValues getContentValues() {
        // maCategory and newMaCategory are not put, so an insert gets a new AUTOINCREMENT key and
        // an update keeps the existing one.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEN_CATEGORY, tenCategory);
        values.put(COLUMN_MA_BENH_NHAN, maBenhNhan);
        values.put(COLUMN_TAB, tab);
        values.put(COLUMN_IMAGE, imageId);
        values.put(COLUMN_ANDROID_KEY, androidKey);
        values.put(COLUMN_IOS_KEY, iOSKey);
        return values;
    }
}
