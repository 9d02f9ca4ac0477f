/*
 * Runs TMGContext and its two controllers under Robolectric against the com.tencent.av.sdk classes
 * that each AVContext holds, and checks their answer codes, levels and delegate events. Each test
 * first runs init, which sets this instance's delegate and runs Init again on the shared
 * singleton. Events land in a map keyed by type, which await polls, because accompaniment ends
 * arrive from a timer thread. Expected codes follow ConvertAccompyError: an engine error -n
 * becomes 20000 + n, a repeat warning becomes 20011 and success stays 0.
 */
package com.tencent.TMG;

import static com.tencent.TMG.ITMGContext.ITMG_MAIN_EVENT_TYPE.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TMGTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Concurrent because the accompaniment timer thread puts while the test thread polls. It holds
	 * one Intent per type, so a later event of a type replaces an earlier one.
	 */
	final Map<ITMGContext.ITMG_MAIN_EVENT_TYPE, Intent> events = new ConcurrentHashMap<>();
	/**
	 * Kept as a field so that tests can hand it straight to controllers they build themselves.
	 */
	final ITMGContext.ITMGDelegate delegate = (type, data) -> events.put(type, data);
	ITMGContext context;
	ITMGAudioCtrl audio;
	ITMGAudioEffectCtrl effects;

	@Before
	public void init() {
		// The same object every time, so the delegate set next replaces the one left by the
		// previous test's instance.
		context = ITMGContext.GetInstance();
		context.SetTMGDelegate(delegate);
		// Init clears mLstUinSpeaking and builds a new AVContext, so mic, blacklist and
		// accompaniment state from an earlier test does not carry over.
		assertEquals(0, context.Init("me"));
		audio = context.GetAudioCtrl();
		effects = context.GetAudioEffectCtrl();
	}

	/** The latest event of that type, waiting up to 3 s for it. */
	Intent await(ITMGContext.ITMG_MAIN_EVENT_TYPE type) throws InterruptedException {
		// 150 polls of 20 ms give the 3 s limit.
		for (int i = 0; i < 150 && !events.containsKey(type); i++) {
			Thread.sleep(20);
		}
		assertTrue("no event " + type, events.containsKey(type));
		// Removing the event means a later await of the same type waits for a new one.
		return events.remove(type);
	}

	/**
	 * Writes a silent 16-bit mono WAV at 8000 Hz, which is 8 frames or 16 bytes per ms. For 200 ms
	 * that is 3200 bytes and 1600 frames, and the engine measures 1600 * 1000 / 8000 = 200 ms.
	 */
	String wav(String name, int ms) throws IOException {
		File file = folder.newFile(name);
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16 * ms]), format, 8 * ms),
				AudioFileFormat.Type.WAVE, file);
		return file.getPath();
	}

	@Test
	public void entryHandsOutOneContextAndItsControllers() {
		assertSame(context, ITMGContext.GetInstance());
		assertTrue(audio instanceof TMGAudioCtrl);
		assertTrue(effects instanceof TMGAudioEffectCtrl);
	}

	@Test
	public void micSwitchesAndReportsToTheDelegate() throws Exception {
		audio.EnableMic(true);
		Intent on = await(ITMG_MAIN_EVENT_TYPE_ENABLE_MIC);
		assertTrue(on.getBooleanExtra(TMGCallbackHelper.EXTRA_ENABLED, false));
		assertEquals(0, on.getIntExtra(TMGCallbackHelper.EXTRA_RESULT, -1));
		assertEquals(1, audio.GetMicState());
		assertEquals(0, audio.SetMicVolume(70));
		assertEquals(70, audio.GetMicVolume());
		// The level is the mic volume while the mic is on and audio is not paused.
		assertEquals(70, audio.GetMicLevel());
		audio.EnableMic(false);
		assertFalse(await(ITMG_MAIN_EVENT_TYPE_DISABLE_MIC).getBooleanExtra(TMGCallbackHelper.EXTRA_ENABLED, true));
		assertEquals(0, audio.GetMicState());
		assertEquals(0, audio.GetMicLevel());
	}

	@Test
	public void speakerSwitchesAndReportsToTheDelegate() throws Exception {
		audio.EnableSpeaker(true);
		assertEquals(0, await(ITMG_MAIN_EVENT_TYPE_ENABLE_SPEAKER).getIntExtra(TMGCallbackHelper.EXTRA_RESULT, -1));
		assertEquals(1, audio.GetSpeakerState());
		assertEquals(0, audio.SetSpeakerVolume(40));
		assertEquals(40, audio.GetSpeakerVolume());
		assertEquals(40, audio.GetSpeakerLevel());
		audio.EnableSpeaker(false);
		await(ITMG_MAIN_EVENT_TYPE_DISABLE_SPEAKER);
		assertEquals(0, audio.GetSpeakerState());
		assertEquals(0, audio.GetSpeakerLevel());
	}

	@Test
	public void pausedAudioSilencesAndRefusesTheMic() throws Exception {
		// The engine's enableMic refuses while paused and calls no callback, yet a DISABLE_MIC
		// event is expected, with result 1 and enabled still true.
		audio.EnableMic(true);
		await(ITMG_MAIN_EVENT_TYPE_ENABLE_MIC);
		assertEquals(0, audio.PauseAudio());
		assertEquals(0, audio.GetMicLevel());
		audio.EnableMic(false);
		Intent refused = await(ITMG_MAIN_EVENT_TYPE_DISABLE_MIC);
		assertEquals(1, refused.getIntExtra(TMGCallbackHelper.EXTRA_RESULT, -1));
		assertTrue(refused.getBooleanExtra(TMGCallbackHelper.EXTRA_ENABLED, false));
		assertEquals(0, audio.ResumeAudio());
		// After resume the mic is still on at its default volume of 100.
		assertEquals(100, audio.GetMicLevel());
	}

	@Test
	public void loopbackCarriesTheMicToTheSpeaker() {
		audio.EnableMic(true);
		audio.EnableSpeaker(true);
		audio.SetSpeakerVolume(30);
		// With loopback the speaker level is the larger of the speaker volume and the mic level:
		// max(30, 100) = 100.
		assertEquals(0, audio.EnableLoopBack(true));
		assertEquals(100, audio.GetSpeakerLevel());
		audio.EnableLoopBack(false);
		assertEquals(30, audio.GetSpeakerLevel());
	}

	@Test
	public void blacklistAddsAndRemovesEachIdOnce() {
		assertEquals(0, audio.AddAudioBlackList("other"));
		// A repeated add or remove is refused by the engine's set. Only a non-zero code is
		// checked.
		assertNotEquals(0, audio.AddAudioBlackList("other"));
		assertEquals(0, audio.RemoveAudioBlackList("other"));
		assertNotEquals(0, audio.RemoveAudioBlackList("other"));
	}

	@Test
	public void trackingReportsTheLocalVolumeWhileTheMicIsOn() throws Exception {
		audio.EnableMic(true);
		audio.SetMicVolume(60);
		assertEquals(0, audio.TrackingVolume(0.05f));
		Thread.sleep(100);
		assertEquals(0, audio.StopTrackingVolume());
		// Volume events are expected on Robolectric's main looper, which runs queued work only
		// when idled.
		shadowOf(Looper.getMainLooper()).idle();
		// The local id's volume is 60, the mic volume set above.
		assertEquals(60, await(ITMG_MAIN_EVNET_TYPE_USER_VOLUMES).getIntExtra("me", -1));
	}

	@Test
	public void accompanyPlaysToItsEndAndReportsIt() throws Exception {
		String path = wav("short.wav", 200);
		assertEquals(0, effects.StartAccompany(path, false, 0));
		assertEquals(200, effects.GetAccompanyFileTotalTimeByMs());
		assertFalse(effects.IsAccompanyPlayEnd());
		Intent done = await(ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH);
		assertTrue(done.getBooleanExtra(TMGCallbackHelper.EXTRA_IS_FINISHED, false));
		assertEquals(path, done.getStringExtra(TMGCallbackHelper.EXTRA_FILE_PATH));
		assertEquals(0, done.getIntExtra(TMGCallbackHelper.EXTRA_RESULT, -1));
		assertTrue(effects.IsAccompanyPlayEnd());
		assertEquals(200, effects.GetAccompanyFileCurrentPlayedTimeByMs());
	}

	@Test
	public void accompanyPausesMovesAndStops() throws Exception {
		assertEquals(0, effects.StartAccompany(wav("long.wav", 5000), false, 0));
		assertEquals(0, effects.PauseAccompany());
		// A second pause is the engine's repeat warning 2, converted to 20011.
		assertEquals(20011, effects.PauseAccompany());
		long held = effects.GetAccompanyFileCurrentPlayedTimeByMs();
		Thread.sleep(50);
		// The clock holds while paused, so 50 ms later the position is unchanged.
		assertEquals(held, effects.GetAccompanyFileCurrentPlayedTimeByMs());
		assertEquals(0, effects.ResumeAccompany());
		assertEquals(20011, effects.ResumeAccompany());
		assertEquals(0, effects.SetAccompanyFileCurrentPlayedTimeByMs(3000));
		// This is at least, not equal, because the clock runs again after the seek.
		assertTrue(effects.GetAccompanyFileCurrentPlayedTimeByMs() >= 3000);
		// 6000 is past the 5000 ms total, so the engine's -4 becomes 20004.
		assertEquals(20004, effects.SetAccompanyFileCurrentPlayedTimeByMs(6000));
		assertEquals(0, effects.SetAccompanyVolume(40));
		assertEquals(40, effects.GetAccompanyVolume());
		assertEquals(0, effects.StopAccompany(0));
		// Even a stop with zero delay finishes on the timer thread, and a stop reports is_finished
		// false.
		assertFalse(await(ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH).getBooleanExtra(TMGCallbackHelper.EXTRA_IS_FINISHED, true));
		assertTrue(effects.IsAccompanyPlayEnd());
		// With nothing playing, the engine's -7 becomes 20007.
		assertEquals(20007, effects.StopAccompany(0));
		assertEquals(20007, effects.PauseAccompany());
	}

	@Test
	public void effectsKeepAStatePerSoundId() throws Exception {
		String path = wav("effect.wav", 100);
		assertEquals(0, effects.PlayEffect(1, path, false));
		assertEquals(0, effects.PlayEffect(2, path, true));
		assertEquals(0, effects.PauseEffect(1));
		// Effects keep a paused flag per id, so a second pause of id 1 repeats and gives 20011.
		assertEquals(20011, effects.PauseEffect(1));
		assertEquals(0, effects.ResumeEffect(1));
		assertEquals(0, effects.StopEffect(1));
		// Stop removes the id, so stopping it again finds nothing and gives 20007.
		assertEquals(20007, effects.StopEffect(1));
		assertEquals(0, effects.PauseAllEffects());
		// PauseAllEffects already paused id 2.
		assertEquals(20011, effects.PauseEffect(2));
		assertEquals(0, effects.ResumeAllEffects());
		assertEquals(20011, effects.ResumeEffect(2));
		assertEquals(0, effects.StopAllEffects());
		// StopAllEffects emptied the ids, so id 2 is gone.
		assertEquals(20007, effects.PauseEffect(2));
		assertEquals(0, effects.SetEffectsVolume(30));
		assertEquals(30, effects.GetEffectsVolume());
		assertEquals(20004, effects.SetEffectsVolume(-1));
		assertEquals(20001, effects.PlayEffect(3, path + ".missing", false));
		// An empty file exists and can be read, so it fails as a format, 20002, not as an open
		// error.
		assertEquals(20002, effects.PlayEffect(3, folder.newFile("text.wav").getPath(), false));
	}

	@Test
	public void voiceTypeTakesKnownTypesOnly() {
		assertEquals(0, effects.SetVoiceType(1));
		// The engine knows voice types 0 to 11, so 99 gives -4 and then 20004.
		assertEquals(20004, effects.SetVoiceType(99));
	}

	@Test
	public void convertAccompyErrorMapsErrorsWarningsSuccessAndUnknown() {
		TMGAudioEffectCtrl ctrl = (TMGAudioEffectCtrl) effects;
		// Errors -1 to -9 map to 20001 to 20009, for example -7 to 20007.
		for (int error = 1; error <= 9; error++) {
			assertEquals(20000 + error, ctrl.ConvertAccompyError(-error));
		}
		assertEquals(20012, ctrl.ConvertAccompyError(1));
		assertEquals(20011, ctrl.ConvertAccompyError(2));
		assertEquals(20010, ctrl.ConvertAccompyError(3));
		assertEquals(0, ctrl.ConvertAccompyError(0));
		// An unlisted value such as 42 maps to 1.
		assertEquals(1, ctrl.ConvertAccompyError(42));
	}

	@Test
	public void accompanyRejectsANegativeDelayAndReportsAFailedStart() throws Exception {
		// The engine's own -4 would convert to 20004, so the 1004 here must come from the
		// controller. It does so even with no AVContext.
		assertEquals(1004, effects.StopAccompany(-1));
		assertEquals(1004, new TMGAudioEffectCtrl(null, delegate).StopAccompany(-1));
		String missing = folder.getRoot() + "/missing.wav";
		assertEquals(20001, effects.StartAccompany(missing, false, 0));
		Intent failed = await(ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH);
		// A failed start also sends a finish event, with result 1 and the requested path.
		assertEquals(1, failed.getIntExtra(TMGCallbackHelper.EXTRA_RESULT, -1));
		assertEquals(missing, failed.getStringExtra(TMGCallbackHelper.EXTRA_FILE_PATH));
	}

	@Test
	public void volumeUpdateMeasuresTheLocalIdBySendVolumeAndOthersById() throws Exception {
		TMGContext tmgContext = (TMGContext) context;
		audio.SetMicVolume(70);
		audio.EnableMic(true);
		// An id put straight into the speaking list.
		tmgContext.mLstUinSpeaking.add("other");
		((TMGAudioCtrl) audio).UpdateSpeakingMemberVolume();
		Intent volumes = await(ITMG_MAIN_EVNET_TYPE_USER_VOLUMES);
		assertEquals(70, volumes.getIntExtra("me", -1));
		assertEquals(0, volumes.getIntExtra("other", -1));
		audio.EnableMic(false);
		// A successful DISABLE_MIC event makes mDelegateJoin take the local id out of the list.
		assertFalse(tmgContext.mLstUinSpeaking.contains("me"));
	}

	@Test
	public void controllersWithoutAnAVContextAnswerTheirDefaults() {
		// Controllers built with a null AVContext answer fixed defaults instead of reaching an
		// engine.
		TMGAudioCtrl audioCtrl = new TMGAudioCtrl(null, null, delegate);
		audioCtrl.EnableMic(true);
		assertEquals(0, audioCtrl.GetMicState());
		assertEquals(0, audioCtrl.GetSpeakerLevel());
		assertEquals(1101, audioCtrl.AddAudioBlackList("other"));
		assertEquals(1101, audioCtrl.RemoveAudioBlackList("other"));
		TMGAudioEffectCtrl effectCtrl = new TMGAudioEffectCtrl(null, delegate);
		assertEquals(0, effectCtrl.StartAccompany("missing.wav", false, 0));
		assertTrue(effectCtrl.IsAccompanyPlayEnd());
		assertEquals(0, effectCtrl.StopAccompany(0));
		assertEquals(0, effectCtrl.SetVoiceType(99));
		// None of these calls reached the delegate.
		assertTrue(events.isEmpty());
	}
}
