/* Stand-in for the iFlytek speech SDK's SpeechRecognizer (a speech service; there is no microphone or
 * speech cloud here). What is "said" comes from the system property "showsports.speech": its words
 * (split at white space) come back as one dictation result, then a last result holding only "。".
 * startListening posts, in order on the main looper: onBeginOfSpeech, the results, onEndOfSpeech. With the
 * property unset or blank it posts onError(10118, "没有说话") instead: no speech. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static final String SPEECH_PROPERTY = "showsports.speech";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    /** Kept only: the spoken words come from the property whatever the language. */
    public void setParameter(String key, String value) {
        mParams.put(key, value);
    }

    public void startListening(final RecognizerListener listener) {
        mHandler.removeCallbacksAndMessages(null);
        String said = System.getProperty(SPEECH_PROPERTY, "").trim();
        if (said.isEmpty()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(10118, "没有说话"));
                }
            });
            return;
        }
        final RecognizerResult words = new RecognizerResult(result(1, false, said.split("\\s+")));
        final RecognizerResult last = new RecognizerResult(result(2, true, "。"));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(words, false);
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(last, true);
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
            }
        });
    }

    /** The speech is complete at once, so stopping changes nothing: results already posted still come. */
    public void stopListening() {
    }

    private static String result(int sn, boolean last, String... words) {
        try {
            JSONArray ws = new JSONArray();
            for (String w : words) {
                JSONObject cw = new JSONObject().put("sc", 0).put("w", w);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
