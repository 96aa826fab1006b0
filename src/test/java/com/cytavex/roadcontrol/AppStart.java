package com.cytavex.roadcontrol;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;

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
        AppHost.useDashcam(dashcam.port());
        AppHost.usePushServer(push.port());
        try {
            Activity screen;
            if (model.isEmpty()) {
                AppHost.grantManifestPermissions();
                screen = AppHost.launch();
                AppHost.idle(3000);
                screen = AppHost.follow(screen);
            } else {
                screen = AppHost.startAtHome(model);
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
}
