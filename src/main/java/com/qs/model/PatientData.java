/*
 * Holds one patient record that Jackson reads from and writes to JSON under the capitalized keys
 * given in the @JsonProperty annotations. The two long fields ngayVaoKham and ngayKhamLai each
 * have a companion string that is rebuilt through ICUUtilities whenever the long is set or the
 * string is read, so the long stays the source of truth. convertToMap and convertToFileMap flatten
 * the record into string parts and an optional file part under the same key names. getAlpha
 * derives a grouping label from soGiuong and caches it in alpha.
 */
package com.qs.model;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.qs.database.BaseEntity;
import com.qs.utilities.ICUUtilities;
import com.draverio.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Null reference fields are left out of the JSON, but primitive fields are always written, so an
 * unset long or int goes out as 0.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"maBenhNhan", "tenBenhNhan", "ngaySinh", "gioiTinh", "diaChi", "soDienThoai", "chieuCao", "canNang",
        "tienSu", "thuocDangDung", "diUng", "benhSu", "benhSuAudioUrl", "tieuBieu", "soGiuong",
        "ngayVaoKham", "ngayVaoKhamDate","ngayKhamLai","ngayKhamLaiDate", "created_at", "updated_at", "userId"})
public class PatientData extends BaseEntity {

    @JsonProperty("MaBenhNhan")
    private long maBenhNhan;

    @JsonProperty("TenBenhNhan")
    private String tenBenhNhan;

    @JsonProperty("NgaySinh")
    private String ngaySinh;

    @JsonProperty("GioiTinh")
    private int gioiTinh;

    @JsonProperty("DiaChi")
    private String diaChi;

    @JsonProperty("SoDienThoai")
    private String soDienThoai;

    @JsonProperty("ChieuCao")
    private String chieuCao;

    @JsonProperty("CanNang")
    private String canNang;

    // Starting at the empty string rather than null means this field is written to JSON and
    // appears as "" in convertToMap unless a caller sets it to null; the same holds for the next
    // three fields.
    @JsonProperty("TienSu")
    private String tienSu="";

    @JsonProperty("ThuocDangDung")
    private String thuocDangDung="";

    @JsonProperty("DiUng")
    private String diUng="";

    @JsonProperty("BenhSu")
    private String benhSu="";

    @JsonProperty("BenhSuAudioUrl")
    private String benhSuAudioUrl;

    // Defaults to 1, so a freshly built record carries 1 here, not 0.
    @JsonProperty("TieuBieu")
    private int tieuBieu=1;

    @JsonProperty("SoGiuong")
    private String soGiuong;

    // Timestamp kept as a number; setNgayVaoKham and getNgayVaoKhamDate derive ngayVaoKhamDate
    // from it.
    @JsonProperty("NgayVaoKham")
    private long ngayVaoKham;

    @JsonProperty("NgayVaoKhamDate")
    private String ngayVaoKhamDate;

    @JsonProperty("NgayKhamLai")
    private long ngayKhamLai;

    @JsonProperty("NgayKhamLaiDate")
    private String ngayKhamLaiDate;

    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("updated_at")
    private String updatedAt;

    @JsonProperty("userId")
    private long userId;

    // Serialized, but convertToMap does not include it, and neither does it include isDeleted,
    // createdAt or updatedAt.
    @JsonProperty("timeModified")
    private long timeModified;

    @JsonProperty("isDeleted")
    private int isDeleted;

    // Kept out of JSON; only getAlpha fills this cache, and toString reads it.
    @JsonIgnore
    private String alpha;

    // Local path of a recording, kept out of JSON and used only by convertToFileMap to build the
    // file part.
    @JsonIgnore
    private String recordFileUrl;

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

    public long getMaBenhNhan() {
        return maBenhNhan;
    }

    public void setMaBenhNhan(long MaBenhNhan) {
        this.maBenhNhan = MaBenhNhan;
    }

    public String getTenBenhNhan() {
        return tenBenhNhan;
    }

    public void setTenBenhNhan(String TenBenhNhan) {
        this.tenBenhNhan = TenBenhNhan;
        // Refreshes the alpha cache, which is derived from soGiuong, not from the name;
        // setSoGiuong does not refresh it, so alpha is current only after this setter or a direct
        // getAlpha call.
        getAlpha();
    }

