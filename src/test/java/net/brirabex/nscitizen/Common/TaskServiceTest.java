/*
 * Checks that TaskService's onTaskRemoved keeps isLogined true when isCheckedAutoLogin is set and
 * clears it when the flag is false. One service instance handles both cases, after a MainActivity
 * has been built with a logged-in state.
 */
package net.brirabex.nscitizen.Common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TaskServiceTest extends AppTest {

    @Test
    public void removingTheTaskKeepsTheLoginOnlyUnderAutoLogin() {
        login("1");
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences prefs = app.getSharedPreferences("cache_set", 0);
        TaskService service = Robolectric.buildService(TaskService.class).create().get();

        prefs.edit().putBoolean("isCheckedAutoLogin", true).commit();
        service.onTaskRemoved(new Intent());
        assertTrue(prefs.getBoolean("isLogined", false));

        // The second removal starts from the logged-in state left by the first, so only the
        // auto-login flag differs between the two cases.
        prefs.edit().putBoolean("isCheckedAutoLogin", false).commit();
        service.onTaskRemoved(new Intent());
        assertFalse(prefs.getBoolean("isLogined", true));
    }
}
