/*
 * Walks the glitter path from the crop screen into the drawing screen and checks crop ratios,
 * brush painting, erasing, a pattern and the final save. openCrop picks a photo and presses the
 * glitter button; openWork also presses done there and keeps the WorkActivity and its DrawView.
 * Drawing checks read DrawView's bitmapOverlay pixel by pixel.
 */
package com.dorvinia.glixeleffect.glitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.dorvinia.crop.CropImageView;
import com.dorvinia.glixeleffect.EffectSelectionActivity;
import com.dorvinia.glixeleffect.Flow;
import com.dorvinia.glixeleffect.MainActivity;
import com.dorvinia.glixeleffect.R;
import com.dorvinia.glixeleffect.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlitterTest {
    private WorkActivity work;
    private DrawView drawView;

    private CropActivitySize openCrop() {
        EffectSelectionActivity choice = Flow.pickPhoto();
        Flow.click(choice, R.id.btn_glitter);
        return Flow.next(choice, CropActivitySize.class);
    }

    private void openWork() {
        CropActivitySize crop = openCrop();
        Flow.click(crop, R.id.done);
        work = Flow.next(crop, WorkActivity.class);
        drawView = work.findViewById(R.id.drawView);
    }

    /**
     * A tap is a down and an up at the same point, with no move between.
     */
    private void tap(float x, float y) {
        Flow.touch(drawView, MotionEvent.ACTION_DOWN, x, y);
        Flow.touch(drawView, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Any alpha above zero counts, so half-transparent edges count as painted.
     */
    private static int opaque(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 0)
                    count++;
        return count;
    }

    private static float aspect(Bitmap bitmap) {
        return (float) bitmap.getWidth() / bitmap.getHeight();
    }

    @Test
    public void cropAtRatiosThenDonePassesItOn() {
        CropActivitySize crop = openCrop();
        CropImageView view = crop.findViewById(R.id.cropimage);
        // Taken before any ratio button, as the reference for the free crop.
        float photo = aspect(MainActivity.bitmap);
        Flow.click(crop, R.id.ratio14);
        // The ratio14 button gives 9:16, about 0.5625; the 0.02 margin allows for whole-pixel
        // rounding.
        assertEquals(9 / 16f, aspect(view.getCroppedImage()), 0.02f);
        Flow.click(crop, R.id.square);
        assertEquals(1f, aspect(view.getCroppedImage()), 0.02f);
        // The cutom button returns to the photo's own proportions.
        Flow.click(crop, R.id.cutom);
        assertEquals(photo, aspect(view.getCroppedImage()), 0.02f);

        Flow.click(crop, R.id.ratio2);
        Flow.click(crop, R.id.done);
        // Done writes the cropped 2:1 picture back into MainActivity.bitmap.
        assertEquals(2f, aspect(MainActivity.bitmap), 0.02f);
        assertTrue(crop.isFinishing());
        Flow.next(crop, WorkActivity.class);

        crop = openCrop();
        Flow.click(crop, R.id.btn_bck);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void paintsOneOrSeveralShapesByTapAndDragAtTwoSizes() {
        openWork();
        // Photo and view share proportions: with view width W and photo width w, the view height
        // may be up to W/w pixels off the exact value.
        assertEquals(MainActivity.bitmap.getWidth() * drawView.getHeight(), MainActivity.bitmap.getHeight() * drawView.getWidth(), drawView.getWidth());
        SeekBar brush = work.findViewById(R.id.brush_seek);
        brush.setProgress(brush.getMax());
        tap(100, 60);
        // At the top of the brush bar the radius equals the view width.
        assertEquals(drawView.getWidth(), drawView.radius);
        assertTrue(opaque(drawView.bitmapOverlay) > 0);

        brush.setProgress(0);
        Flow.click(work, R.id.btn_clear);
        Flow.click(work, R.id.btn_mix);
        Flow.touch(drawView, MotionEvent.ACTION_DOWN, 20, 60);
        for (int x = 40; x <= 300; x += 20)
            Flow.touch(drawView, MotionEvent.ACTION_MOVE, x, 60);
        Flow.touch(drawView, MotionEvent.ACTION_UP, 300, 60);
        // At progress 0 the radius is the view width divided by max + 1.
        assertEquals(drawView.getWidth() / (brush.getMax() + 1), drawView.radius);
        boolean star = false, other = false;
        for (int x = 0; x < drawView.getWidth(); x++)
            for (int y = 0; y < drawView.getHeight(); y++) {
                int pixel = drawView.bitmapOverlay.getPixel(x, y);
                // Gold marks a star, the other two colours the other shapes; both kinds must
                // appear.
                star |= pixel == Color.rgb(255, 215, 0);
                other |= pixel == Color.rgb(255, 79, 163) || pixel == Color.rgb(64, 224, 255);
            }
        assertTrue(star && other);
        // A drag plots along its way, not only where it starts.
        int far = 0;
        // Columns 200 to 319 lie far from the drag's start at x 20.
        for (int x = 200; x < 320; x++)
            for (int y = 0; y < drawView.getHeight(); y++)
                far += Color.alpha(drawView.bitmapOverlay.getPixel(x, y)) > 0 ? 1 : 0;
        assertTrue(far > 0);
    }

    @Test
    public void eraserClearsAlongTheDragAtItsSizeAndClearEmptiesAll() {
        openWork();
        ((SeekBar) work.findViewById(R.id.brush_seek)).setProgress(8);
        // Eight taps at x 20, 60 … 300 along y 70.
        for (int x = 20; x < 320; x += 40)
            tap(x, 70);
        // A snapshot to compare against after erasing.
        Bitmap before = drawView.bitmapOverlay.copy(Bitmap.Config.ARGB_8888, false);
        WorkActivity.resize_EraseSeek.setProgress(10);
        Flow.click(work, R.id.btn_erase);
        Flow.touch(drawView, MotionEvent.ACTION_DOWN, 30, 70);
        for (int x = 60; x <= 270; x += 30)
            Flow.touch(drawView, MotionEvent.ACTION_MOVE, x, 70);
        Flow.touch(drawView, MotionEvent.ACTION_UP, 270, 70);

        int cleared = 0;
        // Only x 35 to 264 is judged, inside the drag from 30 to 270, so its ends are left out.
        for (int x = 35; x < 265; x++)
            for (int y = 40; y < 100; y++) {
                int now = drawView.bitmapOverlay.getPixel(x, y);
                // Within 4 pixels of the drag line all must be clear, and 7 or more away
                // unchanged; distances 5 and 6 are left unchecked as the stroke's edge.
                if (Math.abs(y - 70) <= 4) {
                    assertEquals(0, Color.alpha(now));
                    cleared += Color.alpha(before.getPixel(x, y)) > 0 ? 1 : 0;
                } else if (Math.abs(y - 70) >= 7) {
                    assertEquals(before.getPixel(x, y), now);
                }
            }
        // Proves the eraser removed paint, not just passed over empty pixels.
        assertTrue(cleared > 0);

        Flow.click(work, R.id.btn_clear);
        assertEquals(0, opaque(drawView.bitmapOverlay));
    }

    @Test
    public void sunflowerPatternDrawsRainbowCircles() {
        openWork();
        drawView.addSunflowerPattern(160, 80);
        assertTrue(opaque(drawView.bitmapOverlay) > 0);
    }

    @Test
    public void doneSavesWatermarkedPngAndShares() {
        openWork();
        tap(100, 60);
        Flow.click(work, R.id.btn_done);

        Intent share = shadowOf(work).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Glitter", share.getStringExtra("way"));
        Bitmap png = BitmapFactory.decodeFile(share.getStringExtra("uri"));
        // bitmapRMark holds the picture with its glitter but without the watermark.
        Bitmap marked = WorkActivity.bitmapRMark;
        assertEquals(drawView.getWidth(), marked.getWidth());
        // The top-left 200 by 40 area, sampled every 7 pixels: opaque glitter must show in the
        // composite, and the PNG must match the composite there.
        for (int x = 0; x < 200; x += 7)
            for (int y = 0; y < 40; y += 7) {
                int glitter = drawView.bitmapOverlay.getPixel(x, y);
                if (Color.alpha(glitter) == 255)
                    assertEquals(glitter, marked.getPixel(x, y));
                assertEquals(marked.getPixel(x, y), png.getPixel(x, y));
            }
        // Three pixels in from the bottom-right corner, the PNG must differ from the unmarked
        // picture.
        int x = png.getWidth() - 3, y = png.getHeight() - 3;
        assertNotEquals(marked.getPixel(x, y), png.getPixel(x, y));
    }
}
