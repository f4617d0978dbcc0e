/*
 * Starts a voice clip once it is prepared. playVoice registers it before prepareAsync; on
 * preparation it sets the playing flag and records the message and holder, so a later tap can stop
 * them. It then starts the bubble animation and attaches PlayerCompletionListener.
 */
package com.lanveria.customer.service.main;

import android.media.MediaPlayer;

import com.lanveria.customer.service.client.mqttv3.MqttMessage;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final MessageAdapter  adapter;
    final MqttMessage     message;
    final MessageAdapter.ViewHolder holder;

    PlayerPreparedListener(MessageAdapter adapter, MqttMessage message, MessageAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 开始播放
        MessageAdapter.isPlaying = true;
        mp.start();
        adapter.setCurrentPlayingMessage(message);
        adapter.setCurrentPlayingHolder(holder);
        adapter.startVoiceAnimation(message, holder);
        mp.setOnCompletionListener(new PlayerCompletionListener(this));
    }
}
