/*
 * Maps one row of the BenhNhan SQLite table to a Serializable bean and back. The static
 * getObjectbyCursor walks a query cursor, reads each column by name through CursorUtils and fills
 * a new instance through its setters. getContentValues goes the other way and builds the values
 * for an insert or update. The two long timestamps, ngayVaoKham and ngayKhamLai, each keep a
 * companion text field that is recomputed through ICUUtilities whenever their setter or Date
 * getter runs.
 */
package com.qs.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.qs.utilities.ICUUtilities;
import com.draverio.util.NumberUtils;
import com.draverio.volley.annotations.ColumnProperty;
import com.draverio.volley.annotations.FileProperty;
import com.draverio.volley.annotations.IgnoreProperty;

import java.util.ArrayList;

public class BenhNhan extends BaseEntity {

    /**
     * The column-name constants are shared by TABLE_CREATE, getObjectbyCursor and
     * getContentValues, so renaming one changes the schema and both mapping directions together.
     */
    @IgnoreProperty
    public static final String TABLE_NAME = "BenhNhan";

    //Normal field
    @IgnoreProperty
    public static final String COLUMN_MA_BENH_NHAN = "MaBenhNhan";
    @IgnoreProperty
    public static final String COLUMN_TEN_BENH_NHAN = "TenBenhNhan";
    @IgnoreProperty
    public static final String COLUMN_NGAY_SINH = "NgaySinh";
    @IgnoreProperty
    public static final String COLUMN_GIOI_TINH = "GioiTinh";
    @IgnoreProperty
    public static final String COLUMN_DIA_CHI = "DiaChi";
    @IgnoreProperty
    public static final String COLUMN_SO_DIEN_THOAI = "SoDienThoai";
    @IgnoreProperty
    public static final String COLUMN_CHIEU_CAO = "ChieuCao";
    @IgnoreProperty
    public static final String COLUMN_CAN_NANG = "CanNang";
    @IgnoreProperty
    public static final String COLUMN_TIEN_SU = "TienSu";
    @IgnoreProperty
    public static final String COLUMN_THUOC_DANG_DUNG = "ThuocDangDung";
    @IgnoreProperty
    public static final String COLUMN_DI_UNG = "DiUng";
    @IgnoreProperty
    public static final String COLUMN_BENH_SU = "BenhSu";
    @IgnoreProperty
    public static final String COLUMN_BENH_SU_URL = "BenhSuAudioUrl";
    @IgnoreProperty
    public static final String COLUMN_NGAY_VAO_KHAM = "NgayVaoKham";
    @IgnoreProperty
    public static final String COLUMN_SOGIUONG = "SoGiuong";
    @IgnoreProperty
    public static final String COLUMN_TIEUBIEU = "TieuBieu";

    @IgnoreProperty
    public static final String COLUMN_NGAY_KHAM_LAI = "NgayKhamLai";

    /**
     * Table create statement
     */
    @IgnoreProperty
    public static final String TABLE_CREATE =
            "CREATE TABLE "
                    + TABLE_NAME
                    + " ("
                    + COLUMN_MA_BENH_NHAN
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TEN_BENH_NHAN
                    + " TEXT, "
                    + COLUMN_NGAY_SINH
                    + " TEXT, "
                    + COLUMN_GIOI_TINH
                    + " TEXT, "
                    + COLUMN_DIA_CHI
                    + " TEXT, "
                    + COLUMN_SO_DIEN_THOAI
                    + " TEXT, "
                    + COLUMN_CHIEU_CAO
                    + " TEXT, "
                    + COLUMN_CAN_NANG
                    + " TEXT, "
                    + COLUMN_TIEN_SU
                    + " TEXT, "
                    + COLUMN_THUOC_DANG_DUNG
                    + " TEXT, "
                    + COLUMN_DI_UNG
                    + " TEXT, "
                    + COLUMN_BENH_SU
                    + " TEXT, "
                    + COLUMN_BENH_SU_URL
                    + " TEXT,"
                    + COLUMN_TIEUBIEU
                    + " INTEGER,"
                    + COLUMN_SOGIUONG
                    + " TEXT,"
                    + COLUMN_NGAY_VAO_KHAM

                    + " REAL);";

