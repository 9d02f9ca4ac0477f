/*
 * The one ITMGContext. Init creates the AVContext and the two controllers. The controllers report
 * to mDelegateJoin, which keeps the local identifier in mLstUinSpeaking while the mic is on and
 * hands every event on unchanged to the game's delegate.
 */
package com.tencent.TMG;

import android.content.Intent;

import com.tencent.av.sdk.AVContext;

import java.util.ArrayList;
import java.util.List;

public class TMGContext extends ITMGContext {

	static class AppInfo {
		String identifier;
	}

	AppInfo mAppInfo = new AppInfo();
	List<String> mLstUinSpeaking = new ArrayList<String>();
	private ITMGDelegate mTmgDelegate = null;
	private TMGAudioCtrl mAudioCtrl = null;
	private TMGAudioEffectCtrl mAudioEffectCtrl = null;

	private final ITMGDelegate mDelegateJoin = new ITMGDelegate() {
		@Override
		public void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
			boolean success = data.getIntExtra(TMGCallbackHelper.EXTRA_RESULT, 1) == 0;
			if (success && type == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENABLE_MIC
					&& !mLstUinSpeaking.contains(mAppInfo.identifier)) {
				mLstUinSpeaking.add(mAppInfo.identifier);
			} else if (success && type == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_DISABLE_MIC) {
				mLstUinSpeaking.remove(mAppInfo.identifier);
			}
			if (mTmgDelegate != null) {
				mTmgDelegate.OnEvent(type, data);
			}
		}
	};

	TMGContext() {
	}

	@Override
	public void SetTMGDelegate(ITMGDelegate delegate) {
		mTmgDelegate = delegate;
	}

	@Override
	public int Init(String identifier) {
		mAppInfo.identifier = identifier;
		mLstUinSpeaking.clear();
		AVContext avContext = new AVContext();
		mAudioCtrl = new TMGAudioCtrl(this, avContext, mDelegateJoin);
		mAudioEffectCtrl = new TMGAudioEffectCtrl(avContext, mDelegateJoin);
		return 0;
	}

	@Override
	public ITMGAudioCtrl GetAudioCtrl() {
		return mAudioCtrl;
	}

	@Override
	public ITMGAudioEffectCtrl GetAudioEffectCtrl() {
		return mAudioEffectCtrl;
	}
}
