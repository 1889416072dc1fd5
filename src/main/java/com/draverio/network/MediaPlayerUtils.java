/*
 * Points a MediaPlayer at a media source. Local paths are played directly, and network URLs are
 * cached as a local file that is downloaded once and reused on later calls. For a URL the method
 * first looks for a file at localPath. If there is none and the network is reported available, it
 * downloads the body with fixed timeouts, writes it to localPath, and then gives the player the
 * cached path. IOExceptions reach the caller, while runtime exceptions are printed and swallowed.
 */
package com.draverio.network;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.webkit.URLUtil;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.draverio.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * MediaPlayerUtils: MediaPlayer Utils
 *
 */
public class MediaPlayerUtils {
	/** The TAG for logging. */
    private static final String TAG = MediaPlayerUtils.class.getSimpleName();
    
    /**
     * Timeouts in milliseconds for the connection: 5 s to connect here, and 20 s for each read on
     * the next line.
     */
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20000;

    /**
     * setDataSource with URL file.
     * Download file and save to local file, if file has not existed
     * 
     * @param context
     * @param mediaSource
     * @param mediaPlayer: meadia player
     * @param localPath
     * @return void
     */
	public static void setDataSource(Context context, String mediaSource, MediaPlayer mediaPlayer, String localPath) throws IOException{
		try {
			 // An empty or null source returns without touching the player.
			 if (!StringUtils.isEmpty(mediaSource)) {
				if (!URLUtil.isNetworkUrl(mediaSource)) {
					mediaPlayer.setDataSource(mediaSource);
				} else {
					File tempPath = new File(localPath);
					// An existing file at localPath is taken as a complete cached copy and is used
					// without being checked against the URL.
					if (tempPath.exists()) {
						mediaPlayer.setDataSource(tempPath.getAbsolutePath());
					} else {
					   // With no network and no cached file, the method returns quietly without
					   // setting any source.
					   if (NetworkUtils.isNetworkAvailable(context)) {
						 URL mediaUrl = null;
						 try {
							Log.i(TAG, "setDataSource:: path:: " + mediaSource);
							mediaUrl = new URL(mediaSource);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						 HttpURLConnection conn;
						 // The scheme check only chooses the cast; both branches open the
						 // connection through URL.openConnection.
						 if (ImageDownloader.Scheme.ofUri(mediaSource) == ImageDownloader.Scheme.HTTPS) {
							conn = (HttpsURLConnection) mediaUrl.openConnection();
						 } else {
							 conn = (HttpURLConnection) mediaUrl.openConnection();
						 }
						 conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
						 conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
						 conn.connect();
						 InputStream is = conn.getInputStream();
						if (is == null) {
							throw new RuntimeException("InputStream is null");
						} 
						Log.e("tempPath", "tempPath:: " + tempPath.getAbsolutePath());
						FileOutputStream fos = new FileOutputStream(tempPath);
						// Copies in 128-byte chunks until read reports no more data, which it does
						// by returning -1 at the end of the stream.
						byte buf[] = new byte[128];
						try {
							do {
								int numread = is.read(buf);
								if (numread <= 0) {
									break;
								}
								fos.write(buf, 0, numread);
							} while (true);
						} catch (IOException e) {
							// A broken download leaves no partial file to be taken for the cache later.
							tempPath.delete();
							throw e;
						} finally {
							// Each close has its own try, so a failure while closing the input
							// still closes the file and disconnects.
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							conn.disconnect();
						}
						// Reached only after a complete download, so the player always reads from
						// the local copy rather than straight from the URL.
						mediaPlayer.setDataSource(tempPath.getAbsolutePath());
					  }
					}
				 }
			 }
		} catch (IOException exception) {
			// IOExceptions, including a broken download whose partial file was already deleted,
			// are printed and rethrown.
			exception.printStackTrace();
			throw exception;
		} catch (RuntimeException exception) {
			// Runtime exceptions are only printed, so in that case the method returns normally.
			exception.printStackTrace();
		}
	}
}
