/*
 * Shows a paged list of patients, grouped by their getAlpha value, in an expandable list, with
 * toolbar buttons that open other screens. The show-all box, the show-next box (pro version only)
 * and the search field each reset paging to page 1 and call getData. getData cancels any pending
 * patient request and calls Service.searchPatient or Service.getAllPatient, with this fragment as
 * the callback. onSuccess appends the page to patientDatas, then either advances page or clears
 * isNext, and regroups everything through setDataToAdapter. The adapter's load-more callback
 * fetches further pages through onLoadMore; the fields page, isLoading and isNext are shared by
 * all these paths.
 */
package com.qs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.adapter.PatientAdapter;
import com.qs.iculibrary.R;
import com.qs.listener.OnLoadMoreListener;
import com.qs.listener.ResponseListener;
import com.qs.model.PatientData;
import com.qs.model.PatientResponse;
import com.qs.model.Response;
import com.qs.utilities.Constants;
import com.qs.utilities.FragmentUtils;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.collection.CollectionUtils;
import com.draverio.collection.MapEntity;
import com.draverio.logger.Logger;
import com.draverio.util.KeyboardUtils;
import com.draverio.util.StringUtils;
import com.draverio.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Acts as the response callback for its own Service requests and as the adapter's load-more
 * listener, so both paging paths end in the same fields.
 */
public class BenhNhanFragment extends BaseMainFragment implements ResponseListener<Response<PatientResponse>>, OnLoadMoreListener {

    private static final String TAG = BenhNhanFragment.class.getSimpleName();
    public ExpandableListView lvBenhNhan;
    public View btnThemMoi;
    public View btnTinTuc;
    public View btnBangTinh;
    public View btnHuongdan;
    public View txtShowAll;
    public CheckBox cbShowAll;
    private CheckBox cbShowNextPatients;
    private View txtShowNextPatients;
    private PatientAdapter patientAdapter = null;

    /**
     * Argument key; a positive long stored under it makes onViewCreated pre-check the show-next
     * box.
     */
    public static String KEY_SHOW_NEXT_PATIENTS = "KEY_SHOW_NEXT_PATIENTS";

    /**
     * Zero means no show-next request came in the arguments; checking show-all sets it back to
     * zero.
     */
    private long showNextPatient = 0;

    public static BenhNhanFragment newInstance() {
        return new BenhNhanFragment();
    }

