/*
 * Stand-in for the native audio engine's audio controller (com.tencent.av.sdk): no device is
 * opened. It keeps the mic, speaker, pause, loopback, volume, blacklist and voice type state and
 * answers from it. There is no room, so no other member's audio arrives.
 */
package com.tencent.av.sdk;

import java.util.HashSet;
import java.util.Set;

public class AVAudioCtrl {

	/** Voice types 0 to VOICE_TYPE_COUNT - 1 are known. */
	static final int VOICE_TYPE_COUNT = 12;
	static final int ERR_BAD_PARAM = -4;
	static final int ERR_BLACKLIST = 1;

	public abstract static class EnableMicCompleteCallback {
		protected abstract void onComplete(boolean isEnable, int result);
	}

	public abstract static class EnableSpeakerCompleteCallback {
		protected abstract void onComplete(boolean isEnable, int result);
	}

	private boolean mMicOn = false;
	private boolean mSpeakerOn = false;
	private boolean mPaused = false;
	private boolean mLoopback = false;
	private int mMicVolume = 100;
	private int mSpeakerVolume = 100;
	private int mVoiceType = 0;
	private final Set<String> mBlackList = new HashSet<String>();

	/** Returns false, and calls no callback, while audio is paused. */
	public boolean enableMic(boolean enable, EnableMicCompleteCallback callback) {
		if (mPaused) {
			return false;
		}
		mMicOn = enable;
		callback.onComplete(mMicOn, 0);
		return true;
	}

	public boolean enableSpeaker(boolean enable, EnableSpeakerCompleteCallback callback) {
		mSpeakerOn = enable;
		callback.onComplete(mSpeakerOn, 0);
		return true;
	}

	public int getMicState() {
		return mMicOn ? 1 : 0;
	}

	public int getSpeakerState() {
		return mSpeakerOn ? 1 : 0;
	}

	public void setVolume(int volume) {
		mMicVolume = volume;
	}

	public int getVolume() {
		return mMicVolume;
	}

	public void setSpeakerVolume(int volume) {
		mSpeakerVolume = volume;
	}

	public int getSpeakerVolume() {
		return mSpeakerVolume;
	}

	public int getDynamicVolume() {
		return mMicOn && !mPaused ? mMicVolume : 0;
	}

	public int getSendDynamicVolume() {
		return getDynamicVolume();
	}

	/** With loopback on, the speaker plays the mic too. */
	public int getSpeakerDynamicVolume() {
		if (!mSpeakerOn || mPaused) {
			return 0;
		}
		return mLoopback ? Math.max(mSpeakerVolume, getDynamicVolume()) : mSpeakerVolume;
	}

	public int getDynamicVolumeById(String identifier) {
		return 0;
	}

	public void pauseAudio() {
		mPaused = true;
	}

	public void resumeAudio() {
		mPaused = false;
	}

	public void enableLoopback(boolean enable) {
		mLoopback = enable;
	}

	public int nativeAddAudioBlackList(String identifier) {
		return mBlackList.add(identifier) ? 0 : ERR_BLACKLIST;
	}

	public int nativeRemoveAudioBlackList(String identifier) {
		return mBlackList.remove(identifier) ? 0 : ERR_BLACKLIST;
	}

	public int setVoiceType(int voiceType) {
		if (voiceType < 0 || voiceType >= VOICE_TYPE_COUNT) {
			return ERR_BAD_PARAM;
		}
		mVoiceType = voiceType;
		return 0;
	}
}
