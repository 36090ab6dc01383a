/*
 * Shows a finished image passed in by URI and offers back, home, share, rate, more-apps and
 * watermark-removal actions, with banner and interstitial ads unless the default preference
 * "isAdsDisabled" is true. The "way" extra drives the flow: "Gallery" hides the watermark
 * controls, while "Glitter" or "Pixel" pick the static bitmap from WorkActivity or
 * EditPhotoActivity that is written over the shown file when the watermark is removed. Removal can
 * follow a coin spend in remove_watermark_dialog, the "Remove_Watermark" broadcast, or remove(),
 * and each of these calls saveImageWithProgress. That method writes the bitmap on a worker thread
 * and reloads the view when its progress dialog closes. Billing goes through MyBilling, which gets
 * onCreate, onActivityResult and onDestroy in step with this activity.
 */
package com.dorvinia.glixeleffect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coinsystem.CSlibrary.CS_Init;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.inhouse.adslibrary.Ads_init;
import com.inhouse.adslibrary.MoreAppAd;
import com.dorvinia.glixeleffect.glitter.WorkActivity;
import com.dorvinia.glixeleffect.util.IabHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parsed from the "uri" extra in initUI; used for display and, through its path, as the file
     * attached when sharing.
     */
    private Uri photoUri = null;
    private ImageView imageView;
    private boolean hasRated = false;
    /**
     * Name of the private preference file holding "hasRated"; separate from the default
     * preferences in remove_ad_pref, which hold "isAdsDisabled" and "price".
     */
    private static final String MyPREFERENCES = "PixelColorPref";
    Animation animshake;
    private Typeface ttf;
    /**
     * Reset to false before each save, written by the save worker thread, and read by the progress
     * dialog's dismiss listener to pick the success or error toast.
     */
    boolean isSaved = false;
    /**
     * oldpath is the raw "uri" extra: display parses it as a Uri, while saveWithoutWatermark opens
     * it directly as a File path. wayStr holds the "way" extra, compared against "Gallery",
     * "Glitter" and "Pixel".
     */
    String oldpath,wayStr;
    ImageView waterindicator;
    MyBilling myBilling;
    RelativeLayout btn_remowatermark;
    SharedPreferences sharedpreferences,remove_ad_pref;
    MoreAppAd moreAppAd;

    /**
     * Set when the user is sent off to earn coins; onResume reopens the coin dialog once and then
     * clears the flag.
     */
    boolean reopenCoinDialog=false;
    InterstitialAd mInterstitialAd;
    AdView mAdView;

    /**
     * Builds the screen in order: ads, more-apps panel, watermark broadcast receiver, billing, UI,
     * typeface, and then the watermark controls, whose visibility depends on the "way" extra and
     * the ad flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        // The default preferences hold "isAdsDisabled". That flag gates every ad, the watermark
        // controls, and the coin check in onResume.
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mAdView = findViewById(R.id.adView);

        // With ads enabled, the banner is requested and then hidden if there is no connection. The
        // interstitial is built and its first load starts here, so it may be ready by the time
        // share or the rate flow asks for it.
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_ad_id));

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            if(!isNetworkAvailable()){
                mAdView.setVisibility(View.GONE);
            }


            // mInterstitialAd is created only in this branch, so it stays null when ads were
            // disabled at creation. The share and rate paths check the flag again before using it.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            requestNewInterstitial();
        } else mAdView.setVisibility(View.GONE);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        hasRated = sharedpreferences.getBoolean("hasRated", false);

        moreAppAd = findViewById(R.id.moreAppAd);

        // Reuses more-apps data that has already loaded; otherwise it requests the data with the
        // application id, secret key and developer name from resources.
        if (Ads_init.isMoreAppsLoaded())
            moreAppAd.load(getResources().getString(R.string.dev_name));
        else moreAppAd.requestandload(getPackageName(), getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key), getResources().getString(R.string.dev_name));

        moreAppAd.otherapps.setBackgroundColor(getResources().getColor(R.color.colorHeader));
        // Registered here and unregistered in onDestroy. The receiver acts only if "isAdsDisabled"
        // is already true when the broadcast arrives.
        registerReceiver(removewatermark_update, new IntentFilter("Remove_Watermark"));

        // Created before any button can be clicked, because the premium button, onActivityResult
        // and onDestroy all call into myBilling.
        myBilling = new MyBilling(this);
        myBilling.onCreate();

        initUI();
        // ttf is loaded after initUI, but before any dialog can open, because the dialogs apply it
        // to their views.
        ttf = Typeface.createFromAsset(getAssets(), "CoralinesCat.ttf");
        ((TextView)findViewById(R.id.headertext)).setTypeface(ttf);


        // The caller must pass a "way" extra. It is read here with no null check, and several
        // handlers compare it later.
        wayStr = getIntent().getExtras().getString("way");

        btn_remowatermark = findViewById(R.id.btn_remowatermark);
        btn_remowatermark.setOnClickListener(this);

        // For "Gallery", both the remove-watermark button and the lay_btn container are hidden;
        // every other way shows the button.
        if(wayStr.equals("Gallery")){
            btn_remowatermark.setVisibility(View.GONE);
            findViewById(R.id.lay_btn).setVisibility(View.GONE);
        }
        else btn_remowatermark.setVisibility(View.VISIBLE);

        moreAppAd.otherapps.setTypeface(ttf);
        moreAppAd.settypeface(ttf, 1);
        moreAppAd.settextcolor(getResources().getColor(R.color.colorHeader));

        // Runs after the way check so that disabled ads always hide the watermark controls,
        // whatever the way.
        if(remove_ad_pref.getBoolean("isAdsDisabled",false)) {

            btn_remowatermark.setVisibility(View.GONE);
            findViewById(R.id.lay_btn).setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();

    }

    /**
     * Loads the image from the "uri" extra, wires the back, home, share, rate and more buttons to
     * onClick, and starts the shake animation on the watermark indicator. The watermark button is
     * wired separately in onCreate.
     */
    public void initUI() {
        imageView = findViewById(R.id.image);
        oldpath = getIntent().getStringExtra("uri");
        photoUri = Uri.parse(oldpath);
        imageView.setImageURI(photoUri);
        animshake = AnimationUtils.loadAnimation(this, R.anim.shake);
          waterindicator = findViewById(R.id.indicate_water);



        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);

        findViewById(R.id.btn_more).setOnClickListener(this);

        waterindicator.startAnimation(animshake);
    }



    /**
     * Dispatches on the clicked view's id. Ids with no case are ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity in the
                // task and drops the activities above it, instead of stacking a new instance.
                // finish() then closes this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_share:

                // The non-cancelable dialog blocks further taps until the worker thread dismisses
                // it.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(ShareImageActivity.this, "", getString(R.string.plzwait), true);
                ringProgressDialog.setCancelable(false);

                // Builds and launches the share chooser off the UI thread. An exception is shown
                // as a toast, and the progress dialog is dismissed either way.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // The attached stream is a file Uri built from photoUri's path, not
                            // photoUri itself.
                            File file = new File(photoUri.getPath());
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            String shareText = getResources().getString(R.string.sharetext)+" " +getResources().getString(R.string.app_name)+". "+getResources().getString(R.string.sharetext1);
                            // The share text ends with this app's Google Play listing link, built
                            // from the package name.
                            shareText = shareText + "https://play.google.com/store/apps/details?id=" + getPackageName();
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.shareusing)));

                            // The flag is read at share time, so a purchase made after onCreate
                            // stops the ad here.
                            if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                                // Tries the loaded AdMob interstitial first, then the in-house
                                // one. If neither is ready, it starts loading the in-house ad for
                                // a later attempt. The ads run on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                        } else {
                                            if (Ads_init.isLoaded()) {
                                                Ads_init.showInterstitialAd(getApplicationContext(), getResources().getString(R.string.dev_name));
                                            } else
                                                new Ads_init(getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key)).loadInterstitialAds(getPackageName());

                                        }
                                    }
                                });
                            }

                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ShareImageActivity.this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Sits outside the try/catch, so the dialog closes after both success and
                        // failure.
                        ringProgressDialog.dismiss();
                    }
                });

                thread.start();

                break;
            case R.id.btn_rate:

                // Two-step flow. "Yes" opens the store listing. "No" opens a second dialog asking
                // for feedback by email, and declining that one shows an interstitial when ads are
                // enabled.
                final AlertDialog alertDialog1 = new AlertDialog.Builder(ShareImageActivity.this, android.R.style.Theme_DeviceDefault_Dialog).create();
                alertDialog1.setTitle(getResources().getString(R.string.rate_us));
                alertDialog1.setIcon(R.mipmap.ic_launcher);
                alertDialog1.setMessage(getResources().getString(R.string.rate_msg));
                alertDialog1.setButton(getResources().getString(R.string.yes1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        dialog.cancel();
                    }
                });
                alertDialog1.setButton2(getResources().getString(R.string.no1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        final AlertDialog alertDialog2 = new AlertDialog.Builder(ShareImageActivity.this, android.R.style.Theme_DeviceDefault_Dialog).create();
                        alertDialog2.setMessage(getResources().getString(R.string.sugg_msg));
                        alertDialog2.setButton(getResources().getString(R.string.yes1), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_SENDTO with bare "mailto:" data limits the handlers to
                                // email apps. If none is installed, ActivityNotFoundException is
                                // caught and a toast is shown.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@studio.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_msg));
                                try {
                                    startActivity(emailIntent);
                                }

                                catch (ActivityNotFoundException e)
                                {
                                    Toast.makeText(ShareImageActivity.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
                                }
                                dialog.cancel();
                            }
                        });
                        alertDialog2.setButton2(getResources().getString(R.string.no1), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Same order as the share path: the loaded interstitial, then the
                                // in-house ad, otherwise start loading the in-house ad for a later
                                // attempt.
                                if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    } else {
                                        if (Ads_init.isLoaded()) {
                                            Ads_init.showInterstitialAd(getApplicationContext(), getResources().getString(R.string.dev_name));
                                        } else
                                            new Ads_init(getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key)).loadInterstitialAds(getPackageName());

                                    }
                                }
                                dialog.cancel();
                            }
                        });
                        alertDialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                        alertDialog2.show();
                        // The first dialog is cancelled only after the second one is already
                        // showing.
                        dialog.cancel();

                    }
                });

                alertDialog1.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                alertDialog1.show();
                break;

            case R.id.btn_more:
                // Opens the developer page through ACTION_VIEW. No handler check is made here.
                String url = "https://play.google.com/store/apps/developer?id=Demo+Developer";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            // Opens the premium offer first; declining it leads on to the coin dialog.
            case R.id.btn_remowatermark:
                remove_watermark_inapp_dialog();
                break;
        }

    }

    /**
     * Shows a blocking progress dialog, writes the bitmap over oldpath on a worker thread, and
     * then, once the dialog closes, shows either the saved or the error toast and reloads the
     * view.
     */
    private void saveImageWithProgress(final Bitmap btmSimple) {

        final ProgressDialog ringProgressDialog = ProgressDialog.show(ShareImageActivity.this, "", getString(R.string.plzwait), true);
        ringProgressDialog.setCancelable(false);

        // Reset so that a true left over from an earlier save cannot report success for this one.
        isSaved=false;

        // thread for time taking task
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        isSaved = saveWithoutWatermark(btmSimple);
                        // Keeps the dialog visible for at least one extra second after the write
                        // finishes.
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                    // Dismissal triggers the listener below on the UI thread. It happens whether
                    // the save succeeded or threw.
                    ringProgressDialog.dismiss();
                }
            });

            thread.start();


        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isSaved) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved) + " " + oldpath, Toast.LENGTH_SHORT).show();

                    try {
                        // Reloads the rewritten file, resampled to the source bitmap's width. If
                        // that returns null, setImageURI is tried instead. On either success
                        // lay_btn is hidden, since the shown image no longer carries the
                        // watermark.
                        Bitmap imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(oldpath),ShareImageActivity.this,btmSimple.getWidth());
                        if(imageBit!=null) {
                            imageView.setImageBitmap(imageBit);
                           findViewById(R.id.lay_btn).setVisibility(View.GONE);
                        }
                        else{
                            try {
                                imageView.setImageURI(Uri.parse(oldpath));
                                findViewById(R.id.lay_btn).setVisibility(View.GONE);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Returns true only if the file can be created or opened, compressed and closed without an
     * exception. Any failure is logged and gives false.
     */
    private boolean saveWithoutWatermark(Bitmap btmSimple){
        boolean saved=true;

        // Writes a mutable copy and recycles only that copy, so the caller's static bitmap stays
        // usable for a later save.
        Bitmap copy = btmSimple.copy(btmSimple.getConfig(), true);

        File pictureFile = new File(oldpath);

        try {
            if (!pictureFile.exists()) {
                // Creates the file only when it is missing; an existing file is overwritten by the
                // stream below.
                pictureFile.createNewFile();
            }

            FileOutputStream ostream = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            copy.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.flush();
            ostream.close();
            copy.recycle();
            // Asks the media scanner to index the rewritten file, so gallery apps pick up the new
            // content.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
        } catch (Exception error) {

            error.printStackTrace();
            saved = false;

        }
        return saved;
    }

    /**
     * On "Remove_Watermark", and only when "isAdsDisabled" is true, this saves the clean bitmap
     * that matches the way and hides the watermark controls. For "Gallery", or when the static
     * bitmap is null, only the controls are hidden.
     */
    private BroadcastReceiver removewatermark_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {

                if(wayStr.equals("Glitter")){
                    if (WorkActivity.bitmapRMark != null)
                       saveImageWithProgress(WorkActivity.bitmapRMark);
                }
                else if (wayStr.equals("Pixel")) {
                    if (EditPhotoActivity.bitmapf != null)
                        saveImageWithProgress(EditPhotoActivity.bitmapf);
                }

                btn_remowatermark.setVisibility(View.GONE);
                findViewById(R.id.lay_btn).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds a fresh request each time; in this code it is called only from onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * True only when there is an active network and it reports connected; a null active network
     * means offline.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Confirmation dialog: "yes" saves the clean bitmap chosen by the way, and "no" just closes
     * it.
     */
    public void remove(){
        final AlertDialog alertDialog1 = new AlertDialog.Builder(ShareImageActivity.this, android.R.style.Theme_DeviceDefault_Dialog).create();
        alertDialog1.setTitle(getResources().getString(R.string.remove_watermark));
        alertDialog1.setMessage(getResources().getString(R.string.remove_watermark_msg));
        alertDialog1.setButton(getResources().getString(R.string.yes1), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if(wayStr.equals("Glitter")){
                    if (WorkActivity.bitmapRMark != null)
                        saveImageWithProgress(WorkActivity.bitmapRMark);
                }
                else if (wayStr.equals("Pixel")) {
                    if (EditPhotoActivity.bitmapf != null)
                        saveImageWithProgress(EditPhotoActivity.bitmapf);
                }
                dialog.cancel();
            }
        });
        alertDialog1.setButton2(getResources().getString(R.string.no1), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog1.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        alertDialog1.show();
    }

    /**
     * Coin dialog that shows the current balance. If the balance is above zero, one coin is spent
     * to remove the watermark; otherwise the user is sent to earn coins.
     */
    public void remove_watermark_dialog(){
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.remove_watermark_dialog);

        TextView header_text = dialog.findViewById(R.id.headertext);
        header_text.setTypeface(ttf);

        TextView remove_watermark_msg = dialog.findViewById(R.id.remove_watermark_msg);
        remove_watermark_msg.setTypeface(ttf);


        TextView youhave = dialog.findViewById(R.id.youhave);

        // Html.fromHtml renders the coin count and its label in bold after the "you have" text.
        youhave.setText(Html.fromHtml(getResources().getString(R.string.youhave)+" <b>"+CS_Init.getCoins(getApplicationContext())+" "+getResources().getString(R.string.coins)+"</b>"));
        youhave.setTypeface(ttf);

        Button no_thanks = dialog.findViewById(R.id.no_thanks) ;
        no_thanks.setTypeface(ttf);
        no_thanks.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });


        Button watch_ad = dialog.findViewById(R.id.watch_ad) ;
        watch_ad.setTypeface(ttf);

        // A balance of zero or below relabels the button to "earn coins". The click handler checks
        // the balance again at click time.
        if(CS_Init.getCoins(this)<=0)watch_ad.setText(getResources().getString(R.string.earncoin));

        watch_ad.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                if(CS_Init.getCoins(ShareImageActivity.this)>0){
                    // The save runs only when deductCoin reports success. The dialog is dismissed
                    // in every branch.
                    if( CS_Init.deductCoin(ShareImageActivity.this)) {

                        if(wayStr.equals("Glitter")){
                            if (WorkActivity.bitmapRMark != null)
                                saveImageWithProgress(WorkActivity.bitmapRMark);
                        }
                        else if (wayStr.equals("Pixel")) {
                            if (EditPhotoActivity.bitmapf != null)
                                saveImageWithProgress(EditPhotoActivity.bitmapf);
                        }
                    }
                }
                else {
                    CS_Init.launchAppListActivicty(ShareImageActivity.this, getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key), getResources().getString(R.string.dev_name));
                    // onResume reopens this dialog when the user comes back, so it shows the
                    // updated balance.
                    reopenCoinDialog=true;
                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Premium offer dialog. Buying starts MyBilling's purchase flow, and "no thanks" falls back to
     * the coin dialog.
     */
    public void remove_watermark_inapp_dialog(){
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.remove_watermark_inapp_dialog);

        TextView header_text = dialog.findViewById(R.id.headertext);
        header_text.setTypeface(ttf);

        TextView remove_watermark_msg = dialog.findViewById(R.id.remove_watermark_msg);
        // The price comes from the "price" key in the default preferences, with the literal shown
        // here used when nothing is stored.
        remove_watermark_msg.setText(getResources().getString(R.string.premium_msg1) + " " +remove_ad_pref.getString("price","$0.99") + " " +getResources().getString(R.string.premium_msg2));
        remove_watermark_msg.setTypeface(ttf);

        Button no_thanks = dialog.findViewById(R.id.no_thanks) ;
        no_thanks.setTypeface(ttf);
        no_thanks.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // Opens the coin dialog before dismissing this one.
                remove_watermark_dialog();
                dialog.dismiss();
            }
        });


        Button watch_ad = dialog.findViewById(R.id.watch_ad) ;
        watch_ad.setText(getResources().getString(R.string.go_premium));
        watch_ad.setTypeface(ttf);

        watch_ad.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {

                // The purchase result comes back through onActivityResult, which forwards it to
                // myBilling.
                myBilling.purchaseRemoveAds();

                dialog.dismiss();

            }
        });

        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required so that myBilling receives the purchase flow's result.
        myBilling.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the coin dialog once after the user returns from the coin-earning screen.
        if(reopenCoinDialog) {
            remove_watermark_dialog();
            reopenCoinDialog=false;
        }

        // Checked on every resume, so a purchase made while this screen was open hides the banner.
        if(remove_ad_pref.getBoolean("isAdsDisabled",false)) {
            mAdView.setVisibility(View.GONE);
        }
        else{
            // Runs on each resume while ads are enabled, including the return from the
            // coin-earning list.
            CS_Init.checkPackageandAddCoin(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // An IabAsyncInProgressException from an in-flight billing operation is only logged,
            // so the receiver is still unregistered below.
            myBilling.onDestroy();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        unregisterReceiver(removewatermark_update);
    }
}
