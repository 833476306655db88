/*
 * Builds three fixed bandwidth presets as JSON objects once, when the class loads, and hands them
 * out by index. Each preset carries a level name and a min and max. It also has an answer object
 * with pcscreen and videoEnabled ranges, start, video and audio bit rates, a frame size, and
 * googCpuOveruseDetection set to false.
 */
package com.dorvano.assistance;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.AppLog;
import app.device.DeviceModel;

/**
 * Bandwidth parameter presets for the low, medium and high levels.
 */
public abstract class BandwidthParameters {

	public static final int LOW_INDEX = 0;
	public static final int MEDIUM_INDEX = 1;
	public static final int HIGH_INDEX = 2;

	private static final String TAG = "BandwidthParameters";

	/**
	 * Shared preset objects, indexed by LOW_INDEX, MEDIUM_INDEX and HIGH_INDEX.
	 */
	private static final JSONObject[] presets = new JSONObject[3];

	static {
		JSONObject lowPreset = new JSONObject();
		// If a put throws JSONException, the error is logged and the partly filled object is still
		// stored, so a preset may lack later keys.
		try {
			{
				lowPreset.put("level", "low");
				lowPreset.put("min", 20);
				lowPreset.put("max", 40);


				JSONObject pcscreen = new JSONObject();
				pcscreen.put("min", 20);
				pcscreen.put("max", 40);

				JSONObject videoEnabled = new JSONObject();
				videoEnabled.put("min", 20);
				videoEnabled.put("max", 40);

				JSONObject answer = new JSONObject();
				answer.put("pcscreen", pcscreen);
				answer.put("videoEnabled", videoEnabled);

				lowPreset.put("answer", answer);
				// startBitRate equals videoBitRate within each preset: 30, 300 and 800.
				lowPreset.put("startBitRate", 30);
				lowPreset.put("videoBitRate", 30);
				lowPreset.put("audioBitRate", 16);
				lowPreset.put("width", 320);
				lowPreset.put("height", 240);
				lowPreset.put("googCpuOveruseDetection", false);
			}
		} catch (JSONException ex) {
			AppLog.error(TAG, "Failed to create low bandwidth parameters.");
		}
		presets[LOW_INDEX] = lowPreset;

		JSONObject mediumPreset = new JSONObject();
		try {
			{
				mediumPreset.put("level", "medium");
				mediumPreset.put("min", 120);
				mediumPreset.put("max", 600);

				JSONObject pcscreen = new JSONObject();
				pcscreen.put("min", 20);
				pcscreen.put("max", 200);

				JSONObject videoEnabled = new JSONObject();
				videoEnabled.put("min", 20);
				// When DeviceModel.isKnownDevice is true the video cap is higher: 600 here instead
				// of 250.
				videoEnabled.put("max", DeviceModel.isKnownDevice ? 600 : 250);

				JSONObject answer = new JSONObject();
				answer.put("pcscreen", pcscreen);
				answer.put("videoEnabled", videoEnabled);

				mediumPreset.put("answer", answer);
				mediumPreset.put("startBitRate", 300);
				mediumPreset.put("videoBitRate", 300);
				mediumPreset.put("audioBitRate", 60);
				mediumPreset.put("width", 640);
				mediumPreset.put("height", 480);
				mediumPreset.put("googCpuOveruseDetection", false);
			}
		} catch (JSONException ex) {
			AppLog.error(TAG, "Failed to create medium bandwidth parameters.");
		}
		presets[MEDIUM_INDEX] = mediumPreset;

		JSONObject highPreset = new JSONObject();
		try {
			{
				highPreset.put("level", "high");
				highPreset.put("min", 300);
				highPreset.put("max", 1500);

				JSONObject pcscreen = new JSONObject();
				pcscreen.put("min", 20);
				pcscreen.put("max", 300);

				JSONObject videoEnabled = new JSONObject();
				videoEnabled.put("min", 20);
				// Same device split for the high preset: 1500 instead of 600.
				videoEnabled.put("max", DeviceModel.isKnownDevice ? 1500 : 600);

				JSONObject answer = new JSONObject();
				answer.put("pcscreen", pcscreen);
				answer.put("videoEnabled", videoEnabled);

				highPreset.put("answer", answer);
				highPreset.put("startBitRate", 800);
				highPreset.put("videoBitRate", 800);
				highPreset.put("audioBitRate", 60);
				highPreset.put("width", 1280);
				highPreset.put("height", 720);
				highPreset.put("googCpuOveruseDetection", false);
			}
		} catch (JSONException ex) {
			AppLog.error(TAG, "Failed to create high bandwidth parameters.");
		}
		presets[HIGH_INDEX] = highPreset;
	}

	/**
	 * Returns the stored object itself, so changes one caller makes are seen by every later
	 * caller; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	public static synchronized JSONObject getPreset(int index) {
		return presets[index];
	}
}
