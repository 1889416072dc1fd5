package com.draverio.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The app's image downloader: http(s), file and content URIs as Universal Image Loader serves them.
 */
public class CustImageDownloader extends BaseImageDownloader {

    public CustImageDownloader(Context context) {
        super(context);
    }
}
