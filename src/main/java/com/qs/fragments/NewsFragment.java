/*
 * Shows a paged news list in a RecyclerView. onViewCreated builds the list and requests page 1,
 * and an endless-scroll listener asks for later pages. Each page that the Service returns through
 * onSuccess is appended to mNewsModelList, the same list the adapter was built on. The fields page
 * and totalPage are shared between the scroll callback, loadData and the response callbacks: page
 * is the highest page requested, and totalPage comes from the last response. onAttach also
 * installs a back handler on the host activity.
 */
package com.qs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.adapter.NewsAdapter;
import com.qs.iculibrary.R;
import com.qs.listener.BackListener;
import com.qs.listener.ResponseListener;
import com.qs.model.NewsModel;
import com.qs.model.NewsResponse;
import com.qs.model.Response;
import com.qs.utilities.FragmentUtils;
import com.qs.utilities.Service;
import com.qs.views.DividerItemDecoration;
import com.qs.views.EndlessRecyclerViewScrollListener;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class NewsFragment extends BaseMainFragment implements ResponseListener<Response<NewsResponse>> {

    private static final String TAG = NewsFragment.class.getSimpleName();

    private RecyclerView rvNews;
    private NewsAdapter mNewsAdapter;
    /**
     * Handed to NewsAdapter in setUpViews; onSuccess only appends to it, so items accumulate
     * across pages.
     */
    private List<NewsModel> mNewsModelList = new ArrayList<>();
    /**
     * Starts at 1 because onViewCreated loads page 1 directly, so onLoadMore treats page 1 as
     * already requested.
     */
    private int page = PAGE_DEFAULT;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Upper bound checked by onLoadMore. It stays 1 until the first response arrives, so no later
     * page is fetched before page 1 returns.
     */
    private int totalPage = 1;

    private static final int PAGE_DEFAULT = 1;

    public static final int REQUEST_CODE = 1011;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        loadData(PAGE_DEFAULT);
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            mainActivity.tvHeader.setText(R.string.news);
        } catch(Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A back press on this screen replaces it with BenhNhanFragment; if installing the
            // handler fails, the failure is only logged.
            mainActivity.backListener = new BackListener() {
                @Override
                public void onBack() {
                    try {
                        FragmentUtils.replaceFragment(mainActivity, BenhNhanFragment.newInstance());
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
            };
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void setUpViews(View view) {
        try{
            rvNews = (RecyclerView) view.findViewById(R.id.rvNews);

            mNewsAdapter = new NewsAdapter(mainActivity, mNewsModelList);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
            rvNews.setHasFixedSize(false);
            rvNews.setLayoutManager(layoutManager);

            rvNews.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider)));
            rvNews.setAdapter(mNewsAdapter);

            // The listener is kept in scrollListener so that onError can call retryPage on it.
            rvNews.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int pageNumber, int totalItemsCount) {
                    Logger.e(TAG, "onLoadMore = " + pageNumber);
                    Logger.e(TAG, "totalItemsCount = " + totalItemsCount);
                    // Example: with page 2 loaded and totalPage 3, a request for page 3 sets page
                    // to 3 and loads it, while a repeated request for 2, or one for 4, is ignored.
                    try {
                        // only load pages that are new and within the known total
                        if (pageNumber > totalPage) {

                        } else if (pageNumber <= page) {

                        } else if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                            // Offline, page is left unchanged and the listener is told to retry,
                            // so the same page number can be requested again later.
                            retryPage();
                        } else {
                            // page is advanced before the request, so a second scroll event for
                            // the same page falls into the pageNumber <= page branch while the
                            // first is still in flight.
                            page = pageNumber;
                            loadData(page);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }

                }
            });
        } catch(Exception e){
            Logger.d(TAG, e.getMessage());
        }
    }

    private void loadData(int page) {
        try {
            // Offline, no request is made and no dialog is shown, and neither onSuccess nor
            // onError is called.
            if (NetworkUtils.isNetworkAvailable(mainActivity)) {
                Map<String, String> params = new Hashtable<>();
                // Ten items per page; the page number is sent as a string.
                params.put("limit", "10");
                params.put("page", page + "");

                // The dialog is dismissed again in onSuccess or onError.
                showDialog();
                Service.requestNews(params, new TypeReference<Response<NewsResponse>>() {
                }, this);
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onSuccess(Response<NewsResponse> response) {
        try {
            dismissDialog();
            Logger.d(TAG, "response:: " + response);

            // Replaced on every response; onLoadMore compares requested page numbers against it.
            totalPage = response.getData().getTotal();
            mNewsModelList.addAll(response.getData().getData());
            // Hands the grown list back to the adapter after the append.
            mNewsAdapter.setNewsModelList(mNewsModelList);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onError(Exception ex) {
        // Runs for any failed request. A failed page 1 leaves page at 1, so scrolling never
        // requests page 1 again.
        dismissDialog();
        // A later page that failed is asked for again on the next scroll.
        if (page > 1) {
            page--;
            scrollListener.retryPage();
        }
        Logger.d(TAG, ex.getMessage());
    }
}
