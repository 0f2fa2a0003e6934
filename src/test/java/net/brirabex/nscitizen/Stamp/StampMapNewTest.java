package net.brirabex.nscitizen.Stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StampMapNewTest extends AppTest {
    static final String GUEST = "20260101000000009";

    @Before
    public void loggedInWithLocation() {
        login(GUEST);
        app.getSharedPreferences("cache_set", 0).edit().putBoolean("stampIsChecked", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void pickAnAreaWalkToAStampCatchItAndSeeItCounted() {
        ActivityController<StampMapNew> controller = Robolectric.buildActivity(StampMapNew.class).setup();
        StampMapNew map = controller.get();
        waitUntil(() -> map.hashStampMarker.size() == 6 && map.stampGridAdp != null);
        assertEquals("획득0", cellText(map, 0, R.id.stamp_list_searching_item_currentScore));

        cell(map, 0).findViewById(R.id.stamp_list_searching_item).performClick();
        Intent toPopup = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(StampPopup.class.getName(), toPopup.getComponent().getClassName());
        StampPopup popup = Robolectric.buildActivity(StampPopup.class, toPopup).setup().get();
        popup.findViewById(R.id.stamp_popup_startStamp).performClick();
        shadowOf(map).receiveResult(toPopup, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        waitUntil(() -> map.selectedStampCamera != null);

        walkTo(map, 36.2010, 127.1010);
        Intent toGotcha = waitForStartForResult(map);
        assertEquals(StampGotcha.class.getName(), toGotcha.getComponent().getClassName());
        assertEquals("STAMP01A", toGotcha.getStringExtra("area_cd"));

        StampGotcha gotcha = Robolectric.buildActivity(StampGotcha.class, toGotcha).setup().get();
        gotcha.findViewById(R.id.stamp_gotcha_button1).performClick();
        controller.pause();
        shadowOf(map).receiveResult(toGotcha, shadowOf(gotcha).getResultCode(), shadowOf(gotcha).getResultIntent());
        controller.resume();
        waitUntil(() -> "획득1".equals(cellText(map, 0, R.id.stamp_list_searching_item_currentScore)));
        waitUntil(() -> "geted".equals(map.hashStampMarker.get("stamp1").getSnippet()));
    }

    static void walkTo(android.app.Activity activity, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        idle(1000);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        idle(0);
    }

    static Intent waitForStartForResult(android.app.Activity activity) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return started[0] != null;
        });
        return started[0];
    }

    static GridView grid(android.app.Activity map) {
        return map.findViewById(R.id.stamp_grid);
    }

    /** The grid's cell as shown, after the grid has laid out its adapter's views. */
    static View cell(android.app.Activity map, int position) {
        idle(50);
        return grid(map).getChildAt(position);
    }

    static String cellText(android.app.Activity map, int position, int id) {
        View cell = cell(map, position);
        return cell == null ? null : ((TextView) cell.findViewById(id)).getText().toString();
    }
}
