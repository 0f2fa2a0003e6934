/*
 * Tests the stamp guide. The stamp map opens the guide until its 'never open' control is clicked,
 * which stores stampIsChecked and closes the guide. The guide has three pages; on the last page
 * the bottom label changes, and that page's paging dot gets a colour the other dots do not have.
 * Back then closes the guide.
 */
package net.brirabex.nscitizen.Guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.R;
import net.brirabex.nscitizen.Stamp.StampMapNew;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideFragmentActivityTest extends AppTest {

    @Test
    public void theMapOpensTheGuideUntilNeverOpenIsChosen() {
        login("1");
        StampMapNew map = Robolectric.buildActivity(StampMapNew.class).setup().get();
        Intent toGuide = shadowOf(map).getNextStartedActivity();
        assertEquals(GuideFragmentActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideFragmentActivity guide = Robolectric.buildActivity(GuideFragmentActivity.class, toGuide).setup().get();
        assertEquals("다시 보지 않기", ((TextView) guide.findViewById(R.id.stamp_guide_never)).getText().toString());
        guide.findViewById(R.id.never_open).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(app.getSharedPreferences("cache_set", 0).getBoolean("stampIsChecked", false));

        StampMapNew again = Robolectric.buildActivity(StampMapNew.class).setup().get();
        // A null intent means no screen was started: once stampIsChecked is stored, the map no
        // longer opens the guide.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void threePagesWithTheCurrentPagesDotMarked() {
        GuideFragmentActivity guide = Robolectric.buildActivity(GuideFragmentActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guideviewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page without animation. idle(0) runs the pending layout so that the
        // page views exist before they are read.
        pager.setCurrentItem(2, false);
        idle(0);
        // Reads the pager's last child as the page now shown.
        TextView content = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.guide_content);
        assertEquals(guide.getString(R.string.stamp_guide_content4), content.getText().toString());

        assertEquals("시작하기", ((TextView) guide.findViewById(R.id.stamp_guide_never)).getText().toString());

        LinearLayout dots = guide.findViewById(R.id.guide_paging_wrap);
        assertEquals(3, dots.getChildCount());
        for (int page = 0; page < 3; page++) {
            // Each dot's background is a GradientDrawable, and only the dot for page 2, the
            // current page, has the first colour.
            int colour = ((GradientDrawable) dots.getChildAt(page).getBackground()).getColor().getDefaultColor();
            assertEquals(page == 2 ? 0xFFFFFFFF : 0xFF1B5E20, colour);
        }

        // Back on the last page finishes the guide.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }
}
