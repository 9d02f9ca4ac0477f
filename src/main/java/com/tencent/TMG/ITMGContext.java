/*
 * The entry a game calls: GetInstance hands out the one TMGContext, which takes the game's
 * delegate, is initialised with the local user's identifier and then gives the two controllers.
 */
package com.tencent.TMG;

import android.content.Intent;

public abstract class ITMGContext {

	public enum ITMG_MAIN_EVENT_TYPE {
		ITMG_MAIN_EVENT_TYPE_ENABLE_MIC,
		ITMG_MAIN_EVENT_TYPE_DISABLE_MIC,
		ITMG_MAIN_EVENT_TYPE_ENABLE_SPEAKER,
		ITMG_MAIN_EVENT_TYPE_DISABLE_SPEAKER,
		ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH,
		ITMG_MAIN_EVNET_TYPE_USER_VOLUMES,
	}

	public interface ITMGDelegate {
		void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data);
	}

	private static ITMGContext sInstance = null;

	public static synchronized ITMGContext GetInstance() {
		if (sInstance == null) {
			sInstance = new TMGContext();
		}
		return sInstance;
	}

	public abstract void SetTMGDelegate(ITMGDelegate delegate);
	public abstract int Init(String identifier);
	public abstract ITMGAudioCtrl GetAudioCtrl();
	public abstract ITMGAudioEffectCtrl GetAudioEffectCtrl();
}
