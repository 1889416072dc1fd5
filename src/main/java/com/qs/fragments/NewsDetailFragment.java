/*
 * Shows one NewsModel: its name as the activity header, its description HTML in a WebView and its
 * image in an ImageView. newInstance puts the model in the arguments, and onViewCreated reads it
 * back, binds the views and calls loadData. loadData renders the page and then loads the image,
 * and onResume sets the header afterwards. Back navigation replaces this screen with a new
 * NewsFragment.
 */
package com.qs.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qs.iculibrary.R;
import com.qs.listener.BackListener;
import com.qs.model.NewsModel;
import com.qs.utilities.FragmentUtils;
import com.draverio.image.ImageLoaderUtils;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;

public class NewsDetailFragment extends BaseMainFragment {
    private static final String TAG = NewsDetailFragment.class.getSimpleName();
    private static final String KEY_NEWS_MODEL = "key_news_model";
    private ImageView ivNews;
    private WebView wvDescription;
    private NewsModel mNewsModel;

    /**
     * Passes the model serialized in the arguments under KEY_NEWS_MODEL, which is the only place
     * onViewCreated reads it from.
     */
    public static NewsDetailFragment newInstance(NewsModel newsModel) {
        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_NEWS_MODEL, newsModel);
        newsDetailFragment.setArguments(bundle);
        return newsDetailFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_detail, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Without this key mNewsModel stays null, so loadData shows nothing and onResume falls
            // back to the news_details string. With no arguments at all, the call throws, the
            // exception is logged and the views are never bound.
            if (getArguments().containsKey(KEY_NEWS_MODEL)) {
                mNewsModel = (NewsModel) getArguments().getSerializable(KEY_NEWS_MODEL);
                Log.e("mNewsModel", "mNewsModel:: " + mNewsModel);
            }
            System.out.print("mNewsModel:: " + mNewsModel);
            setUpViews(view);
            loadData();

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The header uses the model name, or the news_details string when no model was passed.
            mainActivity.tvHeader.setText(mNewsModel != null ? mNewsModel.getName() : getString(R.string.news_details));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Back navigation always returns to a fresh NewsFragment.
            mainActivity.backListener = new BackListener() {
                @Override
                public void onBack() {
                    try {
                        FragmentUtils.replaceFragment(mainActivity, NewsFragment.newInstance());
                    } catch (Exception ex) {
                        Logger.e(TAG, ex.getMessage());
                    }
                }
            };
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void setUpViews(View view) {
        ivNews = (ImageView) view.findViewById(R.id.ivNews);
        wvDescription = (WebView) view.findViewById(R.id.wvDescription);
    }

    /**
     * TargetApi covers the Lollipop-level setMixedContentMode call below. All work is skipped when
     * mNewsModel is null; otherwise the WebView is configured before any content is loaded.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void loadData() {
        try {
            if (mNewsModel != null) {
                Log.e("mNewsModel", "mNewsModel:" + mNewsModel);
                wvDescription.getSettings().setDefaultTextEncodingName("UTF-8");
                wvDescription.getSettings().setJavaScriptEnabled(true);
                wvDescription.getSettings().setUseWideViewPort(false);
                wvDescription.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        try {
                            super.onReceivedSslError(view, handler, error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Cho phép tải ảnh http trong trang https, không tải script http
                wvDescription.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                String mimeType = "text/html";
                String encoding = "UTF-8";
                // The description is inserted unescaped as the body, so its markup renders. The
                // style makes images block-level with a 5px margin and sets body and paragraph
                // text to 16px.
                String content = "<html><head><style>img {display:block; margin: 5px;} body, p {font-size: 16px;}</style></head><body>" + mNewsModel.getDescription() + "</body></html>";
                String base_url = "https://app.example/";
                // The base URL resolves relative links and image paths inside the description, and
                // the history URL is null.
                wvDescription.loadDataWithBaseURL(base_url, content, mimeType, encoding, null);
                loadAvatar(mNewsModel.getImage());
            }
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }

    /**
     * Builds the image URL from the same fixed prefix plus the given path. It evicts that URL from
     * the loader cache so a fresh copy is fetched, then displays it. When offline, nothing is
     * loaded and ivNews keeps whatever it showed.
     */
    private void loadAvatar(String avatar) {
        try {
            if (NetworkUtils.isNetworkAvailable(mainActivity)) {
                ImageLoaderUtils.clearCacheByUrl("https://app.example/" + avatar);
                ImageLoader.getInstance().displayImage("https://app.example/" + avatar, ivNews);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }
}
