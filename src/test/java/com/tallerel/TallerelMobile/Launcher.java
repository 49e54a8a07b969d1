/*
 * Walks the app one screen at a time. Each launched activity is driven until it starts another.
 * Its visible texts are then printed and its decor view is drawn to a numbered PNG. The intent it
 * started becomes the next screen to build. The walk ends when a screen starts nothing within the
 * wait, so the last file is the screen that stayed.
 */
package com.tallerel.TallerelMobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallerel.TallerelMobile.activity.SplashActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The host's part of the start command (README): starts the stand-in server, launches the app
 * from its launcher activity as a device would, runs the main looper and background work until
 * each next screen opens, and for every screen prints its texts and saves a PNG under
 * target/screens/. With -Dlauncher.returning=true the app starts as already installed and past
 * the walkthrough. Not part of the ordinary test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launcher {
    /**
     * Per-screen limit in milliseconds; with 50 ms steps this gives at most 300 polls before
     * runUntilNextScreen gives up.
     */
    private static final int SCREEN_WAIT_MS = 15000;

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        // Set before any activity is built, so the first screen already sees these prefs.
        if (Boolean.getBoolean("launcher.returning")) {
            Tallerel.getAppPrefs().setTallerelVersion(AppUtils.getVersionCode(Tallerel.getContext()));
            Tallerel.getAppPrefs().clearFirstInstall();
        }
        Intent intent = Intent.makeMainActivity(new ComponentName(Tallerel.getContext(), SplashActivity.class));
        File screens = new File("target/screens");
        screens.mkdirs();
        // Numbers the files in visiting order, so the first is 01-SplashActivity.png; the counter
        // keeps repeat visits to one activity apart.
        int n = 0;
        while (intent != null) {
            // The class comes from the started intent's component, so each step opens whatever the
            // previous screen asked for.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The wait comes before the capture, so the PNG shows the screen after its background
            // work rather than its first frame.
            Intent next = runUntilNextScreen(activity);
            show(activity, new File(screens, String.format("%02d-%s.png", ++n, type.getSimpleName())));
            intent = next;
        }
        server.stop();
    }

    /**
     * Alternates 50 ms of main-looper time with 50 ms of real sleep, so background threads can
     * post their results. Returns the first activity the screen started, or null after
     * SCREEN_WAIT_MS, which ends the walk in run().
     */
    private static Intent runUntilNextScreen(Activity activity) throws InterruptedException {
        for (int waited = 0; waited < SCREEN_WAIT_MS; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== screen: " + activity.getClass().getSimpleName() + " (" + png + ")");
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // 1080 by 1920 pixels matches the 360 by 640 dp xxhdpi qualifiers at density 3.
        int width = 1080;
        int height = 1920;
        // Measures and lays out at exactly that size before drawing, so the bitmap holds the whole
        // screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden subtrees are skipped, so only texts a user could see are listed; empty texts are
        // dropped and newlines flattened so each prints on one line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
