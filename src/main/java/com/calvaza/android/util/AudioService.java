/*
 * Reads a text aloud with text-to-speech, one sentence at a time, and reports progress to the UI
 * through broadcasts. onStartCommand must run first: it stores the text, loads the saved speed
 * index and creates the engine, whose onInit callback then splits the text into paragraphs and
 * sentences on a background thread and starts play(). UtteranceListener moves paragraphCounter and
 * sentenceCounter forward after each utterance and records word offsets for pausing and
 * highlighting. Bound clients drive pause, speed and paragraph changes through LocalBinder, while
 * AudioBroadcastReceiver turns the broadcast intents back into AudioActionListener calls.
 */
package com.calvaza.android.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import androidx.annotation.Nullable;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.backup2.AppPreferences;

public class AudioService extends Service implements TextToSpeech.OnInitListener, AudioManager.OnAudioFocusChangeListener  {

    /**
     * Action names sent by this service; getIntentFilter registers all of them so one
     * AudioBroadcastReceiver can dispatch each one.
     */
    public static final String CHANGE_PARAGRAPH = "com.calvaza.android.util.change_paragraph";
    public static final String AUDIO_READY = "com.calvaza.android.util.audio_ready";
    public static final String PAUSE_PLAYBACK = "com.calvaza.android.util.pause_playback";
    public static final String INCREASE_SPEECH_SPEED = "com.calvaza.android.util.increase_speed";
    public static final String HIGHLIGHT = "com.calvaza.android.util.highlight";
    public static final String PLAYBACK_COMPLETE = "com.calvaza.android.util.playback_complete";

    public static final String SPOKEN_TEXT = "spoken_text";
    public static final String SPEECH_SPEED = "speech_speed";
    public static final String REWIND_AVAILABLE = "rewind_available";
    public static final String FORWARD_AVAILABLE = "forward_available";
    public static final String HIGHLIGHTED_TEXT = "highlighted_text";

