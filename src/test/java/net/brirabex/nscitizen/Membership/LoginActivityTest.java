/*
 * Drives the login screen under Robolectric against the shared `server` object, checking where
 * each login leads, what it stores in the cache_set preferences and what the server keeps for the
 * account. Each test builds the screen, fills both fields through `type`, and submits with the
 * button or the password field's done action. `waitForStart` then waits for the login screen to
 * finish and returns the intent it started. Tests feed that intent into the next activity, so they
 * can follow the membership card or stamp storage screen it opens. The private helpers read the
 * same preferences file, ask the server for an account's record directly, and pull text and the
 * barcode bitmap out of views.
 */
package net.brirabex.nscitizen.Membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.MainActivity;
import net.brirabex.nscitizen.R;
import net.brirabex.nscitizen.Stamp.StampStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void loginFromTheMainMenuEndsOnTheMembershipCard() {
        login("20260101000000001");
        // The code given to `login` is the one the server later reports as the account's guest
        // code. Clearing isLogined afterwards leaves the session logged out while that code stays
        // in place.
        prefs().edit().putBoolean("isLogined", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.GridView grid = main.findViewById(R.id.main_menu);
        // The cell is built from the adapter instead of taken from the grid's children, so the
        // click does not depend on the grid having laid out its views.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.main_list_item).performClick();
        Intent toLogin = nextStarted(main);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, "hong", "1234");
        login.findViewById(R.id.login_submit).performClick();
        // `waitForStart` returns only after the login screen has finished, so the intent read here
        // is the one started once the login succeeded.
        Intent toCard = waitForStart(login);
        assertEquals(Membership.class.getName(), toCard.getComponent().getClassName());
        assertTrue(prefs().getBoolean("isLogined", false));
        // The auto-login box was left unchecked, so only isLogined is stored as true.
        assertFalse(prefs().getBoolean("isCheckedAutoLogin", false));

        Membership card = Robolectric.buildActivity(Membership.class, toCard).setup().get();
        // The card fills in the background. The field checks below run only once the barcode
        // bitmap is on the image view.
        waitUntil(() -> barcode(card) != null);
        assertEquals("1500P", text(card, R.id.membership_mileage));
        assertEquals("홍길동", text(card, R.id.membership_name));
        assertEquals("2019", text(card, R.id.membership_year));
        assertEquals("03", text(card, R.id.membership_month));
        assertEquals("15", text(card, R.id.membership_day));
        // The name is also cached as user_nm, the same key the side menu test sets to see the
        // nickname shown.
        assertEquals("홍길동", prefs().getString("user_nm", null));
        // The barcode is kept in the cache directory as barcode_1. A later visit can read it from
        // there, as the second-visit test checks for another account.
        assertTrue(new File(app.getCacheDir(), "barcode_1").exists());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordEachGiveTheirToast() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "hong", "");
        login.findViewById(R.id.login_submit).performClick();
        // A filled id with an empty password is enough to get the missing-input toast.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("아이디 또는 비밀번호를 입력하지 않으셨습니다.", ShadowToast.getTextOfLatestToast());

        type(login, "hong", "wrong");
        ((EditText) login.findViewById(R.id.login_user_pw)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waiting for a count of two, instead of for any toast, keeps the earlier toast from
        // ending the wait.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("아이디 또는 비밀번호를 확인 후,\n다시 로그인해 주세요.", ShadowToast.getTextOfLatestToast());
        // A rejected login keeps the screen open and stores nothing as logged in.
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("isLogined", false));
    }

    @Test
    public void anAccountWithoutAGuestCodeGetsThisInstallsCodeAndAutoLoginIsStored() throws Exception {
        login("20260101000000002");
        prefs().edit().putBoolean("isLogined", false).commit();
        // With isStampStorage set, a successful login goes on to the stamp storage screen instead
        // of the membership card.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("isStampStorage", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, "kim", "5678");
        ((CheckBox) login.findViewById(R.id.login_auto_check)).setChecked(true);
        login.findViewById(R.id.login_submit).performClick();

        assertEquals(StampStorage.class.getName(), waitForStart(login).getComponent().getClassName());
        assertTrue(prefs().getBoolean("isCheckedAutoLogin", false));
        // Reading kim's record straight from the server shows the account now holds the code this
        // install was given.
        assertEquals("20260101000000002", serverLogin("kim", "5678").getString("guest_cd"));
    }

    @Test
    public void anotherCodeIsSyncedKeepingTheAccountsStamps() throws Exception {
        login("20260101000000003");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "hong", "1234");
        login.findViewById(R.id.login_submit).performClick();
        waitForStart(login);

        // After the login the server answers hong's record with this install's code. The stamps
        // fetched under that code still show STAMP02A caught.
        assertEquals("20260101000000003", serverLogin("hong", "1234").getString("guest_cd"));
        String stamps = serverAnswer(Consts.STAMP_URL + "20260101000000003");
        // The whole answer is the failure message, so a mismatch prints what the server returned.
        assertTrue(stamps, stamps.contains("\"stamp_cd\":\"STAMP02A\",\"isCatched\":\"Y\""));
    }

    @Test
    public void aPasswordWithQueryCharactersLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // In a query string & separates parameters and + reads as a space, so this password logs
        // in only if it reaches the server unchanged.
        type(login, "lee", "a&b+c");
        login.findViewById(R.id.login_submit).performClick();
        assertEquals(Membership.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    @Test
    public void leavingWhileTheLoginRunsCancelsIt() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        type(controller.get(), "kim", "5678");
        // 서버를 잡아 두어 답이 화면이 닫힌 뒤에 오게 한다
        synchronized (server) {
            controller.get().findViewById(R.id.login_submit).performClick();
            controller.pause().stop().destroy();
        }
        // Once the lock is released the held request still reaches the server. The test waits for
        // that before checking that nothing followed it.
        waitUntil(() -> server.requested.contains(Consts.LOGIN_URL));
        // Ten rounds of a 30 ms sleep and idle(50) give a late answer time to be delivered after
        // the screen was destroyed.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle(50);
        }
        assertFalse(prefs().getBoolean("isLogined", false));
        // The login is the only request made, so its answer started nothing further.
        assertEquals("[" + Consts.LOGIN_URL + "]", server.requested.toString());
    }

    @Test
    public void noAnswerFromTheServer() {
        // With the server stopped the request gets no answer, which must end in the load-failure
        // toast.
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "hong", "1234");
        login.findViewById(R.id.login_submit).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("데이터를 불러오지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinAndLostIdAndPasswordOpenTheServersPagesInTheBrowser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The two arrays are paired by index: each link's click must open SERVER_URL plus the page
        // path at the same position.
        int[] links = {R.id.login_join, R.id.login_lose_id, R.id.login_lose_pw};
        String[] pages = {Consts.JOIN_URL, Consts.LOSE_ID_URL, Consts.LOSE_PW_URL};
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            Intent browser = shadowOf(app).getNextStartedActivity();
            // The expected address is parsed into a Uri, so the full address is compared, not just
            // its path.
            assertEquals(Uri.parse(Consts.SERVER_URL + pages[i]), browser.getData());
        }
    }

    @Test
    public void aSecondVisitReadsTheBarcodeFromTheCache() {
        Membership first = loggedInCard();
        waitUntil(() -> barcode(first) != null);
        // The first visit downloads the barcode image for this account.
        assertTrue(server.requested.contains("/images/barcode_2.png"));
        // Clearing the record leaves only the requests the second card makes.
        server.requested.clear();

        Membership second = Robolectric.buildActivity(Membership.class).setup().get();
        waitUntil(() -> barcode(second) != null);
        assertEquals("김철수", text(second, R.id.membership_name));
        // Only the membership data is requested, so the barcode shown came from the cached file.
        assertEquals("[/app/membership]", server.requested.toString());
    }

    /**
     * Logs kim in on a fresh guest code and builds the card from the intent the login screen
     * started.
     */
    private Membership loggedInCard() {
        login("20260101000000004");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "kim", "5678");
        login.findViewById(R.id.login_submit).performClick();
        return Robolectric.buildActivity(Membership.class, waitForStart(login)).setup().get();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. This is the preferences file every assertion here reads.
        return app.getSharedPreferences("cache_set", 0);
    }

    private org.json.JSONObject serverLogin(String id, String pwd) throws org.json.JSONException {
        {
            // Asks the login endpoint directly, without the screen, and returns the first record
            // of the answer's data array. This throws JSONException when the array is missing or
            // the answer is not JSON.
            return new org.json.JSONObject(serverAnswer(Consts.LOGIN_URL + "?login_id=" + id + "&login_pwd=" + pwd))
                    .getJSONArray("data").getJSONObject(0);
        }
    }

    /**
     * Sets both fields, replacing their text. An empty string leaves a field blank.
     */
    private static void type(LoginActivity login, String id, String pwd) {
        ((EditText) login.findViewById(R.id.login_user_id)).setText(id);
        ((EditText) login.findViewById(R.id.login_user_pw)).setText(pwd);
    }

    private static Intent waitForStart(LoginActivity login) {
        // The login screen finishing is taken as the sign that its work ended, so the next started
        // intent can be read at once.
        waitUntil(login::isFinishing);
        return nextStarted(login);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap barcode(Membership card) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) card.findViewById(R.id.membership_barcode)).getDrawable();
        // Gives null until a drawable is set, so a `waitUntil` on it keeps polling. A drawable
        // that is not a BitmapDrawable would throw at the cast.
        return drawable == null ? null : drawable.getBitmap();
    }
}
