/*
 * The audio effect controller a game gets from ITMGContext.GetAudioEffectCtrl: accompaniment,
 * sound effects and voice type. TMGAudioEffectCtrl implements it.
 */
package com.tencent.TMG;

public abstract class ITMGAudioEffectCtrl {
	/**
	 * Answers 0 or an error code, 20001 in TMGTest for a missing file. The track's end, or a
	 * failed start, arrives as an ACCOMPANY_FINISH event.
	 */
	public abstract int StartAccompany(String file_path, boolean loop, int delayStopMS);
	/**
	 * TMGTest expects 1004 for a negative delay, and 20007 once nothing is playing.
	 */
	public abstract int StopAccompany(int delayStopMS);
	public abstract boolean IsAccompanyPlayEnd();
	public abstract int PauseAccompany();
	public abstract int ResumeAccompany();
	public abstract int SetAccompanyVolume(int vol);
	public abstract int GetAccompanyVolume();
	public abstract long GetAccompanyFileTotalTimeByMs();
	public abstract long GetAccompanyFileCurrentPlayedTimeByMs();
	/**
	 * A time past the total length is refused: TMGTest gets 20004 for 6000 ms in a 5000 ms file.
	 */
	public abstract int SetAccompanyFileCurrentPlayedTimeByMs(long nCurRate);
	public abstract int GetEffectsVolume();
	public abstract int SetEffectsVolume(int volume);
	/**
	 * soundID is the key that PauseEffect, ResumeEffect and StopEffect later use.
	 */
	public abstract int PlayEffect(int soundID, String file_path, boolean loop);
	public abstract int PauseEffect(int soundID);
	public abstract int PauseAllEffects();
	public abstract int ResumeEffect(int soundID);
	public abstract int ResumeAllEffects();
	public abstract int StopEffect(int soundID);
	public abstract int StopAllEffects();
	public abstract int SetVoiceType(int voiceType);
}
