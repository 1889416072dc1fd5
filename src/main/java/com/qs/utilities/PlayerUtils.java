/*
 * Plays one audio track at a time through a MediaPlayer held in static fields, so every object
 * from getInstance shares one player, one button and one current path. play stops any current
 * track, then either prepares a saved local file directly or downloads the remote one on a new
 * thread. Preparation starts playback and shows the pause icon. Completion and stop release the
 * player and restore the play icon.
 */
package com.qs.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageButton;

import com.qs.iculibrary.R;
import com.draverio.logger.Logger;
import com.draverio.network.MediaPlayerUtils;
import com.draverio.util.StringUtils;

import java.io.File;

public class PlayerUtils
{
    /**
     * Null while nothing is loaded; stop releases and clears it, and play creates it.
     */
    private static MediaPlayer mediaPlayer;
    private static ImageButton vControl;
    private static Context mContext;
    private static int iconPlay, iconPause;
    /**
     * Remote path of the current track; stop clears it.
     */
    private static String filePath;
    private static PlayerUtils mInstance;
    private static final String TAG= PlayerUtils.class.getSimpleName();
    public static PlayerUtils getInstance()
    {
        return (mInstance == null) ? new PlayerUtils() : mInstance;
    }

    public static void setContext(Context mContext)
    {
        PlayerUtils.mContext = mContext;
    }

    public void play(final String filePath, final String saveFile)
    {
        try
        {
            // Without a context the call does nothing, so setContext must run before play.
            if(mContext != null)
            {
                // Only one track plays at a time; starting a new one stops and releases the
                // current player, playing or not.
                stop();

                // Set after stop() because stop clears filePath; the reverse order would lose the
                // path.
                PlayerUtils.filePath = filePath;

                Log.e(TAG, "play " + PlayerUtils.filePath);



                if(mediaPlayer == null)
                    mediaPlayer = new MediaPlayer();
                // Final copy captured by the download thread, so that thread prepares this exact
                // player even if the static field changes.
                final MediaPlayer player = mediaPlayer;
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try
                        {
                            // A failure to start is only logged, and the icon then stays
                            // unchanged.
                            mp.start();

                            if(vControl != null)
                            {
                                Log.e(TAG, "vControl:: ".concat(vControl+""));
                                Log.e(TAG, "iconPause:: ".concat(iconPause+""));
                                Log.e(TAG, "R.drawable.ic_pause:: ".concat(R.drawable.ic_pause +""));

                                vControl.setImageResource(iconPause);

                                Log.e("SET PAUSE", "SET PAUSE");
                            }
                            Log.e(TAG, "play " + PlayerUtils.filePath);
                        }
                        catch (IllegalStateException e) {Logger.e(TAG,e.getMessage());}
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try
                        {
                            Log.e("Completion Listener", "Song Complete");
                            // Releasing here makes isPlaying() false and lets the next play build
                            // a new player.
                            stop();
                            if(vControl != null)
                            {
                                Log.e("vControl", "vControl:: ".concat(vControl+""));
                                vControl.setImageResource(iconPlay);
                                Log.e("SET PLAY", "SET PLAY");
                            }
                        }
                        catch (Exception e) {Logger.e(TAG, e.getMessage());}
                    }
                });

                // An existing saveFile is played directly and prepared on the calling thread,
                // without network access.
                File file = new File(saveFile);
                if(file.exists())
                {
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                }
                else {
                    // Not cached yet: fetch from the server on a background thread
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MediaPlayerUtils.setDataSource(mContext, "https://media-host.example/" + filePath, player, saveFile);
                                // Any failure, such as the player having been released by a later
                                // stop, is printed, and playback never starts.
                                player.prepare();
                            }
                                catch(Exception e) {
                                    e.printStackTrace();
                            }

                        }
                    };
                    new Thread(runnable).start();
                }
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Because the fields are static, the latest call wins for every caller; a null button turns
     * off icon updates.
     */
    public void setControlView(ImageButton vControl, int iconPlay, int iconPause)
    {
        try
        {
            PlayerUtils.vControl = vControl;
            PlayerUtils.iconPlay = iconPlay;
            PlayerUtils.iconPause = iconPause;
        }
        catch (Exception e) {Logger.e(TAG, e.getMessage());}
    }

    public void stop()
    {
        try
        {
            if(mediaPlayer != null)
            {
                Log.e(TAG, "stop");
                // stop() may throw IllegalStateException if the player was never prepared, for
                // example mid-download; catching it lets reset and release still run.
                try {mediaPlayer.stop();} catch (IllegalStateException e) {Logger.e(TAG, e.getMessage());}
                mediaPlayer.reset();
                mediaPlayer.release();
                // isPlaying() and the next play() rely on null meaning no player exists.
                mediaPlayer = null;
                filePath = null;
                if(vControl != null)
                {
                    vControl.setImageResource(iconPlay);
                }
            }
        }
        catch (IllegalStateException e){Logger.e(TAG,e.getMessage());}
    }

    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }
    public boolean isPlaying(String filePath)
    {
        // Case-insensitive path match, and only while that track is actually playing. For example,
        // "Song.mp3" matches a current "song.mp3". An empty argument gives false.
        return !StringUtils.isEmpty(filePath) && filePath.equalsIgnoreCase(PlayerUtils.filePath) && isPlaying();
    }
}
