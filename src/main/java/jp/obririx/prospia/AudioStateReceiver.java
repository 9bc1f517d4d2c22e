/*
 * Reacts to system broadcasts according to kind, which is fixed at construction: 0 volume, 1
 * ringer mode, 2 headset plug, 3 audio becoming noisy, and any other value connectivity. Kinds 0
 * to 3 turn the event into SoundAllMute or SilentMode calls on the BerettaJNI held in target. The
 * connectivity kind, once registerConnectivityReceiver has registered it, waits until the SyncTask
 * reports a connection. It then enqueues the task with no delay, unregisters itself and drops
 * target.
 */
package jp.obririx.prospia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.google.firebase.messaging.SyncTask;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * ボリューム・サイレントモード変更通知を受け取り、スピーカ等の状態の変更を処理する
 * 接続状態の変更も受け取る
 *
 */
public final class AudioStateReceiver extends BroadcastReceiver {
	
	public final int kind;
	/**
	 * Holds a BerettaJNI for kinds 0 to 3 and a SyncTask for kind 4; it is set to null once the
	 * connectivity case has fired.
	 */
	public Object target;
	
	public AudioStateReceiver(BerettaJNI parent, int detection_mode) {
		super();
		kind = detection_mode;
		target = parent;
	}

	/**
	 * Only this constructor sets kind 4, so only it reaches the connectivity branch, and target
	 * must then be a SyncTask.
	 */
	public AudioStateReceiver(SyncTask syncTask) {
		super();
		kind = 4;
		target = syncTask;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch(kind) {
			//ボリューム変更
			case 0: {
				if(intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")){
					int now_volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
					int pre_volume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
					int stream_type = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0);

					// Only the music stream matters, and only a change into or out of 0 acts: 5 to
					// 0 mutes, 0 to 3 unmutes, 5 to 3 does nothing. Missing extras read as 0, so
					// nothing happens.
					if(stream_type == AudioManager.STREAM_MUSIC){
						//ボリュームが0に変更された
						if(now_volume == 0 && pre_volume != 0) {
							((BerettaJNI) target).SoundAllMute(true);
						//ボリュームが0以上に変更された
						} else if(pre_volume == 0 && now_volume != 0) {
							((BerettaJNI) target).SoundAllMute(false);
						}
					}
				}
				break;
			}
			//サイレントモード変更
			case 1: {
				if (intent.getAction().equalsIgnoreCase(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
					int mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
					switch(mode){
						case AudioManager.RINGER_MODE_SILENT:
						case AudioManager.RINGER_MODE_VIBRATE:
							// Silent or vibrate enables silent mode only while no headphones are
							// in use; every other ringer mode disables it.
							if (!((BerettaJNI) target).isHeadphoneEnable()) {
								((BerettaJNI) target).SilentMode(1, 0);
							}
							break;
						default:
							((BerettaJNI) target).SilentMode(0, 0);
					}
				}
				break;
			}
			//イヤホン・ヘッドホン変更
			case 2: {
				if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
					int state = intent.getIntExtra("state", 0);
					//外した
					if(state == 0) {
						if(((BerettaJNI) target).isMannerMode()) {
							//マナーモード=ONで呼び出す
							((BerettaJNI) target).SilentMode(1, 0);
						} else {
							((BerettaJNI) target).SilentMode(0, 0);
						}
					//つけた
					} else {
						((BerettaJNI) target).SilentMode(0, 0);
					}
				}
				break;
			}
			//ノイズ発生変更
			case 3: {
				if(intent.getAction().equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
					// Becoming noisy only enables silent mode under manner mode; it never disables
					// it.
					if(((BerettaJNI) target).isMannerMode()) {
						//マナーモード=ONで呼び出す
						((BerettaJNI) target).SilentMode(1, 0);
					}
				}
				break;
			}
			//接続状態の変更
			default: {
				SyncTask owner = (SyncTask) target;
				// Target is null after the receiver has unregistered, so a broadcast arriving
				// later does nothing; without a connection the receiver stays registered and waits
				// for the next change.
				if (owner != null && owner.isDeviceConnected()) 
				{
					Log.isLoggable("FirebaseMessaging", Log.DEBUG);
					FirebaseMessaging messaging = (FirebaseMessaging)owner.firebaseMessaging;
					messaging.getClass();
					FirebaseMessaging.enqueueTaskWithDelaySeconds(owner, 0L);
					owner.getContext().unregisterReceiver(this);
					target = null;
				}
				return;
			}
		}
	}
	/**
	 * Valid only while target is a SyncTask, that is for the kind 4 constructor; otherwise the cast
	 * throws.
	 */
	public final void registerConnectivityReceiver() {
		Log.isLoggable("FirebaseMessaging", Log.DEBUG);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		((SyncTask)this.target).getContext().registerReceiver(this, filter);
	}
}
