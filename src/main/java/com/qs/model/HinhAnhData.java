/*
 * Holds one image record that refers to a category and a record by the numbers maCategory and
 * maBenhNhan. Jackson binds it to JSON, and ColumnProperty tags it with column names, both using
 * the COLUMN_ constants. Calling setNgayThucHien also rewrites ngayThucHienDate through
 * ICUUtilities, so the number and the date string match only when that setter runs after any
 * direct date assignment. The constructor assigns both directly and does no conversion. The
 * imageUrl field carries an extra FileProperty tag and the number field an IgnoreProperty tag,
 * which sets them apart from the plain column fields.
 */
package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.qs.utilities.ICUUtilities;
import com.draverio.volley.annotations.ColumnProperty;
import com.draverio.volley.annotations.FileProperty;
import com.draverio.volley.annotations.IgnoreProperty;

import java.io.Serializable;

public class HinhAnhData implements Serializable {

    //column
    public static final String COLUMN_MA_HINH_ANH = "MaHinhAnh";
    public static final String COLUMN_MA_CATEGORY = "MaCategory";
    public static final String COLUMN_MA_BENH_NHAN = "MaBenhNhan";
    public static final String COLUMN_NGAY_THUC_HIEN = "NgayThucHien";
    public static final String COLUMN_NGAY_THUC_HIEN_DATE = "NgayThucHienDate";
    public static final String COLUMN_NOTE = "Note";
    public static final String COLUMN_IMAGE_URL = "ImageUrl";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_UPDATED_AT = "updated_at";

    /**
     * These are Jackson-only fields with no column tag, and both start at 0.
     */
    @JsonProperty("timeModified")
    private long timeModified;

    @JsonProperty("isDeleted")
    private int isDeleted;

    @JsonProperty(COLUMN_MA_HINH_ANH)
    @ColumnProperty(COLUMN_MA_HINH_ANH)
    private int maHinhAnh = 0;

    @JsonProperty(COLUMN_MA_CATEGORY)
    @ColumnProperty(COLUMN_MA_CATEGORY)
    private int maCategory = 0;

    @JsonProperty(COLUMN_MA_BENH_NHAN)
    @ColumnProperty(COLUMN_MA_BENH_NHAN)
    private long maBenhNhan = 0;

    /**
     * This number is what setNgayThucHien converts into ngayThucHienDate; it starts at 0.
     */
    @JsonProperty(COLUMN_NGAY_THUC_HIEN)
    @ColumnProperty(COLUMN_NGAY_THUC_HIEN)
    private long ngayThucHien = 0;

    @JsonProperty(COLUMN_NGAY_THUC_HIEN_DATE)
    @ColumnProperty(COLUMN_NGAY_THUC_HIEN_DATE)
    private String ngayThucHienDate;

    @JsonProperty(COLUMN_NOTE)
    @ColumnProperty(COLUMN_NOTE)
    private String note = null;

    /**
     * Unlike every other column field in this class, this one also carries FileProperty.
     */
    @JsonProperty(COLUMN_IMAGE_URL)
    @ColumnProperty(COLUMN_IMAGE_URL)
    @FileProperty
    private String imageUrl = null;

    @JsonProperty(COLUMN_CREATED_AT)
    @ColumnProperty(COLUMN_CREATED_AT)
    private String createdAt;

    /**
     * Despite its name, this field holds the updated_at value; its accessors are
     * getGetColumnUpdatedAt and setGetColumnUpdatedAt, so callers must use those names.
     */
    @JsonProperty(COLUMN_UPDATED_AT)
    @ColumnProperty(COLUMN_UPDATED_AT)
    private String getColumnUpdatedAt;

    //field ignore
    @IgnoreProperty
    private String number;

    public HinhAnhData() {
    }

    /**
     * Copies ngayThucHien and ngayThucHienDate exactly as given, so a pair that does not match
     * stays that way; calling setNgayThucHien afterwards rebuilds the date string from the number.
     */
    public HinhAnhData(int maHinhAnh, int maCategory, long maBenhNhan, long ngayThucHien, String ngayThucHienDate, String note, String imageUrl, String createdAt, String getColumnUpdatedAt) {
        this.maHinhAnh = maHinhAnh;
        this.maCategory = maCategory;
        this.maBenhNhan = maBenhNhan;
        this.ngayThucHien = ngayThucHien;
        this.ngayThucHienDate = ngayThucHienDate;
        this.note = note;
        this.imageUrl = imageUrl;
        this.createdAt = createdAt;
        this.getColumnUpdatedAt = getColumnUpdatedAt;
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
     * Stores the number, then overwrites ngayThucHienDate with the ICUUtilities conversion of it.
     * A later setNgayThucHienDate call replaces that string again, so whichever of the two runs
     * last wins.
     */
    public void setNgayThucHien(long ngayThucHien) {
        this.ngayThucHien = ngayThucHien;
        this.ngayThucHienDate = ICUUtilities.convertNumberToDateTimeService(this.ngayThucHien);
    }

    public String getNgayThucHienDate() {
        return ngayThucHienDate;
    }

    public void setNgayThucHienDate(String ngayThucHienDate) {
        this.ngayThucHienDate = ngayThucHienDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Joins the field to an empty string, so a null imageUrl comes back as the four-letter text
     * null rather than a null reference; a caller checking the result for null never sees one.
     */
    public String getImageUrl() {
        return "" + imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getGetColumnUpdatedAt() {
        return getColumnUpdatedAt;
    }

    public void setGetColumnUpdatedAt(String getColumnUpdatedAt) {
        this.getColumnUpdatedAt = getColumnUpdatedAt;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Leaves out timeModified, isDeleted and number.
     */
    @Override
    public String toString() {
        return "HinhAnhData{" +
                "maHinhAnh=" + maHinhAnh +
                ", maCategory=" + maCategory +
                ", maBenhNhan=" + maBenhNhan +
                ", ngayThucHien=" + ngayThucHien +
                ", ngayThucHienDate='" + ngayThucHienDate + '\'' +
                ", note='" + note + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", getColumnUpdatedAt='" + getColumnUpdatedAt + '\'' +
                '}';
    }
}