    /**
     * Table delete statement
     */
    @IgnoreProperty
    public static final String TABLE_DELETE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Primary key; getContentValues leaves it out, so on insert the AUTOINCREMENT column assigns
     * it, and an updated row keeps its key.
     */
    @ColumnProperty(COLUMN_MA_BENH_NHAN)
    @IgnoreProperty
    private long maBenhNhan = 0;

    @ColumnProperty(COLUMN_TEN_BENH_NHAN)
    private String tenBenhNhan = null;

    @ColumnProperty(COLUMN_NGAY_SINH)
    private String ngaySinh = null;

    /**
     * Timestamp held as a long; setNgayKhamLai and getNgayKhamLaiDate both refresh ngayKhamLaiDate
     * from it.
     */
    @ColumnProperty(COLUMN_NGAY_KHAM_LAI)
    private long ngayKhamLai = 0;

    @ColumnProperty(COLUMN_GIOI_TINH)
    private String gioiTinh = null;

    @ColumnProperty(COLUMN_DIA_CHI)
    private String diaChi = null;

    @ColumnProperty(COLUMN_SO_DIEN_THOAI)
    private String soDienThoai = null;

    @ColumnProperty(COLUMN_CHIEU_CAO)
    private String chieuCao = null;

    @ColumnProperty(COLUMN_CAN_NANG)
    private String canNang = null;

    @ColumnProperty(COLUMN_TIEN_SU)
    private String tienSu = null;

    @ColumnProperty(COLUMN_THUOC_DANG_DUNG)
    private String thuocDangDung = null;

    @ColumnProperty(COLUMN_DI_UNG)
    private String diUng = null;

    @ColumnProperty(COLUMN_BENH_SU)
    private String benhSu = null;

    @ColumnProperty(COLUMN_BENH_SU_URL)
    @FileProperty
    private String benhSuUrl = null;

    /**
     * A new instance starts true, but a row read from a cursor gets true only when the stored
     * integer is exactly 1; getContentValues writes it back as 1 or 0.
     */
    @ColumnProperty(COLUMN_TIEUBIEU)
    private boolean tieuBieu = true;

    /**
     * Stored in the REAL NgayVaoKham column; only setNgayVaoKham and getNgayVaoKhamDate refresh
     * the companion ngayVaoKhamDate text, so writing the field directly leaves that text stale.
     */
    @ColumnProperty(COLUMN_NGAY_VAO_KHAM)
    private long ngayVaoKham;

    @ColumnProperty(COLUMN_SOGIUONG)
    private String soGiuong;

