/*
 * Covers the older stamp map, which opens on three area markers. Tapping an area opens its popup,
 * and starting the area replaces those markers with the area's three stamp markers. A fix near a
 * stamp sets its snippet to "true", and a tap on it then catches it. The test reuses
 * StampMapNewTest's guest code, walkTo and waitForStart, and sets up the same login, flag and
 * permissions.
 */
package net.brirabex.nscitizen.Stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.android.gms.maps.model.Marker;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StampMapTest extends AppTest {

    @Before
    public void loggedInWithLocation() {
        login(StampMapNewTest.GUEST);
        app.getSharedPreferences("cache_set", 0).edit().putBoolean("stampIsChecked", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void areaMarkerPopupStartShowsItsStampsAndANearStampIsCaughtByATap() {
        StampMap map = Robolectric.buildActivity(StampMap.class).setup().get();
        waitUntil(() -> map.hashAreaMarker.size() == 3);
        Marker area = map.hashAreaMarker.get("area0");
        assertEquals("AREA01", area.getTitle());

        map.onMarkerClick(area);
        Intent toPopup = StampMapNewTest.waitForStart(map, StampPopup.class);
        StampPopup popup = Robolectric.buildActivity(StampPopup.class, toPopup).setup().get();
        waitUntil(() -> "관촉사".equals(((android.widget.TextView) popup.findViewById(R.id.stamp_popup_title)).getText().toString()));
        popup.findViewById(R.id.stamp_popup_startStamp).performClick();
        shadowOf(map).receiveResult(toPopup, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        waitUntil(() -> map.hashStampMarker.size() == 3);
        // Starting an area removes every area marker.
        assertEquals(0, map.hashAreaMarker.size());
        assertEquals("관촉사", map.stamp_list_tourlistName.getText().toString());

        StampMapNewTest.walkTo(map, 36.2040, 127.1050);
        Marker near = map.hashStampMarker.get("stamp1");
        // The snippet holds "true" for a stamp near the last fix and "false" for one that is not.
        assertEquals("true", near.getSnippet());
        assertEquals("false", map.hashStampMarker.get("stamp0").getSnippet());

        map.onMarkerClick(near);
        Intent toGotcha = StampMapNewTest.waitForStart(map, StampGotcha.class);
        assertEquals("STAMP01B", toGotcha.getStringExtra("area_cd"));
        // The tap both opens the catch screen for STAMP01B and records the stamp as caught on the
        // server.
        assertTrue(serverAnswer(net.brirabex.nscitizen.Common.Consts.STAMP_URL + StampMapNewTest.GUEST).contains("\"stamp_cd\":\"STAMP01B\",\"isCatched\":\"Y\""));
    }
}
