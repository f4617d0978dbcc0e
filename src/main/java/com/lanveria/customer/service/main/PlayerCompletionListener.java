/*
 * Ends voice playback when the player finishes. It sets the shared completed flag, which
 * isRepeatClick reads so the next tap replays, then releases and clears the adapter's player and
 * calls stopVoice to reset the icon and refresh.
 */
package com.lanveria.customer.service.main;

import android.media.MediaPlayer;
import android.util.Log;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayerPreparedListener playerPreparedListener;

    PlayerCompletionListener(PlayerPreparedListener playerPreparedListener) {
        this.playerPreparedListener = playerPreparedListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("lanveria_kefu","player completed") ;
        MessageAdapter.isCompletedPlay = true;
        playerPreparedListener.adapter.mediaPlayer.release();
        playerPreparedListener.adapter.mediaPlayer = null;
        playerPreparedListener.adapter.stopVoice(playerPreparedListener.message, playerPreparedListener.holder);
    }
}
