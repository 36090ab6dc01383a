/*
 * Drives the share screen under Robolectric through each of its buttons and checks what it starts,
 * shows and stores. Each test calls open, which sets the static bitmaps, saves a watermarked copy
 * to get a file path and builds the activity with that path and a "way" extra. The helpers then
 * press dialog buttons, wait for the save toast, or compare one corner pixel of the saved file
 * with the plain picture to tell whether the file carries a watermark. Ownership of the remove-ads
 * item is set through IabHelper.setOwnedForTest and cleared after every test.
 */
package com.dorvinia.glixeleffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinia.glixeleffect.glitter.WorkActivity;
import com.dorvinia.glixeleffect.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A 200 by 120 picture shared by every test; open fills it with plain blue each time, so the
     * corner check has one known colour to compare against.
     */
    private final Bitmap picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
    /**
     * Path of the latest saved copy; watermarked and waitForSave both read it, so open or a direct
     * save must set it first.
     */
    private String path;
    /**
     * Kept so a test can pause and resume the same screen rather than build a new one.
     */
    private ActivityController<ShareImageActivity> controller;
    private ShareImageActivity share;

    /** Saves the picture as the effect screens do and opens the share screen on it. */
    private void open(String way) {
        picture.eraseColor(Color.BLUE);
        // Sets the static bitmaps the effect screens leave behind, so the share screen starts as
        // it would after an effect.
        EditPhotoActivity.bitmapf = picture;
        WorkActivity.bitmapRMark = picture;
        path = ImageUtils.saveWithWatermark(app, picture);
        // setup() takes the screen through create, start and resume; the "way" extra is what the
        // tests vary ("Pixel", "Glitter", "Gallery") to change which buttons show.
        controller = Robolectric.buildActivity(ShareImageActivity.class,
                new Intent(app, ShareImageActivity.class).putExtra("uri", path).putExtra("way", way)).setup();
        share = controller.get();
        Flow.idle();
    }

    /**
     * The owned set in IabHelper is static, so an item marked bought would stay bought for the
     * next test without this reset.
     */
    @After
    public void unbuy() {
        IabHelper.setOwnedForTest(MyBilling.SKU_REMOVE_ADS, false);
    }

    private boolean watermarked() {
        // Samples the pixel 3 in from the bottom-right corner, (197, 117) for this picture; a
        // difference there between the saved file and the plain picture counts as the watermark.
        int x = picture.getWidth() - 3, y = picture.getHeight() - 3;
        return BitmapFactory.decodeFile(path).getPixel(x, y) != picture.getPixel(x, y);
    }

    private void waitForSave() throws InterruptedException {
        // The toast reads the saved string, a space and the path, so it only matches once a save
        // to that same path has ended; checks on the file must wait for it.
        Flow.waitFor(() -> (share.getString(R.string.saved) + " " + path).equals(ShadowToast.getTextOfLatestToast()));
    }

    private Dialog button(int id) {
        // Takes the most recently shown dialog, so it must be called right after the step that
        // opened it; the dialog is returned so the caller can still inspect it after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        Flow.idle();
        return dialog;
    }

    private void alertButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Flow.idle();
    }

    private int visibility(int id) {
        return share.findViewById(id).getVisibility();
    }

    @Test
    public void showsThePictureAndSharesIt() throws InterruptedException {
        open("Pixel");
        assertTrue(((android.widget.ImageView) share.findViewById(R.id.image)).getDrawable() != null);
        Flow.click(share, R.id.btn_share);
        // The chooser may start after background work, so the test waits for it instead of reading
        // it straight after the click.
        Flow.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must point at the very file that open saved.
        assertEquals(Uri.fromFile(new java.io.File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                share.getString(R.string.sharetext1) + "https://play.google.com/store/apps/details?id=com.dorvinia.glixeleffect"));
    }

    @Test
    public void rateOpensTheStoreOrAsksForASuggestion() {
        open("Pixel");
        // The rate dialog's positive button opens the store page for the app.
        Flow.click(share, R.id.btn_rate);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.dorvinia.glixeleffect"),
                shadowOf(share).getNextStartedActivity().getData());

        // Negative on the rate dialog opens a second dialog whose positive button starts a mailto
        // email.
        Flow.click(share, R.id.btn_rate);
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        Intent email = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        // With activity checking on, starting an intent nothing handles throws, so the same email
        // path now ends in the email error toast.
        shadowOf(app).checkActivities(true);
        Flow.click(share, R.id.btn_rate);
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(share.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());

        // Declining both dialogs closes them and starts nothing; getNextStartedActivity has
        // already taken the earlier intents, so null here means nothing new.
        Flow.click(share, R.id.btn_rate);
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void moreHomeAndBack() {
        open("Pixel");
        Flow.click(share, R.id.btn_more);
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Demo+Developer"),
                shadowOf(share).getNextStartedActivity().getData());
        Flow.click(share, R.id.btn_home);
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must match exactly, so the home intent carries no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(share.isFinishing());

        // The screen finished on Home, so a fresh one is opened to test Back.
        open("Pixel");
        Flow.click(share, R.id.btn_back);
        assertTrue(share.isFinishing());
    }

    @Test
    public void purchaseSavesWithoutWatermarkOnlyOnceBought() throws InterruptedException {
        open("Pixel");
        Flow.click(share, R.id.btn_remowatermark);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.remove_watermark_msg)).getText().toString();
        assertTrue(message.contains("$0.99"));
        // With nothing owned, launchPurchaseFlow reports a user cancel, so the preference stays
        // false, the button stays and the file keeps its mark.
        button(R.id.watch_ad);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isAdsDisabled", false));
        assertEquals(View.VISIBLE, visibility(R.id.btn_remowatermark));
        assertTrue(watermarked());

        // Once the item is owned the same flow succeeds: the preference is set, the picture is
        // saved again unmarked and the button row hides.
        IabHelper.setOwnedForTest(MyBilling.SKU_REMOVE_ADS, true);
        Flow.click(share, R.id.btn_remowatermark);
        button(R.id.watch_ad);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isAdsDisabled", false));
        waitForSave();
        assertFalse(watermarked());
        assertEquals(View.GONE, visibility(R.id.btn_remowatermark));
        assertEquals(View.GONE, visibility(R.id.lay_btn));
    }

    @Test
    public void coinDialogEarnsThenSpendsACoin() throws InterruptedException {
        open("Glitter");
        Flow.click(share, R.id.btn_remowatermark);
        // Declining the purchase opens the coin dialog.
        button(R.id.no_thanks);
        Dialog coins = ShadowDialog.getLatestDialog();
        // The coin balance defaults to 0 when nothing is stored.
        assertTrue(((TextView) coins.findViewById(R.id.youhave)).getText().toString().contains("0 " + share.getString(R.string.coins)));
        assertEquals(share.getString(R.string.earncoin), ((Button) coins.findViewById(R.id.watch_ad)).getText().toString());
        // With no coins the button earns instead: it opens a market link and closes the dialog.
        button(R.id.watch_ad);
        assertEquals("market", shadowOf(share).getNextStartedActivity().getData().getScheme());
        assertFalse(coins.isShowing());

        // After a pause and resume a new coin dialog shows, not the closed one.
        controller.pause().resume();
        Flow.idle();
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened != coins && reopened.isShowing());
        // Writes one coin straight into the preferences CS_Init reads; commit rather than apply,
        // so it is stored before the click.
        app.getSharedPreferences("CS_coins", Context.MODE_PRIVATE).edit().putInt("coins", 1).commit();
        button(R.id.watch_ad);
        waitForSave();
        assertFalse(watermarked());
        // Spending deducts 1 to 0; the default of -1 shows the key is still present.
        assertEquals(0, app.getSharedPreferences("CS_coins", Context.MODE_PRIVATE).getInt("coins", -1));
    }

    @Test
    public void adsHideWithoutConnectionOrOnceDisabled() {
        open("Pixel");
        assertEquals(View.VISIBLE, visibility(R.id.adView));
        // With no active network the next open hides the ad view but keeps the button row.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("Pixel");
        assertEquals(View.GONE, visibility(R.id.adView));
        assertEquals(View.VISIBLE, visibility(R.id.lay_btn));

        // An item that the store reports as owned disables ads when the screen opens.
        IabHelper.setOwnedForTest(MyBilling.SKU_REMOVE_ADS, true);
        open("Pixel");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isAdsDisabled", false));
        // With ads disabled, the Glitter way hides the ad, the remove button and the button row.
        open("Glitter");
        assertEquals(View.GONE, visibility(R.id.adView));
        assertEquals(View.GONE, visibility(R.id.btn_remowatermark));
        assertEquals(View.GONE, visibility(R.id.lay_btn));
    }

    @Test
    public void savedPicturesOpenAsGallery() {
        MainActivity main = Flow.launch();
        Flow.click(main, R.id.btn_gallery);
        GalleryActivity gallery = Flow.next(main, GalleryActivity.class);
        // Nothing has been saved yet in this test, so the gallery shows its empty view.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty).getVisibility());

        path = ImageUtils.saveWithWatermark(app, picture);
        Flow.click(main, R.id.btn_gallery);
        gallery = Flow.next(main, GalleryActivity.class);
        ListView list = gallery.findViewById(R.id.list);
        // One save gives exactly one row.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(path, intent.getStringExtra("uri"));
        assertEquals("Gallery", intent.getStringExtra("way"));
        // Opening from the gallery with way "Gallery" hides the remove button and the button row.
        share = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        assertEquals(View.GONE, visibility(R.id.btn_remowatermark));
        assertEquals(View.GONE, visibility(R.id.lay_btn));
    }
}
