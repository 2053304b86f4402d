/*
 * Stand-in for iFlytek MSC's SpeechConstant: the parameter keys the app sets on the recognizer.
 */
package com.iflytek.cloud;

public class SpeechConstant {

    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String SUBJECT = "subject";
    public static final String RESULT_TYPE = "result_type";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    /** Milliseconds of silence at the start after which a session without speech ends. */
    public static final String VAD_BOS = "vad_bos";
    /** Milliseconds of silence after speech that end the utterance. */
    public static final String VAD_EOS = "vad_eos";
    /** "0" leaves punctuation out of the result, "1" (the default) keeps it. */
    public static final String ASR_PTT = "asr_ptt";
}
