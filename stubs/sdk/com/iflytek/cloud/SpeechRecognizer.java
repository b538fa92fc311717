// Stand-in for the iFlytek speech SDK: no microphone or cloud here; a run or test gives the listening recognizer the volume and the recognized text.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	/** The recognizer that listens now, or null. */
	private static SpeechRecognizer listening;

	private RecognizerListener listener;
	private boolean speaking;

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		this.listener = listener;
		speaking = false;
		listening = this;
		return 0;
	}

	public boolean isListening() {
		return listening == this;
	}

	public void stopListening() {
		if (listening == this) {
			listening = null;
		}
	}

	public void cancel() {
		stopListening();
	}

	public boolean destroy() {
		stopListening();
		return true;
	}

	private static RecognizerListener speech() {
		if (listening == null) {
			return null;
		}
		if (!listening.speaking) {
			listening.speaking = true;
			listening.listener.onBeginOfSpeech();
		}
		return listening == null ? null : listening.listener;
	}

	/** The user speaks at this volume; false when no recognizer listens. */
	public static boolean hearVolume(int volume) {
		RecognizerListener listener = speech();
		if (listener != null) {
			listener.onVolumeChanged(volume);
		}
		return listener != null;
	}

	/** The user has said this text and stopped; it reaches the app as the last dictation result. */
	public static boolean hearText(String text) {
		RecognizerListener listener = speech();
		if (listener == null) {
			return false;
		}
		listening = null;
		listener.onEndOfSpeech();
		try {
			JSONObject word = new JSONObject().put("w", text);
			JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
			listener.onResult(new RecognizerResult(new JSONObject().put("ws", new JSONArray().put(segment)).toString()), true);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}
}
