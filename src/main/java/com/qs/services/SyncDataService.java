/*
 * Uploads locally stored patients, their categories, exams and images to the server, and deletes
 * local rows once the server confirms them. onHandleIntent starts the chain with a positive user
 * id: every patient is created, and each server reply's callback continues with that patient's
 * categories and exams, then with each category's images. A server id is kept locally as a
 * positive integer string, in getDiaChi for a patient and getiOSKey for a category. Deletions
 * cascade upward: removing an image tries to remove its category, and removing an exam or category
 * tries to remove the patient. Each of these removals happens only when no child rows remain.
 * Network availability is checked before each record, so a run can stop partway and the next run
 * resumes from what is left.
 */
package com.qs.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.dao.BenhNhanDao;
import com.qs.dao.CategoryDao;
import com.qs.dao.HinhAnhDao;
import com.qs.dao.KhamBenhDao;
import com.qs.database.BenhNhan;
import com.qs.database.Category;
import com.qs.database.DaoUtils;
import com.qs.database.HinhAnh;
import com.qs.database.KhamBenh;
import com.qs.listener.ResponseListener;
import com.qs.model.Response;
import com.qs.model.modelsyncdata.BenhNhanModel;
import com.qs.utilities.Service;
import com.draverio.jackson.JacksonUtils;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;
import com.draverio.util.NumberUtils;
import com.draverio.util.StringUtils;
import com.draverio.volley.ConvertClassToMap;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SyncDataService extends IntentService {
    /**
     * The system builds the service through this no-argument constructor; the name passed up
     * becomes the worker thread's name.
     */
    public SyncDataService() {
        super(SyncDataService.class.getName());
    }

    private static final String TAG = SyncDataService.class.getSimpleName();
    public static final String KEY_USER = "key_user";

    public SyncDataService(String name) {
        super(name);
    }

    /**
     * Request tag per record, e.g. key "KhamBenh" and id 12 give "KhamBenh_12".
     */
    public String getTagName(String key, long recordId){
        return key + "_" + recordId;
    }

    /**
     * Loads every local patient and passes them to syncBenhNhan; any failure is logged and the run
     * ends.
     */
    public void onSyncData(final Context context, int maBacSi){
        try {
            final List<BenhNhan> benhNhans = BenhNhanDao.getAllEntities();
            syncBenhNhan(context, benhNhans, maBacSi);
        } catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }

    private void syncBenhNhan(final Context context, final List<BenhNhan> benhNhans, int maBacSi){
        try {
            if(benhNhans != null && benhNhans.size() > 0 && NetworkUtils.isNetworkAvailable(context)){
                for(final BenhNhan benhNhanEntity : benhNhans){
                    // Re-checked for each patient so the loop ends once connectivity drops; the
                    // remaining patients wait for a later run.
                    if(!NetworkUtils.isNetworkAvailable(context)){
                        break;
                    }

                    // A positive server id means the patient was already created, so it is not
                    // sent again; only its categories and exams are pushed, then removal is tried.
                    if(!StringUtils.isEmpty(benhNhanEntity.getDiaChi())
                            && NumberUtils.convertStringToInteger(benhNhanEntity.getDiaChi()) > 0){
                        syncCategory(context, benhNhanEntity);
                        syncKham(context, benhNhanEntity);
                        deleteBenhNhan(benhNhanEntity);
                        continue;
                    }

                    // The field is reset first so a patient without categories sends an empty
                    // value; otherwise the categories go along as one JSON string.
                    final List<Category> categories = CategoryDao.getCategoryByMaBenhNhan(benhNhanEntity.getMaBenhNhan());
                    benhNhanEntity.setCategories("");
                    if(categories != null && categories.size() > 0){
                        String strCategory = JacksonUtils.writeValueToString(categories);
                        if(!StringUtils.isEmpty(strCategory)){
                            benhNhanEntity.setCategories(strCategory);
                        }
                    }

                    // The entity is split into text fields and file attachments for the create
                    // request.
                    Map<String, String> maps = ConvertClassToMap.convertObjectToMapString(benhNhanEntity);
                    Map<String, File> files = ConvertClassToMap.convertObjectToMapFile(benhNhanEntity);
                    Service.createNewPatient(maps, files, new TypeReference<Response<BenhNhanModel>>() {
                    }, new ResponseListener<Response<BenhNhanModel>>() {

                        @Override
                        public void onSuccess(Response<BenhNhanModel> response) {
                            if(response != null){
                                try {
                                    BenhNhanModel benhNhanModel = response.getData();
                                    // The server id is saved into getDiaChi before the next calls,
                                    // because syncKham and the cascade read it from there; nothing
                                    // continues unless the local update changes a row.
                                    if (benhNhanModel != null && benhNhanModel.getId() > 0) {
                                        benhNhanEntity.setDiaChi(String.valueOf(benhNhanModel.getId()));
                                        if (BenhNhanDao.update(benhNhanEntity) > 0) {
                                            // Usually keeps the row at this point, since removal
                                            // waits until no categories or exams remain.
                                            deleteBenhNhan(benhNhanEntity);
                                            // Categories returned by the server carry their new
                                            // ids, which are matched to the local rows.
                                            updateCategory(context, benhNhanEntity, benhNhanModel.getCategories());
                                            syncKham(context, benhNhanEntity);
                                        }
                                    }
                                } catch (Exception e){
                                    Logger.e(TAG, e.getMessage());
                                }

                            }
                        }

                        @Override
                        public void onError(final Exception e) {
                            // Errors are only logged; the patient keeps no server id, so the next
                            // run sends it again.
                            if(e != null){
                                Logger.e(TAG, e.getMessage() + " NULLLLLLLLLLLLLLLLLL");
                            }
                        }
                    }, getTagName("BenhNhan", benhNhanEntity.getMaBenhNhan()));
                }
            }
        } catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }


    /**
     * Deletes a patient only if it has a server id and no local categories or exams left; every
     * child removal calls this, so removing the last child also removes the patient.
     */
    private void deleteBenhNhan(BenhNhan benhNhanEntity){
        try {
            if(!StringUtils.isEmpty(benhNhanEntity.getDiaChi())
                    && NumberUtils.convertStringToInteger(benhNhanEntity.getDiaChi()) > 0){
                final List<Category> categories = CategoryDao.getCategoryByMaBenhNhan(benhNhanEntity.getMaBenhNhan());
                List<KhamBenh> khamBenhs = KhamBenhDao.getKhamBenhEntities(benhNhanEntity.getMaBenhNhan());
                if((categories != null && categories.size() > 0)
                        || (khamBenhs != null && khamBenhs.size() > 0)){
                    return;
                }
                DaoUtils.delete(BenhNhan.TABLE_NAME, BenhNhan.COLUMN_MA_BENH_NHAN + "=?",
                        new String[]{String.valueOf(benhNhanEntity.getMaBenhNhan())});
            }
        } catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Same rule for a category: it needs a server id in getiOSKey and no remaining images.
     */
    private void deleteCategory(Category categoryEntity){
        try {
            if(!StringUtils.isEmpty(categoryEntity.getiOSKey())
                    && NumberUtils.convertStringToInteger(categoryEntity.getiOSKey()) > 0){
                final List<HinhAnh> hinhAnhs = HinhAnhDao.getByMaCategory(categoryEntity.getMaCategory());
                if(hinhAnhs != null && hinhAnhs.size() > 0){
                    return;
                }
                DaoUtils.delete(Category.TABLE_NAME, Category.COLUMN_MA_CATEGORY + "=?",
                        new String[]{String.valueOf(categoryEntity.getMaCategory())});
            }
        } catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Categories with getNewMaCategory of 0 or less are skipped. One that already has a server key
     * goes straight to cleanup and image upload. Otherwise the new id is stored as its key, and
     * cleanup follows only after the local update changes a row.
     */
    private void updateCategory(final Context context, final BenhNhan benhNhanEntity, List<Category> categories){
        try {
            if(categories != null && categories.size() > 0){
                Category categoryEntity;
                for(int i = 0; i < categories.size(); i++){
                    categoryEntity = categories.get(i);
                    if(categoryEntity.getNewMaCategory() > 0){
                        if(!StringUtils.isEmpty(categoryEntity.getiOSKey())
                                && NumberUtils.convertStringToInteger(categoryEntity.getiOSKey()) > 0){
                            deleteCategory(categoryEntity);
                            syncHinhAnh(context, benhNhanEntity, categoryEntity);
                        } else {
                            categoryEntity.setiOSKey(String.valueOf(categoryEntity.getNewMaCategory()));
                            if(DaoUtils.update(Category.TABLE_NAME, categoryEntity, Category.COLUMN_MA_CATEGORY + "=?",
                                    new String[]{String.valueOf(categoryEntity.getMaCategory())}) > 0){
                                deleteCategory(categoryEntity);
                                syncHinhAnh(context, benhNhanEntity, categoryEntity);
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }





    /**
     * Sends each local exam of the patient, tagged with the patient's server id, and deletes the
     * local exam after a positive reply.
     */
    private void syncKham(final Context context, final BenhNhan benhNhanEntity) {
        try {
            if(!NetworkUtils.isNetworkAvailable(context)){
                return;
            }

            List<KhamBenh> khamBenhs = KhamBenhDao.getKhamBenhEntities(benhNhanEntity.getMaBenhNhan());
            if(khamBenhs != null && khamBenhs.size() > 0){
                for(final KhamBenh khamBenhEntity : khamBenhs){
                    if(!NetworkUtils.isNetworkAvailable(context)){
                        break;
                    }

                    // Read on each pass; a patient without a server id sends no exams. The id is
                    // set on the exam object, so the request refers to the server patient.
                    int benhNhanId = NumberUtils.convertStringToInteger(benhNhanEntity.getDiaChi());
                    if(benhNhanId <= 0){
                        continue;
                    }
                    khamBenhEntity.setMaBenhNhan(benhNhanId);

                    Map<String, String> maps = ConvertClassToMap.convertObjectToMapString(khamBenhEntity);
                    Map<String, File> files = ConvertClassToMap.convertObjectToMapFile(khamBenhEntity);
                    Service.addKhamBenh(maps, files, new TypeReference<Response<Integer>>() {
                    }, new ResponseListener<Response<Integer>>() {

                        @Override
                        public void onSuccess(Response<Integer> response) {
                            try{
                                if(response != null && response.getData() != null
                                        && response.getData() > 0){
                                    // The exam row is matched by its local getMaKhamBenh, and
                                    // patient removal is tried only after a row was actually
                                    // deleted.
                                    if(DaoUtils.delete(KhamBenh.TABLE_NAME, KhamBenh.COLUMN_MA_KHAM_BENH + "=?",
                                            new String[]{String.valueOf(khamBenhEntity.getMaKhamBenh())}) > 0){
                                        deleteBenhNhan(benhNhanEntity);
                                    }
                                }
                            } catch (Exception e){
                                Logger.e(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(final Exception e) {
                            if(e != null){
                                Logger.e(TAG, e.getMessage() + " NULLLLLLLLLLLLLLLLLL 1111111111111111111");
                            }
                        }
                    }, getTagName("KhamBenh", khamBenhEntity.getMaKhamBenh()));
                }
            }
        } catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * A category that already has a server key is not sent again; it is only cleaned up and its
     * images pushed. The others are created with the patient's server id.
     */
    private void syncCategory(final Context context, final BenhNhan benhNhanEntity) {
        try {
            if(!NetworkUtils.isNetworkAvailable(context)){
                return;
            }

            List<Category> categories = CategoryDao.getCategoryByMaBenhNhan(benhNhanEntity.getMaBenhNhan());
            if(categories != null && categories.size() > 0){
                for(final Category categoryEntity : categories){
                    if(!NetworkUtils.isNetworkAvailable(context)){
                        break;
                    }

                    if(!StringUtils.isEmpty(categoryEntity.getiOSKey())
                            && NumberUtils.convertStringToInteger(categoryEntity.getiOSKey()) > 0){
                        deleteCategory(categoryEntity);
                        deleteBenhNhan(benhNhanEntity);
                        syncHinhAnh(context, benhNhanEntity, categoryEntity);
                        continue;
                    }

                    int benhNhanId = NumberUtils.convertStringToInteger(benhNhanEntity.getDiaChi());
                    if(benhNhanId <= 0){
                        continue;
                    }
                    categoryEntity.setMaBenhNhan(benhNhanId);
                    // Zeroed before mapping, so the request always carries 0 for this field.
                    categoryEntity.setNewMaCategory(0);

                    // Only the map is sent, so resetting the entity afterward leaves the request
                    // unchanged.
                    Map<String, String> maps = ConvertClassToMap.convertObjectToMapString(categoryEntity);
                    // The server id goes in the request only; the local row stays with its patient.
                    categoryEntity.setMaBenhNhan(benhNhanEntity.getMaBenhNhan());
                    Service.createCategory(maps, new TypeReference<Response<Integer>>() {
                    }, new ResponseListener<Response<Integer>>() {

                        @Override
                        public void onSuccess(Response<Integer> response) {
                            try{
                                if(response != null && response.getData() != null
                                        && response.getData() > 0){
                                    // The returned id becomes the category's key. After the local
                                    // row updates, the category is removed only if it has no
                                    // images, the patient removal is tried, and then images are
                                    // uploaded.
                                    categoryEntity.setiOSKey(String.valueOf(response.getData()));
                                    if(DaoUtils.update(Category.TABLE_NAME, categoryEntity, Category.COLUMN_MA_CATEGORY + "=?",
                                            new String[]{String.valueOf(categoryEntity.getMaCategory())}) > 0){
                                        deleteCategory(categoryEntity);
                                        deleteBenhNhan(benhNhanEntity);
                                        syncHinhAnh(context, benhNhanEntity, categoryEntity);
                                    }
                                }
                            }catch (Exception e){
                                Logger.e(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(final Exception e) {
                            if(e != null){
                                Logger.e(TAG, e.getMessage() + " NULLLLLLLLLLLLLLLLLL 333333333333333333333");
                            }
                        }
                    }, getTagName("Category", categoryEntity.getMaCategory()));

                }
            }
        } catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }


    /**
     * Images are sent only when both the patient and its category have server ids, e.g. getDiaChi
     * "57" and getiOSKey "9" give ids 57 and 9. Each image is stamped with both ids before it is
     * mapped.
     */
    private void syncHinhAnh(final Context context, final BenhNhan benhNhanEntity, final Category category){
        try {
            if(!NetworkUtils.isNetworkAvailable(context)){
                return;
            }

            List<HinhAnh> hinhAnhs = HinhAnhDao.getByMaCategory(category.getMaCategory());
            if(hinhAnhs != null && hinhAnhs.size() > 0){

                int benhNhanId = NumberUtils.convertStringToInteger(benhNhanEntity.getDiaChi());
                if(benhNhanId <= 0){
                    return;
                }

                int categoryId = NumberUtils.convertStringToInteger(category.getiOSKey());
                if(categoryId <= 0){
                    return;
                }

                for(final HinhAnh hinhAnhEntity : hinhAnhs){
                    if(!NetworkUtils.isNetworkAvailable(context)){
                        break;
                    }
                    hinhAnhEntity.setMaBenhNhan(benhNhanId);
                    hinhAnhEntity.setMaCategory(categoryId);
                    Map<String, String> maps = ConvertClassToMap.convertObjectToMapString(hinhAnhEntity);
                    Map<String, File> files = ConvertClassToMap.convertObjectToMapFile(hinhAnhEntity);
                    Service.createHinhAnh(benhNhanId, maps, files, new TypeReference<Response<Integer>>() {
                    }, new ResponseListener<Response<Integer>>() {

                        @Override
                        public void onSuccess(Response<Integer> response) {
                            try{
                                if(response != null && response.getData() != null
                                        && response.getData() > 0){
                                    // After each image is deleted, category removal is tried, so
                                    // the last image's reply removes an emptied category.
                                    if(DaoUtils.delete(HinhAnh.TABLE_NAME, HinhAnh.COLUMN_MA_HINH_ANH + "=?",
                                            new String[]{String.valueOf(hinhAnhEntity.getMaHinhAnh())}) > 0){

                                        deleteCategory(category);
                                    }
                                }
                            }catch (Exception e){
                                Logger.e(TAG, e.getMessage());
                            }

                        }

                        @Override
                        public void onError(final Exception e) {
                            if(e != null){
                                Logger.e(TAG, e.getMessage() + " NULLLLLLLLLLLLLLLLLL 55555555555555555555555");
                            }
                        }
                    }, getTagName("HinhAnh", hinhAnhEntity.getMaHinhAnh()));

                }
            }
        } catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Runs only for a KEY_USER extra holding a positive int; a missing or zero value does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try{
            if(intent.hasExtra(KEY_USER)){
                int userId = intent.getIntExtra(KEY_USER, 0);
                if(userId > 0){
                    onSyncData(this, userId);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
