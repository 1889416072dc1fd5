/*
 * Base for screens that work on one patient: it holds the current patient, reloads it from the
 * server on request, and runs the image capture flow. onCapture or onGallary first builds a new
 * image record for the chosen category and launches the camera or picker. onActivityResult then
 * fills in the image location and opens ImageActivity with that category and record. onReload
 * simply reruns the subclass's onLoadData.
 */
package com.qs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.annimon.stream.function.Consumer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.iculibrary.ImageActivity;
import com.qs.listener.ImageListener;
import com.qs.listener.OnImageListener;
import com.qs.listener.ResponseListener;
import com.qs.model.CategoryData;
import com.qs.model.HinhAnhData;
import com.qs.model.PatientData;
import com.qs.model.Response;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.image.ImageFilePath;
import com.draverio.logger.Logger;

import java.util.Calendar;

public abstract class BaseKhamChuaBenhFragment extends BaseMainFragment implements ImageListener {
	private static final String TAG = BaseKhamChuaBenhFragment.class.getSimpleName();
	protected static final String KEY_BENH_NHAN = "key_benh_nhan";
	protected static final String KEY_TAB = "KEY_TAB";

	/**
	 * Static, so one patient is shared by every instance of every subclass; onCreate arguments and
	 * a successful load both overwrite it.
	 */
	protected static PatientData patientData = null;
	protected OnImageListener onImageListener;
	protected Uri pathFile = null;

	protected HinhAnhData hinhAnhEntity = null;
	protected CategoryData categoryEntity = null;

	protected String tab = "";
	/**
	 * Set while a patient request is in flight, so repeated calls do not start overlapping
	 * requests.
	 */
	private boolean isBenhNhanLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			if (getArguments() != null && getArguments().containsKey(KEY_BENH_NHAN)) {
				patientData = (PatientData) getArguments().getSerializable(KEY_BENH_NHAN);
			}

			if (getArguments() != null && getArguments().containsKey(KEY_TAB)) {
			}

			// A patient already held from an earlier screen is kept; only when none exists is a
			// new one made, with setNgayVaoKham set to now and gender set to GIOI_TINH_NAM.
			if (patientData == null) {
				patientData = new PatientData();
				patientData.setNgayVaoKham(Calendar.getInstance().getTimeInMillis());
				patientData.setGioiTinh(Constants.GIOI_TINH_NAM);
			}
		} catch (Exception ex) {
			Logger.e(TAG, ex.getMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public abstract void onLoadData();

	/**
	 * Fetches the patient by id and hands the result to consumer, or null on error. Nothing is
	 * sent, and consumer is never called, when a request is already running, the network is down,
	 * or the patient id is not positive.
	 */
	protected void getBenhNhanEntity(Consumer<PatientData> consumer) {
		try {
			if (!isBenhNhanLoading) {
				if (ICUUtilities.isNetworkAvailable(mainActivity)) {
					if (patientData != null && patientData.getMaBenhNhan() > 0) {
						isBenhNhanLoading = true;
						Service.getPatientById(patientData.getMaBenhNhan(),
								new TypeReference<Response<PatientData>>() {
								},
								new ResponseListener<Response<PatientData>>() {
									@Override
									public void onSuccess(Response<PatientData> response) {
										try {
											isBenhNhanLoading = false;
											// The server copy replaces the shared patient before
											// consumer sees it.
											patientData = response.getData();
											if (consumer != null) {
												consumer.accept(patientData);
											}
										} catch (Exception ex) {
											Logger.e(TAG, ex.getMessage());
										}
									}

									@Override
									public void onError(Exception e) {
										try {
											// Clear the flag first so a failure does not block
											// later requests.
											isBenhNhanLoading = false;
											if (consumer != null) {
												consumer.accept(null);
											}
											if (e != null) {
												Logger.e(TAG, e.getMessage());
											}
										} catch (Exception ex) {
											Logger.d(TAG, ex.getMessage());
										}
									}
								});
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.e(TAG, ex.getMessage());
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// hinhAnhEntity is only set by newHinhAnhEntity, so results that arrive without a
			// prior onCapture or onGallary are ignored.
			if (resultCode == Activity.RESULT_OK && hinhAnhEntity != null) {
				// 100: camera capture; 101, 102: image picked from the gallery
				if (requestCode == ICUUtilities.CAMERA_REQUEST && pathFile != null) {
					hinhAnhEntity.setImageUrl(pathFile.toString());
					ImageActivity.callIntent(mainActivity, categoryEntity, hinhAnhEntity);
				} else if (requestCode == ICUUtilities.REQUEST_PICK_CONTENT
						|| requestCode == ICUUtilities.REQUEST_KITKAT_PICK_CONTENT) {
					// The picked content URI is resolved to a file path, then passed through
					// convertStringPathToUri before being stored.
					hinhAnhEntity.setImageUrl(ICUUtilities.convertStringPathToUri(
							ImageFilePath.getPath(mainActivity, data.getData())));
					ImageActivity.callIntent(mainActivity, categoryEntity, hinhAnhEntity);
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
	}

	public void setOnImageListener(OnImageListener onImageListener) {
		this.onImageListener = onImageListener;
	}

	/**
	 * Starts a new image record that copies the category's patient and category ids and is stamped
	 * with the current time. It also keeps the category for the ImageActivity call made after the
	 * result.
	 */
	public void newHinhAnhEntity(CategoryData categoryEntity) {
		try {
			hinhAnhEntity = new HinhAnhData();
			hinhAnhEntity.setMaBenhNhan(categoryEntity.getMaBenhNhan());
			hinhAnhEntity.setMaCategory(categoryEntity.getMaCategory());
			hinhAnhEntity.setNgayThucHien(Calendar.getInstance().getTimeInMillis());
			this.categoryEntity = categoryEntity;
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onCapture(CategoryData categoryEntity) {
		try {
			// capture
			newHinhAnhEntity(categoryEntity);
			// The file name is the current time in milliseconds followed by FILE_IMAGE, placed
			// using the patient id and FOLDER_IMAGE. The URI is kept in pathFile for
			// onActivityResult.
			pathFile = ICUUtilities.getFileUri(categoryEntity.getMaBenhNhan(), Constants.FOLDER_IMAGE,
					Calendar.getInstance().getTimeInMillis() + Constants.FILE_IMAGE);
			ICUUtilities.captureCamera(this, pathFile);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onGallary(CategoryData categoryEntity) {
		try {
			// hinh anh tu gallary
			newHinhAnhEntity(categoryEntity);
			ICUUtilities.chooseImageFromGallary(this);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onReload() {
		try {
			onLoadData();
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
	}
}
