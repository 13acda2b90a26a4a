/*
 * Launch screen that waits three seconds on a background thread, then opens WelcomeActivity on
 * first entry or MainActivity otherwise. It finishes itself so it isn't left behind on the back
 * stack.
 */
package mobile.number.locator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.BlockerUtils;
import com.CountryCodeProvider;
import com.mobile.number.locator.phone.gps.map.R;

public class SplashActivity extends AppCompatActivity {
    private CountryCodeProvider settings;

    /**
     * Back is ignored, so the splash can't be left before the timed hand-off.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // BlockerUtils is initialised before the delayed hand-off starts.
        BlockerUtils.init(this);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Thread.sleep(3000L);
                    // A splash destroyed meanwhile, e.g. recreated on rotation, leaves the hand-off
                    // to its new instance.
                    if (SplashActivity.this.isDestroyed()) {
                        return;
                    }
                    // The provider is created only after the wait. isFirstEnter picks the next
                    // screen, and WelcomeActivity clears that flag when its start button is
                    // pressed.
                    SplashActivity.this.settings = new CountryCodeProvider(SplashActivity.this);
                    SplashActivity.this.startActivity(SplashActivity.this.settings.isFirstEnter() ? new Intent(SplashActivity.this, WelcomeActivity.class) : new Intent(SplashActivity.this, MainActivity.class));
                    SplashActivity.this.overridePendingTransition(-1, -1);
                    SplashActivity.this.finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
