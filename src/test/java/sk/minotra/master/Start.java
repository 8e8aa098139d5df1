package sk.minotra.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import inlogic.android.app.InlogicMidletActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sk.minotra.master.screen.ScreenMain;
import sk.minotra.master.util.Rectangle;

/**
 * The start: launches the game from the manifest's launcher intent, as Android does, and plays
 * the steps given in -Dsteps ("x,y" taps and "back" presses, space separated), writing a PNG of
 * the screen into target/ after the intro and after each step.
 * Run: mvn -q test -Dtest=Start -Dsteps="180,330 back"
 */
@RunWith(Start.Runner.class)
public class Start {

    /**
     * Robolectric leaves every javax.* class to the JVM's class loader, where the J2ME layer's
     * classes would meet an Android without Robolectric. This runner loads them in its sandbox.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
                @Override
                public boolean shouldAcquire(String name) {
                    return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
                }
            };
        }
    }

    public Activity activity;
    public ActivityController<? extends Activity> controller;
    public final List<MediaPlayer> players = new ArrayList<>();

    @Test
    public void start() throws Exception {
        launch();
        shot("start-0-intro");
        String[] steps = System.getProperty("steps", "").trim().split("\\s+");
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].isEmpty()) {
                continue;
            }
            if (steps[i].equals("back")) {
                back();
            } else {
                String[] xy = steps[i].split(",");
                tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            }
            run(1000);
            shot("start-" + (i + 1) + "-" + steps[i].replace(',', '-'));
        }
    }

    /** Launches the launcher activity and runs past the intro to the main menu. */
    public void launch() throws Exception {
        open(Class.forName(launcher().getComponent().getClassName()).asSubclass(Activity.class));
        run(6000);
    }

    public static Intent launcher() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
    }

    /**
     * Starts activityClass with the launcher intent, recording every MediaPlayer made. Each
     * sound lasts longer than any session, as a looping track that ends floods the looper.
     */
    public void open(Class<? extends Activity> activityClass) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildActivity(activityClass, launcher()).setup();
        activity = controller.get();
    }

    /** The screen that the running MainCanvas shows. */
    public ScreenMain screen() throws Exception {
        Field field = MainCanvas.class.getDeclaredField("screen");
        field.setAccessible(true);
        return (ScreenMain) field.get(InlogicMidletActivity.DEFAULT_ACTIVITY.current);
    }

    /** The sound file that each MediaPlayer made since the last clear plays, in order. */
    public List<String> sounds() throws Exception {
        List<String> names = new ArrayList<>();
        for (MediaPlayer player : players) {
            names.add(name(player));
        }
        return names;
    }

    /** The music track playing now, or null. */
    public String music() throws Exception {
        for (MediaPlayer player : players) {
            if (player.isLooping() && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return name(player);
            }
        }
        return null;
    }

    String name(MediaPlayer player) throws Exception {
        List<String> files = new ArrayList<>(Arrays.asList(Sounds.GAME_SOUND_FILES));
        files.addAll(Arrays.asList(Sounds.MUSIC_MENU, Sounds.MUSIC_GAME, Sounds.MUSIC_RESULT));
        for (String file : files) {
            try (AssetFileDescriptor fd = activity.getAssets().openFd(file.substring(1))) {
                if (DataSource.toDataSource(fd).equals(shadowOf(player).getDataSource())) {
                    return file;
                }
            }
        }
        return null;
    }

    public void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public void tap(Rectangle r) {
        tap(r.getCenterX(), r.getCenterY());
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(40);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Draws the game's view into a screen-sized bitmap. */
    public Bitmap frame() {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(MainCanvas.WIDTH, MainCanvas.HEIGHT, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void shot(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/" + name + ".png");
    }
}
