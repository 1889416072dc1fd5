/*
 * Static helpers for the screens: camera and gallery intents, per-patient file paths under the
 * project folder, formatting of millisecond times and Calendars with the Constants patterns, a
 * date-time picker dialog, display strings and permission requests. The file helpers chain, with
 * getFile building project/patientId/folder/file through createFolder and with createNewFile and
 * getFileUri wrapping it. The date helpers treat a time of zero or less as absent:
 * convertNumberToDateTime returns null, and each Calendar formatter returns "" for null. Most
 * methods catch exceptions, log or print them and fall back to a default such as null or "".
 */
package com.qs.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.qs.application.ICUApplication;
import com.qs.database.BenhNhan;
import com.qs.iculibrary.R;
import com.qs.model.PatientData;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;
import com.draverio.permission.PermissionUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import java8.util.function.Consumer;

public class ICUUtilities {
  private static final String TAG = ICUUtilities.class.getSimpleName();
  /**
   * Codes handed to startActivityForResult; the receiving onActivityResult matches on them to know
   * which picker returned.
   */
  public static final int CAMERA_REQUEST = 100;
  public static final int REQUEST_PICK_CONTENT = 101;
  public static final int REQUEST_KITKAT_PICK_CONTENT = 102;

  //get Image from camera
  public static void captureCamera(Activity activity, Uri fileUri) {
    // The camera app writes the full image to fileUri, given as EXTRA_OUTPUT, and the activity's
    // onActivityResult later receives CAMERA_REQUEST; a portrait orientation extra is also passed
    // along.
    try {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
      activity.startActivityForResult(intent, CAMERA_REQUEST);
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
  }

  /**
   * Same intent as the Activity overload, but started from the fragment so the result is delivered
   * to the fragment's onActivityResult.
   */
  public static void captureCamera(Fragment fragment, Uri fileUri) {
    try {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
      fragment.startActivityForResult(intent, CAMERA_REQUEST);
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
  }

  // get image from gallery
  public static void chooseImageFromGallary(Activity activity) {
    try {
      Intent pickIntent = new Intent(Intent.ACTION_PICK);
      // setAction replaces ACTION_PICK, so what is sent is ACTION_GET_CONTENT for any image MIME
      // type, wrapped in a chooser titled "Select Picture".
      pickIntent.setAction(Intent.ACTION_GET_CONTENT);
      pickIntent.setType("image/*");
      activity.startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), REQUEST_PICK_CONTENT);
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
  }

  // get image from gallary
  public static void chooseImageFromGallary(Fragment fragment) {
    // Fragment counterpart of the activity gallery picker; the result returns to the fragment
    // under REQUEST_PICK_CONTENT.
    try {
      Intent pickIntent = new Intent(Intent.ACTION_PICK);
      pickIntent.setAction(Intent.ACTION_GET_CONTENT);
      pickIntent.setType("image/*");
      fragment.startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), REQUEST_PICK_CONTENT);
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
  }

  /**
   * Returns parentDir/folderName, asking mkdirs to create it and any missing parents if absent; an
   * existing folder is returned untouched, and null comes back only when an exception is thrown.
   */
  public static File createFolder(String parentDir, String folderName) {
    File folder = null;
    try {
      // create folder
      folder = new File(parentDir, folderName);
      System.out.println("createFolder:: " + folder.getAbsolutePath());
      if (!folder.exists()) {
        folder.mkdirs();
        System.out.println("create folder is successfully!");
      }
    } catch (Exception e) {
      e.printStackTrace();
      Logger.e(TAG, e.getMessage());
      folder = null;
    }
    return folder;
  }

  /**
   * Layout is PATH_FOLDER_PROJECT/patientId/folderName/fileName; patient 42 with
   * Constants.FOLDER_IMAGE and "a.jpg" gives …/42/Image/a.jpg. Both directory levels are created
   * as a side effect, the file itself is not, and any exception yields null.
   */
  public static File getFile(long patientId, String folderName, String fileName) {
    File file = null;
    try {
      File folderPatient = createFolder(ICUApplication.PATH_FOLDER_PROJECT, String.valueOf(patientId));
      File folderType = createFolder(folderPatient.getAbsolutePath(), folderName);
      file = new File(folderType.getAbsolutePath(), fileName);
      Log.i("getFile", file.getAbsolutePath());
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
      file = null;
    }
    return file;
  }

  public static File createNewFile(long patientId, String folderName, String fileName) {
    File file = null;
    try {
      // If getFile returns null, the exists() call throws and the catch turns the result into null
      // as well.
      file = getFile(patientId, folderName, fileName);
      if (!file.exists()) {
        file.createNewFile();
      }
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
      file = null;
    }
    return file;
  }