    private final IBinder binder = new LocalBinder();
    /**
     * Indexed by currentSpeechSpeedIndex, which is saved in AppPreferences, so a saved index must
     * stay within 0 to 4.
     */
    private final float [] speechSpeedValues = new float [] {0.5f, 0.75f, 1.0f, 1.5f, 2.0f};
    private String sightDescription;
    /**
     * sentences[paragraph][sentence]; built in onInit with empty paragraphs removed, so every row
     * has at least one sentence.
     */
    private String [][] sentences;
    private Spannable spannable;
    /**
     * Text still to be spoken for the current sentence; null tells play() to fetch
     * sentences[paragraphCounter][sentenceCounter], and pause() trims it to the unspoken tail.
     */
    private String currentSentence;
    private TextToSpeech textToSpeech;
    private AppPreferences sessionManager;
    private int currentSpeechSpeedIndex;
    private float speechSpeed;
    private int paragraphCounter = 0;
    private int sentenceCounter = 0;
    /**
     * Offset of currentSentence inside sightDescription, set in onStart and added to the word
     * offsets reported by onRangeStart.
     */
    private int startIndex;
    /**
     * Start of the last word range reported by the engine, relative to the text that is being
     * spoken.
     */
    private int pausePosition = 0;
    /**
     * One shared span instance: setSpan on an already attached span moves it, so only the current
     * word stays highlighted.
     */
    private final BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.LTGRAY);
    /**
     * These intents are reused, so each putExtra overwrites the value left by the previous
     * broadcast.
     */
    private final Intent audioReadyIntent = new Intent(AUDIO_READY);
    private final Intent increaseSpeechSpeedIntent = new Intent(INCREASE_SPEECH_SPEED);
    private final Intent changeParagraphIntent = new Intent(CHANGE_PARAGRAPH);
    private final Intent highlightIntent = new Intent(HIGHLIGHT);
    private final Intent playbackCompleteIntent = new Intent(PLAYBACK_COMPLETE);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static IntentFilter getIntentFilter() {
        // Headset plug events are included so that plugging or unplugging a headset reaches the
        // same pause handling as PAUSE_PLAYBACK.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AUDIO_READY);
        intentFilter.addAction(PAUSE_PLAYBACK);
        intentFilter.addAction(INCREASE_SPEECH_SPEED);
        intentFilter.addAction(CHANGE_PARAGRAPH);
        intentFilter.addAction(HIGHLIGHT);
        intentFilter.addAction(PLAYBACK_COMPLETE);
        return intentFilter;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sessionManager = new AppPreferences(this);
        currentSpeechSpeedIndex = sessionManager.getSpeechSpeed();
        sightDescription = intent.getStringExtra(SPOKEN_TEXT);
        spannable = new SpannableString(sightDescription);
        // The service passes itself as the OnInitListener, so onInit runs once the requested
        // engine is ready; START_NOT_STICKY keeps the system from restarting the service without
        // the text extra.
        textToSpeech = new TextToSpeech(this, this, "com.google.android.tts");
        textToSpeech.setOnUtteranceProgressListener(new UtteranceListener());
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).
                setOnAudioFocusChangeListener(this).build());
        return START_NOT_STICKY;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        logMsg(getClass().getName(), "onAudioFocusChange: "+focusChange);
        // Every focus change, whether a gain or a loss, is turned into a pause request for the UI.
        sendBroadcast(new Intent(PAUSE_PLAYBACK));
    }

    @Override
    public void onInit(final int status) {
        // Splitting and the first play() run on a new thread, so broadcasts and speech start from
        // that thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(status == TextToSpeech.SUCCESS){
                    int result = textToSpeech.setLanguage(Locale.ENGLISH);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        logMsg("TTS", "Language is not supported");
                    }
                    else {
                        speechSpeed = speechSpeedValues[currentSpeechSpeedIndex];
                        textToSpeech.setSpeechRate(speechSpeed);
                        // Paragraphs are separated only by a blank line in CRLF form; text with
                        // plain LF line breaks stays one paragraph.
                        String [] inputTextByParagraphs = sightDescription.split("\\r\\n\\r\\n");
                        sentences = new String[inputTextByParagraphs.length][];
                        // A sentence starts at a character that is neither a terminator nor
                        // whitespace and ends at . ! or ?, with an optional quote, followed by
                        // whitespace or the end. A terminator followed by anything else is kept
                        // inside the sentence, so "Hi there. It's 3.5 km!" yields "Hi there." and
                        // "It's 3.5 km!".
                        Pattern pattern = Pattern.compile("[^.!?\\s][^.!?]*(?:[.!?](?!['\"]?\\s|$)[^.!?]*)*[.!?]?['\"]?(?=\\s|$)",
                                Pattern.MULTILINE | Pattern.COMMENTS);
                        for(int inputTextByParagraphIndex=0; inputTextByParagraphIndex<inputTextByParagraphs.length; inputTextByParagraphIndex++) {
                            Matcher matcher = pattern.matcher(inputTextByParagraphs[inputTextByParagraphIndex]);
                            ArrayDeque<String> sentencesDequeue = new ArrayDeque<>();
                            while (matcher.find()) {
                                sentencesDequeue.offer(matcher.group());
                            }
                            // The regex may find no match in a paragraph, such as one made only of
                            // whitespace, leaving it with zero sentences; such paragraphs are
                            // dropped below.
                            sentences[inputTextByParagraphIndex] = new String[sentencesDequeue.size()];
                            // The size is read once before the loop because each remove() shrinks
                            // the deque.
                            for(int sentenceIndex=0, dequeueLength = sentencesDequeue.size();
                                sentenceIndex<dequeueLength; sentenceIndex++) {
                                sentences[inputTextByParagraphIndex][sentenceIndex] = sentencesDequeue.remove();
                            }
                        }
                        List<String[]> spokenParagraphs = new ArrayList<>();
                        for (String[] paragraph : sentences) {
                            if (paragraph.length > 0) {
                                spokenParagraphs.add(paragraph);
                            }
                        }
                        // From here on, paragraph indices count only non-empty paragraphs.
                        sentences = spokenParagraphs.toArray(new String[0][]);
                        // No sentence at all: nothing to read, so the service ends as at the end of a text.
                        if (sentences.length == 0) {
                            stopService();
                            return;
                        }
                        logMsg(getClass().getName(), "TTS successfully initialized. Displaying the audio toolbar...");
                        play();
                        // REWIND_AVAILABLE is not put here, so the receiver reads false for it;
                        // forward is true only when there is more than one paragraph.
                        sendBroadcast(audioReadyIntent.
                                putExtra(FORWARD_AVAILABLE, paragraphCounter<sentences.length-1).putExtra(SPEECH_SPEED, speechSpeed));
                        // "#.##" drops trailing zeros, so 1.0 is shown as "1", 0.75 as "0.75" and
                        // 1.5 as "1.5".
                        sendBroadcast(increaseSpeechSpeedIntent.putExtra(SPEECH_SPEED, new DecimalFormat("#.##").format(speechSpeed)));
                    }
                }
                else {
                    logMsg("TTS", "TTS Initialization Failed");
                }
            }
        }).start();
    }

    /**
     * A non-null currentSentence is the tail left by pause(), so playback resumes at the last
     * reported word; QUEUE_FLUSH drops any utterance still queued.
     */
    public void play() {
        logMsg(getClass().getName(), "Playing the sentence!");
        if(currentSentence==null) {
            currentSentence = sentences[paragraphCounter][sentenceCounter];
        }
        if(textToSpeech!=null) {
            textToSpeech.speak(currentSentence, TextToSpeech.QUEUE_FLUSH, null, "audio");
        }
    }

    /**
     * Cycles through the five rates and wraps around: index 4 (2.0) becomes 5, which resets to 0
     * (0.5). It pauses first so that play() repeats the current word at the new rate.
     */
    public void setPlaybackSpeed() {
        currentSpeechSpeedIndex++;
        pause();
        if(currentSpeechSpeedIndex==speechSpeedValues.length) {
            currentSpeechSpeedIndex = 0;
        }
        sessionManager.setSpeechSpeed(currentSpeechSpeedIndex);
        float newSpeechSpeedValue = speechSpeedValues[currentSpeechSpeedIndex];
        textToSpeech.setSpeechRate(newSpeechSpeedValue);
        play();
        sendBroadcast(increaseSpeechSpeedIntent.putExtra(SPEECH_SPEED, new DecimalFormat("#.##").format(newSpeechSpeedValue)));

    }

    /**
     * Cuts the sentence at the last word start reported by onRangeStart: "Hello world." with
     * pausePosition 6 becomes "world.". Stopping the engine does not clear currentSentence, so the
     * next play() resumes there.
     */
    public void pause() {
        logMsg(getClass().getName(), "Playback paused!");
        if(currentSentence!=null && pausePosition<currentSentence.length()) {
            currentSentence = currentSentence.substring(pausePosition);
        }
        if(textToSpeech!=null) {
            textToSpeech.stop();
        }
    }

    /**
     * Resets both counters, shuts the engine down, sends PLAYBACK_COMPLETE without extras (the
     * receiver then reads false for both flags) and stops the service.
     */
    public void stopService() {
        currentSentence = null;
        paragraphCounter = 0;
        sentenceCounter = 0;
        if(textToSpeech!=null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        sendBroadcast(playbackCompleteIntent);
        stopSelf();
    }

    /**
     * Callers must keep paragraphCounter between 0 and sentences.length - 1, because play()
     * indexes sentences with it straight away; onDone only moves forward when another paragraph
     * remains.
     */
    public void changeParagraph(boolean next) {
        if(textToSpeech!=null) {
            textToSpeech.stop();
        }
        if(next) {
            paragraphCounter++;
        } else {
            paragraphCounter--;
        }
        currentSentence = null;
        sentenceCounter = 0;
        play();
        // The UI enables previous only past the first paragraph and next only before the last.
        sendBroadcast(changeParagraphIntent.putExtra(REWIND_AVAILABLE, paragraphCounter>0)
                .putExtra(FORWARD_AVAILABLE, paragraphCounter<sentences.length-1));
    }

    private static void logMsg(String tag, String message) {}

    /**
     * Registered by a client with getIntentFilter; each known action is mapped to one listener
     * method and other actions are ignored.
     */
    public static class AudioBroadcastReceiver extends BroadcastReceiver {

        private final AudioActionListener audioActionListener;

        public interface AudioActionListener {
            void incomingPhoneCall();
            void displayAudioToolbar(boolean previousAvailable, boolean nextAvailable);
            void highlightText(CharSequence sightDescription);
            void changeParagraph(boolean previousAvailable, boolean nextAvailable);
            void increaseSpeechSpeed(String playbackSpeed);
            void playbackCompleted(boolean previousAvailable, boolean nextAvailable);
        }

        public AudioBroadcastReceiver(AudioActionListener audioActionListener) {
            this.audioActionListener = audioActionListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            logMsg(getClass().getName(), "Received broadcast "+intent.getAction());
            switch (intent.getAction()) {
                case AUDIO_READY:
                    boolean rewindAvailable = intent.getBooleanExtra(REWIND_AVAILABLE, false);
                    boolean forwardAvailable = intent.getBooleanExtra(FORWARD_AVAILABLE, false);
                    audioActionListener.displayAudioToolbar(rewindAvailable, forwardAvailable);
                    break;
                case HIGHLIGHT:
                    CharSequence highlightedText = intent.getCharSequenceExtra(HIGHLIGHTED_TEXT);
                    audioActionListener.highlightText(highlightedText);
                    break;
                // A headset change and an audio focus change both go to the same listener method
                // as an incoming call.
                case Intent.ACTION_HEADSET_PLUG:
                case PAUSE_PLAYBACK:
                    audioActionListener.incomingPhoneCall();
                    break;
                case INCREASE_SPEECH_SPEED:
                    String playbackSpeed = intent.getStringExtra(SPEECH_SPEED);
                    if(playbackSpeed!=null) {
                        audioActionListener.increaseSpeechSpeed(playbackSpeed);
                    }
                    break;
                case CHANGE_PARAGRAPH:
                    boolean rewindAvailableTmp = intent.getBooleanExtra(REWIND_AVAILABLE, false);
                    boolean forwardAvailableTmp = intent.getBooleanExtra(FORWARD_AVAILABLE, false);
                    audioActionListener.changeParagraph(rewindAvailableTmp, forwardAvailableTmp);
                    break;
                case PLAYBACK_COMPLETE:
                    boolean previousAvailable = intent.getBooleanExtra(REWIND_AVAILABLE, false);
                    boolean nextAvailable = intent.getBooleanExtra(FORWARD_AVAILABLE, false);
                    audioActionListener.playbackCompleted(previousAvailable, nextAvailable);
                    break;
            }
        }
    }

    /**
     * Callbacks come from the text-to-speech engine and share this service's counters and current
     * sentence.
     */
    public class UtteranceListener extends UtteranceProgressListener {
        private UtteranceListener() {}

        @Override
        public void onStart(String utteranceId) {
            logMsg(getClass().getName(), "Starting the playback...");
            // indexOf returns the first occurrence, so a sentence that appears twice in the text
            // is highlighted at its first position.
            startIndex = sightDescription.indexOf(currentSentence);
        }

        @Override
        public void onDone(String utteranceId) {
            // Clearing the sentence makes play() fetch the next one; the next paragraph goes
            // through changeParagraph, which also tells the UI about the new button state.
            currentSentence = null;
            if(sentenceCounter<sentences[paragraphCounter].length-1) {
                logMsg(getClass().getName(), "Finished playing the current sentence. Moving to the next sentence.");
                sentenceCounter++;
                play();
            }
            else {
                sentenceCounter=0;
                if(paragraphCounter<sentences.length-1) {
                    logMsg(getClass().getName(), "Finished playing the current paragraph. Moving to the next paragraph");
                    changeParagraph(true);
                }
                else {
                    logMsg(getClass().getName(), "Finished playing text!");
                    // At the end of the text the position goes back to the first paragraph, and
                    // pause() with a null sentence only stops the engine; the broadcast then
                    // reports rewind false and forward true if there are at least two paragraphs.
                    paragraphCounter=0;
                    pause();
                    sendBroadcast(playbackCompleteIntent.putExtra(REWIND_AVAILABLE, paragraphCounter>0)
                            .putExtra(FORWARD_AVAILABLE, paragraphCounter<sentences.length-1));
                }
            }
        }
        @Override
        public void onError(String utteranceId) {
            logMsg(getClass().getName(), "onError: "+utteranceId);
        }
        @Override
        public void onRangeStart(String utteranceId, int start, int end, int frame) {
            super.onRangeStart(utteranceId, start, end, frame);
            pausePosition = start;
            // Offsets are relative to the spoken text, so for startIndex 20 and a word range of 0
            // to 5 the span covers characters 20 to 25 of the full text.
            spannable.setSpan(backgroundColorSpan, startIndex+start, startIndex+end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The same spannable object is sent each time, now carrying the moved highlight.
            sendBroadcast(highlightIntent.putExtra(HIGHLIGHTED_TEXT, spannable));
        }
    }

    /**
     * class use for the client binder
     */
    public class LocalBinder extends Binder {

        /**
         * get service
         * @return audio player service
         */
        public AudioService getService() {
            // to the activity class
            return AudioService.this;
        }
    }
}
