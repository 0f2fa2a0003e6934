/*
 * Tests launch and the main menu. Splash shows its version, asks for four permissions, moves on to
 * MainActivity once all are granted and stores a guest code only on the first run; a refused
 * permission opens a dialog that either asks again or quits. MainActivity starts TaskService, and
 * its cells and buttons open screens chosen by login flags in cache_set that are read at click
 * time. Back must be pressed twice to exit.
 */
package net.brirabex.nscitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.TaskService;
import net.brirabex.nscitizen.Event.EventList;
import net.brirabex.nscitizen.MemberStore.MemberStoreList;
import net.brirabex.nscitizen.Membership.LoginActivity;
import net.brirabex.nscitizen.Membership.Membership;
import net.brirabex.nscitizen.Stamp.StampMapNew;
import net.brirabex.nscitizen.WebView.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTest {

    /**
     * The permissions Splash requests, in request order; the tests pass this array back with their
     * grant results.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void launchGrantsPermissionsAndOpensMainMenu() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("V 1.0", ((TextView) splash.findViewById(R.id.application_version)).getText().toString());
        assertEquals(ASKED.length, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(app).grantPermissions(ASKED);
        // 0 is PackageManager.PERMISSION_GRANTED, so this reports all four permissions granted for
        // request code 0.
        splash.onRequestPermissionsResult(0, ASKED, new int[] {0, 0, 0, 0});
        // One second of looper time lets Splash's delayed start of MainActivity run.
        idle(1000);

        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("[멤버십, 행사/이벤트, 가맹점, 퀘스트]", menuLabels(mainActivity).toString());
    }

    @Test
    public void firstRunAloneStoresTheGuestCode() {
        Robolectric.buildActivity(Splash.class).setup();
        SharedPreferences prefs = app.getSharedPreferences("cache_set", 0);
        String guestCode = prefs.getString("guest_code", null);
        // The stored code must be 16 or 17 digits; the assertion message shows the actual value
        // when it is not.
        assertTrue(guestCode, guestCode.matches("\\d{16,17}"));
        assertFalse(prefs.getBoolean("isFirst", true));

        // The clock moves on before the second launch, and the stored code must still be the first
        // one.
        idle(5);
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(guestCode, prefs.getString("guest_code", null));
    }

    @Test
    public void deniedPermissionOpensTheDialogThatAsksAgainOrQuits() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // -1 is PERMISSION_DENIED, so only the second entry, the camera permission, is refused.
        splash.onRequestPermissionsResult(0, ASKED, new int[] {0, -1, 0, 0});
        idle(1000);
        // Drains every started intent; none may name a component, so no screen such as
        // MainActivity was opened.
        for (Intent started; (started = nextStarted(splash)) != null; ) {
            assertNull(started.getComponent());
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Object firstRequest = shadowOf(splash).getLastRequestedPermission();
        // The positive button must issue a new permission request, which shows up as a different
        // last-request object.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());
        // The same dialog's negative button then finishes Splash.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainMenuCellsOpenTheirScreensByLoginState() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(TaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With no login flags set, the membership cell and the stamp button both lead to
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), clickCell(main, 0).getComponent().getClassName());
        assertEquals(EventList.class.getName(), clickCell(main, 1).getComponent().getClassName());
        assertEquals(MemberStoreList.class.getName(), clickCell(main, 2).getComponent().getClassName());
        Intent web = clickCell(main, 3);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The quest cell opens the web view on the server's base address.
        assertEquals(Consts.SERVER_URL, web.getStringExtra("webView_url"));
        main.findViewById(R.id.main_menu_stamp).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        main.findViewById(R.id.main_webtoon_button).performClick();
        Intent webtoon = nextStarted(main);
        assertEquals(Uri.parse(Consts.WEBTOON_URL), webtoon.getData());
        assertEquals("com.google.android.youtube", webtoon.getPackage());

        // Flags are read when a cell is clicked, not at setup, so changing the preferences under
        // the same activity changes where cell 0 goes.
        app.getSharedPreferences("cache_set", 0).edit().putBoolean("isCheckedAutoLogin", true).commit();
        assertEquals(Membership.class.getName(), clickCell(main, 0).getComponent().getClassName());
        main.findViewById(R.id.main_menu_stamp).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // isCheckedAutoLogin alone is not enough for the stamp button; it opens StampMapNew only
        // after login writes guest_code and isLogined.
        login("1");
        main.findViewById(R.id.main_menu_stamp).performClick();
        assertEquals(StampMapNew.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void backTwiceExitsWithAToastFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("뒤로버튼을 한 번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // The second press follows the first with no looper time passing, and it finishes the
        // activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    static java.util.List<String> menuLabels(MainActivity main) {
        GridView grid = main.findViewById(R.id.main_menu);
        java.util.List<String> labels = new java.util.ArrayList<>();
        // Labels are read in adapter order, so the expected list follows the grid order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) cell.findViewById(R.id.main_list_name)).getText().toString());
        }
        return labels;
    }

    private static Intent clickCell(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.main_menu);
        // Clicks the main_list_item view inside a freshly built cell, so the navigation must come
        // from a listener the adapter sets on that view, not from a GridView item click.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.main_list_item).performClick();
        return nextStarted(main);
    }
}
