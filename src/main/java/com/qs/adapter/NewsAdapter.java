/*
 * Lists NewsModel rows in a RecyclerView, each showing a title, an HTML-formatted description and
 * a picture loaded from a fixed host prefix plus the item's image path. Tapping a row stores its
 * model in FragmentUtils.newsModel and replaces the current fragment with a NewsDetailFragment for
 * it, using the MainActivity given at construction. setNewsModelList swaps the whole list and
 * redraws every row.
 */
package com.qs.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qs.fragments.NewsDetailFragment;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;
import com.qs.model.NewsModel;
import com.qs.utilities.FragmentUtils;
import com.draverio.image.ImageLoaderUtils;
import com.draverio.logger.Logger;
import com.draverio.network.NetworkUtils;
import com.draverio.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private MainActivity mContext;

    private static final String TAG = NewsAdapter.class.getSimpleName();
    /**
     * The constructor overwrites this initial list, and the list may be null, which getItemCount
     * treats as empty.
     */
    private List<NewsModel> newsModelList = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public NewsAdapter(MainActivity context, List<NewsModel> newsModelList) {
        this.newsModelList = newsModelList;
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setNewsModelList(List<NewsModel> newsModelList) {
        this.newsModelList = newsModelList;
        // The list is kept by reference, with no per-item diff, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = layoutInflater.inflate(R.layout.row_news_recyleview, parent, false);
            return new ViewHolder(view);
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Guards against indexing into an empty or null list.
            if (getItemCount() > 0) {
                NewsModel newsModel = newsModelList.get(position);
                holder.setData(mContext, newsModel);
            }
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return newsModelList != null ? newsModelList.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tvTitleNews;
        TextView tvDescriptionNews;
        ImageView ivNews;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;

            tvTitleNews = itemView.findViewById(R.id.tvTitleNews);
            tvDescriptionNews = itemView.findViewById(R.id.tvDescriptionNews);
            ivNews = itemView.findViewById(R.id.ivNews);

        }

        /**
         * With no image the load is skipped and the row's picture cleared, so a recycled row shows
         * no earlier item's picture.
         */
        private void setData(MainActivity mainActivity, NewsModel newsModel) {
            if (newsModel != null) {
                try {
                    if (!StringUtils.isEmpty(newsModel.getImage())) {
                        loadAvatar(newsModel.getImage());
                    } else {
                        ImageLoader.getInstance().cancelDisplayTask(ivNews);
                        ivNews.setImageDrawable(null);
                    }

                    Log.e("newsModel", "newsModel:: " + newsModel);
                    tvTitleNews.setText(newsModel.getName());
                    // The description is rendered as HTML markup, not plain text.
                    tvDescriptionNews.setText(Html.fromHtml(newsModel.getDescription()));

                    // The listener is set again on every bind, so a recycled row opens the item it
                    // currently shows.
                    itemView.setOnClickListener(v -> {
                        try {
                            // The static field is set before the fragment is replaced, so it
                            // already holds this model when the detail screen starts.
                            FragmentUtils.newsModel = newsModel;
                            FragmentUtils.replaceFragment(mainActivity, NewsDetailFragment.newInstance(newsModel));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });

                } catch (Exception ex) {
                    Logger.d(NewsAdapter.TAG, ex.getMessage());
                }
            }
        }

        /**
         * Loads only when a network is available. The cached entry for the full address is cleared
         * first, so the picture is fetched again on every bind.
         */
        private void loadAvatar(String url) {
            try {
                if (NetworkUtils.isNetworkAvailable(itemView.getContext())) {
                    ImageLoaderUtils.clearCacheByUrl("https://news-host.example/" + url);
                    // Passing the ImageView lets ImageLoader track the request by view, which is
                    // what cancelDisplayTask in setData relies on.
                    ImageLoader.getInstance().displayImage("https://news-host.example/" + url, ivNews);
                }
            } catch (Exception ex) {
                Logger.e(NewsAdapter.TAG, ex.getMessage());
            }
        }
    }
}
