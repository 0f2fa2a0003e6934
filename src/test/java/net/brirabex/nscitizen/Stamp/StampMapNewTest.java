/*
 * Runs the stamp map through whole catches under Robolectric. Before each test the user is logged
 * in on a fixed guest code, with location permission granted. Positions arrive through the shadow
 * LocationManager or straight into the activity's listener. Results from the popup and catch
 * screens are handed back with receiveResult, since separately built activities are not linked.
 * The tests read fields of the map directly, such as the marker table keyed stamp1 to stamp6, the
 * grid adapter and the selected camera. They check marker snippets, grid cells, toasts and the
 * stamps the server lists for the guest. The static helpers are also used by StampMapTest.
 */
package net.brirabex.nscitizen.Stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.MainActivity;
import net.brirabex.nscitizen.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StampMapNewTest extends AppTest {
    /**
     * Guest code shared with StampMapTest. Its caught stamps are read back from the server as
     * STAMP_URL plus this code.
     */
    static final String GUEST = "20260101000000009";

    @Before
    public void loggedInWithLocation() {
        login(GUEST);
        // The flag and the permissions are set before any test builds a screen, so the map finds
        // them already in place at creation.
        app.getSharedPreferences("cache_set", 0).edit().putBoolean("stampIsChecked", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void pickAnAreaWalkToAStampCatchItAndSeeItCounted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_menu_stamp).performClick();
        ActivityController<StampMapNew> controller = Robolectric.buildActivity(StampMapNew.class, shadowOf(main).getNextStartedActivity()).setup();
        StampMapNew map = controller.get();
        // The six stamp markers and the grid adapter both arrive asynchronously, and cells are
        // read only after both exist.
        waitUntil(() -> map.hashStampMarker.size() == 6 && map.stampGridAdp != null);
        // Cell 0 shows its caught count as 획득 followed by the number, which starts at 0 for this
        // guest.
        assertEquals("획득0", cellText(map, 0, R.id.stamp_list_searching_item_currentScore));

        cell(map, 0).findViewById(R.id.stamp_list_searching_item).performClick();
        Intent toPopup = waitForStart(map, StampPopup.class);
        StampPopup popup = Robolectric.buildActivity(StampPopup.class, toPopup).setup().get();
        popup.findViewById(R.id.stamp_popup_startStamp).performClick();
        // The popup's start result is passed to the map by hand, with the intent the map started
        // it with.
        shadowOf(map).receiveResult(toPopup, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        // A non-null selectedStampCamera shows the map has taken the chosen area.
        waitUntil(() -> map.selectedStampCamera != null);

        // This point is the one used throughout to catch stamp1 in area STAMP01A.
        walkTo(map, 36.2010, 127.1010);
        Intent toGotcha = waitForStart(map, StampGotcha.class);
        assertEquals("STAMP01A", toGotcha.getStringExtra("area_cd"));

        StampGotcha gotcha = Robolectric.buildActivity(StampGotcha.class, toGotcha).setup().get();
        gotcha.findViewById(R.id.stamp_gotcha_button1).performClick();
        // The result arrives while the map is paused and is followed by resume. Android uses this
        // order when a started screen closes.
        controller.pause();
        shadowOf(map).receiveResult(toGotcha, shadowOf(gotcha).getResultCode(), shadowOf(gotcha).getResultIntent());
        controller.resume();
        waitUntil(() -> "획득1".equals(cellText(map, 0, R.id.stamp_list_searching_item_currentScore)));
        // The snippet "geted" is how a caught marker is told apart from an "inactive" one.
        waitUntil(() -> "geted".equals(map.hashStampMarker.get("stamp1").getSnippet()));

        map.findViewById(R.id.stamp_list_storage).performClick();
        StampStorage storage = Robolectric.buildActivity(StampStorage.class, waitForStart(map, StampStorage.class)).setup().get();
        TextView found = storage.findViewById(R.id.stamp_storage_currentScore);
        // The storage screen loads its count in the background, so the test polls until it reads
        // 1.
        waitUntil(() -> "1".equals(found.getText().toString()));
    }

    @Test
    public void caughtMarkersCompletedAreasTheListSlideAndTheMapType() {
        // Two stamps are recorded on the server for the guest before the map opens. The snippets
        // then show the first and sixth markers as caught.
        serverAnswer(Consts.INIT_STAMP_URL + "?guest_cd=" + GUEST + "&stamp_cd=STAMP01A");
        serverAnswer(Consts.INIT_STAMP_URL + "?guest_cd=" + GUEST + "&stamp_cd=STAMP03A");
        StampMapNew map = Robolectric.buildActivity(StampMapNew.class).setup().get();
        waitUntil(() -> map.hashStampMarker.size() == 6 && map.stampGridAdp != null);
        String[] states = new String[6];
        for (int i = 0; i < 6; i++) {
            states[i] = map.hashStampMarker.get("stamp" + (i + 1)).getSnippet();
        }
        assertEquals("[geted, inactive, inactive, inactive, inactive, geted]", Arrays.toString(states));
        // 그리드가 잴 때처럼 0번 칸을 거듭 부른다
        for (int i = 0; i < 3; i++) {
            // Each of the repeated calls must still return a view, not only the first.
            assertNotNull(map.stampGridAdp.getView(0, null, grid(map)));
        }
        assertEquals(View.GONE, cell(map, 0).findViewById(R.id.stamp_list_clear_item).getVisibility());
        // Cell 2 is expected to be a completed area and shows the clear badge, while cell 0 does
        // not.
        assertEquals(View.VISIBLE, cell(map, 2).findViewById(R.id.stamp_list_clear_item).getVisibility());
        // Cell 1's area counts two stamps in total, shown as 총 plus the number.
        assertEquals("총2", cellText(map, 1, R.id.stamp_list_searching_item_totalScore));

        View list = map.findViewById(R.id.stamp_list_wrap);
        ImageView arrow = map.findViewById(R.id.stamp_list_botton_arw);
        map.findViewById(R.id.stamp_list_botton).performClick();
        // idle(600) lets the slide animation end before the margin is read. A bottom margin of 0
        // means the list is fully shown.
        idle(600);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) list.getLayoutParams()).bottomMargin);
        assertEquals(R.drawable.ic_stamp_list_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        map.findViewById(R.id.stamp_list_botton).performClick();
        idle(600);
        // calculateDp turns -300 dp into pixels at the test screen's density, so the expected
        // margin matches the one set when the list slides back down.
        assertEquals(map.consts.calculateDp(-300), ((ViewGroup.MarginLayoutParams) list.getLayoutParams()).bottomMargin);
        assertEquals(R.drawable.ic_stamp_list_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        TextView mapType = map.findViewById(R.id.stamp_list_mapType_text);
        map.findViewById(R.id.stamp_list_mapType).performClick();
        // The label names the type the next tap switches to. The first tap shows 일반지도 and the
        // second 위성지도 again.
        assertEquals("일반지도", mapType.getText().toString());
        map.findViewById(R.id.stamp_list_mapType).performClick();
        assertEquals("위성지도", mapType.getText().toString());
    }

    @Test
    public void aFarFixCatchesNothingAndLocationStopsOnPause() {
        ActivityController<StampMapNew> controller = Robolectric.buildActivity(StampMapNew.class).setup();
        StampMapNew map = controller.get();
        waitUntil(() -> map.hashStampMarker.size() == 6);
        // 0.0003° of longitude at latitude 36.2 is about 0.0003 × 111,320 m × cos 36.2° ≈ 27 m.
        // This fix lies that far east of the point that catches stamp1, and it must catch nothing.
        walkTo(map, 36.2010, 127.1013);
        idle(100);
        // Tapping the user's own marker is consumed, returning true, and must start no screen.
        assertTrue(map.onMarkerClick(map.myMarker));
        idle(100);
        assertNull(shadowOf(map).getNextStartedActivityForResult());
        assertEquals("inactive", map.hashStampMarker.get("stamp1").getSnippet());
        // The server has no caught stamp for the guest either.
        assertFalse(serverAnswer(Consts.STAMP_URL + GUEST).contains("\"isCatched\":\"Y\""));

        LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        controller.pause();
        // Pausing must remove every location listener the map registered.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void keepFindingZoomsToTheCaughtStampsAreaAndACompletedAreaGivesAToast() {
        StampMapNew map = Robolectric.buildActivity(StampMapNew.class).setup().get();
        waitUntil(() -> map.hashStampMarker.size() == 6);

        walkTo(map, 36.1660, 127.1590);
        Intent toGotcha = waitForStart(map, StampGotcha.class);
        StampGotcha gotcha = Robolectric.buildActivity(StampGotcha.class, toGotcha).setup().get();
        gotcha.findViewById(R.id.stamp_gotcha_button2).performClick();
        waitUntil(gotcha::isFinishing);
        // button2 finishes with 202 here. For the second catch below it finishes with 203, and the
        // toast shows that catch completed the area.
        assertEquals(202, shadowOf(gotcha).getResultCode());
        shadowOf(map).receiveResult(toGotcha, 202, shadowOf(gotcha).getResultIntent());
        waitUntil(() -> map.selectedStampCamera != null);
        // After the 202 result the map selects area index 5, whose limit is two stamps.
        assertEquals(5, map.selectedAreaIdx);
        assertEquals(2, map.stamp_limit_count_byArea);

        walkTo(map, 36.1581, 127.0131);
        toGotcha = waitForStart(map, StampGotcha.class);
        gotcha = Robolectric.buildActivity(StampGotcha.class, toGotcha).setup().get();
        gotcha.findViewById(R.id.stamp_gotcha_button2).performClick();
        StampGotcha completed = gotcha;
        waitUntil(completed::isFinishing);
        assertEquals(203, shadowOf(gotcha).getResultCode());
        shadowOf(map).receiveResult(toGotcha, 203, shadowOf(gotcha).getResultIntent());
        // idle(600) lets the completed-area handling run before the toast is read.
        idle(600);
        assertEquals("해당지역의 스탬프를 모두 획득하셨습니다.", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "geted".equals(map.hashStampMarker.get("stamp6").getSnippet()));
    }

    @Test
    public void aFixBeforeTheMapIsReadyAndAFixBeforeTheCatchIsAnswered() {
        ActivityController<StampMapNew> controller = Robolectric.buildActivity(StampMapNew.class).create().start();
        StampMapNew map = controller.get();
        // 위치 수신이 시작된 뒤, 지도가 넘어오기 전에 위치가 온다
        boolean[] resumedWithoutMap = {false};
        // The posted task runs on the first looper pass after resume. It records that consts is
        // set while mMap is still null, which shows the fix really arrived before the map.
        new Handler(Looper.getMainLooper()).post(() -> {
            resumedWithoutMap[0] = map.consts != null && map.mMap == null;
            map.mLocationListener.onLocationChanged(fix(36.2010, 127.1010));
        });
        controller.resume();
        idle(0);
        assertTrue(resumedWithoutMap[0]);
        waitUntil(() -> map.hashStampMarker.size() == 6);

        // 스탬프 곁의 위치에 이어 먼 위치가 서버의 답보다 먼저 온다
        idle(1000);
        // Both fixes are delivered at once with no idle between them, so the far one is handled
        // while the catch is still pending. The catch must still open for STAMP01A and mark only
        // stamp1.
        map.mLocationListener.onLocationChanged(fix(36.2010, 127.1010));
        map.mLocationListener.onLocationChanged(fix(36.0, 127.0));
        assertEquals("STAMP01A", waitForStart(map, StampGotcha.class).getStringExtra("area_cd"));
        assertEquals("geted", map.hashStampMarker.get("stamp1").getSnippet());
        assertEquals("inactive", map.hashStampMarker.get("stamp6").getSnippet());
    }

    static Location fix(double lat, double lng) {
        // Only latitude, longitude and the current wall-clock time are set. Accuracy and the other
        // fields keep Location's defaults.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    static void walkTo(android.app.Activity activity, double lat, double lng) {
        // Advances the looper a second first. The fix is then sent to the listeners registered
        // with the LocationManager, and the work it posts is run.
        idle(1000);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(lat, lng));
        idle(0);
    }

    /** Waits for that screen to be started for a result, passing over the screens started before it. */
    static Intent waitForStart(android.app.Activity activity, Class<?> screen) {
        Intent[] started = new Intent[1];
        // Each poll takes one started-for-result intent off the queue, so intents for other
        // screens are dropped while waiting. The returned intent is no longer queued either.
        waitUntil(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return started[0] != null && screen.getName().equals(started[0].getComponent().getClassName());
        });
        return started[0];
    }

    static GridView grid(android.app.Activity map) {
        return map.findViewById(R.id.stamp_grid);
    }

    /** The grid's cell as shown, after the grid has laid out its adapter's views. */
    static View cell(android.app.Activity map, int position) {
        // idle(50) gives the grid a chance to lay out. getChildAt gives null for a position with
        // no view yet.
        idle(50);
        return grid(map).getChildAt(position);
    }

    static String cellText(android.app.Activity map, int position, int id) {
        View cell = cell(map, position);
        // Gives null while the cell is missing, so `"…".equals(cellText(...))` inside `waitUntil`
        // keeps polling instead of throwing.
        return cell == null ? null : ((TextView) cell.findViewById(id)).getText().toString();
    }
}
