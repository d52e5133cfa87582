package com.melbevan.performance.android.experience.projection.fragments;

import android.media.AudioManager;

/**
 * Pauses and resumes the drag mode media player as audio focus comes and goes.
 */
class DragModeAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
  final ProjectedDragModeFragment fragment;

  DragModeAudioFocusListener(ProjectedDragModeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onAudioFocusChange(int focusChange) {

    switch (focusChange) {

      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        // Keep playing
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        // Lost focus for a short time: pause playback
        if (fragment.mediaPlayer.isPlaying())
          fragment.mediaPlayer.pause();
        break;
      // The player is neither stopped nor released. Only a later AUDIOFOCUS_GAIN starts it again.
      case AudioManager.AUDIOFOCUS_LOSS:
        // Lost focus for an unbounded amount of time: pause playback
        if (fragment.mediaPlayer.isPlaying())
          fragment.mediaPlayer.pause();
        break;

      // This also restarts playback that was paused for reasons other than focus loss.
      case AudioManager.AUDIOFOCUS_GAIN:
        // Resume if paused
        if (!fragment.mediaPlayer.isPlaying())
          fragment.mediaPlayer.start();
        break;

      default:
        break;
    }

  }
}
