/*
 * Relays audio focus changes from AudioManager to the VideoView's optional AudioFocusListener and
 * resets the view's stored focus result to none.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.media.AudioManager;

class VideoAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final VideoView videoView;

    VideoAudioFocusListener(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Focus gain is forwarded only when playback has been requested and a listener is
                // set.
                if (videoView.playRequested && videoView.audioFocusListener != null) {
                    videoView.audioFocusResult = AudioManager.AUDIOFOCUS_NONE;
                    videoView.audioFocusListener.onAudioFocusGained();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Permanent and transient loss are handled alike; other changes, such as ducking, are
            // ignored.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (videoView.audioFocusListener != null) {
                    videoView.audioFocusListener.onAudioFocusLost();
                    videoView.audioFocusResult = AudioManager.AUDIOFOCUS_NONE;
                }
                break;
        }
    }
}
