/*
 * Stand-in for the native audio engine's context (com.tencent.av.sdk): not the engine, only the
 * members the TMG layer calls. It holds one audio controller and one audio effect controller.
 */
package com.tencent.av.sdk;

public class AVContext {

	private final AVAudioCtrl mAudioCtrl = new AVAudioCtrl();
	private final AVAudioEffectCtrl mAudioEffectCtrl = new AVAudioEffectCtrl();

	public AVAudioCtrl getAudioCtrl() {
		return mAudioCtrl;
	}

	public AVAudioEffectCtrl getAudioEffectCtrl() {
		return mAudioEffectCtrl;
	}
}
