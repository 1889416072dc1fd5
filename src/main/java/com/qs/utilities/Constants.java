/*
 * Shared compile-time constants: folder names, file extensions, intent-extra and preference keys,
 * request and result codes, category and tab keys, date patterns and user-type strings. As static
 * final primitives and strings they are inlined into callers at compile time, so a changed value
 * needs every user recompiled. The date patterns drive the formatters in ICUUtilities, and
 * ICU_APP_RPO is matched against the package name by ICUUtilities.isVersionPro.
 */
package com.qs.utilities;

public class Constants {
    public static final boolean DEVELOPER_MODE = false;
    public static final String PROJECT_NAME = "ICU554";
    // folder
    public static final String FOLDER_IMAGE = "Image";
    public static final String FOLDER_AUDIO = "Audio";
    public static final String FOLDER_LOG = "Logger";
    // define file
    public static final String FILE_IMAGE = ".jpg";
    /**
     * getFileSaveAudio appends this right after the table and record id, so it carries its own
     * leading dot.
     */
    public static final String FILE_AUDIO = ".mp3";
    public static final String REMOVE_FILE = "file://";
    /**
     * ICUUtilities.isVersionPro looks for this anywhere in the application package name, so any
     * package that merely contains it counts.
     */
    public static final String ICU_APP_RPO = "icu554pro";
    // language
    public static final String LANG_KEY = "LANG_KEY";
    // locale
    public static final String LOCALE_EN = "en";
    public static final String LOCALE_VI = "vi";
    // result code
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int NUMBER_PER_PAGE = 10;
    public static final int NUMBER_PER_PAGE_KHAM_BENH_CHAN_DOAN = 100;

    /**
     * These run from 1001 to 1004, apart from the 100–102 request codes in ICUUtilities, so one
     * onActivityResult can switch on both sets.
     */
    public static final int REQUEST_CODE_ADD_LAN_KHAM = 1001;
    public static final int REQUEST_CODE_EDIT_LAN_KHAM = 1002;
    public static final int REQUEST_CODE_ADD_CATEGORY = 1003;
    public static final int REQUEST_CODE_XOA_CATEGORY = 1004;
    /**
     * Key strings whose value equals the constant's own name.
     */
    public static final String PATIENT_ID = "PATIENT_ID";
    public static final String KHAM_BENH_ID = "KHAM_BENH_ID";
    public static final String RECORD_FILE_PATH = "RECORD_FILE_PATH";
    // category
    public static final String KHOA_CO_XUONG_KHOP = "co_xuong_khop";
    public static final String KHOA_DINH_DUONG = "dinh_duong";
    public static final String KHOA_DONG_Y = "dong_y";
    public static final String KHOA_HOI_SUC_CAP_CUU = "hoi_suc_cap_cuu";
    public static final String KHOA_HO_HAP = "ho_hap";
    public static final String KHOA_NGOAI_KHOA = "ngoai_khoa";
    public static final String KHOA_NHI_KHOA = "nhi_khoa";
    public static final String KHOA_NOI_CHUNG = "noi_chung";
    public static final String KHOA_NOI_TIET_DAI_THAO_DUONG = "noi_tiet_dai_thao_duong";
    public static final String KHOA_PHUC_HOI_CHUC_NANG = "phuc_hoi_chuc_nang";
    public static final String KHOA_THAN_TIET_LIEU = "than_tiet_nieu";
    public static final String KHOA_TIEU_HOA = "tieu_hoa";
    public static final String KHOA_UNG_BUOU = "ung_buou";
    public static final String KHAC = "khac";

    // tab patient individual
    public static final String TAB_HANH_CHINH = "hanh_chinh";
    public static final String TAB_KHAM = "kham";
    public static final String TAB_XET_NGHIEM = "xet_nghiem";
    public static final String TAB_VI_SINH = "vi_sinh";
    public static final String TAB_THAM_DO_CHUC_NANG = "tham_do_chuc_nang";
    public static final String TAB_DIEU_TRI = "dieu_tri";

    // broadcast
    public static final String BROADCAST_ACTION_STOPRECORD = "com.qs.iculibrary.BROADCAST_ACTION_STOPRECORD";

    public static final String FORMAT_DATE = "dd/MM/yyyy";
    /**
     * kk is SimpleDateFormat's 1–24 hour, so half past midnight prints as 24:30; FORMAT_DATE_TIME
     * uses the same kk form, while FORMAT_DATE_SERVICE uses HH and prints 00:30.
     */
    public static final String FORMAT_TIME = "kk:mm";
    public static final String FORMAT_DATE_TIME = "dd/MM/yyyy kk:mm";
    /**
     * Used by convertNumberToDateTimeService and dateTimeToString; it has second precision and no
     * time zone.
     */
    public static final String FORMAT_DATE_SERVICE = "yyyy-MM-dd HH:mm:ss";

    public static final String TYPE_DOCTOR = "doctor";
    public static final String TYPE_PATIENT = "patient";
    public static final String TYPE_OTHER = "other";

    public static final String USER_LOGIN = "login";
    // gioi tinh
    public static final int GIOI_TINH_NAM = 1;
    public static final int GIOI_TINH_NU = 0;
}
