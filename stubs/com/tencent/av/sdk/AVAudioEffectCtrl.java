/*
 * Stand-in for the native audio engine's audio effect controller (com.tencent.av.sdk): nothing is
 * played out. Files are checked and measured with javax.sound.sampled; the accompaniment's played
 * time runs on a clock that pause holds, and its end or a delayed stop calls the callback from a
 * timer thread. Sound effects keep a playing or paused state per sound id. The start's delay and
 * ducker times are not modelled.
 */
package com.tencent.av.sdk;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AVAudioEffectCtrl {

	static final int ERR_OPEN_FILE = -1;
	static final int ERR_FORMAT_NOT_SUPPORT = -2;
	static final int ERR_BAD_PARAM = -4;
	static final int ERR_STATE = -7;
	static final int WARN_REPEAT = 2;

	public abstract static class AccompanyCompleteCallback {
		protected abstract void onComplete(int result, boolean isFinished, String filePath);
	}

	private final Timer mTimer = new Timer("accompany", true);
	private TimerTask mEndTask = null;
	private TimerTask mStopTask = null;
	private AccompanyCompleteCallback mCallback = null;
	private String mPath = null;
	private boolean mLoop = false;
	private boolean mPlaying = false;
	private boolean mPaused = false;
	private int mTotalMs = 0;
	private long mPlayedMs = 0;
	private long mResumedAt = 0;
	private int mAccompanyVolume = 100;
	private int mEffectsVolume = 100;
	/** Sound id to whether that effect is paused. */
	private final Map<Integer, Boolean> mEffects = new HashMap<Integer, Boolean>();

	/** The file's length in ms, or ERR_OPEN_FILE or ERR_FORMAT_NOT_SUPPORT. */
	static int fileLengthMs(String filePath) {
		File file = new File(filePath == null ? "" : filePath);
		if (!file.isFile() || !file.canRead()) {
			return ERR_OPEN_FILE;
		}
		try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
			if (in.getFrameLength() < 0) {
				return ERR_FORMAT_NOT_SUPPORT;
			}
			return (int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
		} catch (UnsupportedAudioFileException e) {
			return ERR_FORMAT_NOT_SUPPORT;
		} catch (IOException e) {
			return ERR_OPEN_FILE;
		}
	}

	private static long now() {
		return System.nanoTime() / 1000000;
	}

	private long position() {
		long ms = mPlayedMs + (mPlaying && !mPaused ? now() - mResumedAt : 0);
		return mLoop ? ms % Math.max(1, mTotalMs) : Math.min(ms, mTotalMs);
	}

	private TimerTask finishLater(long delayMs, final boolean toEnd) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				synchronized (AVAudioEffectCtrl.this) {
					if (this == mEndTask || this == mStopTask) {
						finish(toEnd);
					}
				}
			}
		};
		mTimer.schedule(task, delayMs);
		return task;
	}

	private void cancelEnd() {
		if (mEndTask != null) {
			mEndTask.cancel();
			mEndTask = null;
		}
	}

	/** Sets the clock running from mPlayedMs, or holds it while paused. */
	private void run() {
		cancelEnd();
		mResumedAt = now();
		if (mPlaying && !mPaused && !mLoop) {
			mEndTask = finishLater(mTotalMs - mPlayedMs, true);
		}
	}

	private void finish(boolean toEnd) {
		mPlayedMs = toEnd ? mTotalMs : position();
		mPlaying = false;
		mPaused = false;
		cancelEnd();
		if (mStopTask != null) {
			mStopTask.cancel();
			mStopTask = null;
		}
		mCallback.onComplete(0, toEnd, mPath);
	}

	/** A track still playing is stopped first, and its callback told so. */
	public synchronized int startAccompany(String filePath, boolean loop, int delayStopMs, int duckerTimeMs,
			AccompanyCompleteCallback callback) {
		int length = fileLengthMs(filePath);
		if (length < 0) {
			return length;
		}
		if (mPlaying) {
			finish(false);
		}
		mPath = filePath;
		mLoop = loop;
		mCallback = callback;
		mTotalMs = length;
		mPlayedMs = 0;
		mPlaying = true;
		run();
		return 0;
	}

	public synchronized int stopAccompany(int delayMs) {
		if (delayMs < 0) {
			return ERR_BAD_PARAM;
		}
		if (!mPlaying) {
			return ERR_STATE;
		}
		if (mStopTask != null) {
			mStopTask.cancel();
		}
		mStopTask = finishLater(delayMs, false);
		return 0;
	}

	public synchronized boolean isAccompanyPlayEnd() {
		return !mPlaying;
	}

	/** ERR_STATE with nothing playing, WARN_REPEAT when already so; the clock holds while paused. */
	private int setAccompanyPaused(boolean paused) {
		if (!mPlaying) {
			return ERR_STATE;
		}
		if (mPaused == paused) {
			return WARN_REPEAT;
		}
		mPlayedMs = position();
		mPaused = paused;
		run();
		return 0;
	}

	public synchronized int pauseAccompany() {
		return setAccompanyPaused(true);
	}

	public synchronized int resumeAccompany() {
		return setAccompanyPaused(false);
	}

	public synchronized int setAccompanyVolume(int volume) {
		if (volume < 0) {
			return ERR_BAD_PARAM;
		}
		mAccompanyVolume = volume;
		return 0;
	}

	public synchronized int getAccompanyVolume() {
		return mAccompanyVolume;
	}

	public synchronized int getAccompanyFileTotalTimeByMs() {
		return mTotalMs;
	}

	public synchronized int getAccompanyFileCurrentPlayedTimeByMs() {
		return (int) position();
	}

	public synchronized int setAccompanyFileCurrentPlayedTimeByMs(int timeMs) {
		if (!mPlaying) {
			return ERR_STATE;
		}
		if (timeMs < 0 || timeMs > mTotalMs) {
			return ERR_BAD_PARAM;
		}
		mPlayedMs = timeMs;
		run();
		return 0;
	}

	public synchronized int playEffect(int soundId, String filePath, boolean loop, double pitch, double pan,
			double gain) {
		int length = fileLengthMs(filePath);
		if (length < 0) {
			return length;
		}
		mEffects.put(soundId, false);
		return 0;
	}

	/** Sets one effect's paused state: ERR_STATE for an id not held, WARN_REPEAT when already so. */
	private int setEffectPaused(int soundId, boolean paused) {
		Boolean current = mEffects.get(soundId);
		if (current == null) {
			return ERR_STATE;
		}
		if (current == paused) {
			return WARN_REPEAT;
		}
		mEffects.put(soundId, paused);
		return 0;
	}

	public synchronized int pauseEffect(int soundId) {
		return setEffectPaused(soundId, true);
	}

	public synchronized int resumeEffect(int soundId) {
		return setEffectPaused(soundId, false);
	}

	public synchronized int stopEffect(int soundId) {
		return mEffects.remove(soundId) == null ? ERR_STATE : 0;
	}

	public synchronized int pauseAllEffects() {
		mEffects.replaceAll((id, paused) -> true);
		return 0;
	}

	public synchronized int resumeAllEffects() {
		mEffects.replaceAll((id, paused) -> false);
		return 0;
	}

	public synchronized int stopAllEffects() {
		mEffects.clear();
		return 0;
	}

	public synchronized int setEffectsVolume(int volume) {
		if (volume < 0) {
			return ERR_BAD_PARAM;
		}
		mEffectsVolume = volume;
		return 0;
	}

	public synchronized int getEffectsVolume() {
		return mEffectsVolume;
	}
}
