/*
 * The audio controller a game gets from ITMGContext.GetAudioCtrl: mic, speaker, audio pause,
 * loopback, audio blacklist and volume tracking. TMGAudioCtrl implements it.
 */
package com.tencent.TMG;

public abstract class ITMGAudioCtrl {
	public abstract int PauseAudio();
	public abstract int ResumeAudio();
	public abstract void EnableMic(boolean enable);
	public abstract int GetMicState();
	public abstract int GetMicLevel();
	public abstract int SetMicVolume(int micVolume);
	public abstract int GetMicVolume();
	public abstract void EnableSpeaker(boolean enable);
	public abstract int GetSpeakerState();
	public abstract int GetSpeakerLevel();
	public abstract int SetSpeakerVolume(int speakerVolume);
	public abstract int GetSpeakerVolume();
	public abstract int EnableLoopBack(boolean enable);
	public abstract int AddAudioBlackList(String audio);
	public abstract int RemoveAudioBlackList(String audio);
	public abstract int TrackingVolume(float fInterval);
	public abstract int StopTrackingVolume();
}
