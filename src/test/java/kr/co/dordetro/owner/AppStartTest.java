/*
 * Under Robolectric, checks that the Application from the manifest is DordetroOwnerApp.instance
 * and has an apiClient, and that the launcher intent names IntroActivity. It then checks that
 * IntroActivity can be built and set up against the loopback test server.
 */
package kr.co.dordetro.owner;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.dordetro.owner.ui.IntroActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestStartsAndLauncherOpensIntro() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, DordetroOwnerApp.instance);
        assertNotNull(DordetroOwnerApp.instance.apiClient);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());
        // Started before the activity is built, so that the host setting and apiClient already
        // point at the loopback server.
        TestServer.start();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        assertNotNull(intro.getWindow().getDecorView());
    }
}
