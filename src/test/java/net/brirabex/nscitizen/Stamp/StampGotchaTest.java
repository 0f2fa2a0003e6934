/*
 * Checks two buttons of the screen shown after a stamp is caught, opened here with area_cd
 * STAMP01A. The storage button must start the stamp storage screen, and close must finish without
 * setting a result.
 */
package net.brirabex.nscitizen.Stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StampGotchaTest extends AppTest {

    @Test
    public void storageButtonOpensTheStorageAndCloseSetsNoResult() {
        Intent caught = new Intent(app, StampGotcha.class).putExtra("area_cd", "STAMP01A");
        StampGotcha gotcha = Robolectric.buildActivity(StampGotcha.class, caught).setup().get();
        gotcha.findViewById(R.id.stamp_gotcha_button3).performClick();
        assertEquals(StampStorage.class.getName(), shadowOf(gotcha).getNextStartedActivity().getComponent().getClassName());

        gotcha.findViewById(R.id.stamp_gotcha_close).performClick();
        assertTrue(gotcha.isFinishing());
        // RESULT_CANCELED is the code an activity reports when it finishes without calling
        // setResult.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gotcha).getResultCode());
    }
}
