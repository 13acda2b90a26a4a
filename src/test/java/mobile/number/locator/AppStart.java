package mobile.number.locator;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mobile.number.locator.ui.MainActivity;
import mobile.number.locator.ui.PermissionActivity;
import mobile.number.locator.ui.SplashActivity;
import mobile.number.locator.ui.WelcomeActivity;

import com.mobile.number.locator.phone.gps.map.R;

/**
 * The app's start under Robolectric, as the phone's launcher would do it (README: "Start the app").
 * It launches the launcher activity, grants what the permission prompt asks, follows each screen the
 * app opens, prints what it shows and saves a picture of the last one. It is the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        GeoHost.start();
        Activity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // At most 8 screens, so screens that open each other cannot loop forever.
        for (int step = 0; step < 8 && screen != null; step++) {
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppHost.texts(screen));
            Activity next;
            if (screen instanceof PermissionActivity) {
                // The tap makes the request that answerPrompt answers; the next screen is started
                // only after that.
                screen.findViewById(R.id.iv_grant).performClick();
                AppHost.answerPrompt(screen, true);
                next = AppHost.follow(screen);
            } else if (screen instanceof SplashActivity) {
                // A wall-clock wait before follow idles the looper; if no screen has started by
                // then, the loop takes its picture here.
                Thread.sleep(3500);
                next = AppHost.follow(screen);
            } else if (screen instanceof WelcomeActivity) {
                screen.findViewById(R.id.ll_start).performClick();
                next = AppHost.follow(screen);
            } else {
                next = null;
            }
            // The picture is of the screen that started nothing, or of the main screen.
            if (next == null || screen instanceof MainActivity) {
                System.out.println("picture: " + AppHost.screenshot(screen, "start").getAbsolutePath());
                break;
            }
            screen = next;
        }
    }
}
