/*
 * Builds the area popup from an intent whose extras describe one area, then checks its texts, the
 * tour link, the start result and the completed view. `area` builds those extras and varies only
 * is_catched between "N" and "Y". The second test first loads the area image once with an open
 * area. It then shows that a completed area's popup comes up without any request to the server.
 */
package net.brirabex.nscitizen.Stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StampPopupTest extends AppTest {

    @Test
    public void showsTheAreaOpensTourInfoAndStartReturnsTheArea() {
        StampPopup popup = Robolectric.buildActivity(StampPopup.class, area("N")).setup().get();
        waitUntil(() -> ((ImageView) popup.findViewById(R.id.stamp_popup_thumb)).getDrawable() != null);
        assertEquals("탑정호", text(popup, R.id.stamp_popup_title));
        assertEquals("2개", text(popup, R.id.stamp_popup_totalScore));
        // The current score shows stamp_get_count_byArea with 개 appended, so "1" reads 1개.
        assertEquals("1개", text(popup, R.id.stamp_popup_currentScore));
        // With is_catched "N" the completed view stays hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.stamp_popup_is_catched).getVisibility());

        popup.findViewById(R.id.stamp_popup_tourInfo).performClick();
        // The tour link opens area_link_url as given.
        assertEquals(Uri.parse(Consts.SERVER_URL + "/tour/AREA02"), shadowOf(app).getNextStartedActivity().getData());

        popup.findViewById(R.id.stamp_popup_startStamp).performClick();
        assertEquals(200, shadowOf(popup).getResultCode());
        // Start returns 200 with the area's code and list_idx copied from the incoming extras, so
        // the map can tell which area was picked.
        assertEquals("AREA02", shadowOf(popup).getResultIntent().getStringExtra("area_cd"));
        assertEquals("2", shadowOf(popup).getResultIntent().getStringExtra("list_idx"));
        // The default of true makes a missing readyOnStamp key fail too, so the popup must have
        // written false.
        assertFalse(app.getSharedPreferences("cache_set", 0).getBoolean("readyOnStamp", true));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aCompletedAreaShowsTheCompletedViewWithTheCachedImage() {
        StampPopup first = Robolectric.buildActivity(StampPopup.class, area("N")).setup().get();
        waitUntil(() -> ((ImageView) first.findViewById(R.id.stamp_popup_thumb)).getDrawable() != null);
        // The first popup's thumbnail is loaded by now, so clearing the record leaves only what
        // the completed popup requests.
        server.requested.clear();

        StampPopup popup = Robolectric.buildActivity(StampPopup.class, area("Y")).setup().get();
        // With is_catched "Y" the completed view shows, and the score and start button are hidden.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.stamp_popup_is_catched).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.stamp_popup_score).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.stamp_popup_startStamp).getVisibility());
        assertEquals("[]", server.requested.toString());
    }

    private Intent area(String isCatched) {
        // Every value is passed as a string, including the counts and list_idx.
        return new Intent(app, StampPopup.class).putExtra("area_nm", "탑정호").putExtra("stamp_count_byArea", "2")
                .putExtra("stamp_limit_count_byArea", "2").putExtra("stamp_get_count_byArea", "1")
                .putExtra("area_cd", "AREA02").putExtra("area_img_url", "/images/area02.png")
                .putExtra("area_link_url", Consts.SERVER_URL + "/tour/AREA02").putExtra("list_idx", "2")
                .putExtra("is_catched", isCatched);
    }

    private static String text(StampPopup popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }
}