    /**
     * Neither read by getObjectbyCursor nor written by getContentValues, so a value set here is
     * not stored in the BenhNhan table by this class.
     */
    @ColumnProperty("Categories")
    private String categories;
    /**
     * Leaves every field at its declared default: nulls, zeros and tieuBieu true.
     */
    public BenhNhan(){

    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows, so callers must
     * check before iterating. Otherwise one instance per row, in cursor order. The cursor is
     * closed before returning in both cases, so the caller must not use it afterwards.
     */
    @JsonIgnore
    public static ArrayList<BenhNhan> getObjectbyCursor(
            Cursor cursorBenhEntities) {

        ArrayList<BenhNhan> benhNhanEntityArrayList = null;
        if (cursorBenhEntities != null && (cursorBenhEntities.moveToFirst())) {
            benhNhanEntityArrayList = new ArrayList<BenhNhan>();
            do {
                BenhNhan benhNhanEntity = new BenhNhan();
                // Each column is read by name through CursorUtils, so a column the query did not
                // select yields "" or 0 instead of an error.
                benhNhanEntity.setMaBenhNhan(CursorUtils.getLong(cursorBenhEntities, COLUMN_MA_BENH_NHAN));
                benhNhanEntity.setTenBenhNhan(CursorUtils.getString(cursorBenhEntities, COLUMN_TEN_BENH_NHAN));
                benhNhanEntity.setNgaySinh(CursorUtils.getString(cursorBenhEntities, COLUMN_NGAY_SINH));
                benhNhanEntity.setGioiTinh(CursorUtils.getString(cursorBenhEntities, COLUMN_GIOI_TINH));
                benhNhanEntity.setDiaChi(CursorUtils.getString(cursorBenhEntities, COLUMN_DIA_CHI));
                benhNhanEntity.setSoDienThoai(CursorUtils.getString(cursorBenhEntities, COLUMN_SO_DIEN_THOAI));
                benhNhanEntity.setChieuCao(CursorUtils.getString(cursorBenhEntities, COLUMN_CHIEU_CAO));
                benhNhanEntity.setCanNang(CursorUtils.getString(cursorBenhEntities, COLUMN_CAN_NANG));
                benhNhanEntity.setTienSu(CursorUtils.getString(cursorBenhEntities, COLUMN_TIEN_SU));
                benhNhanEntity.setThuocDangDung(CursorUtils.getString(cursorBenhEntities, COLUMN_THUOC_DANG_DUNG));
                benhNhanEntity.setDiUng(CursorUtils.getString(cursorBenhEntities, COLUMN_DI_UNG));
                benhNhanEntity.setBenhSu(CursorUtils.getString(cursorBenhEntities, COLUMN_BENH_SU));

                benhNhanEntity.setBenhSuUrl(CursorUtils.getString(cursorBenhEntities, BenhNhan.COLUMN_BENH_SU_URL).replace("file://", ""));
                // Going through the setter also fills ngayVaoKhamDate from the same number.
                benhNhanEntity.setNgayVaoKham(CursorUtils.getLong(cursorBenhEntities, COLUMN_NGAY_VAO_KHAM));
                // Any stored value other than 1, including 0 or an absent column, gives false.
                benhNhanEntity.setTieuBieu(CursorUtils.getInt(cursorBenhEntities, COLUMN_TIEUBIEU)==1);
                benhNhanEntity.setSoGiuong(CursorUtils.getString(cursorBenhEntities, COLUMN_SOGIUONG));
                // Read by name like the others; if the cursor lacks this column the value is 0 and
                // the setter derives ngayKhamLaiDate from 0.
                benhNhanEntity.setNgayKhamLai(CursorUtils.getLong(cursorBenhEntities, COLUMN_NGAY_KHAM_LAI));

                benhNhanEntityArrayList.add(benhNhanEntity);
            } while (cursorBenhEntities.moveToNext());
        }
        if (cursorBenhEntities != null)
            cursorBenhEntities.close();
        return benhNhanEntityArrayList;
    }


    public String getSoGiuong() {
        return soGiuong;
    }

    public void setSoGiuong(String soGiuong) {
        this.soGiuong = soGiuong;
    }

    public long getMaBenhNhan() {
        return maBenhNhan;
    }

    public void setMaBenhNhan(long maBenhNhan) {
        this.maBenhNhan = maBenhNhan;
    }

    public String getTenBenhNhan() {
        return tenBenhNhan;
    }

    public void setTenBenhNhan(String tenBenhNhan) {
        this.tenBenhNhan = tenBenhNhan;
    }

    public String getNgaySinh() {
        return ngaySinh;
    }

    public void setNgaySinh(String ngaySinh) {
        this.ngaySinh = ngaySinh;
    }

    public String getGioiTinh() {
        return gioiTinh;
    }

    public void setGioiTinh(String gioiTinh) {
        this.gioiTinh = gioiTinh;
    }

    public String getDiaChi() {
        return diaChi;
    }

    public void setDiaChi(String diaChi) {
        this.diaChi = diaChi;
    }

    public String getSoDienThoai() {
        return soDienThoai;
    }

    public void setSoDienThoai(String soDienThoai) {
        this.soDienThoai = soDienThoai;
    }

    public String getChieuCao() {
        return chieuCao;
    }

    public void setChieuCao(String chieuCao) {
        this.chieuCao = chieuCao;
    }

    public String getCanNang() {
        return canNang;
    }

    public void setCanNang(String canNang) {
        this.canNang = canNang;
    }

    public String getTienSu() {
        return tienSu;
    }

    public void setTienSu(String tienSu) {
        this.tienSu = tienSu;
    }

    public String getThuocDangDung() {
        return thuocDangDung;
    }

    public void setThuocDangDung(String thuocDangDung) {
        this.thuocDangDung = thuocDangDung;
    }
    /**
     * Interprets the thuocDangDung text as an integer through NumberUtils.convertStringToInteger;
     * there is no separate field, so changing thuocDangDung changes this result.
     */
    public int getSoNgayThongBao(){
        return NumberUtils.convertStringToInteger(thuocDangDung);
    }

    public String getDiUng() {
        return diUng;
    }

    public void setDiUng(String diUng) {
        this.diUng = diUng;
    }

    public String getBenhSu() {
        return benhSu;
    }

    public void setBenhSu(String benhSu) {
        this.benhSu = benhSu;
    }

    public String getBenhSuUrl() {
        return benhSuUrl;
    }

    public void setBenhSuUrl(String benhSuUrl) {
        this.benhSuUrl = benhSuUrl;
    }

    public long getNgayVaoKham() {
        return ngayVaoKham;
    }

    public void setNgayVaoKham(long ngayVaoKham) {
        this.ngayVaoKham = ngayVaoKham;
        // Recomputed on every set, so the cached text matches the new timestamp without a call to
        // getNgayVaoKhamDate.
        ngayVaoKhamDate = ICUUtilities.convertNumberToDateTimeService(ngayVaoKham);
    }

    public boolean isTieuBieu() {
        return tieuBieu;
    }

    public void setTieuBieu(boolean tieuBieu) {
        this.tieuBieu = tieuBieu;
    }


    public long getNgayKhamLai() {
        return ngayKhamLai;
    }

    public void setNgayKhamLai(long ngayKhamLai) {
        this.ngayKhamLai = ngayKhamLai;
        // Same pairing as setNgayVaoKham: the text follows the timestamp each time it is set.
        ngayKhamLaiDate = ICUUtilities.convertNumberToDateTimeService(ngayKhamLai);
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    /**
     * @return the content values
     */
    @Override
    public ContentValues getContentValues() {
        // maBenhNhan is not put, so inserts let AUTOINCREMENT choose the key and updates leave it
        // alone; categories and the two Date text fields are also left out, so this method never
        // stores them.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEN_BENH_NHAN, tenBenhNhan);
        values.put(COLUMN_NGAY_SINH, ngaySinh);
        values.put(COLUMN_GIOI_TINH, gioiTinh);
        values.put(COLUMN_DIA_CHI, diaChi);
        values.put(COLUMN_SO_DIEN_THOAI, soDienThoai);
        values.put(COLUMN_CHIEU_CAO, chieuCao);
        values.put(COLUMN_CAN_NANG, canNang);
        values.put(COLUMN_TIEN_SU, tienSu);
        values.put(COLUMN_THUOC_DANG_DUNG, thuocDangDung);
        values.put(COLUMN_DI_UNG, diUng);
        values.put(COLUMN_BENH_SU, benhSu);

        values.put(COLUMN_BENH_SU_URL, benhSuUrl);
        values.put(COLUMN_NGAY_VAO_KHAM, ngayVaoKham);
        values.put(COLUMN_SOGIUONG, soGiuong);
        // The boolean goes in as 1 or 0, matching the INTEGER column and the == 1 test in
        // getObjectbyCursor.
        values.put(COLUMN_TIEUBIEU, isTieuBieu()? 1:0);
        values.put(COLUMN_NGAY_KHAM_LAI, ngayKhamLai);

        return values;
    }

    /**
     * Derived text for ngayKhamLai, kept only in memory; getContentValues does not write it.
     */
    @ColumnProperty("NgayKhamLaiDate")
    private String ngayKhamLaiDate;
    @ColumnProperty("NgayVaoKhamDate")
    private String ngayVaoKhamDate;

    /**
     * Recomputes from the current ngayKhamLai on every call, so the result is right even when the
     * cached field is stale.
     */
    public String getNgayKhamLaiDate() {
        ngayKhamLaiDate = ICUUtilities.convertNumberToDateTimeService(ngayKhamLai);
        return ngayKhamLaiDate;
    }

    /**
     * Same as getNgayKhamLaiDate, for ngayVaoKham.
     */
    public String getNgayVaoKhamDate() {
        ngayVaoKhamDate = ICUUtilities.convertNumberToDateTimeService(ngayVaoKham);
        return ngayVaoKhamDate;
    }
}
