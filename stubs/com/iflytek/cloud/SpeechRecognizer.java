/*
 * Stand-in for iFlytek MSC's SpeechRecognizer (dictation, "iat"). The microphone and iFlytek's
 * server can't be had here, so a run says the words instead:
 *
 *   SpeechRecognizer.setSpeechInput(String text)  (stand-in only)
 *
 * hands the recognizer the words of the next utterance; the next startListening takes them
 * (once). Words are split at whitespace: each becomes one "ws" entry of the result, as iat
 * gives Chinese words, which the app joins without spaces. With asr_ptt "0" punctuation is
 * left out. Callbacks come on the main thread:
 * - words given: onBeginOfSpeech, onVolumeChanged, then, after vad_eos ms of "silence"
 *   (default 1800) or at once on stopListening: onEndOfSpeech and onResult with
 *   {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"..."}]},...]} and isLast true.
 * - no words: onBeginOfSpeech, then, after vad_bos ms (default 5000) or at once on
 *   stopListening: onError with SpeechError 10118 (no speech).
 * cancel and destroy drop whatever is still pending. createRecognizer answers null until
 * SpeechUtility.createUtility has run, as the real SDK does; otherwise onInit(SUCCESS) follows.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static String pendingInput;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private String words;
    private boolean listening;

    private final Runnable begin = () -> {
        listener.onBeginOfSpeech();
        if (words != null) {
            // Unlike the SDK, the volume comes from the text length, not audio, and the data is
            // empty: "你好" gives min(30, 4 + 2*2) = 8.
            listener.onVolumeChanged(Math.min(30, 4 + 2 * words.length()), new byte[0]);
        }
    };

    private final Runnable finish = () -> {
        listening = false;
        RecognizerListener l = listener;
        String heard = words;
        listener = null;
        words = null;
        if (heard == null) {
            l.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA));
            return;
        }
        l.onEndOfSpeech();
        // Unlike the SDK, which may send several partial results, the whole utterance comes as one
        // result with isLast true.
        l.onResult(new RecognizerResult(resultJson(heard)), true);
    };

    private SpeechRecognizer() {
    }

    /** Stand-in only: the words "spoken" into the next listening session. */
    public static synchronized void setSpeechInput(String text) {
        pendingInput = text;
    }

    private static synchronized String takeSpeechInput() {
        String text = pendingInput;
        pendingInput = null;
        return text;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        if (SpeechUtility.current() == null) {
            return null;
        }
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.mainHandler.post(() -> initListener.onInit(ErrorCode.SUCCESS));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener recognizerListener) {
        cancel();
        listener = recognizerListener;
        words = spokenWords(takeSpeechInput());
        listening = true;
        mainHandler.post(begin);
        long wait = words != null ? millis(SpeechConstant.VAD_EOS, 1800) : millis(SpeechConstant.VAD_BOS, 5000);
        mainHandler.postDelayed(finish, wait);
        return ErrorCode.SUCCESS;
    }

    /** Stops recording; what was heard is still recognized and delivered. */
    public void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        mainHandler.removeCallbacks(finish);
        mainHandler.post(finish);
    }

    public void cancel() {
        listening = false;
        mainHandler.removeCallbacks(begin);
        mainHandler.removeCallbacks(finish);
        listener = null;
        words = null;
    }

    public boolean destroy() {
        cancel();
        params.clear();
        return true;
    }

    private long millis(String key, long fallback) {
        try {
            return Long.parseLong(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The words as they would be heard, or null when nothing would be. */
    private String spokenWords(String text) {
        if (text == null) {
            return null;
        }
        if ("0".equals(params.get(SpeechConstant.ASR_PTT))) {
            text = text.replaceAll("\\p{P}", "");
        }
        text = text.trim();
        return text.isEmpty() ? null : text;
    }

    private static String resultJson(String heard) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : heard.split("\\s+")) {
                JSONObject candidate = new JSONObject();
                candidate.put("sc", 0);
                candidate.put("w", word);
                JSONObject entry = new JSONObject();
                entry.put("bg", 0);
                entry.put("cw", new JSONArray().put(candidate));
                ws.put(entry);
            }
            JSONObject result = new JSONObject();
            result.put("sn", 1);
            result.put("ls", true);
            result.put("bg", 0);
            result.put("ed", 0);
            result.put("ws", ws);
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
