/*
 * Checks the path from picking a photo on the home screen to the effect choice screen, and that a
 * cancelled or undecodable pick leaves home as it was. The first test reads the static bitmaps
 * left by MainActivity and EffectSelectionActivity; the second feeds the pick result by hand
 * through the shadow.
 */
package com.dorvinia.glixeleffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dorvinia.glixeleffect.glitter.CropActivitySize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void pickedPhotoReachesBothEffects() {
        EffectSelectionActivity choice = Flow.pickPhoto();
        // 1400 pixels wide, halved while it stays at least the screen's 320 wide.
        assertEquals(350, MainActivity.bitmap.getWidth());
        // Scaled to the pixel screen's room: the full width, the height in proportion.
        DisplayMetrics dm = choice.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, EffectSelectionActivity.orgBit.getWidth());
        // With the 320-wide screen: width 320, height round(900 × 320 / 1400) = round(205.7) =
        // 206.
        assertEquals(Math.round(900 * dm.widthPixels / 1400f), EffectSelectionActivity.orgBit.getHeight());
        // The screen must show that very bitmap, not a copy.
        assertSame(EffectSelectionActivity.orgBit,
                ((BitmapDrawable) ((ImageView) choice.findViewById(R.id.image)).getDrawable()).getBitmap());

        Flow.click(choice, R.id.btn_pixel);
        Flow.next(choice, PixelEffectActivity.class);
        Flow.click(choice, R.id.btn_glitter);
        Flow.next(choice, CropActivitySize.class);
    }

    @Test
    public void cancelledOrUndecodablePickStaysHome() {
        // Cleared first, so the closing null check proves no pick set it.
        MainActivity.bitmap = null;
        // A content URI whose stream is plain text, so decoding it fails.
        Uri notAnImage = Uri.parse("content://media/external/images/media/8");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(notAnImage, () -> new ByteArrayInputStream("text".getBytes()));
        MainActivity main = Flow.launch();
        // Two rounds: a cancelled pick with no data, then an OK pick of the text URI.
        for (Intent result : new Intent[] {null, new Intent().setData(notAnImage)}) {
            Flow.click(main, R.id.btn_pick);
            // Taking the pick intent lets receiveResult answer that request.
            Intent pick = shadowOf(main).getNextStartedActivity();
            shadowOf(main).receiveResult(pick, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(main.getString(R.string.no_photo), ShadowToast.getTextOfLatestToast());
            // Reset so the next round cannot pass on this round's toast.
            ShadowToast.reset();
        }
        assertNull(MainActivity.bitmap);
        assertTrue(!main.isFinishing());
    }
}
