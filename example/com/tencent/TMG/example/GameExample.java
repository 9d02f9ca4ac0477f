/*
 * Plays a game's part under Robolectric: gets the context, sets a delegate that prints each event,
 * calls every job of both controllers and prints each answer beside its call. The accompaniment
 * and effect files come from -Daccompany and -Deffect.
 */
package com.tencent.TMG.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.TMG.ITMGAudioCtrl;
import com.tencent.TMG.ITMGAudioEffectCtrl;
import com.tencent.TMG.ITMGContext;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/**
	 * The answer is boxed, so int, long and boolean results print as their values.
	 */
	static void show(String call, Object answer) {
		System.out.println(call + " -> " + answer);
	}

	/**
	 * A TreeMap prints an event's extras sorted by key. An Intent with no extras gives {}.
	 */
	static Map<String, Object> extras(Intent data) {
		Map<String, Object> map = new TreeMap<String, Object>();
		Bundle bundle = data.getExtras();
		// getExtras returns null when no extra was ever put.
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				map.put(key, bundle.get(key));
			}
		}
		return map;
	}

	@Test
	public void play() throws InterruptedException {
		// Without -Daccompany or -Deffect the paths are relative to the working directory. A
		// missing file shows up only as error codes in the printed answers.
		String accompany = System.getProperty("accompany", "accompany.wav");
		String effect = System.getProperty("effect", "effect.wav");

		// Init must run before GetAudioCtrl and GetAudioEffectCtrl, because TMGContext creates
		// both controllers in Init.
		ITMGContext context = ITMGContext.GetInstance();
		// Set before Init so that no event is lost. Events pass through mDelegateJoin, which hands
		// each one on to this lambda.
		context.SetTMGDelegate((type, data) -> System.out.println("  event " + type + " " + extras(data)));
		show("Init(player1)", context.Init("player1"));

		ITMGAudioCtrl audio = context.GetAudioCtrl();
		// EnableMic returns nothing, so its outcome shows only as an event line printed by the
		// delegate.
		System.out.println("EnableMic(true)");
		audio.EnableMic(true);
		System.out.println("EnableSpeaker(true)");
		audio.EnableSpeaker(true);
		show("SetMicVolume(80)", audio.SetMicVolume(80));
		show("GetMicVolume()", audio.GetMicVolume());
		show("SetSpeakerVolume(60)", audio.SetSpeakerVolume(60));
		show("GetSpeakerVolume()", audio.GetSpeakerVolume());
		show("GetMicState()", audio.GetMicState());
		show("GetSpeakerState()", audio.GetSpeakerState());
		// With the mic on and audio running, the level follows the mic volume, here 80.
		show("GetMicLevel()", audio.GetMicLevel());
		show("GetSpeakerLevel()", audio.GetSpeakerLevel());
		show("PauseAudio()", audio.PauseAudio());
		// While audio is paused the mic level reads 0.
		show("GetMicLevel()", audio.GetMicLevel());
		show("ResumeAudio()", audio.ResumeAudio());
		show("EnableLoopBack(true)", audio.EnableLoopBack(true));
		// With loopback the speaker level is the larger of speaker volume 60 and mic level 80, so
		// 80.
		show("GetSpeakerLevel()", audio.GetSpeakerLevel());
		show("AddAudioBlackList(player2)", audio.AddAudioBlackList("player2"));
		show("RemoveAudioBlackList(player2)", audio.RemoveAudioBlackList("player2"));
		show("TrackingVolume(0.2)", audio.TrackingVolume(0.2f));
		// Five passes of 100 ms give tracking about half a second. Idling Robolectric's main
		// looper each time lets queued volume events reach the delegate.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show("StopTrackingVolume()", audio.StopTrackingVolume());
		System.out.println("EnableMic(false)");
		audio.EnableMic(false);

		ITMGAudioEffectCtrl effects = context.GetAudioEffectCtrl();
		show("StartAccompany(" + accompany + ", false, 0)", effects.StartAccompany(accompany, false, 0));
		// Kept so that the seek below lands mid-track, for example 2500 for a 5000 ms file.
		long total = effects.GetAccompanyFileTotalTimeByMs();
		show("GetAccompanyFileTotalTimeByMs()", total);
		show("GetAccompanyFileCurrentPlayedTimeByMs()", effects.GetAccompanyFileCurrentPlayedTimeByMs());
		show("SetAccompanyFileCurrentPlayedTimeByMs(" + total / 2 + ")",
				effects.SetAccompanyFileCurrentPlayedTimeByMs(total / 2));
		show("GetAccompanyFileCurrentPlayedTimeByMs()", effects.GetAccompanyFileCurrentPlayedTimeByMs());
		show("PauseAccompany()", effects.PauseAccompany());
		// The second pause prints the repeat warning 20011.
		show("PauseAccompany()", effects.PauseAccompany());
		show("ResumeAccompany()", effects.ResumeAccompany());
		show("SetAccompanyVolume(50)", effects.SetAccompanyVolume(50));
		show("GetAccompanyVolume()", effects.GetAccompanyVolume());
		show("IsAccompanyPlayEnd()", effects.IsAccompanyPlayEnd());
		// The stop takes effect 200 ms later on a timer thread. The loop polls up to 20 times
		// every 50 ms, 1 s in all, before the end is printed.
		show("StopAccompany(200)", effects.StopAccompany(200));
		for (int i = 0; i < 20 && !effects.IsAccompanyPlayEnd(); i++) {
			Thread.sleep(50);
		}
		show("IsAccompanyPlayEnd()", effects.IsAccompanyPlayEnd());

		show("PlayEffect(1, " + effect + ", false)", effects.PlayEffect(1, effect, false));
		// Id 2 loops and stays held until StopAllEffects.
		show("PlayEffect(2, " + effect + ", true)", effects.PlayEffect(2, effect, true));
		show("PauseEffect(1)", effects.PauseEffect(1));
		show("ResumeEffect(1)", effects.ResumeEffect(1));
		show("StopEffect(1)", effects.StopEffect(1));
		// The all-effects calls act on whatever ids remain, here id 2.
		show("PauseAllEffects()", effects.PauseAllEffects());
		show("ResumeAllEffects()", effects.ResumeAllEffects());
		show("StopAllEffects()", effects.StopAllEffects());
		show("SetEffectsVolume(70)", effects.SetEffectsVolume(70));
		show("GetEffectsVolume()", effects.GetEffectsVolume());
		show("SetVoiceType(1)", effects.SetVoiceType(1));
	}
}
