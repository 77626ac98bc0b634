package kr.co.dordetro.owner;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.dordetro.owner.stub.server.StandInServer;

/**
 * The README's start command (not part of `mvn test`): starts the app the way Android does, with Robolectric as its
 * host. The server stand-in runs on loopback and the host setting points at it; the Application from the manifest
 * runs, the launcher intent opens IntroActivity, and the app is followed to its first screen, whose texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = TestServer.start();
        System.out.println("server stand-in at " + server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(activityOf(intent), intent).setup().get();
        for (Intent next; (next = TestServer.nextStarted(screen)) != null; ) {
            screen = Robolectric.buildActivity(activityOf(next), next).setup().get();
            TestServer.pump(500);
        }
        System.out.println("first screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        server.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
