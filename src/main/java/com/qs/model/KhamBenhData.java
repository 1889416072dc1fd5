/*
 * Holds one KhamBenh record bound to JSON through Jackson, with a fixed key order and null fields
 * left out of the output. Besides the bound fields, it keeps two ImageButton references and a
 * recordFilePath, all of which Jackson ignores. convertToMap turns every bound value except
 * timeModified and isDeleted into text. convertToFileMap offers the file at recordFilePath under
 * the NoteAudioUrl key. Getters and setters only read and write fields, so they can be called in
 * any order.
 */
package com.qs.model;

import android.content.ContentValues;
import android.widget.ImageButton;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.qs.database.BaseEntity;
import com.draverio.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL drops null String fields from the JSON, but the long and int fields are always written
 * because primitives cannot be null. timeModified and isDeleted are not in the listed order, so
 * Jackson writes them after the nine listed keys.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "MaKhamBenh",
        "MaBenhNhan",
        "NgayKham",
        "NgayKhamDate",
        "Note",
        "NoteAudioUrl",
        "Type",
        "created_at",
        "updated_at"
})
public class KhamBenhData extends BaseEntity {

    public static final String TYPE_KHAM = "TYPE_KHAM";
    public static final String TYPE_CHUANDOAN = "TYPE_CHUANDOAN";
    @JsonProperty("timeModified")
    private long timeModified;
    @JsonProperty("isDeleted")
    private int isDeleted;
    @JsonProperty("MaKhamBenh")
    private long MaKhamBenh;
    @JsonProperty("MaBenhNhan")
    private long MaBenhNhan;
    @JsonProperty("NgayKham")
    private long NgayKham;
    @JsonProperty("NgayKhamDate")
    private String NgayKhamDate;
    @JsonProperty("Note")
    private String Note;
    @JsonProperty("NoteAudioUrl")
    private String NoteAudioUrl;
    @JsonProperty("Type")
    private String Type;
    @JsonProperty("created_at")
    private String createdAt;
    @JsonProperty("updated_at")
    private String updatedAt;
    // JsonIgnore keeps these widget references and recordFilePath out of JSON, so they live only
    // in memory, yet toString still prints them.
    @JsonIgnore
    private ImageButton ibRecord;
    @JsonIgnore
    private ImageButton ibDelete;
    @JsonIgnore
    private String recordFilePath;

    public KhamBenhData() {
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

    public ImageButton getIbDelete() {
        return ibDelete;
    }

    public void setIbDelete(ImageButton ibDelete) {
        this.ibDelete = ibDelete;
    }

    public ImageButton getIbRecord() {
        return ibRecord;
    }

    public void setIbRecord(ImageButton ibRecord) {
        this.ibRecord = ibRecord;
    }

    // Each getter and setter repeats its field's JsonProperty name, so renaming a key means
    // changing the field annotation and both accessor annotations together.
    @JsonProperty("MaKhamBenh")
    public long getMaKhamBenh() {
        return MaKhamBenh;
    }

    @JsonProperty("MaKhamBenh")
    public void setMaKhamBenh(long MaKhamBenh) {
        this.MaKhamBenh = MaKhamBenh;
    }

    @JsonProperty("MaBenhNhan")
    public long getMaBenhNhan() {
        return MaBenhNhan;
    }

    @JsonProperty("MaBenhNhan")
    public void setMaBenhNhan(long MaBenhNhan) {
        this.MaBenhNhan = MaBenhNhan;
    }

    @JsonProperty("NgayKham")
    public long getNgayKham() {
        return NgayKham;
    }

    @JsonProperty("NgayKham")
    public void setNgayKham(long NgayKham) {
        this.NgayKham = NgayKham;
    }

    @JsonProperty("NgayKhamDate")
    public String getNgayKhamDate() {
        return NgayKhamDate;
    }

    @JsonProperty("NgayKhamDate")
    public void setNgayKhamDate(String NgayKhamDate) {
        this.NgayKhamDate = NgayKhamDate;
    }

    @JsonProperty("Note")
    public String getNote() {
        return Note;
    }

    @JsonProperty("Note")
    public void setNote(String Note) {
        this.Note = Note;
    }

    @JsonProperty("NoteAudioUrl")
    public String getNoteAudioUrl() {
        return NoteAudioUrl;
    }

    @JsonProperty("NoteAudioUrl")
    public void setNoteAudioUrl(String NoteAudioUrl) {
        this.NoteAudioUrl = NoteAudioUrl;
    }

    @JsonProperty("Type")
    public String getType() {
        return Type;
    }

    @JsonProperty("Type")
    public void setType(String Type) {
        this.Type = Type;
    }

    @JsonProperty("created_at")
    public String getCreatedAt() {
        return createdAt;
    }

    @JsonProperty("created_at")
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @JsonProperty("updated_at")
    public String getUpdatedAt() {
        return updatedAt;
    }

    @JsonProperty("updated_at")
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    // Joining each value to an empty string turns numbers into decimal text, so NgayKham 1500
    // becomes "1500", and a null String becomes the text null instead of being left out. The
    // timestamp keys here are createdAt and updatedAt, not the JSON names created_at and
    // updated_at, and timeModified and isDeleted are not included.
    public Map<String, String> convertToMap() {
        Map<String, String> map = new HashMap<>();
        map.put("MaKhamBenh", "" + MaKhamBenh);
        map.put("MaBenhNhan", "" + MaBenhNhan);
        map.put("NgayKham", "" + NgayKham);
        map.put("NgayKhamDate", "" + NgayKhamDate);
        map.put("Note", "" + Note);
        map.put("NoteAudioUrl", "" + NoteAudioUrl);
        map.put("Type", "" + Type);
        map.put("createdAt", "" + createdAt);
        map.put("updatedAt", "" + updatedAt);
        return map;
    }

    // Returns null, not an empty map, when StringUtils.isEmpty reports recordFilePath as empty.
    // Otherwise it returns a one-entry map holding a File for that path under NoteAudioUrl, the
    // same key convertToMap uses for the stored URL text. The File is only built from the path,
    // and nothing here checks that it exists.
    public Map<String, File> convertToFileMap() {
        Map<String, File> map = null;
        if (!StringUtils.isEmpty(recordFilePath)) {
            map = new HashMap<>();
            map.put("NoteAudioUrl", new File(recordFilePath));
        }
        return map;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    // Includes the ignored widget and path fields but leaves out timeModified and isDeleted.
    @Override
    public String toString() {
        return "KhamBenhData{" +
                "MaKhamBenh=" + MaKhamBenh +
                ", MaBenhNhan=" + MaBenhNhan +
                ", NgayKham=" + NgayKham +
                ", NgayKhamDate='" + NgayKhamDate + '\'' +
                ", Note='" + Note + '\'' +
                ", NoteAudioUrl='" + NoteAudioUrl + '\'' +
                ", Type='" + Type + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", ibRecord=" + ibRecord +
                ", ibDelete=" + ibDelete +
                ", recordFilePath='" + recordFilePath + '\'' +
                '}';
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
