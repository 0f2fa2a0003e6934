/*
 * Tests the member store grid against the server's data. Six stores load, and a cell shows name,
 * phone, address and image; tapping it opens MemberStoreView with that store's mng_no. Each
 * position gets its own badge colour and kind icon, and a store without a phone shows a dash.
 * Images come from the cache after the first complete visit, and both an unreadable answer and a
 * stopped server give the failure toast and hide the spinner.
 */
package net.brirabex.nscitizen.MemberStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MemberStoreListTest extends AppTest {

    @Test
    public void showsTheStoresAndATapOpensTheStoresDetail() {
        MemberStoreList stores = Robolectric.buildActivity(MemberStoreList.class).setup().get();
        GridView grid = stores.findViewById(R.id.member_grid);
        // The test treats a set adapter as the end of the list load.
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getCount());

        // 그리드가 잴 때처럼 0번 칸을 거듭 부른다
        grid.getAdapter().getView(0, null, grid);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("들꽃 카페", text(cell, R.id.member_grid_item_title));
        assertEquals("041-733-1001", text(cell, R.id.member_grid_item_phone));
        assertEquals("중앙로 12", text(cell, R.id.member_grid_item_addr));
        assertNotNull(((ImageView) cell.findViewById(R.id.member_grid_item_image)).getDrawable());
        cell.findViewById(R.id.member_grid_item).performClick();
        Intent detail = nextStarted(stores);
        assertEquals(MemberStoreView.class.getName(), detail.getComponent().getClassName());
        // The first store's mng_no is passed as the string extra '11'.
        assertEquals("11", detail.getStringExtra("mng_no"));

        // The detail screen makes its own request for mng_no 11. Its callback sets the texts
        // before initStoreImage runs, so waiting for the image also covers the text fields.
        MemberStoreView view = Robolectric.buildActivity(MemberStoreView.class, detail).setup().get();
        ImageView image = view.findViewById(R.id.member_view_image);
        waitUntil(() -> image.getDrawable() != null);
        assertEquals("들꽃 카페", ((TextView) view.findViewById(R.id.member_view_title)).getText().toString());
        assertEquals("카페", ((TextView) view.findViewById(R.id.member_view_kind)).getText().toString());
        assertEquals("041-733-1001", ((TextView) view.findViewById(R.id.member_view_tel)).getText().toString());
        assertEquals("중앙로 12", ((TextView) view.findViewById(R.id.member_view_addr)).getText().toString());
    }

    @Test
    public void eachKindGetsItsBadgeNoPhoneShowsADashAndImagesComeFromTheCacheAfterTheFirstVisit() {
        MemberStoreList first = Robolectric.buildActivity(MemberStoreList.class).setup().get();
        waitUntil(() -> ((GridView) first.findViewById(R.id.member_grid)).getAdapter() != null);
        assertTrue(app.getSharedPreferences("cache_set", 0).getBoolean("memberList_complete", false));
        server.requested.clear();

        MemberStoreList stores = Robolectric.buildActivity(MemberStoreList.class).setup().get();
        GridView grid = stores.findViewById(R.id.member_grid);
        waitUntil(() -> grid.getAdapter() != null);
        // With memberList_complete set, the second visit makes only the list request, yet cell 5
        // still gets an image, which must come from the cache.
        assertEquals("[/app/member_store]", server.requested.toString());
        assertNotNull(((ImageView) grid.getAdapter().getView(5, null, grid).findViewById(R.id.member_grid_item_image)).getDrawable());
        // Expected badge colour and kind icon for positions 0 to 5, in grid order; each icon is
        // checked by the resource id its drawable was created from.
        int[] colours = {0xFF8E24AA, 0xFF1E88E5, 0xFFFDD835, 0xFF43A047, 0xFFE53935, 0xFF6D4C41};
        int[] icons = {R.drawable.ic_member_cate1, R.drawable.ic_member_cate2, R.drawable.ic_member_cate3,
                R.drawable.ic_member_cate4, R.drawable.ic_member_cate5, R.drawable.ic_member_cate6};
        for (int i = 0; i < 6; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            GradientDrawable badge = (GradientDrawable) cell.findViewById(R.id.member_grid_item_type_bg).getBackground();
            assertEquals(colours[i], badge.getColor().getDefaultColor());
            assertEquals(icons[i], shadowOf(((ImageView) cell.findViewById(R.id.member_grid_item_type)).getDrawable()).getCreatedFromResId());
        }
        // Position 2 is the store without a phone, and it shows a single dash.
        assertEquals("-", text(grid.getAdapter().getView(2, null, grid), R.id.member_grid_item_phone));

        // 캐시에서 빠진 그림은 남의 그림 대신 빈 칸이고, 다음 방문에 다시 받는다
        assertTrue(new File(app.getCacheDir(), "store_12").delete());
        // 'store_12', deleted above, is position 1's cached image, named from
        // '/images/store_12.png' without folder or extension. Position 0's view is reused as
        // convertView for position 1, so the image must end up empty instead of keeping position
        // 0's picture.
        View reused = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertNull(((ImageView) reused.findViewById(R.id.member_grid_item_image)).getDrawable());
        MemberStoreList third = Robolectric.buildActivity(MemberStoreList.class).setup().get();
        waitUntil(() -> ((GridView) third.findViewById(R.id.member_grid)).getAdapter() != null);
        // Even with memberList_complete set, the third visit downloads the missing file again.
        assertTrue(server.requested.contains("/images/store_12.png"));
    }

    @Test
    public void anUnreadableOrFailedLoadGivesItsToastAndClosesTheSpinner() {
        // 자료 대신 웹 페이지가 온다
        Consts.SERVER_URL = server.url() + "/member/page?";
        // The request URL becomes the server address plus '/member/page?/app/member_store', which
        // returns a page that the grid cannot parse.
        Robolectric.buildActivity(MemberStoreList.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("데이터 로드에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A stopped server makes the request fail. The shown-toast count is cumulative within one
        // test, so the second failure is the second toast.
        server.stop();
        Robolectric.buildActivity(MemberStoreList.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("데이터 로드에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
