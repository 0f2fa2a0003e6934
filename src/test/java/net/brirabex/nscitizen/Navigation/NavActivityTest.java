/*
 * Exercises the side menu shared by the main screen and the membership card. The tests cover
 * opening the drawer, the nickname prompt, and where each of the five list entries leads before
 * and after login. They also cover logout, which must clear the stored flags, replace the guest
 * code and hide itself, and the back arrow on the event list. `clickEntry` builds an entry's view
 * from the list adapter, clicks it and returns the intent that started, so each route is checked
 * by its target class name.
 */
package net.brirabex.nscitizen.Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.Event.EventList;
import net.brirabex.nscitizen.MainActivity;
import net.brirabex.nscitizen.MemberStore.MemberStoreList;
import net.brirabex.nscitizen.Membership.LoginActivity;
import net.brirabex.nscitizen.Membership.Membership;
import net.brirabex.nscitizen.R;
import net.brirabex.nscitizen.Stamp.StampMapNew;
import net.brirabex.nscitizen.WebView.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NavActivityTest extends AppTest {

    @Test
    public void sideMenuShowsLoginPromptAndRoutesItsEntries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_menu).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens with an animation. Idling a second and then calling computeScroll lets
        // its scroller settle in the open state before it is checked.
        idle(1000);
        drawer.computeScroll();
        idle(0);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        TextView nickname = main.findViewById(R.id.nav_user_nickname);
        assertEquals("로그인 해주세요", nickname.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.gnb_logout).getVisibility());
        nickname.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Logged out, both the first and the fifth entry lead to the login screen. After login
        // they lead to the card and the stamp map instead.
        String[] expected = {LoginActivity.class.getName(), EventList.class.getName(), MemberStoreList.class.getName(),
                WebViewActivity.class.getName(), LoginActivity.class.getName()};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], clickEntry(main, i).getComponent().getClassName());
        }

        login("1");
        assertEquals(Membership.class.getName(), clickEntry(main, 0).getComponent().getClassName());
        assertEquals(StampMapNew.class.getName(), clickEntry(main, 4).getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheFlagsIssuesANewGuestCodeAndHidesItself() {
        login("1000");
        SharedPreferences prefs = app.getSharedPreferences("cache_set", 0);
        // Auto-login and a name are stored first, so logout has values to clear.
        prefs.edit().putBoolean("isCheckedAutoLogin", true).putString("user_nm", "홍길동").commit();
        Membership membership = Robolectric.buildActivity(Membership.class).setup().get();
        membership.findViewById(R.id.nav_menu).performClick();
        assertEquals("홍길동", ((TextView) membership.findViewById(R.id.nav_user_nickname)).getText().toString());
        View logout = membership.findViewById(R.id.gnb_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        assertFalse(prefs.getBoolean("isLogined", true));
        assertFalse(prefs.getBoolean("isCheckedAutoLogin", true));
        // Logout writes the prompt text into user_nm rather than removing the key.
        assertEquals("로그인 해주세요", prefs.getString("user_nm", null));
        // The default of "1000" equals the old code, so a removed guest_code fails this check just
        // as an unchanged one does.
        assertNotEquals("1000", prefs.getString("guest_code", "1000"));
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals(LoginActivity.class.getName(), nextStarted(membership).getComponent().getClassName());
        // Logout also leaves the card, starting the login screen and finishing.
        assertTrue(membership.isFinishing());
    }

    @Test
    public void backArrowClosesTheScreen() {
        EventList events = Robolectric.buildActivity(EventList.class).setup().get();
        events.findViewById(R.id.nav_back).performClick();
        assertTrue(events.isFinishing());
    }

    private static Intent clickEntry(NavActivity activity, int position) {
        // The entry view is built from the adapter, so it does not depend on the list being laid
        // out. Position 0 to 4 picks the entry.
        ListView list = activity.findViewById(R.id.gnb_list);
        list.getAdapter().getView(position, null, list).findViewById(R.id.gnb_list_item).performClick();
        return nextStarted(activity);
    }
}
