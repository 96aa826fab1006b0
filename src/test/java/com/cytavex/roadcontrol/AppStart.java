package com.cytavex.roadcontrol;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.DashcamStandIn;
import standin.PushServerStandIn;

/**
 * The app's start (README): `mvn -q test -Dtest=AppStart [-Dmodel=440GPS]`. Robolectric creates the
 * manifest's application, then the launcher activity runs; the splash runs out, and with a model
 * the device-type screen's button for it is tapped, against the dashcam stand-in for that model.
 * Prints the screen reached and leaves target/screen.png. Not a test: surefire runs it by name only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String model = System.getProperty("model", "");
        DashcamStandIn dashcam = DashcamStandIn.start(0, model.isEmpty() ? "440GPS" : model);
        PushServerStandIn push = PushServerStandIn.start(0, new File("target/push-packages"));
        String dashcamAddress = "127.0.0.1:" + dashcam.port();
        LuRTSPDataCenter.g_nvtIPAddress = dashcamAddress;
        LuRTSPDataCenter.g_mstar430IPAddress = dashcamAddress;
        LuRTSPDataCenter.g_mstarDefaultIPAddress = dashcamAddress;
        LuRTSPDataCenter.g_pushServerAddress = "127.0.0.1:" + push.port();
        try {
            AppHost.grantManifestPermissions();
            Activity splash = AppHost.launch();
            AppHost.idle(3000);
            Activity screen = AppHost.follow(splash);
            if (!model.isEmpty()) {
                View button = findByText(screen.getWindow().getDecorView(), model);
                if (button == null) {
                    throw new AssertionError("no model " + model + " on " + screen.getClass().getSimpleName());
                }
                while (!button.isClickable()) {
                    button = (View) button.getParent();
                }
                button.performClick();
                screen = AppHost.follow(screen);
                AppHost.idle(500);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.print(AppHost.visibleTexts(screen.getWindow().getDecorView()));
            AppHost.screenshot(screen, new File("target/screen.png"));
            System.out.println("Picture: target/screen.png");
        } finally {
            dashcam.stop();
            push.stop();
        }
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
