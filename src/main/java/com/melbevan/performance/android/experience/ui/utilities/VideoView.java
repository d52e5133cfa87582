/*
 * Plays a video file onto this TextureView's surface through a MediaPlayer while coordinating
 * audio focus. setVideoPath sets the source and prepares it. Start, pause and seek calls made
 * before preparation are recorded as flags and a seek position, then applied in the prepared
 * callback. An int playbackState tracks the player's lifecycle; release frees the player, and
 * reinitialize must be called before it is used again.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class VideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface AudioFocusListener {
        void onAudioFocusGained();
        void onAudioFocusLost();
    }

    private Context context;
    private MediaPlayer mediaPlayer;

    private MediaPlayer.OnPreparedListener preparedListener;
    private int seekPosition;
    private boolean prepared;
    /**
     * Package-private so VideoAudioFocusListener can read it and forward focus gain only once
     * playback was requested.
     */
    boolean playRequested;
    private boolean pauseRequested;
    private boolean playbackStarted;

    private AudioManager audioManager;
    /**
     * Holds the last requestAudioFocus result and is reset to AUDIOFOCUS_NONE on abandon or on any
     * focus change that VideoAudioFocusListener forwards.
     */
    int audioFocusResult;

    private int playbackState;
    private final int STATE_IDLE = 0;
    private final int STATE_SOURCE_SET = 1;
    private final int STATE_PREPARING = 2;
    private final int STATE_PREPARED = 3;
    private final int STATE_PLAYING = 4;
    private final int STATE_PAUSED = 5;
    private final int STATE_STOPPED = 6;
    private final int STATE_SEEKING = 7;
    private final int STATE_BUFFERING = 8;
    private final int STATE_ERROR = 9;

    private String videoPath;
    private Surface surface;

    AudioFocusListener audioFocusListener;
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new VideoAudioFocusListener(this);

    public VideoView(Context context) {
        super(context);
        initPlayer(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer(context);
    }

    private void initPlayer(Context context) {
        this.mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        this.setSurfaceTextureListener(this);

        prepared = false;
        playRequested = false;
        pauseRequested = false;
        audioFocusResult = AudioManager.AUDIOFOCUS_NONE;
        seekPosition = 0;
        playbackStarted = false;

        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        playbackState = STATE_IDLE;

        // Returning false makes MediaPlayer also call its completion listener after an error.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            playbackState = STATE_ERROR;
            return false;
        });

        mediaPlayer.setOnPreparedListener(mp -> {
            playbackState = STATE_PREPARED;
            prepared = true;

            // Applies any position stored by seekTo or setResumeTime before preparation, or 0
            // otherwise.
            mp.seekTo(seekPosition);

            // Apply start or pause calls that arrived before the player was prepared
            if (playRequested) {
                requestAudioFocus();
                mp.start();
                playbackState = STATE_PLAYING;
                playbackStarted = true;
            }

            // If play was not requested, the state is PREPARED, so pause() just sets
            // pauseRequested again and keeps it pending.
            if (pauseRequested) {
                pause();
            }

            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }
        });
    }

    private boolean isInPlaybackState() {
        // False for the idle, preparing and error states and for a released player.
        return mediaPlayer != null && playbackState != STATE_ERROR
                && playbackState != STATE_IDLE
                && playbackState != STATE_PREPARING;
    }

    public void seekTo(int msec) {
        seekPosition = msec;
        // Before preparation the position is only stored, and the prepared callback applies it.
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * After pause has saved 12000 ms, start(false) resumes at 12000, while start(true) resets the
     * position and plays from 0. Before preparation only playRequested is set.
     */
    public void start(boolean startOver) {
        if (prepared) {
            requestAudioFocus();
            mediaPlayer.start();
            playbackState = STATE_PLAYING;
            playRequested = true;
            if (startOver) {
                seekPosition = 0;
            }
            mediaPlayer.seekTo(seekPosition);
        } else {
            playRequested = true;
        }
    }

    public boolean isPlaying() {
        return playbackState == STATE_PLAYING;
    }

    public void pause() {
        // Saves the current position so a later resume continues from there; otherwise the pause
        // is deferred until the prepared callback.
        if (prepared && (playbackState == STATE_PLAYING || playbackState == STATE_PAUSED)) {
            seekPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playbackState = STATE_PAUSED;
        } else {
            pauseRequested = true;
        }
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        audioFocusResult = AudioManager.AUDIOFOCUS_NONE;
    }

    public void requestAudioFocus() {
        audioFocusResult = audioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
     }

    public void reinitialize() {
        initPlayer(context);
        if (surface != null) {
            // Reattaches the surface because onSurfaceTextureAvailable fires only when the texture
            // is created, not for a new player.
            mediaPlayer.setSurface(surface);
        }
    }

    public void resume() {
        start(false);
    }

    public void release() {
        prepared = false;
        playRequested = false;
        pauseRequested = false;
        abandonAudioFocus();
        seekPosition = 0;
        mediaPlayer.reset();
        // Afterwards mediaPlayer is null, so methods that touch it need reinitialize first.
        mediaPlayer.release();
        mediaPlayer = null;
        playbackState = STATE_IDLE;
    }

    public int getCurrentPosition() {

        int currentPosition;

        if (prepared) {
            currentPosition = mediaPlayer.getCurrentPosition();
        } else {
            // -1 signals that no prepared player exists.
            currentPosition = -1;
        }

        return currentPosition;
    }

    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    public int getState() {
        return playbackState;
    }

    public int getVideoLength() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture viewST, int viewWidth, int viewHeight) {
        surface = new Surface(viewST);
        mediaPlayer.setSurface(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture viewST) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture viewST, int viewWidth, int viewHeight) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture viewST) {
    }

    public void setAudioFocusInterface(AudioFocusListener audioFocusListener) {
        this.audioFocusListener = audioFocusListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * Sets where the next prepared callback or start(false) begins, without seeking an already
     * prepared player now.
     */
    public void setResumeTime(int time) {
        seekPosition = time;
    }

    public void setVideoPath(String pPath) throws IOException {
        videoPath = pPath;
        // IOException from setDataSource or prepare propagates to the caller; the synchronous
        // prepare blocks until the player is ready.
        mediaPlayer.setDataSource(this.context, Uri.parse(pPath));
        playbackState = STATE_SOURCE_SET;
        if (!prepared) {
            playbackState = STATE_PREPARING;
            mediaPlayer.prepare();
        }
    }
}
