/*
 * Holds one category record as a plain bean that Jackson binds to JSON and that the ColumnProperty
 * annotation tags with a column name. Both mappings take their names from the same COLUMN_
 * constants, so each key is spelled only once. A category can carry its own list of HinhAnhData
 * records under the hinhanhAs key. Getters and setters only read and write fields, with no checks
 * and no derived values, so calls can come in any order. The timeModified and isDeleted fields are
 * bound only to JSON and get no column tag.
 */
package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draverio.volley.annotations.ColumnProperty;

import java.io.Serializable;
import java.util.List;

public class CategoryData implements Serializable {
    //column
    public static final String COLUMN_MA_CATEGORY = "MaCategory";
    public static final String COLUMN_TEN_CATEGORY = "TenCategory";
    public static final String COLUMN_MA_BENH_NHAN = "MaBenhNhan";
    public static final String COLUMN_TAB = "Tab";
    public static final String COLUMN_IMAGE = "ImageId";
    public static final String COLUMN_ANDROID_KEY = "AndroidKey";
    public static final String COLUMN_IOS_KEY = "IOSKey";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_HINH_ANH = "hinhanhAs";

    /**
     * Jackson binds these two under literal keys; with no ColumnProperty and no constant, they
     * stay outside the column mapping and both start at 0.
     */
    @JsonProperty("timeModified")
    private long timeModified;

    @JsonProperty("isDeleted")
    private int isDeleted;

    /**
     * An int cannot be null, so a record whose key was never set reads as 0 here.
     */
    @JsonProperty(COLUMN_MA_CATEGORY)
    @ColumnProperty(COLUMN_MA_CATEGORY)
    private int maCategory = 0;

    @JsonProperty(COLUMN_TEN_CATEGORY)
    @ColumnProperty(COLUMN_TEN_CATEGORY)
    private String tenCategory = null;

    @JsonProperty(COLUMN_MA_BENH_NHAN)
    @ColumnProperty(COLUMN_MA_BENH_NHAN)
    private long maBenhNhan = 0;

    @JsonProperty(COLUMN_TAB)
    @ColumnProperty(COLUMN_TAB)
    private String tab = null;

    @JsonProperty(COLUMN_IMAGE)
    @ColumnProperty(COLUMN_IMAGE)
    private String imageId = null;

    @JsonProperty(COLUMN_ANDROID_KEY)
    @ColumnProperty(COLUMN_ANDROID_KEY)
    private String androidKey = null;

    @JsonProperty(COLUMN_IOS_KEY)
    @ColumnProperty(COLUMN_IOS_KEY)
    private String iOSKey = null;

    @JsonProperty(COLUMN_CREATED_AT)
    @ColumnProperty(COLUMN_CREATED_AT)
    private String createdAt;

    @JsonProperty(COLUMN_UPDATED_AT)
    @ColumnProperty(COLUMN_UPDATED_AT)
    private String updatedAt;

    /**
     * The setter and constructor keep the very list reference passed in, so later changes made
     * through that list show up here; Jackson fills it from the hinhanhAs array when reading JSON.
     */
    @JsonProperty(COLUMN_HINH_ANH)
    @ColumnProperty(COLUMN_HINH_ANH)
    private List<HinhAnhData> hinhAnhDatas;

    public CategoryData() {
    }

    /**
     * Sets every mapped field except timeModified and isDeleted, which stay 0 until their setters
     * run.
     */
    public CategoryData(int maCategory, String tenCategory, long maBenhNhan, String tab, String imageId, String androidKey, String iOSKey, String createdAt, String updatedAt, List<HinhAnhData> hinhAnhDatas) {
        this.maCategory = maCategory;
        this.tenCategory = tenCategory;
        this.maBenhNhan = maBenhNhan;
        this.tab = tab;
        this.imageId = imageId;
        this.androidKey = androidKey;
        this.iOSKey = iOSKey;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.hinhAnhDatas = hinhAnhDatas;
    }

    public long getTimeModified() {
        return timeModified;
    }

    public void setTimeModified(long timeModified) {
        this.timeModified = timeModified;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getMaCategory() {
        return maCategory;
    }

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

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<HinhAnhData> getHinhAnhDatas() {
        return hinhAnhDatas;
    }

    public void setHinhAnhDatas(List<HinhAnhData> hinhAnhDatas) {
        this.hinhAnhDatas = hinhAnhDatas;
    }

    /**
     * Leaves out timeModified and isDeleted, and prints the nested list through each HinhAnhData's
     * own toString.
     */
    @Override
    public String toString() {
        return "CategoryData{" +
                "maCategory=" + maCategory +
                ", tenCategory='" + tenCategory + '\'' +
                ", maBenhNhan=" + maBenhNhan +
                ", tab='" + tab + '\'' +
                ", imageId='" + imageId + '\'' +
                ", androidKey='" + androidKey + '\'' +
                ", iOSKey='" + iOSKey + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", hinhAnhDatas=" + hinhAnhDatas +
                '}';
    }
}