    /**
     * Pass a bundle holding KEY_SHOW_NEXT_PATIENTS to open the screen with the show-next filter
     * on.
     */
    public static BenhNhanFragment newInstance(Bundle bundle) {
        BenhNhanFragment fragment = new BenhNhanFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity.backListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflating with a null parent drops the layout_* attributes of the layout's root view.
        return inflater.inflate(R.layout.fragment_benhnhan, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (getArguments() != null) {
                showNextPatient = getArguments().getLong(KEY_SHOW_NEXT_PATIENTS, 0);
            }
            lvBenhNhan = (ExpandableListView) view.findViewById(R.id.lvBenhNhan);
            btnThemMoi = view.findViewById(R.id.btn_createnew);
            btnThemMoi.setOnClickListener(v -> FragmentUtils.replaceFragment(mainActivity, MainFragment.newInstance(null)));
            btnTinTuc = view.findViewById(R.id.btnTinTuc);
            btnTinTuc.setOnClickListener(v -> FragmentUtils.replaceFragment(mainActivity, NewsFragment.newInstance()));

            btnHuongdan = view.findViewById(R.id.btn_huongdan);
            btnHuongdan.setOnClickListener(v -> FragmentUtils.replaceFragment(mainActivity, HuongDanSuDungFragment.newInstance()));

            btnBangTinh = view.findViewById(R.id.btn_bangtinh);
            btnBangTinh.setOnClickListener(v -> FragmentUtils.replaceFragment(mainActivity, BangDiemFragment.newInstance()));

            // The filter boxes and the search field are found in the activity, not in this
            // fragment's view, so each new view attaches fresh listeners to the same host widgets.
            cbShowAll = (CheckBox) getActivity().findViewById(R.id.cbShowAll);
            cbShowAll.setOnClickListener(v -> {
                try {
                    // The two filters exclude each other: checking show-all unchecks and disables
                    // show-next, and unchecking it enables show-next again; either way the list
                    // reloads from page 1.
                    page = PAGE_DEFAULT;
                    if (cbShowAll.isChecked()) {
                        showNextPatient = 0;
                        enableShowNextPatient(false);
                    } else {
                        enableShowNextPatient(true);
                    }
                    getData(page);
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
            });
            txtShowAll = getActivity().findViewById(R.id.txtShowAll);
            // setChecked does not fire the click listener, so tapping the label changes the box
            // without calling getData; the new state is read on the next load.
            txtShowAll.setOnClickListener(v -> cbShowAll.setChecked(!cbShowAll.isChecked()));

            cbShowNextPatients = (CheckBox) getActivity().findViewById(R.id.cbShowNextPatients);
            txtShowNextPatients = getActivity().findViewById(R.id.txtShowNextPatients);
            // Hidden first, then shown only when ICUUtilities.isVersionPro is true.
            cbShowNextPatients.setVisibility(View.GONE);
            txtShowNextPatients.setVisibility(View.GONE);
            if (ICUUtilities.isVersionPro()) {
                cbShowNextPatients.setVisibility(View.VISIBLE);
                txtShowNextPatients.setVisibility(View.VISIBLE);
                cbShowNextPatients.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            page = PAGE_DEFAULT;
                            if (cbShowNextPatients.isChecked()) {
                                // Only checking show-next clears show-all; unchecking show-next
                                // leaves show-all as it is.
                                resetShowAll(true);
                            }
                            getData(page);
                        } catch (Exception ex) {
                            Logger.e(TAG, ex.getMessage());
                        }
                    }
                });
                txtShowNextPatients.setOnClickListener(v -> cbShowNextPatients.setChecked(!cbShowNextPatients.isChecked()));
            }

            KeyboardUtils.dontShowKeyboardActivity(mainActivity);
            KeyboardUtils.hideKeyboard(view, mainActivity);

            // Only the search action reloads from page 1 with the typed text; returning false for
            // any other action leaves it to the default handling.
            mainActivity.etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        try {
                            page = PAGE_DEFAULT;
                            getData(page);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // With no positive showNextPatient argument, the screen starts with both boxes
            // unchecked and show-next enabled.
            if (showNextPatient > 0) {
                enableShowNextPatient(true);
                cbShowNextPatients.setChecked(true);
            } else {
                cbShowAll.setChecked(false);
                enableShowNextPatient(true);
            }
            initView();
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }


    /**
     * Does nothing when isReset is false.
     */
    private void resetShowAll(boolean isReset) {
        if (isReset) {
            try {
                cbShowAll.setChecked(false);
            } catch (Exception ex) {
                Logger.e(TAG, ex.getMessage());
            }
        }
    }

    private void enableShowNextPatient(boolean enable) {
        try {
            cbShowNextPatients.setEnabled(enable);
            txtShowNextPatients.setEnabled(enable);
            // Disabling also unchecks, so getData never applies a filter whose box is disabled.
            if (!enable) cbShowNextPatients.setChecked(false);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // On the first resume page is 1, so the list is reloaded from scratch. After paging,
            // page already points to the next unfetched page, so that page is appended instead,
            // unless the last page has come.
            if (page <= 1 || isNext)
                getData(page);
            mainActivity.tvHeader.setText(getString(R.string.app_name));
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    private void initView() {
        try {
            // The adapter is built once per fragment instance. Its delete callback removes the
            // patient from the flat list and regroups, and its last argument records the show-next
            // state at creation only.
            if (patientAdapter == null) {
                patientAdapter = new PatientAdapter(mainActivity, patientModels, patientData -> {
                    try {
                        if (patientDatas != null && patientDatas.size() > 0) {
                            patientDatas.remove(patientData);
                            setDataToAdapter();
                        }
                    } catch (Exception ex) {
                        Logger.e(TAG, ex.getMessage());
                    }
                }, cbShowNextPatients.isChecked());
                patientAdapter.setOnLoadMoreListener(this);
                lvBenhNhan.setGroupIndicator(null);
                lvBenhNhan.setAdapter(patientAdapter);
            }

            // Expanding every group keeps all patient rows visible instead of showing only the
            // letter headers.
            if (patientModels != null && patientModels.size() > 0) {
                for (int i = 0; i < patientModels.size(); i++) {
                    lvBenhNhan.expandGroup(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(TAG, ex.getMessage());
        }
    }


    /**
     * Paging state: page is the next page to request, isLoading marks a request in flight, and
     * isNext turns false after a short or empty page.
     */
    private final int PAGE_DEFAULT = 1;
    private int page = PAGE_DEFAULT;
    private boolean isLoading = false;
    private boolean isNext = true;
    /**
     * Flat list collected across all fetched pages; patientModels is rebuilt from it on every
     * change.
     */
    private List<PatientData> patientDatas = new ArrayList<>();
    private List<MapEntity<PatientData>> patientModels = new ArrayList<>();

    private void getData(int page) {
        try {
            // Cancelling by tag before sending means only the newest request can answer, so a late
            // page from an earlier query cannot be appended to a new query's list.
            VolleyUtils.getRequestQueue().cancelAll(Service.REQ_TAG_GET_ALLPATIENT);
            // Page 1 starts a fresh list: resetData clears both lists and sets isNext again.
            if (page <= 1) {
                resetData();
            }
            isLoading = true;
            showDialog();
            // With an empty search, getAllPatient gets false as its third argument when either box
            // is checked and true when neither is. With text typed, searchPatient is used, page
            // size Constants.NUMBER_PER_PAGE is passed, and the show-next box is ignored.
            if (StringUtils.isEmpty(mainActivity.etSearch.getText().toString())) {
                if (cbShowAll.isChecked() || cbShowNextPatients.isChecked()) {
                    Service.getAllPatient(mainActivity.etSearch.getText().toString(), cbShowNextPatients.isChecked(), false, page, new TypeReference<Response<PatientResponse>>() {
                    }, this);
                } else {
                    Service.getAllPatient(mainActivity.etSearch.getText().toString(), cbShowNextPatients.isChecked(), true, page, new TypeReference<Response<PatientResponse>>() {
                    }, this);
                }
            } else {
                Service.searchPatient(mainActivity.etSearch.getText().toString(), page, Constants.NUMBER_PER_PAGE, new TypeReference<Response<PatientResponse>>() {
                }, this);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    private void setDataToAdapter() {
        try {
            // groupingBy builds a map with no key order, so the group keys are sorted again below.
            // The grouping is case-sensitive, so patients with alpha "A" and "a" fall into two
            // groups, which then compare equal in the case-insensitive key sort.
            Map<String, List<PatientData>> maps = StreamSupport.stream(patientDatas)
                    .sorted((lhs, rhs) -> {
                        return lhs.getAlpha().compareToIgnoreCase(rhs.getAlpha());
                    })
                    .collect(Collectors.groupingBy(n -> n.getAlpha(),
                            Collectors.mapping(o -> o, Collectors.toList())));
            patientModels = CollectionUtils.convertMapToList(maps);
            Collections.sort(patientModels, new Comparator<MapEntity<PatientData>>() {
                @Override
                public int compare(MapEntity<PatientData> lhs, MapEntity<PatientData> rhs) {
                    return lhs.getKey().compareToIgnoreCase(rhs.getKey());
                }
            });
            // The adapter gets the new grouped list and is told to redraw.
            patientAdapter.notifyDataSetChanged(patientModels);
            if (patientModels != null && patientModels.size() > 0) {
                for (int i = 0; i < patientModels.size(); i++) {
                    lvBenhNhan.expandGroup(i);
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }


    @Override
    public void onSuccess(Response<PatientResponse> response) {
        try {
            dismissDialog();
            isLoading = false;
            // A null response or null outer data throws here; the catch logs it and leaves
            // isLoading false.
            List<PatientData> patientDataResponses = response.getData().getData();
            // An empty page is the last page too: it rebuilds the list and stops paging.
            if (patientDataResponses != null && patientDataResponses.size() > 0) {
                patientDatas.addAll(patientDataResponses);
                // With a page size of N, fewer than N rows marks the last page. Exactly N moves
                // page forward, so a final full page leads to one more request, which comes back
                // empty and clears isNext.
                if (patientDataResponses.size() < Constants.NUMBER_PER_PAGE) {
                    isNext = false;
                } else {
                    page += 1;
                }
                setDataToAdapter();
            } else {
                isNext = false;
                setDataToAdapter();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        try {
            // page and isNext are left as they are, so the next onLoadMore or onResume asks for
            // the same page again.
            dismissDialog();
            isLoading = false;
            e.printStackTrace();
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onLoadMore() {
        try {
            // isLoading stops a second request for the same page while one is in flight; isNext
            // stops requests after a short or empty page.
            if (!isLoading && isNext) {
                getData(page);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Sets paging back to the first page and empties both lists, so the next response rebuilds the
     * groups from scratch.
     */
    private void resetData() {
        try {
            isNext = true;
            page = PAGE_DEFAULT;
            if (patientDatas != null) patientDatas.clear();
            if (patientModels != null) patientModels.clear();
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }
}
