/*
 * Robolectric tests of the pixel screen, reached through the app's real flow. Flow.pickPhoto
 * serves a 1400×900 photo whose top-left quarter is green and the rest blue, and
 * EffectSelectionActivity scales it before PixelEffectActivity opens. Strokes are down, move and
 * up events on the picture's container. Results are read either as alpha in overlay_img0's bitmap
 * or by drawing main_rel. Undo, redo, shape and size changes replay the strokes while progress_bar
 * shows, so those steps wait for it to be gone before asserting.
 */
package com.dorvinia.glixeleffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PixelTest {
    /**
     * Set by open() at the start of each test, so every test builds its own screen.
     */
    private PixelEffectActivity pixel;

    private void open() {
        EffectSelectionActivity choice = Flow.pickPhoto();
        Flow.click(choice, R.id.btn_pixel);
        pixel = Flow.next(choice, PixelEffectActivity.class);
    }

    /**
     * When the down and up points match this is a tap. The move goes to the midpoint, e.g. (190,
     * 145) for a stroke from (100, 100) to (280, 190).
     */
    private void stroke(float downX, float downY, float upX, float upY) {
        // Through the picture's container, whose top layer must let the touches reach overlay_img0.
        View picture = pixel.findViewById(R.id.main_rel);
        Flow.touch(picture, MotionEvent.ACTION_DOWN, downX, downY);
        Flow.touch(picture, MotionEvent.ACTION_MOVE, (downX + upX) / 2, (downY + upY) / 2);
        Flow.touch(picture, MotionEvent.ACTION_UP, upX, upY);
    }

    private void clickAndReplay(int id) throws InterruptedException {
        Flow.click(pixel, id);
        // waitFor polls up to 500 times at 10 ms, idling the main looper between polls, before it
        // fails.
        Flow.waitFor(() -> pixel.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /** Alpha of the shape cells' overlay at a point. */
    private int cells(int x, int y) {
        // Alpha 0 means no cell was drawn at that point of the overlay bitmap.
        ImageView overlay = pixel.findViewById(R.id.overlay_img0);
        return Color.alpha(((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(x, y));
    }

    private String text(int id) {
        return ((TextView) pixel.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Gives the drawable resource the button's background was made from. The tests expect the
        // _1 icons when the count beside that button is 0.
        return shadowOf(((ImageButton) pixel.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void strokeDrawsTintedCellsAndScattersPieces() {
        open();
        stroke(100, 100, 280, 190);
        Flow.click(pixel, R.id.cl2);
        // Drawing main_rel flattens the photo and all its overlays into one bitmap, as the user
        // sees it.
        Bitmap shown = Flow.draw(pixel.findViewById(R.id.main_rel));
        // A cell around the down point takes the colour; the photo's green from the first cell is
        // carried to the release point, over blue.
        assertEquals(Color.parseColor("#4182b6"), shown.getPixel(85, 85));
        assertEquals(Color.GREEN, shown.getPixel(211, 109));
        // (300, 30) lies in the blue part, above the stroke and its pieces.
        assertEquals(Color.BLUE, shown.getPixel(300, 30));
    }

    @Test
    public void undoAndRedoKeepCountsIconsAndLimits() throws InterruptedException {
        open();
        for (int i = 0; i < 3; i++)
            stroke(160, 100, 160, 100);
        assertEquals("3", text(R.id.txt_undo));
        assertEquals(R.drawable.ic_redo_1, icon(R.id.btn_redo));

        clickAndReplay(R.id.btn_undo);
        assertEquals("2", text(R.id.txt_undo));
        assertEquals("1", text(R.id.txt_redo));
        assertEquals(R.drawable.ic_redo, icon(R.id.btn_redo));
        clickAndReplay(R.id.btn_undo);
        // The count label works like the button: this third undo, through txt_undo, brings the
        // count to 0.
        clickAndReplay(R.id.txt_undo);
        assertEquals("0", text(R.id.txt_undo));
        assertEquals(R.drawable.ic_undo_1, icon(R.id.btn_undo));
        // (175, 115) lies in the cell of the taps at (160, 100).
        assertEquals(0, cells(175, 115));
        // A plain click with nothing left to undo leaves both counts as they are, so no replay is
        // waited for.
        Flow.click(pixel, R.id.btn_undo);
        assertEquals("0", text(R.id.txt_undo));
        assertEquals("3", text(R.id.txt_redo));

        for (int i = 0; i < 3; i++)
            clickAndReplay(R.id.btn_redo);
        assertEquals("3", text(R.id.txt_undo));
        assertEquals(R.drawable.ic_redo_1, icon(R.id.btn_redo));
        assertTrue(cells(175, 115) > 0);
        Flow.click(pixel, R.id.txt_redo);
        assertEquals("0", text(R.id.txt_redo));
        assertEquals("3", text(R.id.txt_undo));
    }

    @Test
    public void strokeAfterUndoReplacesTheUndoneOneInReplays() throws InterruptedException {
        open();
        stroke(160, 100, 160, 100);
        stroke(160, 100, 160, 100);
        stroke(70, 70, 70, 70);
        clickAndReplay(R.id.btn_undo);
        stroke(250, 140, 250, 140);
        // A new stroke after an undo empties the redo list and takes the undone stroke's place.
        assertEquals("3", text(R.id.txt_undo));
        assertEquals("0", text(R.id.txt_redo));

        clickAndReplay(R.id.sh2);
        // After the sh2 replay there are cells near the new stroke at (250, 140) and none near the
        // undone one at (70, 70), so the undone stroke is not replayed.
        assertTrue(cells(265, 155) > 0);
        assertEquals(0, cells(85, 85));

        // Released at progress 30, the size is 50: the square cell reaches past the 30 one.
        assertEquals(0, cells(290, 165));
        SeekBar size = pixel.findViewById(R.id.seekbar);
        size.setProgress(30);
        // setProgress alone does not call onStopTrackingTouch, which starts the replay, so the
        // test calls it as a released drag would.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        Flow.waitFor(() -> pixel.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertTrue(cells(290, 165) > 0);
        assertEquals(0, cells(85, 85));
    }

    @Test
    public void strokeDuringReplayWaitsForIt() throws InterruptedException {
        open();
        // Twenty taps along y = 60 in the green quarter give a history whose replay is still
        // running when the next stroke comes.
        for (int i = 0; i < 20; i++)
            stroke(60 + i * 5, 60, 60 + i * 5, 60);
        Bitmap overlay = ((BitmapDrawable) ((ImageView) pixel.findViewById(R.id.overlay_img0)).getDrawable()).getBitmap();
        Flow.click(pixel, R.id.sh2);
        // Over the blue while the green strokes replay: its pieces must be cut from the blue.
        stroke(overlay.getWidth() * 3 / 4, overlay.getHeight() * 3 / 4, overlay.getWidth() * 3 / 4, overlay.getHeight() * 3 / 4);
        Flow.waitFor(() -> pixel.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        Bitmap live = Flow.draw(pixel.findViewById(R.id.main_rel));
        clickAndReplay(R.id.sh2);
        // sameAs compares size and every pixel. An undisturbed second replay must match the
        // picture left after the first, so the stroke made during it was kept with its pieces cut
        // from the blue.
        assertTrue(live.sameAs(Flow.draw(pixel.findViewById(R.id.main_rel))));
    }

    @Test
    public void customColourRetintsOnOkOnly() {
        open();
        stroke(100, 100, 100, 100);
        ImageView overlay = pixel.findViewById(R.id.overlay_img0);
        // Cancel first, then OK, each on a new dialog opened by the colo button.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Flow.click(pixel, R.id.colo);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            View satVal = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
            Flow.touch(satVal, MotionEvent.ACTION_DOWN, satVal.getWidth() - 1, satVal.getHeight() / 4f);
            dialog.getButton(button).performClick();
            Flow.idle();
            // (115, 115) is inside the cell of the tap at (100, 100), which stays white unless OK
            // applies the picked colour.
            int cell = Flow.draw(overlay).getPixel(115, 115);
            if (button == DialogInterface.BUTTON_NEGATIVE)
                assertEquals(Color.WHITE, cell);
            else
                assertNotEquals(Color.WHITE, cell);
        }
    }

    @Test
    public void doneThenSaveWritesWatermarkedPngAndShares() {
        open();
        stroke(100, 100, 280, 190);
        // Done opens EditPhotoActivity, whose save button leads through ImageUtils.saveAndShare
        // with way "Pixel".
        Flow.click(pixel, R.id.btn_done);
        EditPhotoActivity edit = Flow.next(pixel, EditPhotoActivity.class);
        Flow.click(edit, R.id.btn_save);

        Intent share = shadowOf(edit).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Pixel", share.getStringExtra("way"));
        File saved = new File(share.getStringExtra("uri"));
        assertEquals(new File(ImageUtils.getSaveDir(), saved.getName()), saved);
        assertTrue(saved.getName().matches("Photo_\\d+\\.png"));

        Bitmap picture = EditPhotoActivity.bitmapf;
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(picture.getWidth(), png.getWidth());
        // (85, 85) is far from the watermark and matches the unmarked picture. A pixel 3 in from
        // the bottom-right corner lies under the watermark's darkened box and differs.
        assertEquals(picture.getPixel(85, 85), png.getPixel(85, 85));
        int corner = png.getHeight() - 3;
        assertNotEquals(picture.getPixel(png.getWidth() - 3, corner), png.getPixel(png.getWidth() - 3, corner));
    }

    @Test
    public void editScreenWithoutPictureSaysSoAndCloses() {
        // Resetting the static bitmap makes onCreate take its no-picture branch.
        PixelEffectActivity.bitmap = null;
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
        assertTrue(edit.isFinishing());
        assertEquals(edit.getString(R.string.no_picture), ShadowToast.getTextOfLatestToast());
    }
}
