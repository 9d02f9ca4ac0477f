/*
 * Builds the Intents that carry each event's values to the game's delegate, as extras under the
 * keys below.
 */
package com.tencent.TMG;

import android.content.Intent;

import java.util.Map;

public class TMGCallbackHelper {

	public static final String EXTRA_RESULT = "result";
	public static final String EXTRA_ENABLED = "enabled";
	public static final String EXTRA_FILE_PATH = "file_path";
	public static final String EXTRA_IS_FINISHED = "is_finished";

	static Intent GetAccompanyFinishIntent(int result, boolean is_finished, String file_path) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT, result);
		intent.putExtra(EXTRA_IS_FINISHED, is_finished);
		intent.putExtra(EXTRA_FILE_PATH, file_path);
		return intent;
	}

	static Intent GetAudioDeviceIntent(boolean enabled, int result) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ENABLED, enabled);
		intent.putExtra(EXTRA_RESULT, result);
		return intent;
	}

	/** Each member id is an extra key holding that member's volume. */
	static Intent GetMapIntent(Map<String, Integer> volumes) {
		Intent intent = new Intent();
		for (Map.Entry<String, Integer> entry : volumes.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue().intValue());
		}
		return intent;
	}
}
