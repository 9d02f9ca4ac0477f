/*
 * Wraps the audio-effect controller of an AVContext and exposes accompaniment (a background track)
 * and sound-effect playback. Each method first checks that the context is non-null, then forwards
 * the call to getAudioEffectCtrl(), or to getAudioCtrl() for the voice type. Native integer
 * results pass through ConvertAccompyError and come back as this layer's codes. Accompaniment
 * completion and start failures go to the registered ITMGDelegate as ACCOMPANY_FINISH events,
 * whose Intents TMGCallbackHelper builds. The only state is the context and delegate set at
 * construction.
 */
package com.tencent.TMG;

import android.content.Intent;
import android.util.Log;

import com.tencent.av.sdk.AVAudioEffectCtrl;
import com.tencent.av.sdk.AVContext;

public class TMGAudioEffectCtrl extends ITMGAudioEffectCtrl {

	private final String	TAG							= "TMGAudioEffectCtrl";
	
	/**
	 * Native accompaniment result codes: zero is success, negatives are errors and small positives
	 * are warnings; ConvertAccompyError turns each into an outward-facing code.
	 */
	static final int		EAccompyErrorSuccess		= 0;			//成功
	static final int		EAccompyErrorOpenFileFailed	= -1;			//打开文件失败
	static final int		EAccompyErrorFileForamtNotSupport = -2;		//文件格式不支持
	static final int		EAccompyErrorDecoderFailed 	= -3;			//解码初始化失败
	static final int		EAccompyErrorBadParam 		= -4;			//参数非法
	static final int		EAccompyErrorMemoryAllocFailed = -5;		//内存分配失败
	static final int		EAccompyErrorCreateThreadFailed = -6;		//创建线程失败
	static final int		EAccompyErrorStateIllegal 	= -7;			//当前状态不正确
	static final int		EAccompyErrorSDKVersionToLowForMp3 	= -8;			//sdk版本过低不支持mp3启动
	static final int		EAccompyErrorNotImplement 	= -9;			//未实现

	static final int		EAccompyWarningDuckerTimeLargeLeftTime = 1;	//启动时worker的伴奏还在播放中，且伴奏同步器的剩余播放时间大于duckerTimeMs。	
	static final int		EAccompyWarningRepetitiveOperation	= 2;	//重复的资源的操作，如重复要求暂停/恢复
	static final int		EAccompyWarningDuckerTimeTooShort	= 3;	//delayMsBeforeStop 大于伴奏总时长 
	
	/**
	 * Receives ACCOMPANY_FINISH events; when null, completions are only logged and start failures
	 * are not reported at all.
	 */
	ITMGContext.ITMGDelegate mTmgDelegate = null;

	private AVContext mContext;

	/**
	 * A null context is accepted; every method then returns its default value without reaching the
	 * native side.
	 */
	TMGAudioEffectCtrl(AVContext context,ITMGContext.ITMGDelegate itmgDelegate) {
		mContext = context;
		//注册外部事件通知
		mTmgDelegate = itmgDelegate;
	}

