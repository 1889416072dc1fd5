/*
 * Builds and sends the app's HTTP calls to one REST backend through Volley, and turns each JSON
 * reply into a typed StatusResponse for a ResponseListener. The public request methods only build
 * a URL, and sometimes a params or files map, then pass them to one of the private makeRequest
 * overloads. Overloads that take a files argument build a MultipartRequest, the others a
 * form-encoded StringRequest, and all of them take their headers from getHeader. Replies go
 * through handleResponse, which calls onSuccess only when the parsed status flag is true.
 * Multipart requests with a non-empty tag are kept in the shared CURRENT_REQUEST set, so a second
 * call with the same tag is dropped until the first finishes; a finished-listener, installed once
 * per queue, removes them again.
 */
package com.qs.utilities;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.application.ICUApplication;
import com.qs.listener.ResponseListener;
import com.qs.model.KhamBenhData;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.model.StatusResponse;
import com.draverio.jackson.JacksonUtils;
import com.draverio.logger.Logger;
import com.draverio.util.StringUtils;
import com.draverio.volley.MultipartRequest;
import com.draverio.volley.VolleyUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Service {

    private static final String TAG = Service.class.getSimpleName();

    /**
     * Charset used by URLEncoder for query strings and in encodeParameters, and for turning the
     * encoded form string into bytes.
     */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";



    public static final String URL_WEB = "https://service.example/";
    /**
     * Prefix that createCategory and getCategoryTheoBenhNhan extend with a path; the other
     * endpoints below are written out in full.
     */
    public static final String URL = "https://service.example/api/";

    public static final String URL_UPLOAD_AVATAR = "https://service.example/";
    public static final String URL_UPLOAD_AUDIO = "https://service.example/";
    public static final String AVATAR = "avatar";

    /**
     * Form field names for the params maps that callers build; within this class only getKhamBenh
     * uses any of them (MA_BENH_NHAN, LIMIT, PAGE).
     */
    public static final String USER_ID = "userId";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";

    public static final String PHONE = "phone";
    public static final String ADDRESS = "address";

    public static final String ANDROID_KEY = "AndroidKey";
    public static final String IOS_KEY = "IOSKey";
    public static final String SPECIALIST = "chuyenkhoa";
    public static final String TAB = "Tab";
    public static final String TYPE = "type";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String DEVICE_TYPE_VALUE = "android";
    public static final String DEVICE_TOKEN = "pushNotification";
    public static final String OLD_PASSWORD = "old_password";
    public static final String NEW_PASSWORD = "new_password";
    public static final String LIMIT = "limit";
    public static final String PAGE = "page";

    //MaBenhNhan
    public static final String MA_BENH_NHAN = "MaBenhNhan";
    public static final String UPLOAD = "upload";
    //Tên Categori
    public static final String TEN_CATEGORY = "TenCategory";
    public static final String NOTE = "Note";
    //MaCategory
    public static final String MA_CATEGORY = "MaCategory";
    //Ngay thuc hien
    public static final String NGAY_THUC_HIEN = "NgayThucHien";
    public static final String NGAY_THUC_HIEN_DATE = "NgayThucHienDate";
    //IMAGE
    public static final String IMAGE_ID = "ImageId";
    public static final String IMAGE_URI = "ImageUri";


    private static final String NEWS_LIST = "https://service.example/api/news";
    /**
     * The %s is filled by String.format in requestNewsDetails, so an id of 42 gives ".../news/42".
     */
    private static final String NEWS_DETAILS = "https://service.example/api/news/%s";

    private static final String SCORE_LIST = "https://service.example/api/scores";
    /**
     * Filled the same way by requestScoreDetails.
     */
    private static final String SCORE_DETAILS = "https://service.example/api/scores/%s";

    /**
     * Endpoints that end in '/' have a numeric id appended directly, so UPDATE_USER + 5 gives
     * ".../updateProfile/5".
     */
    public static final String UPDATE_USER = "https://service.example/api/auth/updateProfile/";
    public static final String REGISTER_USER = "https://service.example/api/auth/register";
    public static final String LOGIN_USER = "https://service.example/api/auth/login";
    public static final String LOGOUT_USER = "https://service.example/api/auth/logoutApi";
    public static final String CHANGE_AVATAR = "https://service.example/api/auth/uploadAvatar/";
    private static final String FORGOT_PASSWORD = "https://service.example/api/auth/resetPasswordEmail";
    private static final String CHANGE_PASSWORD = "https://service.example/api/auth/updatePasswordReset/";
    /**
     * No trailing slash, so callers add "/" before an id. The same base serves create (POST),
     * read, update (POST with _method=PUT), delete (DELETE) and the paged list query.
     */
    private static final String PATIENT = "https://service.example/api/benhnhan";
    private static final String PATIENT_DELETE_FILE = "https://service.example/api/benhnhan/deleteFileBenhNhan/";
    public static final String KHAMBENH = "https://service.example/api/khambenh";
    public static final String GET_KHAMBENH = "https://service.example/api/khambenh/khamBenhBenhNhan";
    public static final String DELETE_KHAMBENH = "https://service.example/api/khambenh/deleteFileKhamBenh/";
    public static final String DELETE_FILE_KHAMBENH = "https://service.example/api/khambenh/deleteFileKhamBenh/";

    public static final String UPLOAD_IMG_CATEGORY = "https://service.example/api/category/imageCategoryBenhNhan/";
    public static final String DELETE_CATEGORY = "https://service.example/api/category/deleteCategoryBenhNhan/";
    public static final String DELETE_IMAGE_CATEGORY = "https://service.example/api/category/deleteImageCategoryBenhNhan/";


    //DELETE_MP3_IMG_FILE
    public static final String DELETE_MP3_IMG_FILE = "https://service.example/api/benhnhan/deleteFileChuanDoan/";


    /**
     * Tag that getAllPatient passes, so that only one patient-list request is tracked at a time;
     * callers can find the pending one through getRequest.
     */
    public static final String REQ_TAG_GET_ALLPATIENT = "REQ_TAG_GET_ALLPATIENT";


    /**
     * Save all request
     */
    public static final Set<Request<?>> CURRENT_REQUEST   = new HashSet<Request<?>>();

    /**
     * Generic message passed to onError when a reply can't be parsed or parses to null.
     */
    private static final String REQUEST_ERROR_MSG = "Error......";

    /**
     * Builds a new map on each call. Every request's getHeaders override delegates here, so the
     * token read is whatever ICUApplication holds when Volley asks for the headers, not when the
     * request was created.
     */
    public static Map<String, String> getHeader() {

        Map<String, String> headers = new HashMap<String, String>();

        try {
            // With no token the map stays empty and the request goes out with no Authorization
            // header; the token is sent as is, with no scheme prefix added.
            if(!StringUtils.isEmpty(ICUApplication.getApiToken())){
                headers.put("Authorization", ICUApplication.getApiToken());
                Log.e(TAG,"Authorization header set");
            }

        } catch (Exception e) {
            // Any failure while reading the token is only logged, and the map built so far is
            // still returned.
            Logger.e(TAG, e.getMessage());
        }

        return headers;
    }

    /**get news_list, enqueue request*/
    public static <T extends StatusResponse> void requestNews(Map<String,String> params, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{

            String url = NEWS_LIST;
            // Like every public request method here, it sends nothing to the listener if building
            // the request throws; the catch below only prints the stack trace.
            makeRequest(Request.Method.POST, url, params, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**get news detail, enqueue request*/
    public static <T extends StatusResponse> void requestNewsDetails(long maTinTuc, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{

            // A long formats through %s as its decimal digits, so maTinTuc 42 gives the URL
            // ".../api/news/42".
            String url = String.format(NEWS_DETAILS, maTinTuc);
            makeRequest(Request.Method.POST, url, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**get score_list, enqueue request*/
    public static <T extends StatusResponse> void requestScores(Map<String,String> params, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = SCORE_LIST;
            makeRequest(Request.Method.POST, url, params, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**get score detail, enqueue request*/
    public static <T extends StatusResponse> void requestScoreDetails(long maBangDiem, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{

            String url = String.format(SCORE_DETAILS, maBangDiem);
            makeRequest(Request.Method.POST, url, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**request change password api, enqueue request*/
    public static <T extends StatusResponse> void requestChangePassword(int maNguoiDung, Map<String,String> params, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            // The int id is appended to the path, so maNguoiDung 7 gives
            // ".../updatePasswordReset/7"; params become the form body.
            String url = CHANGE_PASSWORD + maNguoiDung;
            makeRequest(Request.Method.POST, url, params, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**request reset password api, enqueue request*/
    public static <T extends StatusResponse> void requestResetPassword(Map<String,String> params, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = FORGOT_PASSWORD;
            makeRequest(Request.Method.POST, url, params, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**request change avatar api, enqueue request*/
    public static <T extends StatusResponse> void requestChangeAvatarUser(int maNguoiDung, Map<String,File> filesMap, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = CHANGE_AVATAR+maNguoiDung;
            // Goes through the multipart path with a null params map, so the body carries only the
            // files in filesMap.
            makeRequest(Request.Method.POST, url, null, filesMap, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }




    /**request login user api, enqueue request*/
    public static <T extends StatusResponse> void requestLoginUser(Map<String,String> params, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = LOGIN_USER;
            makeRequest(Request.Method.POST, url, params, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**request logout user api, enqueue request*/
    public static <T extends StatusResponse> void requestLogoutUser(TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            // GET with no params; the reply is still parsed by handleResponse like every other
            // call.
            String url = LOGOUT_USER;
            // Request a string response from the provided URL.
            makeRequest(Request.Method.GET, url, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }




    /**request register user api, enqueue request*/
    public static <T extends StatusResponse> void requestRegisterUser(Map<String,String> params, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = REGISTER_USER;
            makeRequest(Request.Method.POST, url, params, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**request up date user api, enqueue request*/
    public static <T extends StatusResponse> void requestUpDateUser(int maNguoiDung, Map<String,String> params, Map<String,File> filesMap, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = UPDATE_USER + maNguoiDung;

            makeRequest(Request.Method.POST, url, params, filesMap, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**request up load image api, enqueue request*/
    public static <T extends StatusResponse> void requestUploadImgCategory(long maBenhNhan, Map<String,String> params, Map<String,File> filesMap, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = UPLOAD_IMG_CATEGORY + maBenhNhan;

            makeRequest(Request.Method.POST, url, params, filesMap, typeReference, responseListener);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The reply type is fixed to Response<Integer> here instead of being chosen by the caller, so
     * the listener must be typed to match.
     */
    public static void requestDeleteMP3IMG(int maBenhNhan, Map<String,String> params, Map<String,File> filesMap, ResponseListener<Response<Integer>> responseListener){
        try{
            String url = DELETE_MP3_IMG_FILE + maBenhNhan;

            makeRequest(Request.Method.POST, url, params, filesMap, new TypeReference<Response<Integer>>() {}, responseListener);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static <T extends StatusResponse> void requestDeleteCategory(int maCategory, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            // The category id is appended to the path, and the POST carries no form fields.
            String url = DELETE_CATEGORY + maCategory;

            makeRequest(Request.Method.POST, url, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static <T extends StatusResponse> void requestDeleteImageCategory(long maBenhNhan, Map<String,String> params, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = DELETE_IMAGE_CATEGORY + maBenhNhan;

            // Multipart with a null files map, so only params are sent; the id in the path is the
            // patient id, not the category id.
            makeRequest(Request.Method.POST, url, params, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**Save category*/
    public static <T extends StatusResponse> void createCategory(Map<String,String> params, TypeReference<T> typeReference, ResponseListener<T> responseListener, String tag){
        try{
            // Resolves to the "category" path under the api prefix.
            String url = URL + "category";

            // Because the tag goes to the multipart path, a repeat call with the same non-empty
            // tag is dropped while the first is still pending, and its listener is never called.
            makeRequest(Request.Method.POST, url, params, null, typeReference, responseListener, tag);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**Save image category*/
    public static <T extends StatusResponse> void createHinhAnh(int maBenhNhan, Map<String,String> params, Map<String,File> filesMap, TypeReference<T> typeReference, ResponseListener<T> responseListener, String tag){
        try{
            // Same endpoint as requestUploadImgCategory, but tagged, so duplicate uploads under
            // one tag are suppressed while one is in flight.
            String url = UPLOAD_IMG_CATEGORY + maBenhNhan;

            makeRequest(Request.Method.POST, url, params, filesMap, typeReference, responseListener, tag);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**Add patient*/
    public static <T extends StatusResponse> void createNewPatient(Map<String,String> params, Map<String,File> filesMap, TypeReference<T> typeReference, ResponseListener<T> responseListener, String tag){
        try{
            String url = PATIENT;
            // Params and files go in one multipart POST to the bare patient endpoint; the tag
            // guards against double submission.
            makeRequest(Request.Method.POST, url, params, filesMap, typeReference, responseListener, tag);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**get patient*/
    public static <T extends StatusResponse> void getPatientById(long id, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = PATIENT + "/" + id;
            // Fetches one patient with a multipart POST that has no fields or files.
            makeRequest(Request.Method.POST, url, null, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**delete patient*/
    public static <T extends StatusResponse> void deletePatient(long id, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = PATIENT + "/" + id;

            // A real HTTP DELETE through the multipart path, with no params or files.
            makeRequest(Request.Method.DELETE, url, null, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**update patient*/
    public static <T extends StatusResponse> void updatePatient(PatientData item, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            // Patients with an id of 0 or below are skipped, so nothing is sent and the listener
            // is never called.
            if(item.getMaBenhNhan() > 0) {
                Log.e(TAG, "updatePatient");
                String url = PATIENT + "/" + item.getMaBenhNhan();

                Map<String, String> params = item.convertToMap();
                // The request goes out as POST, so multipart files can be attached; the extra
                // _method field asks a server that reads this field to treat the call as PUT. It
                // is added after convertToMap, so it overrides any same-named entry.
                params.put("_method", "PUT");

                Map<String, File> filesMap = item.convertToFileMap();

                makeRequest(Request.Method.POST, url, params, filesMap, typeReference, responseListener);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**delete patient media file*/
    public static <T extends StatusResponse> void deletePatientMediaFile(PatientData item, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            Log.e(TAG, "deletePatientMediaFile");
            // Uses the untagged four-argument StringRequest variant, which sends no body fields;
            // the patient id is appended to the path.
            String url = PATIENT_DELETE_FILE + item.getMaBenhNhan();
            makeRequest(Request.Method.POST, url, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This variant has no tag; it sends the Authorization header and reports a network failure to
     * responseListener.onError.
     */
    private static <T extends StatusResponse> void makeRequest(int method, String url, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        // This StringRequest sends no params, and unlike the tagged variants it is never recorded
        // in CURRENT_REQUEST and does not install the finished-listener.
        StringRequest request = new StringRequest(method, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG,"response : " + url);
                handleResponse(response, typeReference, responseListener);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                responseListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Service.getHeader();
            }
        };
        // Timeout and retry settings come from VolleyUtils and are applied before enqueueing,
        // because Volley reads them once the request is dispatched.
        VolleyUtils.setTimeOutVolley(request);
        // Add request to request queue
        VolleyUtils.getRequestQueue().add(request);
    }

    /**
     * Same endpoint and guard as updatePatient, but the params come from the caller, so no _method
     * field is added here.
     */
    public static <T extends StatusResponse> void updatePatientMedia(long patientId, Map<String, String> params, Map<String, File> filesMap, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            if(patientId > 0) {
                Log.e("updatePatientMedia", "updatePatientMedia " + patientId);
                String url = PATIENT + "/" + patientId;

                makeRequest(Request.Method.POST, url, params, filesMap, typeReference, responseListener);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds the paged patient list query. status and feature become "1" when true and an empty
     * value when false.
     */
    public static <T extends StatusResponse> void getAllPatient(String name, boolean status, boolean feature, int page, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            // For example, name "ab c", status true, feature false and page 2 give
            // "...benhnhan?NgayKhamLaiDate=1&TenBenhNhan=ab+c&TieuBieu=&limit=" + NUMBER_PER_PAGE
            // + "&page=2". A null name passes through String.valueOf and is sent as the text
            // "null".
            String url = PATIENT + "?NgayKhamLaiDate=" + (status ? 1 : "") +  "&TenBenhNhan=" + URLEncoder.encode(String.valueOf(name), DEFAULT_PARAMS_ENCODING) + "&TieuBieu=" + (feature ? 1 : "") + "&limit=" + Constants.NUMBER_PER_PAGE + "&page=" + page;

            // A GET with a fixed tag. While one list request is still tracked, another call is
            // dropped even if its page or filters differ, and that second listener gets no
            // callback.
            makeRequest(Request.Method.GET, url, null, null, typeReference, responseListener, REQ_TAG_GET_ALLPATIENT);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The keyword is URL-encoded (spaces become '+'), and a null key is sent as "null"; page and
     * pageSize go into the query, not the body.
     */
    public static <T extends StatusResponse> void searchPatient(String key, int page, int pageSize, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            // A POST whose parameters all sit in the query string, since the multipart body is
            // empty.
            String url = "https://service.example/api/search-benhnhan?txtkeyword=" + URLEncoder.encode(String.valueOf(key), DEFAULT_PARAMS_ENCODING) + "&page=" + page + "&limit=" + pageSize;

            makeRequest(Request.Method.POST, url, null, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the paging inputs as form fields rather than query parameters.
     */
    public static <T extends StatusResponse> void getKhamBenh(long maBenhNhan, int page, int limit, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = GET_KHAMBENH;

            Map<String,String> params = new HashMap<String,String>();
            // The empty-string concatenation turns the long into its decimal text, so maBenhNhan
            // 12, limit 10 and page 1 give the fields MaBenhNhan=12, limit=10 and page=1.
            params.put(MA_BENH_NHAN, "" + maBenhNhan);
            params.put(Service.LIMIT, "" + limit);
            params.put(Service.PAGE, "" + page);

            // The five-argument form variant has no tag, so repeated calls are never deduplicated;
            // encodeParameters writes the fields in HashMap order, not insertion order.
            makeRequest(Request.Method.POST, url, params, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**get history by id*/
    public static <T extends StatusResponse> void getKhamBenhById(long id, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = Service.KHAMBENH + "/" + id;

            // GET with null params, so the getPostBody override falls through to super.
            makeRequest(Request.Method.GET, url, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**add history*/
    public static <T extends StatusResponse> void addKhamBenh(Map<String,String> params, Map<String,File> filesMap, TypeReference<T> typeReference, ResponseListener<T> responseListener, String tag){
        try{
            Log.e(TAG, "addKhamBenh");
            String url = Service.KHAMBENH;

            // Tagged multipart POST; a duplicate call under the same tag is dropped until the
            // first one finishes.
            makeRequest(Request.Method.POST, url, params, filesMap, typeReference, responseListener, tag);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**update history*/
    public static <T extends StatusResponse> void updateKhamBenh(KhamBenhData item, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            // Only null is rejected here, not an id of 0 or below, unlike updatePatient.
            if(item != null) {
                Log.e(TAG, "updateKhamBenh");
                String url = Service.KHAMBENH + "/" + item.getMaKhamBenh();

                Map<String, String> params = item.convertToMap();
                // Same POST-with-_method=PUT scheme as updatePatient, so files can be attached to
                // an update.
                params.put("_method", "PUT");

                Map<String, File> filesMap = item.convertToFileMap();


                makeRequest(Request.Method.POST, url, params, filesMap, typeReference, responseListener);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**delete history by id*/
    public static <T extends StatusResponse> void deleteKhamBenh(long id, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            String url = Service.KHAMBENH + "/" + id;

            // An HTTP DELETE through the form path; with null params no body is built by the
            // override.
            makeRequest(Request.Method.DELETE, url, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**delete history's file by id*/
    public static <T extends StatusResponse> void deleteFileKhamBenh(KhamBenhData item, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        try{
            Log.e(TAG, "deleteFileKhamBenh");
            String url = Service.DELETE_FILE_KHAMBENH + item.getMaKhamBenh();

            // The id of the examination record, not the patient, goes into the path; the multipart
            // body is empty.
            makeRequest(Request.Method.POST, url, null, null, typeReference, responseListener);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The tag only labels the Volley request here: the StringRequest path neither checks it
     * against CURRENT_REQUEST nor records it, so duplicate calls are all sent.
     */
    public static <T extends StatusResponse> void getCategoryTheoBenhNhan(long maBenhNhan, String tab, TypeReference<T> typeReference, ResponseListener<T> responseListener, String tag){
        try{
            // tab is appended without encoding, so it must already be URL-safe, and the page size
            // is fixed at 100.
            String url = Service.URL + "category/listCategoryBenhNhan/" + maBenhNhan + "?Tab=" + tab + "&limit=100";
            makeRequest(Request.Method.POST, url, null, typeReference, responseListener, tag);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**find the request with the given tag in CURRENT_REQUEST
     * @param tag : tag of the request
     * @return the request, or null if none has this tag*/
    public static Request<?> getRequest(Object tag){
        // Linear scan of the tracked set. Only tagged multipart requests are ever added, so each
        // entry has a non-null tag.
        try {
            if (CURRENT_REQUEST != null && CURRENT_REQUEST.size() > 0) {
                for (Request<?> request : CURRENT_REQUEST) {
                    if (request != null) {
                        // Compares with equals on the stored tag, so a null argument never matches
                        // and returns null.
                        if(request.getTag().equals(tag)){
                            return request;
                        }
                    }
                }
            }
        }catch(Exception e) {
            // Any exception during the scan is swallowed and falls through to a null return, which
            // callers treat as "no pending request".
            e.printStackTrace();
        }
        return null;
    }

    /** The queue that already has the finished-listener, so it is added once per queue. */
    private static RequestQueue listenedQueue;

    /**listener request is finished*/
    private static void requestListener(){
        // Called after every enqueue, but the identity check makes the listener install once per
        // queue. If VolleyUtils ever returns a different queue, a new listener is added to that
        // one.
        try{
            if (listenedQueue == VolleyUtils.getRequestQueue()) return;
            // Removes finished requests from CURRENT_REQUEST.
            RequestQueue.RequestFinishedListener<Object> requestFinishedListener =
                    new RequestQueue.RequestFinishedListener<Object>() {
                        @Override
                        public void onRequestFinished(Request<Object> request) {
                            // Volley calls this for every request that finishes on the queue,
                            // whether it succeeded or failed, including untagged ones.
                            try {
                                if (CURRENT_REQUEST != null && CURRENT_REQUEST.size() > 0) {
                                    // The lookup goes by tag rather than by identity. An untagged
                                    // request has a null tag, matches nothing, and leaves the set
                                    // unchanged.
                                    Request<?> requestResult = getRequest(request.getTag());
                                    if(requestResult != null) {
                                        // Frees the tag, so the next call with the same tag is
                                        // sent again instead of being dropped as a duplicate.
                                        CURRENT_REQUEST.remove(requestResult);
                                        Log.e("Remove", "Remove is successful!");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
            // Set listener.
            VolleyUtils.getRequestQueue().addRequestFinishedListener(requestFinishedListener);
            // Remembered only after the listener is added, so a failure above leaves it unset and
            // the next call tries again.
            listenedQueue = VolleyUtils.getRequestQueue();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**make request to server api*/
    private static <T extends StatusResponse> void makeRequest(int method, String url, final Map<String,String> params, final Map<String,File> files, final TypeReference<T> typeReference, final ResponseListener<T> responseListener){
        // Untagged entry point: passing a null tag makes the method below skip deduplication and
        // tracking.
        makeRequest(method, url, params, files, typeReference, responseListener, null);
    }

    /**make request to server api*/
    private static <T extends StatusResponse> void makeRequest(int method, String url, final Map<String,String> params, final Map<String,File> files, final TypeReference<T> typeReference, final ResponseListener<T> responseListener, String tag){
        try{
            Log.e("makeRequest", "url:: "+url);

            // Multipart body built from params and files; either map may be null, as several
            // callers pass null for one or both.
            MultipartRequest request = new MultipartRequest(method, url, params, files, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try{
                        Log.e(TAG, "response : files:: "+files+", url:: "+url);
                        handleResponse(response, typeReference, responseListener);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    if(error != null) {
                        Logger.e(TAG, "ERROR: getMessage:: " + error.getMessage()+", files:: "+files+", url:: "+url);
                        // The raw error body is decoded with the platform default charset for
                        // logging only; the listener receives the VolleyError itself.
                        Logger.e(TAG, "ERROR: networkResponse:: " + (error.networkResponse != null ? new String(error.networkResponse.data) :" null data"));
                    }else{
                        Logger.e(TAG, "ERROR: NULL MAKE REQUEST, files:: "+files+", url:: "+url);
                    }
                    // A null listener is allowed: the error is then only logged.
                    if(responseListener != null){
                        responseListener.onError(error);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Service.getHeader();
                }
            };

            // Non-empty tags enable deduplication against CURRENT_REQUEST; null or empty tags take
            // the plain enqueue branch below.
            if(!StringUtils.isEmpty(tag)){

                // Checked before anything is queued, so a duplicate costs no network call.
                if(getRequest(tag) == null) {
                    Log.e("TAG", "tag:: "+tag);
                    // The tag has to be set before the request goes into the set, because
                    // getRequest and the finished-listener both find entries by tag.
                    request.setTag(tag);
                    /**add request to current request*/
                    CURRENT_REQUEST.add(request);
                    VolleyUtils.setTimeOutVolley(request);
                    // Queued after it is recorded in the set, so the finished-listener can always
                    // find the entry to remove.
                    VolleyUtils.getRequestQueue().add(request);
                    /**Listen request have finished, remove it out request list*/
                    requestListener();
                }else{
                    // The duplicate is discarded: it is not queued, and neither listener method is
                    // ever called for it.
                    Log.e("makeRequest", "MakeRequest has exists in stack");
                }

            }else{
                // An explicit null tag makes the finished-listener's lookup match nothing, so
                // untracked requests never remove tracked ones.
                request.setTag(null);
                VolleyUtils.setTimeOutVolley(request);
                VolleyUtils.getRequestQueue().add(request);
                /**Listen request have finished, remove it out request list*/
                requestListener();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**make request to server api*/
    private static <T extends StatusResponse> void makeRequest(int method, String url, final Map<String,String> params, final TypeReference<T> typeReference, final ResponseListener<T> responseListener){
        // Untagged entry point for the form-encoded variant below.
        makeRequest(method, url, params, typeReference, responseListener, null);
    }

    /**make request to server api*/
    private static <T extends StatusResponse> void makeRequest(int method, String url, final Map<String,String> params, final TypeReference<T> typeReference, final ResponseListener<T> responseListener, String tag){
        try{

            Log.e("makeRequest", "url:: "+url);

            StringRequest request = new StringRequest(method, url, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try{
                        Log.e(TAG, "makeRequest:: response:: " + url);
                        handleResponse(response, typeReference, responseListener);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try{
                        if(error != null) {
                            Logger.e(TAG, "ERROR: getMessage:: " + error.getMessage()+", url:: "+url);
                            Logger.e(TAG, "ERROR: networkResponse:: " + (error.networkResponse != null ? new String(error.networkResponse.data) :" null data"));
                        }else {
                            Logger.e(TAG, "ERROR: NULL MAKE REQUEST, url:: "+url);
                        }
                        if(responseListener != null){
                            responseListener.onError(error);
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }) {
                /**
                 * Passing request params
                 * */
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Returns the caller's map as given, which may be null.
                    return params;
                }

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Service.getHeader();
                }

                @Override
                public byte[] getPostBody() throws AuthFailureError {
                    try{
                        // Only POST and PUT with at least one field get the body from
                        // encodeParameters; other methods, or empty or null params, fall through
                        // to super.
                        if ((method == Request.Method.POST || method == Request.Method.PUT)
                                && params != null && params.size() > 0) {
                            return Service.encodeParameters(params);
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // Also reached when encodeParameters throws, for instance on a null key or
                    // value, since the catch above swallows that exception.
                    return super.getPostBody();
                }
            };
            // The tag is set even when null, but this path never records it in CURRENT_REQUEST, so
            // no duplicate check applies.
            request.setTag(tag);
            VolleyUtils.setTimeOutVolley(request);
            VolleyUtils.getRequestQueue().add(request);
            /**Listen request have finished, remove it out request list*/
            requestListener();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shared by every request path. With a null listener the reply is not even parsed.
     */
    private static <T extends StatusResponse> void handleResponse(String response, TypeReference<T> typeReference, ResponseListener<T> responseListener){
        if(responseListener != null) {
            try {
                // Jackson reads into the caller's TypeReference, so the object really is a T and
                // the cast below holds.
                StatusResponse statusResponse = JacksonUtils.getJsonMapper().readValue(response, typeReference);
                if (statusResponse != null) {
                    // Only a true status flag counts as success; a reply that parses but reports
                    // failure reaches onError with the server's message.
                    if (statusResponse.isStatusCode()) {
                        responseListener.onSuccess((T) statusResponse);
                    } else {
                        // If the server sent no message, the Exception carries a null message.
                        responseListener.onError(new Exception(statusResponse.getMessage()));
                    }
                } else {
                    // A JSON literal null parses to null and ends here with the generic message.
                    responseListener.onError(new Exception(REQUEST_ERROR_MSG));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Malformed JSON or a shape that doesn't match the type reaches the listener as
                // the generic message; the parse error itself is only printed.
                responseListener.onError(new Exception(REQUEST_ERROR_MSG));
            }
        }
    }


    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    public static byte[] encodeParameters(Map<String, String> params) {
        // Every pair is followed by '&', so {"a b": "1&2"} becomes "a+b=1%262&" with a trailing
        // separator, and an empty map gives an empty byte array.
        StringBuilder encodedParams = new StringBuilder();

        try {
            // Pairs come out in the map's own iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), DEFAULT_PARAMS_ENCODING));
                encodedParams.append('=');
                // URLEncoder throws on a null key or value; only UnsupportedEncodingException is
                // caught below, so that exception reaches the caller.
                encodedParams.append(URLEncoder.encode(entry.getValue(), DEFAULT_PARAMS_ENCODING));
                encodedParams.append('&');
            }
            // UTF-8 is always supported on the platform, so the catch below turns a checked
            // exception that cannot occur into an unchecked one.
            return encodedParams.toString().getBytes(DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + DEFAULT_PARAMS_ENCODING, uee);
        }
    }
}