    public String getNgaySinh() {
        return ngaySinh;
    }

    public void setNgaySinh(String NgaySinh) {
        this.ngaySinh = NgaySinh;
    }

    public int getGioiTinh() {
        return gioiTinh;
    }

    public void setGioiTinh(int GioiTinh) {
        this.gioiTinh = GioiTinh;
    }

    public String getDiaChi() {
        return diaChi;
    }

    public void setDiaChi(String DiaChi) {
        this.diaChi = DiaChi;
    }

    public String getSoDienThoai() {
        return soDienThoai;
    }

    public void setSoDienThoai(String SoDienThoai) {
        this.soDienThoai = SoDienThoai;
    }

    public String getChieuCao() {
        return chieuCao;
    }

    public void setChieuCao(String ChieuCao) {
        this.chieuCao = ChieuCao;
    }

    public String getCanNang() {
        return canNang;
    }

    public void setCanNang(String CanNang) {
        this.canNang = CanNang;
    }

    public String getTienSu() {
        return tienSu;
    }

    public void setTienSu(String TienSu) {
        this.tienSu = TienSu;
    }

    public String getThuocDangDung() {
        return thuocDangDung;
    }

    public void setThuocDangDung(String ThuocDangDung) {
        this.thuocDangDung = ThuocDangDung;
    }

    public String getDiUng() {
        return diUng;
    }

    public void setDiUng(String DiUng) {
        this.diUng = DiUng;
    }

    public String getBenhSu() {
        return benhSu;
    }

    public void setBenhSu(String BenhSu) {
        this.benhSu = BenhSu;
    }

    public String getBenhSuAudioUrl() {
        return benhSuAudioUrl;
    }

    public void setBenhSuAudioUrl(String BenhSuAudioUrl) {
        this.benhSuAudioUrl = BenhSuAudioUrl;
    }

    public int getTieuBieu() {
        return tieuBieu;
    }

    public void setTieuBieu(int TieuBieu) {
        this.tieuBieu = TieuBieu;
    }

    public String getSoGiuong() {
        return soGiuong;
    }

    public void setSoGiuong(String SoGiuong) {
        this.soGiuong = SoGiuong;
    }

    public long getNgayVaoKham() {
        return ngayVaoKham;
    }

    public void setNgayVaoKham(long NgayVaoKham) {
        this.ngayVaoKham = NgayVaoKham;
        // Keeps the string form in step with the number at the moment it is set.
        this.ngayVaoKhamDate = ICUUtilities.convertNumberToDateTimeService(this.ngayVaoKham);
    }

    public String getNgayVaoKhamDate() {
        // Recomputed on every read, so a value stored through setNgayVaoKhamDate, for example
        // during JSON deserialization, is replaced by the form derived from ngayVaoKham the next
        // time this getter runs.
        this.ngayVaoKhamDate = ICUUtilities.convertNumberToDateTimeService(this.ngayVaoKham);
        return ngayVaoKhamDate;
    }

    public void setNgayVaoKhamDate(String NgayVaoKhamDate) {
        this.ngayVaoKhamDate = NgayVaoKhamDate;
    }

    public long getNgayKhamLai() {
        return ngayKhamLai;
    }

    public void setNgayKhamLai(long ngayKhamLai) {
        this.ngayKhamLai = ngayKhamLai;
        // Same pairing as setNgayVaoKham: the string is rebuilt from the new long immediately.
        this.ngayKhamLaiDate = ICUUtilities.convertNumberToDateTimeService(this.ngayKhamLai);
    }

    public String getNgayKhamLaiDate() {
        // The stored string is overwritten on each read, so only ngayKhamLai decides what this
        // returns.
        this.ngayKhamLaiDate = ICUUtilities.convertNumberToDateTimeService(this.ngayKhamLai);
        return ngayKhamLaiDate;
    }

    public void setNgayKhamLaiDate(String ngayKhamLaiDate) {
        this.ngayKhamLaiDate = ngayKhamLaiDate;
    }

