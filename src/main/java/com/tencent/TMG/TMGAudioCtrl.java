/*
 * Adapts the AV SDK audio controller to the ITMGAudioCtrl interface. Each call fetches the
 * controller from the stored AVContext and forwards to it, and most getters return 0 when that
 * context is null. Mic and speaker switching report their outcome to the stored delegate as enable
 * or disable events, each carrying an intent built by TMGCallbackHelper. TrackingVolume and
 * StopTrackingVolume share one Timer and TimerTask pair. That timer periodically posts
 * UpdateSpeakingMemberVolume to the main thread, which collects a volume for each member in the
 * TMGContext speaking list and sends the map to the delegate.
 */
package com.tencent.TMG;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TMGAudioCtrl extends ITMGAudioCtrl{
	
	TMGContext mTmgContext = null;
	private AVContext mAVContext = null;
	ITMGContext.ITMGDelegate mTmgDelegate = null;
	private TimerTask _watchTimertask = null;
	private Timer _watchTimer = null;
	
	TMGAudioCtrl(TMGContext context,AVContext avContext,ITMGContext.ITMGDelegate tmgDelegate)
	{
		mTmgContext = context;
		mAVContext = avContext;
		mTmgDelegate = tmgDelegate;
	}

	@Override
	public int PauseAudio() {
		mAVContext.getAudioCtrl().pauseAudio();
		return 0;
	}

	@Override
	public int ResumeAudio() {
		mAVContext.getAudioCtrl().resumeAudio();
		return 0;
	}

	@Override
	public void EnableMic(boolean enable) {
		if (mAVContext != null)
		{
			// The callback picks the event from the state it reports, not from the requested
			// value, so a request to enable that ends with the mic off is sent as a disable event.
			boolean bRet = mAVContext.getAudioCtrl().enableMic(enable, new AVAudioCtrl.EnableMicCompleteCallback(){

				@Override
				protected void onComplete(boolean isEnable, int result) {
					if (mTmgDelegate != null)
					{
						Intent intent = TMGCallbackHelper.GetAudioDeviceIntent(isEnable, result);
						if (isEnable)
						{
							mTmgDelegate.OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENABLE_MIC, intent);
						}
						else
						{
							mTmgDelegate.OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_DISABLE_MIC, intent);
						}
					}
				}});
			// When enableMic returns false, the delegate is still told at once. Here the event
			// follows the requested value, and the intent carries the current mic state (true only
			// when getMicState returns 1) with a fixed second argument of 1.
			if (!bRet && mTmgDelegate != null)
			{
				Intent i = TMGCallbackHelper.GetAudioDeviceIntent((mAVContext.getAudioCtrl().getMicState() == 1), 1);
				if (enable)
				{
					mTmgDelegate.OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENABLE_MIC, i);
				}
				else
				{
					mTmgDelegate.OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_DISABLE_MIC, i);
				}
			}
		}
	}

	@Override
	public int GetMicState() {
		int nRet = 0;
		if (mAVContext != null)
		{
			nRet = mAVContext.getAudioCtrl().getMicState();
		}
		return nRet;
	}

	@Override
	public int GetMicLevel() {
		int nRet = 0;
		if (mAVContext != null)
		{
			nRet = mAVContext.getAudioCtrl().getDynamicVolume();
		}
		return nRet;
	}

	@Override
	public int SetMicVolume(int micVolume) {
		if (mAVContext != null)
		{
			mAVContext.getAudioCtrl().setVolume(micVolume);
		}
		return 0;
	}

	@Override
	public int GetMicVolume() {
		int nRet = 0;
		if (mAVContext != null)
		{
			nRet = mAVContext.getAudioCtrl().getVolume();
		}
		return nRet;
	}

	@Override
	public void EnableSpeaker(boolean enable) {
		if (mAVContext != null)
		{
			// Unlike EnableMic, the return value is ignored, so the delegate hears of the result
			// only through this callback.
			mAVContext.getAudioCtrl().enableSpeaker(enable, new AVAudioCtrl.EnableSpeakerCompleteCallback(){

				@Override
				protected void onComplete(boolean isEnable, int result) {
					if (mTmgDelegate != null)
					{
						Intent intent = TMGCallbackHelper.GetAudioDeviceIntent(isEnable, result);
						if (isEnable)
						{
							mTmgDelegate.OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENABLE_SPEAKER, intent);
						}
						else
						{
							mTmgDelegate.OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_DISABLE_SPEAKER, intent);
						}
					}
				}});
		}
	}

	@Override
	public int GetSpeakerState() {
		int nRet = 0;
		if (mAVContext != null)
		{
			nRet = mAVContext.getAudioCtrl().getSpeakerState();
		}
		return nRet;
	}

	@Override
	public int GetSpeakerLevel() {
		int nRet = 0;
		if (mAVContext != null)
		{
			nRet = mAVContext.getAudioCtrl().getSpeakerDynamicVolume();
		}
		return nRet;
	}

	@Override
	public int SetSpeakerVolume(int speakerVolume) {
		if (mAVContext != null)
		{
			mAVContext.getAudioCtrl().setSpeakerVolume(speakerVolume);
		}
		return 0;
	}

	@Override
	public int GetSpeakerVolume() {
		int nRet = 0;
		if (mAVContext != null)
		{
			nRet = mAVContext.getAudioCtrl().getSpeakerVolume();
		}
		return nRet;
	}

	@Override
	public int EnableLoopBack(boolean enable) {
		// 1101 when there is no AV context; 0 once the loopback setting has been forwarded.
		int nRet = 1101;
		if (mAVContext != null)
		{
			mAVContext.getAudioCtrl().enableLoopback(enable);
			nRet = 0;
		}
		return nRet;
	}

	@Override
	public int AddAudioBlackList(String audio) {
		// 1101 is what callers get when there is no AV context; otherwise the native call's result
		// is passed straight through.
		int nRet = 1101;
		if (mAVContext != null)
		{
			nRet = mAVContext.getAudioCtrl().nativeAddAudioBlackList(audio);
		}
		return nRet;
	}

	@Override
	public int RemoveAudioBlackList(String audio) {
		int nRet = 1101;
		if (mAVContext != null)
		{
			nRet = mAVContext.getAudioCtrl().nativeRemoveAudioBlackList(audio);
		}
		return nRet;		
	}

	@Override
	public int TrackingVolume(float fInterval) {
		
		// Any running tracker is cancelled first, so repeated calls never leave two timers firing,
		// and an interval of zero or less simply stops tracking.
		if (_watchTimertask != null) {
			_watchTimertask.cancel();
			_watchTimertask = null;
		}
		if (_watchTimer != null) {
			_watchTimer.cancel();
			_watchTimer = null;
		}
	
		if(fInterval > 0){//time interval > 0
	        _watchTimer = new Timer();
	        _watchTimertask = new TimerTask() {

	        	// Timer runs its tasks on a background thread; posting through a main-looper
	        	// Handler moves each volume update onto the main thread before the delegate is
	        	// called.
	            Handler handler = new Handler(Looper.getMainLooper());

	            public void run() {
	                handler.post(new Runnable() {
	                    @Override
	                    public void run() {
	                    	UpdateSpeakingMemberVolume();
	                    }
	                });
	            }
	        };
			// The first run happens immediately, then repeats every fInterval seconds converted to
			// milliseconds, so 0.5 gives a 500 ms period.
			_watchTimer.schedule(_watchTimertask,0,(long)(fInterval*1000));
		}    
		return 0;
	}

	@Override
	public int StopTrackingVolume() {
		
		if (_watchTimertask != null) {
			_watchTimertask.cancel();
			_watchTimertask = null;
		}
		if (_watchTimer != null) {
			_watchTimer.cancel();
			_watchTimer = null;
		}
		return 0;
	}
	
	/**
	 * Entries are keyed by member id, so an id that appears twice in mLstUinSpeaking yields one
	 * entry holding the later reading.
	 */
	void UpdateSpeakingMemberVolume()
	{
		if (mTmgContext == null || mAVContext == null)
		{
			return ;
		}
		String identifier = mTmgContext.mAppInfo.identifier;
		AVAudioCtrl audioCtrl = mAVContext.getAudioCtrl();
		Map<String, Integer> volume = new HashMap<String, Integer>();
		if (audioCtrl != null)
		{
			for (int i = 0; i < mTmgContext.mLstUinSpeaking.size(); i++)
			{
				String uin = mTmgContext.mLstUinSpeaking.get(i);
				// The local user, matched by the app identifier, is measured by send volume; every
				// other member by their per-id dynamic volume.
				if (identifier.equals(uin))
				{
					volume.put(uin, audioCtrl.getSendDynamicVolume());
				}
				else
				{
					volume.put(uin, audioCtrl.getDynamicVolumeById(uin));
				}
			}
		}
		
		// This still runs when audioCtrl is null, in which case the delegate receives an empty
		// map.
		Intent intent = TMGCallbackHelper.GetMapIntent(volume);
		mTmgDelegate.OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_VOLUMES, intent);
	}

}