  public static Uri getFileUri(long patientId, String folderName, String fileName) {
    Uri fileUri = null;
    try {
      File file = getFile(patientId, folderName, fileName);
      fileUri = Uri.fromFile(file);
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return fileUri;
  }

  // convert number to datetime
  public static Calendar convertNumberToDateTime(long number) {
    // Zero and negative times mean no value and give null, so convertNumberDateTimeToString(0)
    // ends as "" through convertDateTimeToString's null check.
    Calendar calendar = null;
    if (number <= 0) {
      return calendar;
    }
    calendar = Calendar.getInstance();
    calendar.setTimeInMillis(number);
    return calendar;
  }

  /**
   * Same zero-or-negative rule as convertNumberToDateTime, but formats straight to
   * FORMAT_DATE_SERVICE in the device's default time zone.
   */
  public static String convertNumberToDateTimeService(long number) {
    String dateTimeStr = "";
    try {
      if (number <= 0) {
        return dateTimeStr;
      }
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(number);
      SimpleDateFormat formatter = new SimpleDateFormat(Constants.FORMAT_DATE_SERVICE);
      dateTimeStr = formatter.format(calendar.getTime());
      return dateTimeStr;
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return dateTimeStr;
  }

  /**
   * The Calendar formatters differ only in pattern: FORMAT_DATE_TIME here, FORMAT_DATE_SERVICE in
   * dateTimeToString, FORMAT_DATE in convertDateToString and FORMAT_TIME in convertTimeToString.
   * Each makes a new SimpleDateFormat per call and returns "" for a null Calendar or on error.
   */
  public static String convertDateTimeToString(Calendar calendar) {
    String dateTimeStr = "";
    try {
      if (calendar == null) {
        return dateTimeStr;
      }
      SimpleDateFormat formatter = new SimpleDateFormat(Constants.FORMAT_DATE_TIME);
      dateTimeStr = formatter.format(calendar.getTime());
      return dateTimeStr;
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return dateTimeStr;
  }

  public static String dateTimeToString(Calendar calendar) {
    String dateTimeStr = "";
    try {
      if (calendar == null) {
        return dateTimeStr;
      }
      SimpleDateFormat formatter = new SimpleDateFormat(Constants.FORMAT_DATE_SERVICE);
      dateTimeStr = formatter.format(calendar.getTime());
      return dateTimeStr;
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return dateTimeStr;
  }

  public static String convertDateToString(Calendar calendar) {
    String dateTimeStr = "";
    try {
      if (calendar == null) {
        return dateTimeStr;
      }
      SimpleDateFormat formatter = new SimpleDateFormat(Constants.FORMAT_DATE);
      dateTimeStr = formatter.format(calendar.getTime());
      return dateTimeStr;
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return dateTimeStr;
  }

  public static String convertTimeToString(Calendar calendar) {
    String dateTimeStr = "";
    try {
      if (calendar == null) {
        return dateTimeStr;
      }
      SimpleDateFormat formatter = new SimpleDateFormat(Constants.FORMAT_TIME);
      dateTimeStr = formatter.format(calendar.getTime());
      return dateTimeStr;
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return dateTimeStr;
  }

  // convert number of milliseconds to datetime string
  public static String convertNumberDateTimeToString(long number) {
    Calendar calendar = convertNumberToDateTime(number);
    return convertDateTimeToString(calendar);
  }

  //load dialog date time
  public static void showDateTimeDialog(final Activity activity, final Consumer<Calendar> consumer, Calendar calendar) {
    // Shows a dialog with a date picker and a 24-hour time picker preset to calendar, or to now
    // when calendar is null. Confirming hands the picked moment to consumer and dismisses;
    // cancelling closes without calling consumer.
    try {
      final Dialog dialog = new Dialog(activity);
      // Window features must be requested before content is set, so this comes ahead of
      // setContentView further down.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      LayoutInflater layoutInflater = LayoutInflater.from(activity);
      View viewdialog = layoutInflater.inflate(R.layout.layout_datetimepicker, null);
      final DatePicker datePicker = (DatePicker) viewdialog.findViewById(R.id.datePicker);
      final TimePicker timePicker = (TimePicker) viewdialog.findViewById(R.id.timePicker);
      View btnDongY = viewdialog.findViewById(R.id.btn_dongy);
      View btnHuy = viewdialog.findViewById(R.id.btn_huy);
      timePicker.setIs24HourView(true);
      datePicker.setSpinnersShown(false);
      datePicker.setCalendarViewShown(true);
      if (calendar == null) {
        calendar = Calendar.getInstance();
      }
      if (calendar != null) {
        // Calendar and DatePicker both count months from zero, so the month passes through
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
      }
      // listen
      btnHuy.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.cancel();
          } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
          }
        }
      });

      btnDongY.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            // set(year, month, day, hour, minute) leaves seconds and milliseconds as they were in
            // getInstance(), so they come from the moment of the click.
            Calendar calendar = Calendar.getInstance();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            if (consumer != null) {
              consumer.accept(calendar);
            }
            if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
            }
          } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
          }
        }
      });
      dialog.setContentView(viewdialog);
      dialog.show();
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
  }

  public static String convertStringPathToUri(String path) {
    String uri = "";
    try {
      if (StringUtils.isEmpty(path)) {
        return uri;
      }
      File file = new File(path);
      if (!file.exists()) {
        return uri;
      }
      return Uri.fromFile(file).toString();
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return uri;
  }

  // get id drawable
  public static int getDrawbleId(Context context, String drawableName) {
    // getIdentifier returns 0 for a name it cannot find, and that 0 is returned; ic_default_icon
    // is kept only when the lookup throws.
    int id = R.drawable.ic_default_icon;
    try {
      id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return id;
  }

  // get html format
  public static Spanned getHtmlFormatPageNumber(int currentPage, int totalCount, long manageTime) {
    // Builds coloured HTML "(current/total) - date time" from manageTime; page 2 of 5 gives "(2/5)
    // - " followed by the FORMAT_DATE and FORMAT_TIME text. A manageTime of zero or less leaves
    // both date and time empty.
    Spanned sourceHtml = Html.fromHtml("");
    try {
      Calendar calendar = ICUUtilities.convertNumberToDateTime(manageTime);
      String source = "";
      source += "<font color=\"#700000\">(" + currentPage + "/" + totalCount + ")</font> ";
      source += "- <font color=\"#177040\">" + ICUUtilities.convertDateToString(calendar) + "</font> <font color=\"#3e3e3e\">" + ICUUtilities.convertTimeToString(calendar) + "</font>";
      sourceHtml = Html.fromHtml(source);
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return sourceHtml;
  }

  /**
   * Patient name, with " - ", the gs string and the number appended only when getSoGiuong is
   * non-empty, so "12" gives "Name - <gs> 12". Any exception, such as from a null entity, gives
   * "".
   */
  public static String displayTenBenhNhan(Context context, BenhNhan benhNhanEntity) {
    try {
      return benhNhanEntity.getTenBenhNhan() + (StringUtils.isEmpty(benhNhanEntity.getSoGiuong()) ? "" :
          " - " + context.getString(R.string.gs) + " " + benhNhanEntity.getSoGiuong());
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return "";
  }

  /**
   * Same text as the BenhNhan overload, built from a PatientData.
   */
  public static String displayTenBenhNhan(Context context, PatientData benhNhanEntity) {
    try {
      return benhNhanEntity.getTenBenhNhan() + (StringUtils.isEmpty(benhNhanEntity.getSoGiuong()) ? "" :
          " - " + context.getString(R.string.gs) + " " + benhNhanEntity.getSoGiuong());
    } catch (Exception e) {
      Logger.e(TAG, e.getMessage());
    }
    return "";
  }

  // check is version pro
  public static boolean isVersionPro() {
    // The pro build is told apart by package name alone.
    return ICUApplication.getInstance().getPackageName().contains(Constants.ICU_APP_RPO);
  }

  /**
   * Shows the error_network toast whenever no network is found, so a false result has already been
   * reported to the user.
   */
  public static boolean isNetworkAvailable(Context context) {
    if (NetworkUtils.isNetworkAvailable(context)) {
      return true;
    }
    ToastUtils.showToast(context, context.getString(R.string.error_network));
    return false;
  }

  // relative upload paths are prefixed with the server address
  public static String getUrlImage(String avartaPath) {
    String urlImage = "";
    // Null or empty input gives "". With a path, "upload/a.jpg" gains the server prefix, while
    // "img/a.jpg" or an "http" URL containing "upload" comes back unchanged.
    if (StringUtils.isEmpty(avartaPath)) {
      return urlImage;
    }
    // A path containing "upload" that is not already a full URL gets the server base prepended;
    // other values come back unchanged.
    return avartaPath.contains("upload") && !avartaPath.startsWith("http") ? ("https://app-server.example/" + avartaPath) : avartaPath;
  }

  /**
   * Requests camera, storage read and write and audio recording in one call; the result is what
   * PermissionUtils returns, or false if it throws.
   */
  public static boolean requestPermissionCamera(Activity activity) {
    boolean requested = false;
    try {
      String permission[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
      // Both permission helpers use REQUEST_CODE_PERMISSION, so a result handler cannot tell them apart
      // by code alone.
      requested = PermissionUtils.requestPermission(activity, PermissionUtils.REQUEST_CODE_PERMISSION, permission);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return requested;
  }

  public static boolean requestPermissionPhoneCall(Activity activity) {
    boolean requested = false;
    try {
      // Only CALL_PHONE is requested; false is returned if the request throws.
      String permission[] = new String[]{Manifest.permission.CALL_PHONE};
      requested = PermissionUtils.requestPermission(activity, PermissionUtils.REQUEST_CODE_PERMISSION, permission);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return requested;
  }

  /**
   * Path is PATH_FOLDER_PROJECT/table_recordId.mp3, so table "kham" and id 7 give …/kham_7.mp3.
   * Unlike getFile, it sits directly in the project folder rather than a per-patient one, and
   * nothing is created on disk.
   */
  public static String getFileSaveAudio(String table, long recordId) {
    String pathAudio = "";
    try {
      File audioFile = new File(ICUApplication.PATH_FOLDER_PROJECT, table + "_" + recordId + Constants.FILE_AUDIO);
      pathAudio = audioFile.getAbsolutePath();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return pathAudio;
  }
}