    public Object getCreatedAt() {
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

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    // Returns "#" when soGiuong is null or empty and the bed value itself otherwise, for example
    // "12" gives "12" and "" gives "#"; any exception also falls back to "#". The result is stored
    // in alpha before it is returned.
    public String getAlpha() {
        try {
            if (StringUtils.isEmpty(this.soGiuong)) {
                this.alpha = "#";
            } else {
                this.alpha = this.soGiuong;
            }
        } catch (Exception ex) {
            this.alpha = "#";
        }
        return this.alpha;
    }

    // Each value is joined to "" so every entry is a string; a null field becomes the literal text
    // "null", and a long such as ngayVaoKham 0 becomes "0". The two date strings are read straight
    // from their fields, not through the recomputing getters, so they reflect the last setter call
    // on the matching long.
    public Map<String, String> convertToMap() {
        Map<String, String> map = new HashMap<>();
        map.put("MaBenhNhan", "" + this.maBenhNhan);
        map.put("TenBenhNhan", "" + this.tenBenhNhan);
        map.put("NgaySinh", "" + this.ngaySinh);
        map.put("NgayKhamLai", "" + this.ngayKhamLai);
        map.put("NgayKhamLaiDate", "" + this.ngayKhamLaiDate);
        map.put("GioiTinh", "" + this.gioiTinh);
        map.put("DiaChi", "" + this.diaChi);
        map.put("SoDienThoai", "" + this.soDienThoai);
        map.put("ChieuCao", "" + this.chieuCao);
        map.put("CanNang", "" + this.canNang);
        map.put("TienSu", "" + this.tienSu);
        map.put("ThuocDangDung", "" + this.thuocDangDung);
        map.put("DiUng", "" + this.diUng);
        map.put("BenhSu", "" + this.benhSu);
        map.put("BenhSuAudioUrl", "" + this.benhSuAudioUrl);
        map.put("TieuBieu", "" + this.tieuBieu);
        map.put("NgayVaoKham", "" + this.ngayVaoKham);
        map.put("NgayVaoKhamDate", "" + this.ngayVaoKhamDate);
        map.put("SoGiuong", "" + this.soGiuong);
        map.put("userId", "" + this.userId);
        return map;
    }

    // Yields an empty map when recordFileUrl is null or empty, otherwise one entry under
    // "BenhSuAudioUrl", the same key convertToMap uses for benhSuAudioUrl.
    public Map<String, File> convertToFileMap() {
        Map<String, File> map = new HashMap<>();
        if (StringUtils.isEmpty(recordFileUrl)) {
        } else {
            map.put("BenhSuAudioUrl", new File(recordFileUrl.replace("file://", "")));
        }
        return map;
    }

    public String getRecordFileUrl() {
        return recordFileUrl;
    }

    public void setRecordFileUrl(String recordFileUrl) {
        this.recordFileUrl = recordFileUrl;
    }

    @Override
    public String toString() {
        // Prints the cached alpha field as last stored, without calling getAlpha, so it can be
        // null before that method has run.
        return "PatientData{" +
                "maBenhNhan=" + maBenhNhan +
                ", tenBenhNhan='" + tenBenhNhan + '\'' +
                ", ngaySinh='" + ngaySinh + '\'' +
                ", gioiTinh=" + gioiTinh +
                ", diaChi='" + diaChi + '\'' +
                ", soDienThoai='" + soDienThoai + '\'' +
                ", chieuCao='" + chieuCao + '\'' +
                ", canNang='" + canNang + '\'' +
                ", tienSu='" + tienSu + '\'' +
                ", thuocDangDung='" + thuocDangDung + '\'' +
                ", diUng='" + diUng + '\'' +
                ", benhSu='" + benhSu + '\'' +
                ", benhSuAudioUrl='" + benhSuAudioUrl + '\'' +
                ", tieuBieu=" + tieuBieu +
                ", soGiuong='" + soGiuong + '\'' +
                ", ngayVaoKham=" + ngayVaoKham +
                ", ngayVaoKhamDate='" + ngayVaoKhamDate + '\'' +
                ", ngayKhamLai=" + ngayKhamLai +
                ", ngayKhamLaiDate='" + ngayKhamLaiDate + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", userId=" + userId +
                ", alpha='" + alpha + '\'' +
                ", recordFileUrl='" + recordFileUrl + '\'' +
                '}';
    }
}
