package sk.minotra.master.fx;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import inlogic.android.app.InlogicMidletActivity;

import java.io.IOException;

/**
 * Plays the sound files from the app's assets through Android's MediaPlayer: one music track at
 * a time and any number of short effects. Nothing plays while sound is off.
 */
public class SoundManager {

    private static boolean bSoundOn = false;

    private MediaPlayer music;

    public void SetSoundOn(boolean bOn) {
        bSoundOn = bOn;
        if (!bOn) {
            Stop();
        }
    }

    /**
     * Replaces the running track. loops -1 repeats it endlessly.
     */
    public void Play(String file, int loops) {
        Stop();
        if (bSoundOn) {
            music = create(file);
            if (music != null) {
                music.setLooping(loops < 0);
                music.start();
            }
        }
    }

    public void Stop() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
    }

    public static void playSfx(String file) {
        if (bSoundOn) {
            MediaPlayer sfx = create(file);
            if (sfx != null) {
                sfx.setOnCompletionListener(MediaPlayer::release);
                sfx.start();
            }
        }
    }

    private static MediaPlayer create(String file) {
        try (AssetFileDescriptor fd = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().openFd(file.substring(1))) {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(fd);
            player.prepare();
            return player;
        } catch (IOException e) {
            System.out.println("sound not played: " + file);
            return null;
        }
    }
}