	/**
	 * Errors -1 through -9 map to 20001 through 20009 in order, so -4 (bad parameter) becomes
	 * 20004. The warnings map in reverse: 1 gives 20012, 2 gives 20011 and 3 gives 20010. Success
	 * stays 0, and any unlisted code falls to the default branch and yields 1.
	 */
	int ConvertAccompyError(int errorCode){
		
		int result = 1;
		switch(errorCode){
			case EAccompyErrorSuccess:
				 result = 0;
				 break;
			case EAccompyErrorOpenFileFailed:
				result = 20001;
				 break;
			case EAccompyErrorFileForamtNotSupport:
				result = 20002;
				 break;
			case EAccompyErrorDecoderFailed:
				result = 20003;
				break;
			case EAccompyErrorBadParam:
				result = 20004;
				break;
			case EAccompyErrorMemoryAllocFailed:
				result = 20005;
				break;
			case EAccompyErrorCreateThreadFailed:
				result = 20006;
				break;
			case EAccompyErrorStateIllegal:
				result = 20007;
				break;
			case EAccompyErrorSDKVersionToLowForMp3:
				result = 20008;
				break;
			case EAccompyErrorNotImplement:
				result = 20009;
				break;
				
		    case EAccompyWarningDuckerTimeLargeLeftTime:
		    	result = 20012;
		    	break;
		    case EAccompyWarningRepetitiveOperation:
		    	result = 20011;
		    	break;
			case EAccompyWarningDuckerTimeTooShort:
				result = 20010;
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	public int StartAccompany(final String file_path, boolean loop, int delayStopMS) {

		// With no context, the method returns 0 and raises no event.
		if (mContext == null) {
			Log.e(TAG, "StartAccompany failed StartAccompany is null");
			return 0;
		}
		
		// The native start result is tested against EAccompyErrorSuccess below and returned
		// converted. The anonymous callback turns native completion into a delegate event.
		int result = mContext.getAudioEffectCtrl().startAccompany(file_path, loop, delayStopMS,
				0, new AVAudioEffectCtrl.AccompanyCompleteCallback(){

					@Override
					protected void onComplete(int result, boolean is_finished,String file_path) {
						Log.d(TAG, "StartAccompany onComplete, result=" + result + ", filePath=" + file_path + ",is_finished=" + is_finished);
						//事件通知
						if(mTmgDelegate!= null){
							// The event carries the callback's result, finished flag and path.
							Intent intent = TMGCallbackHelper.GetAccompanyFinishIntent(result,is_finished,file_path);
							mTmgDelegate.OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH, intent);
						}else{
							Log.e(TAG, "StartAccompany onComplete call back is null, result=" + result + ", filePath=" + file_path);
						}	
					}
		});
		
		//失败情况通知
		if(result != EAccompyErrorSuccess && mTmgDelegate!=null){
			Intent intent = TMGCallbackHelper.GetAccompanyFinishIntent(1,false,file_path);
			mTmgDelegate.OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH, intent);
		}

		return ConvertAccompyError(result);
	}

	@Override
	public int StopAccompany(int delayStopMS) {

		int result = 0;

		// A negative delay is rejected with 1004 before the context is checked, so it is returned
		// even when there is no context; a missing context with a non-negative delay leaves the
		// result at 0.
		if(delayStopMS<0){
			Log.d(TAG, "StopAccompany duckerTimeMs=" + delayStopMS);
			result = 1004;
		}else if (mContext != null) {
			Log.d(TAG, "StopAccompany duckerTimeMs=" + delayStopMS);
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().stopAccompany(delayStopMS));
		}

