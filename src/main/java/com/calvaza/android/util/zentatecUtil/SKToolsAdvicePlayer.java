package com.calvaza.android.util.zentatecUtil;

import android.media.MediaPlayer;

import com.calvaza.android.util.MapUtils;

import java.io.IOException;

/**
 * Plays the navigation's voice advice: the advice's sound files one after another, from the
 * advisor folder of the map resources.
 */
public class SKToolsAdvicePlayer {

    private static final String ADVISOR_FOLDER = "Advisor/en/sound_files/";

    /**
     * Made on first use under the class lock in getInstance.
     */
    private static SKToolsAdvicePlayer instance;

    /**
     * Player of the file now playing, or null when no advice is going.
     */
    private MediaPlayer player;

    /**
     * Priority of the advice last started. It only counts while player is not null.
     */
    private int playingPriority;

    public static synchronized SKToolsAdvicePlayer getInstance() {
        if (instance == null) {
            instance = new SKToolsAdvicePlayer();
        }
        return instance;
    }

    /**
     * An advice of a lower priority (a higher number) than the one still playing is dropped; any
     * other stops it and is played instead.
     *
     * @param audioFiles sound file names without the .mp3 extension, in playing order
     */
    public synchronized void playAdvice(String[] audioFiles, int priority) {
        // Equal priority replaces the playing advice. For example, with priority 2 playing, a new
        // 2 replaces it and a 3 is dropped.
        if (player != null && priority > playingPriority) {
            return;
        }
        stop();
        playingPriority = priority;
        playFile(audioFiles, 0);
    }

    /**
     * Always called while holding this object's lock: from playAdvice, from the completion
     * listener, or from its own catch. An index past the end ends the advice.
     */
    private void playFile(final String[] audioFiles, final int index) {
        if (index >= audioFiles.length) {
            return;
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // Set before start, so the completion listener's player == mp check matches this player.
        player = mediaPlayer;
        try {
            mediaPlayer.setDataSource(MapUtils.getMapPath() + ADVISOR_FOLDER + audioFiles[index] + ".mp3");
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (SKToolsAdvicePlayer.this) {
                        mp.release();
                        // A stopped or replaced advice does not go on.
                        if (player == mp) {
                            player = null;
                            playFile(audioFiles, index + 1);
                        }
                    }
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // A missing sound file is skipped.
            mediaPlayer.release();
            player = null;
            // Each missing file adds one recursion level. If every file is missing, this returns
            // with player null.
            playFile(audioFiles, index + 1);
        }
    }

    public synchronized void stop() {
        if (player != null) {
            // player becomes null, so the released player's advice never starts a next file.
            player.release();
            player = null;
        }
    }
}
