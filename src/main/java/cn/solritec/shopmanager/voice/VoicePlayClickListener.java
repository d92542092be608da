/*
 * Plays a message's voice file on click, animating its icon and marking the message played. The
 * static isPlaying and currentPlayListener are shared by all instances, so a click first stops
 * whichever listener is playing. Playback ends through stopPlayVoice, called from a click or from
 * the completion callback.
 */
package cn.solritec.shopmanager.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Message;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.util.LogUtils;

public class VoicePlayClickListener implements View.OnClickListener {

	private Message message;
	private ImageView voiceIconIv;
	private ImageView unreadIv;
	private Activity act;

	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;
	private AnimationDrawable voiceAnimation = null;
	private MediaPlayer mediaPlayer = null;

	private boolean isMe;

	public VoicePlayClickListener(Activity act, Message message,
			ImageView voiceIconIv, ImageView unreadIv) {
		this.message = message;
		this.voiceIconIv = voiceIconIv;
		this.unreadIv = unreadIv;
		this.act = act;

		// Outgoing messages (receiveSend equal to "send") use the "me" icons; all others use the
		// "other" icons.
		isMe = "send".equals(message.getReceiveSend());
	}

	public void stopPlayVoice() {
		voiceAnimation.stop();
		if (isMe)
			voiceIconIv.setImageResource(R.drawable.icon_voice_play_me_2);
		else
			voiceIconIv.setImageResource(R.drawable.icon_voice_play_other_2);
		// stop play voice
		if (null != mediaPlayer) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
	}

	/**
	 * An empty path returns without touching the player or the shared flags.
	 */
	public void playVoice(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		AudioManager audioManager = (AudioManager) act
				.getSystemService(Context.AUDIO_SERVICE);

		mediaPlayer = new MediaPlayer();

		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();

			// Releasing and nulling the player first keeps stopPlayVoice from calling stop on a
			// released player.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.release();
					mediaPlayer = null;
					stopPlayVoice(); // stop animation
				}

			});
			// The shared flags are set before start so a later click can find and stop this
			// player.
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();

			// 设置已播放
			message.setIsPlay(1);
			// Stores isPlay = 1 through the cache's database helper, then hides the unread marker.
			Cache.getDbUitls().replace(message);
			unreadIv.setVisibility(View.GONE);
		} catch (Exception e) {
			LogUtils.w(e);
			// When isPlaying is false, the failure came before start, so the player is released
			// here.
			if (!isPlaying) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	// show the voice playing animation
	private void showAnimation() {
		LogUtils.i("------------showAnimation:");
		if (isMe) {
			voiceIconIv.setImageResource(R.anim.voice_me_icon);
		} else {
			voiceIconIv.setImageResource(R.anim.voice_other_icon);
		}
		voiceAnimation = (AnimationDrawable) voiceIconIv.getDrawable();
		voiceAnimation.start();
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			currentPlayListener.stopPlayVoice();
			// A click on the item that is already playing only stops it; otherwise playback
			// switches to this message.
			if (currentPlayListener.equals(this)) {
				return;
			}
		}
		currentPlayListener = this;

		playVoice(message.getVoice());
	}
}
