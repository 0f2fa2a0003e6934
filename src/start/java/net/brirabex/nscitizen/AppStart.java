/*
 * Runs the app once from end to end under Robolectric against a local AppServer. It launches
 * Splash, answers the permission request as fully granted and lets Splash's delayed work run. It
 * then builds the MainActivity that Splash started and prints the version label, the started
 * screen and every menu label. The server URL is set before Splash is built, so all of the app's
 * requests reach the local server.
 */
package net.brirabex.nscitizen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;

import net.brirabex.nscitizen.Common.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;

/**
 * The start: runs the stand-in server and the app from its launcher, Splash, under Robolectric; grants
 * the permissions Splash asks for, as a user would, and prints what the main screen then shows.
 * Run: mvn -q test -Dtest=AppStart [-Dserver.port=8080]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The port comes from the server.port system property and is 0 when that property is
        // unset.
        AppServer server = new AppServer(Integer.getInteger("server.port", 0));
        Consts.SERVER_URL = server.url();
        System.out.println("server: " + server.url());

        Application app = RuntimeEnvironment.getApplication();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Grants the permissions at the application level as well, so later permission checks
        // agree with the granted result passed to onRequestPermissionsResult.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, granted);
        // One second of main-looper time lets any delayed start of the next screen that Splash
        // posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println(((TextView) splash.findViewById(R.id.application_version)).getText() + " -> " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = main.findViewById(R.id.main_menu);
        ListAdapter cells = grid.getAdapter();
        StringBuilder menu = new StringBuilder("main menu:");
        for (int i = 0; i < cells.getCount(); i++) {
            // Each cell is built with a null convertView and read through its label view.
            menu.append(" [").append(((TextView) cells.getView(i, null, grid).findViewById(R.id.main_list_name)).getText()).append("]");
        }
        System.out.println(menu);
        server.stop();
    }
}