		return result;
	}

	@Override
	public boolean IsAccompanyPlayEnd() {

		// Defaults to true, so a missing context reads as "nothing is playing".
		boolean nIsPlayEnd = true;

		if (mContext != null) {
			Log.d(TAG,"IsAccompanyPlayEnd");
			nIsPlayEnd = mContext.getAudioEffectCtrl().isAccompanyPlayEnd();
		}

		return nIsPlayEnd;
	}

	@Override
	public int PauseAccompany() {

		// Returns 0 with no context, otherwise the converted native result, e.g. native warning 2
		// becomes 20011.
		int result = 0;

		if (mContext != null) {
			Log.d(TAG,"PauseAccompany");
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().pauseAccompany());
		}

		return result;
	}

	@Override
	public int ResumeAccompany() {

		int result = 0;

		if (mContext != null) {
			Log.d(TAG,"ResumeAccompany");
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().resumeAccompany());
		}

		return result;
	}

	@Override
	public int SetAccompanyVolume(int vol) {

		int result = 0;

		if (mContext != null) {
			Log.e(TAG,"SetAccompanyVolume, vol=" + vol);

			result = ConvertAccompyError(mContext.getAudioEffectCtrl().setAccompanyVolume(vol));
		}

		return result;
	}

	@Override
	public int GetAccompanyVolume() {

		int nVolume = 0;

		if (mContext != null) {
			nVolume = mContext.getAudioEffectCtrl().getAccompanyVolume();
			Log.e(TAG, "GetAccompanyVolume, vol=" + nVolume);
		}

		return nVolume;
	}

	@Override
	public long GetAccompanyFileTotalTimeByMs() {

		// The native duration is an int, widened to long on return, so no value is lost.
		int nFileTotalCount = 0;

		if (mContext != null) {
			nFileTotalCount = mContext.getAudioEffectCtrl().getAccompanyFileTotalTimeByMs();
			Log.e(TAG,"GetAccompanyFileTotalTimeByMs, nFileTotalCount=" + nFileTotalCount);
		}

		return nFileTotalCount;
	}

	@Override
	public long GetAccompanyFileCurrentPlayedTimeByMs() {

		int nCurrentPlayTime = 0;

		if (mContext != null) {
			nCurrentPlayTime = mContext.getAudioEffectCtrl().getAccompanyFileCurrentPlayedTimeByMs();
			Log.e(TAG,"GetAccompanyFileCurrentPlayedTimeByMs, nCurrentPlayTime=" + nCurrentPlayTime);
		}

		return nCurrentPlayTime;
	}

	@Override
	public int SetAccompanyFileCurrentPlayedTimeByMs(long nCurRate) {

		int result = 0;

		if (mContext != null) {

			Log.e(TAG,"SetAccompanyFileCurrentPlayedTimeByMs, time=" + nCurRate);
			// The long position is narrowed to int: a value above Integer.MAX_VALUE wraps, e.g.
			// 2147483648 becomes -2147483648 before it reaches the native call.
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().setAccompanyFileCurrentPlayedTimeByMs((int) nCurRate));
		}

		return result;
	}

	@Override
	public int GetEffectsVolume() {

		int nVolume = 0;

		if (mContext != null) {

			nVolume = mContext.getAudioEffectCtrl().getEffectsVolume();
			Log.e(TAG,"GetEffectsVolume, nVolume=" + nVolume);
		}

		return nVolume;
	}

	@Override
	public int SetEffectsVolume(int volume) {

		int result = 0;

		if (mContext != null) {
			Log.e(TAG,"SetEffectsVolume, volume=" + volume);
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().setEffectsVolume(volume));
		}

		return result;
	}

	@Override
	public int PlayEffect(int soundID, String file_path, boolean loop) {

		int result = 0;

		if (mContext != null) {
			Log.e(TAG,"PlayEffect, soundId=" + soundID + ", filePath=" + file_path + ", loop=" + loop);

			// The three trailing numeric arguments are fixed, so callers of this method cannot
			// vary them.
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().playEffect(soundID, file_path, loop, 1.0, 0.0, 1.0));
		}

		return result;
	}

	@Override
	public int PauseEffect(int soundID) {

		int result = 0;

		if (mContext != null) {
			Log.e(TAG,"PauseEffect, soundId=" + soundID);
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().pauseEffect(soundID));
		}

		return result;
	}

	@Override
	public int PauseAllEffects() {

		int result = 0;

		if (mContext != null) {
			Log.e(TAG,"PauseAllEffects");
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().pauseAllEffects());
		}

		return result;
	}

	@Override
	public int ResumeEffect(int soundID) {

		int result = 0;

		if (mContext != null) {
			Log.e(TAG,"ResumeEffect, soundId=" + soundID);
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().resumeEffect(soundID));
		}

		return result;
	}

	@Override
	public int ResumeAllEffects() {

		int result = 0;

		if (mContext != null) {
			Log.e(TAG,"ResumeAllEffects");

			result = ConvertAccompyError(mContext.getAudioEffectCtrl().resumeAllEffects());
		}

		return result;
	}

	@Override
	public int StopEffect(int soundID) {

		int result = 0;

		if (mContext != null) {
			Log.e(TAG,"StopEffect, soundId=" + soundID);
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().stopEffect(soundID));
		}

		return result;
	}

	@Override
	public int StopAllEffects() {

		int result = 0;

		if (mContext != null) {
			Log.e(TAG,"StopEffect, StopAllEffects");
			result = ConvertAccompyError(mContext.getAudioEffectCtrl().stopAllEffects());
		}

		return result;
	}

	@Override
	public int SetVoiceType(int voiceType) {

		int result = 0;

		if (mContext != null) {
			Log.e(TAG,"setVoiceType, type=" + voiceType);

			// Preset to 1 so that a context without an audio controller reports 1, the same value
			// ConvertAccompyError gives for unknown codes; a null context instead returns 0.
			result = 1;

			if (mContext.getAudioCtrl() != null) {
				result = ConvertAccompyError(mContext.getAudioCtrl().setVoiceType(voiceType));
			}
		}


		return result;
	}
	
}
