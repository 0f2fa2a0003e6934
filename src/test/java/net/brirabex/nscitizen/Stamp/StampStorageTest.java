/*
 * Checks the stamp storage screen against the server: it shows the total and found stamp counts,
 * caches the member's name, opens the guest's reward page in WebViewActivity from its reward
 * button, and finishes on its close button.
 */
package net.brirabex.nscitizen.Stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.R;
import net.brirabex.nscitizen.WebView.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StampStorageTest extends AppTest {

    @Test
    public void totalsOverAllAreasRewardPageAndTheMembersName() {
        String guest = StampMapNewTest.GUEST;
        login(guest);
        // Two stamps from two different areas are registered for the guest, matching the current
        // score of 2 checked below.
        serverAnswer(Consts.INIT_STAMP_URL + "?guest_cd=" + guest + "&stamp_cd=STAMP01A");
        serverAnswer(Consts.INIT_STAMP_URL + "?guest_cd=" + guest + "&stamp_cd=STAMP03A");
        serverAnswer(Consts.INIT_DEVICE_ID_URL + "?login_id=hong&login_pwd=1234&device_cd=" + Consts.getAppDeviceUUID(app));

        StampStorage storage = Robolectric.buildActivity(StampStorage.class).setup().get();
        TextView total = storage.findViewById(R.id.stamp_storage_totalScore);
        // Waits for both values, since the score text and the cached name can be filled at
        // different times.
        waitUntil(() -> total.getText().length() > 0
                && app.getSharedPreferences("cache_set", 0).getString("user_nm", null) != null);
        assertEquals("6", total.getText().toString());
        assertEquals("2", ((TextView) storage.findViewById(R.id.stamp_storage_currentScore)).getText().toString());
        assertEquals("홍길동", app.getSharedPreferences("cache_set", 0).getString("user_nm", null));

        storage.findViewById(R.id.stamp_storage_button2).performClick();
        Intent reward = shadowOf(storage).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reward.getComponent().getClassName());
        // The reward address is the server address, then the reward path, then the guest code with
        // nothing between them.
        assertEquals(Consts.SERVER_URL + Consts.STAMP_REWARD_URL + guest, reward.getStringExtra("webView_url"));

        storage.findViewById(R.id.stamp_storage_close).performClick();
        assertTrue(storage.isFinishing());
    }
}
