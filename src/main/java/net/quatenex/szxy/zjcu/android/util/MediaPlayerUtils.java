package net.quatenex.szxy.zjcu.android.util;

import android.media.MediaPlayer;

import java.util.HashMap;

import net.quatenex.szxy.zjcu.android.common.Constants;

/**
 * Caches voice durations by id for the process lifetime; the map is unsynchronized, so calls must
 * stay on one thread.
 */
public abstract class MediaPlayerUtils {
    private static HashMap<String, Integer> id2Length = new HashMap<String, Integer>();

    public static int getVoiceLenght(MediaPlayer mediaPlayer, String voiceId) {
        Integer lenght = id2Length.get(voiceId);
        if (lenght != null) {
            return lenght;
        }

        // If loading fails, 0 is cached, so that id keeps returning 0 without a retry.
        lenght = 0;
        try {
            String voicePath = Constants.VOICE_PATH + voiceId + ".amr";
            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.prepare();
            int millisecond = mediaPlayer.getDuration();
            // Whole seconds, at least 1. For example, 2500 ms gives 2 and 400 ms gives 1.
            lenght = Math.max(millisecond / 1000, 1);
            mediaPlayer.stop();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // Reset returns the player to idle so the caller can reuse it for another source. A
            // player that is still playing another clip is left to finish it.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
        }

        id2Length.put(voiceId, lenght);

        return lenght;
    }
}
