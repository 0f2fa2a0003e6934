/*
 * Tests the event list screen against the server's data. A spinner shows until three rows load,
 * and the rows show titles, dates, an image and a button that opens that event's server page.
 * Images are downloaded only on the first complete visit. A screen closed mid-load triggers no
 * further requests, and both an unreadable answer and a stopped server give the failure toast and
 * hide the spinner.
 */
package net.brirabex.nscitizen.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventListTest extends AppTest {

    @Test
    public void showsTheEventsWithTheirButtonsAfterTheSpinner() {
        EventList events = Robolectric.buildActivity(EventList.class).setup().get();
        // Right after setup, the latest dialog is the loading spinner, and it must still be
        // showing because no answer has been handled yet.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        ListView list = events.findViewById(R.id.event_list);
        // The test treats a set adapter as the end of the load.
        waitUntil(() -> list.getAdapter() != null);
        assertFalse(spinner.isShowing());
        assertEquals(3, list.getAdapter().getCount());

        // 목록이 잴 때처럼 0번 줄을 거듭 부른다
        list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(0, null, list);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("시민 걷기대회 '봄'", text(first, R.id.event_list_title));
        assertEquals("2026-04-01 ~ 2026-04-10", text(first, R.id.event_list_date_content));
        assertEquals("2026-04-20", text(first, R.id.event_list_result_content));
        assertNotNull(((ImageView) first.findViewById(R.id.event_list_image)).getDrawable());
        assertEquals("결과보기", text(first, R.id.event_list_button));
        // The started intent carries the server page for that event; for row 0 this is the result
        // page of event 1.
        first.findViewById(R.id.event_list_button).performClick();
        assertEquals(Uri.parse(Consts.SERVER_URL + "/event/result?no=1"), shadowOf(app).getNextStartedActivity().getData());

        View second = list.getAdapter().getView(1, null, list);
        assertEquals("상세보기", text(second, R.id.event_list_button));
        second.findViewById(R.id.event_list_button).performClick();
        assertEquals(Uri.parse(Consts.SERVER_URL + "/event/view?no=2"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void imagesAreDownloadedOnTheFirstVisitOnly() {
        EventList first = Robolectric.buildActivity(EventList.class).setup().get();
        waitUntil(() -> ((ListView) first.findViewById(R.id.event_list)).getAdapter() != null);
        // The first complete visit sets eventList_complete and downloads the third event's image.
        assertTrue(app.getSharedPreferences("cache_set", 0).getBoolean("eventList_complete", false));
        assertTrue(server.requested.contains("/images/event_3.png"));
        // Cleared so that the next visit's requests can be compared exactly.
        server.requested.clear();

        EventList second = Robolectric.buildActivity(EventList.class).setup().get();
        ListView list = second.findViewById(R.id.event_list);
        waitUntil(() -> list.getAdapter() != null);
        // Only the list request is made, so no image is downloaded on the second visit.
        assertEquals("[/app/event]", server.requested.toString());

        // 캐시에서 빠진 그림은 남의 그림 대신 빈 칸이고, 다음 방문에 다시 받는다
        assertTrue(new File(app.getCacheDir(), "event_3").delete());
        // 'event_3' is the cache name of '/images/event_3.png' without folder or extension. Row
        // 0's view is passed as convertView for row 2, so the adapter must clear the image instead
        // of keeping row 0's picture.
        View reused = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        assertNull(((ImageView) reused.findViewById(R.id.event_list_image)).getDrawable());
        EventList third = Robolectric.buildActivity(EventList.class).setup().get();
        waitUntil(() -> ((ListView) third.findViewById(R.id.event_list)).getAdapter() != null);
        // The third visit downloads the missing image again, although eventList_complete is
        // already set.
        assertTrue(server.requested.contains("/images/event_3.png"));
    }

    @Test
    public void leavingWhileTheListLoadsCancelsTheRequest() throws Exception {
        // 서버를 잡아 두어 답이 화면이 닫힌 뒤에 오게 한다
        synchronized (server) {
            // Setup through destroy all run while the lock is held.
            Robolectric.buildActivity(EventList.class).setup().pause().stop().destroy();
        }
        waitUntil(() -> server.requested.contains(Consts.EVENT_URL));
        // Ten rounds of 30 ms sleep and 50 ms of looper time give a late answer the chance to
        // start image downloads; none may appear.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle(50);
        }
        assertEquals("[" + Consts.EVENT_URL + "]", server.requested.toString());
    }

    @Test
    public void anUnreadableOrFailedLoadGivesItsToastAndClosesTheSpinner() {
        // 자료 대신 웹 페이지가 온다
        Consts.SERVER_URL = server.url() + "/member/page?";
        // The request URL becomes the server address plus '/member/page?/app/event', which returns
        // a page that the list cannot parse.
        Robolectric.buildActivity(EventList.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("데이터 로드에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A stopped server makes the request fail outright. The shown-toast count keeps adding up
        // within one test, so the second failure is toast number 2.
        server.stop();
        Robolectric.buildActivity(EventList.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("데이터 로드에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
