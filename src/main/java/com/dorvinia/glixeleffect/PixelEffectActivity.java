/*
 * Lets the user stamp shape cutouts onto an image, then hands the layered result to another
 * screen. On touch-down, drawShapes draws eight white copies of the chosen mask shape around the
 * point onto mBitmap and crops the image under each one into bitArr. On release, placePieces
 * pastes those crops, enlarged, around the release point onto oBitmap. Each stroke is kept as a
 * TouchInfo, and curIndx marks how many are applied. Undo, redo, a new shape or a new size clears
 * both overlays and replays the applied strokes in SetShapeLongOperation. UI handlers call
 * awaitReplays first, so they block on a counter and this activity's monitor until a running
 * replay has finished drawing.
 */
package com.dorvinia.glixeleffect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PixelEffectActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {


    /**
     * Static hand-off of the flattened result. The done button fills it from main_rel, and
     * saveBitmap writes it to storage, then recycles it and sets it to null.
     */
    public static Bitmap bitmap = null;
    private String filename;
    private ImageView main_img, overlay_img0, overlay_img1;
    private ImageButton undo_btn, redo_btn;
    private Canvas mCanvas;
    /**
     * mBitmap holds the white mask shapes shown by overlay_img0, and oBitmap holds the pasted
     * pieces shown by overlay_img1. Both match orgBit's size and are replaced by new blank bitmaps
     * at the start of every replay.
     */
    private Bitmap mBitmap, oBitmap;
    /**
     * Mutable copy of the incoming image. Every crop is taken from it, and nothing in this class
     * draws onto it.
     */
    private Bitmap orgBit;
    private TextView txt_undo, txt_redo;
    private float initX, initY, lastX, lastY;
    private SeekBar seekBar;
    /**
     * Scratch slots for the crops of the most recent drawShapes call. Only indices 0 to 7 are
     * written or read.
     */
    private Bitmap[] bitArr = new Bitmap[10];
    private LinearLayout logo_ll;
    private HorizontalScrollView shape_lay, color_lay;
    ProgressBar progress_bar;
    /**
     * Drawable id of the current mask shape. Replays read it for every stroke, so changing it
     * reshapes all earlier strokes too.
     */
    int curId = 0;
    /**
     * Colour applied to overlay_img0 as a view filter. It tints the white masks without redrawing
     * any bitmap.
     */
    int curFilterColor = Color.WHITE;
    private RelativeLayout main_rel;
    /**
     * Cell size in pixels for masks and crops. It starts at 30, the slider sets it to progress
     * plus 20, and replays use the current value for every stroke.
     */
    int bs = 30;

    private TouchInfo touchInfo = null;
    /**
     * Stroke history. Entries at positions 0 to curIndx are applied, and any entries after that
     * can still be redone.
     */
    private ArrayList<TouchInfo> touchInfoList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pixel_effect2);

        // The first shape is the default, so a stroke drawn before any shape is picked has a mask
        // to use.
        curId = R.drawable.sh1;

        initUI();

        // Copied as mutable, so this screen works on its own bitmap rather than the one held by
        // EffectSelectionActivity.
        orgBit = EffectSelectionActivity.orgBit.copy(EffectSelectionActivity.orgBit.getConfig(), true);
        main_img.setImageBitmap(orgBit);
        // Sizes the container to the bitmap's pixel dimensions. drawShapes and placePieces use the
        // overlay's touch coordinates directly as bitmap pixel positions.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(orgBit.getWidth(), orgBit.getHeight());
        main_rel.setLayoutParams(lp);


        // Only the mask overlay receives touches, and every stroke starts there.
        overlay_img0.setOnTouchListener(this);
        // ImageView.setColorFilter(int) uses SRC_ATOP, which recolours the opaque mask pixels
        // while keeping their alpha.
        overlay_img0.setColorFilter(curFilterColor);

        TextView headerText = findViewById(R.id.headertext);
        Typeface type = Typeface.createFromAsset(getAssets(), "CoralinesCat.ttf");
        headerText.setTypeface(type);


        progress_bar = findViewById(R.id.progress_bar);
    }

    private void initUI() {
        main_img = findViewById(R.id.main_img);
        overlay_img0 = findViewById(R.id.overlay_img0);
        overlay_img1 = findViewById(R.id.overlay_img1);
        undo_btn = findViewById(R.id.btn_undo);
        redo_btn = findViewById(R.id.btn_redo);
        txt_undo = findViewById(R.id.txt_undo);
        txt_redo = findViewById(R.id.txt_redo);
        logo_ll = findViewById(R.id.logo_ll);
        shape_lay = findViewById(R.id.shape_lay);
        color_lay = findViewById(R.id.color_lay);
        main_rel = findViewById(R.id.main_rel);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives a size of 20 and progress 10 gives 30. This only stores the
                // size; nothing is redrawn until tracking stops.
                bs = progress + 20;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            // Replays once when the thumb is released rather than on every progress step, so all
            // applied strokes are redrawn at the new size.
            new SetShapeLongOperation().execute( new String[] { "" });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Waits for any replay that is still drawing, because the cases below read or change
        // curIndx, curId and the overlays.
        awaitReplays();
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_done:
                // Renders the container, meaning the image plus both overlays, into one bitmap for
                // the next screen. It is null if rendering failed.
                PixelEffectActivity.bitmap = viewToBitmap(main_rel);
                Intent intent = new Intent(PixelEffectActivity.this, EditPhotoActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_undo:
            case R.id.txt_undo:
                Log.i("testings","Undo "+curIndx+" Size "+touchInfoList.size());
                // With no applied stroke there is nothing to undo, so only the counter is reset.
                if(curIndx<0){
                    txt_undo.setText(String.valueOf(0));
                    return;
                }
                // Steps back one stroke, and the replay then redraws strokes 0 to curIndx.
                // Example: with 3 strokes and curIndx 2, undo gives curIndx 1, an undo label of 2
                // and a redo label of 1.
                curIndx--;
                new SetShapeLongOperation().execute( new String[] { "" });
                txt_undo.setText(String.valueOf(curIndx+1));
                txt_redo.setText(String.valueOf(touchInfoList.size()-(curIndx+1)));

                undo_btn.setBackgroundResource(R.drawable.ic_undo);
                redo_btn.setBackgroundResource(R.drawable.ic_redo);

                // At -1 the replay draws no strokes, leaving blank overlays, and the undo icon
                // switches to its other drawable.
                if(curIndx<0){
                    undo_btn.setBackgroundResource(R.drawable.ic_undo_1);
                }
                break;
            case R.id.btn_redo:
            case R.id.txt_redo:
                Log.i("testings","Redo "+curIndx+" Size "+touchInfoList.size());
                // True when no entry follows curIndx, so there is nothing to redo.
                if(curIndx+1>=touchInfoList.size()){
                    txt_redo.setText(String.valueOf(0));
                    redo_btn.setBackgroundResource(R.drawable.ic_redo_1);
                    return;
                }
                // Example: with 3 strokes and curIndx 1, redo gives curIndx 2, an undo label of 3
                // and a redo label of 0, and the check below switches the redo icon.
                curIndx++;
                new SetShapeLongOperation().execute( new String[] { "" });

                txt_undo.setText(String.valueOf(curIndx+1));
                txt_redo.setText(String.valueOf(touchInfoList.size()-(curIndx+1)));

                undo_btn.setBackgroundResource(R.drawable.ic_undo);
                redo_btn.setBackgroundResource(R.drawable.ic_redo);

                if(curIndx+1>=touchInfoList.size()){
                    redo_btn.setBackgroundResource(R.drawable.ic_redo_1);
                }

                break;
            case R.id.shapes:
                shape_lay.setVisibility(View.VISIBLE);
                color_lay.setVisibility(View.GONE);
                // Marks the chosen tab by giving its container a background colour and clearing
                // the other tab's.
                findViewById(R.id.shape_rel).setBackgroundColor(Color.parseColor("#64000000"));
                findViewById(R.id.color_rel).setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.color:
                shape_lay.setVisibility(View.GONE);
                color_lay.setVisibility(View.VISIBLE);
                findViewById(R.id.shape_rel).setBackgroundColor(Color.parseColor("#00000000"));
                findViewById(R.id.color_rel).setBackgroundColor(Color.parseColor("#64000000"));
                break;
            case R.id.sh1:
                // Each shape button sets curId and replays, so every applied stroke is redrawn
                // with the new mask.
                curId = R.drawable.sh1;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh2:
                curId = R.drawable.sh2;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh3:
                curId = R.drawable.sh3;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh4:
                curId = R.drawable.sh4;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh5:
                curId = R.drawable.sh5;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh6:
                curId = R.drawable.sh6;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh7:
                curId = R.drawable.sh7;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh8:
                curId = R.drawable.sh8;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh9:
                curId = R.drawable.sh9;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh10:
                curId = R.drawable.sh10;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;

            case R.id.sh11:
                curId = R.drawable.sh11;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh12:
                curId = R.drawable.sh12;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh13:
                curId = R.drawable.sh13;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh14:
                curId = R.drawable.sh14;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh15:
                curId = R.drawable.sh15;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh16:
                curId = R.drawable.sh16;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh17:
                curId = R.drawable.sh17;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh18:
                curId = R.drawable.sh18;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh19:
                curId = R.drawable.sh19;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;
            case R.id.sh20:
                curId = R.drawable.sh20;
            new SetShapeLongOperation().execute( new String[] { "" });
                break;

            case R.id.colo:
                // Opens a colour picker seeded with the current colour. Only onOk changes
                // anything; cancel keeps the old tint.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, curFilterColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        curFilterColor = color;
                        overlay_img0.setColorFilter(curFilterColor);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                });
                dialog.show();
                break;

            case R.id.cl1:
                // Preset colours only change the view filter, so no replay is needed.
                curFilterColor = Color.parseColor("#ffffff");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl2:
                curFilterColor = Color.parseColor("#4182b6");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl3:
                curFilterColor = Color.parseColor("#4149b6");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl4:
                curFilterColor = Color.parseColor("#7641b6");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl5:
                curFilterColor = Color.parseColor("#b741a7");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl6:
                curFilterColor = Color.parseColor("#c54657");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl7:
                curFilterColor = Color.parseColor("#d1694a");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl8:
                curFilterColor = Color.parseColor("#24352a");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl9:
                curFilterColor = Color.parseColor("#b8c847");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl10:
                curFilterColor = Color.parseColor("#67bb43");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl11:
                curFilterColor = Color.parseColor("#41b691");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl12:
                curFilterColor = Color.parseColor("#293b2f");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl13:
                curFilterColor = Color.parseColor("#1c0101");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl14:
                curFilterColor = Color.parseColor("#420a09");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl15:
                curFilterColor = Color.parseColor("#b4794b");
                overlay_img0.setColorFilter(curFilterColor);
                break;
        }
    }

    private Bitmap viewToBitmap(RelativeLayout layout) {
        Bitmap b = null;
        try {
            // Throws, and is caught below, if the layout has not been measured yet and its width
            // or height is 0.
            b = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            layout.draw(c);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    private void saveBitmap(final boolean inPNG) {
        // Modal, non-cancelable dialog that stays up until the worker thread dismisses it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.save_image_), true);
        ringProgressDialog.setCancelable(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Files go into a subfolder of the public DCIM directory.
                    File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File pictureFileDir = new File(sdDir, "/Glitter Pixel Effects");
                    if (pictureFileDir.exists() || pictureFileDir.mkdirs()) {
                        // A millisecond timestamp gives each save its own file name.
                        String photoFile = "Photo_"+System.currentTimeMillis();
                        if (inPNG)
                            photoFile += ".png";
                        else
                            photoFile += ".jpg";

                        // Kept in a field so the dismiss listener can show the path and pass it
                        // on.
                        filename = pictureFileDir.getPath() + File.separator + photoFile;
                        File pictureFile = new File(filename);
                        try {
                            if (!pictureFile.exists())
                                pictureFile.createNewFile();

                            FileOutputStream ostream = new FileOutputStream(pictureFile);
                            // PNG ignores the quality value, and JPEG uses 100.
                            if (inPNG)
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                            else
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            ostream.flush();
                            ostream.close();

                            // Frees the shared static bitmap once it is written, so a second save
                            // needs the bitmap to be set again.
                            bitmap.recycle();
                            bitmap = null;

                            // Asks the media scanner to index the new file so that gallery apps
                            // can list it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("", "Can't create directory to save image.");
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                    }
                    // Keeps the dialog visible for at least a second.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // Runs even after an exception, so the dismiss listener always fires and opens the
                // share screen.
                ringProgressDialog.dismiss();
            }
        }).start();

        // Runs when the worker dismisses the dialog: it shows the saved path and opens
        // ShareImageActivity with that path as the uri extra.
        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + filename, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PixelEffectActivity.this, ShareImageActivity.class);
                intent.putExtra("uri", filename);
                startActivity(intent);
            }

        });

    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        awaitReplays();
        // Only down, up and move are handled. Returning true below keeps this view receiving the
        // rest of the gesture after the down event.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initX = motionEvent.getX();
                initY = motionEvent.getY();
                // A new record is started on each down. Its size field stores bs, but replays draw
                // with the current bs instead.
                touchInfo = new TouchInfo();
                touchInfo.setiX(initX);
                touchInfo.setiY(initY);
                touchInfo.setSize(bs);
                // The crops from this call stay in bitArr until ACTION_UP, where placePieces
                // places them. Another DOWN before UP replaces them.
                drawShapes(bs, initX, initY);
                break;
            case MotionEvent.ACTION_UP:
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                touchInfo.setlX(lastX);
                touchInfo.setlY(lastY);
                // A stroke is stored only on release and keeps just its down and up points. MOVE
                // events only track lastX/lastY, so a replay rebuilds the stroke from those two
                // points alone.
                // A new stroke after undo discards the entries that could have been redone
                clearNextChanges();
                // Appended only after clearNextChanges, so the new stroke sits directly after
                // curIndx.
                touchInfoList.add(touchInfo);
                placePieces(bs, lastX, lastY);
                // The newest stroke is now the last applied one, so curIndx equals size minus 1.
                curIndx++;

                // The undo count equals the number of applied strokes, and a fresh stroke leaves
                // nothing to redo.
                txt_undo.setText(String.valueOf(curIndx+1));
                txt_redo.setText(String.valueOf(0));

                undo_btn.setBackgroundResource(R.drawable.ic_undo);
                redo_btn.setBackgroundResource(R.drawable.ic_redo_1);


                break;
            case MotionEvent.ACTION_MOVE:
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                break;
        }
        // Consumes every event on the overlay.
        return true;
    }
    private void reDrawPixels(){
        // Starts from blank overlays so that replaying strokes 0 to curIndx rebuilds the image
        // with no leftover drawing.
        oBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        mBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        overlay_img1.setImageBitmap(oBitmap);
        overlay_img0.setImageBitmap(mBitmap);
        TouchInfo ti;
        // Each stroke needs its drawShapes call before placePieces, because placePieces reads the
        // crops that drawShapes left in bitArr.
        for(int i =0;i<=curIndx;i++){
            ti = touchInfoList.get(i);
            drawShapes(bs,ti.getiX(),ti.getiY());
            placePieces(bs,ti.getlX(),ti.getlY());
        }
    }

    private void clearNextChanges(){
        int trsize = touchInfoList.size();
        Log.i("testings", "ClearNextChange Curindx "+curIndx+" Size "+trsize);
        // The first index past the applied strokes; every entry from here to the end is dropped.
        int indx = curIndx+1;
        // Refreshes trsize after each removal and keeps removing at the same index. Example: with
        // size 5 and curIndx 1, three removals at index 2 leave size 2. With curIndx -1, the whole
        // list is cleared.
        for(;trsize>indx;trsize = touchInfoList.size()){
            Log.i("testings"," indx "+indx);
            touchInfoList.remove(indx);
        }
    }

    /**
     * Start and end points of one stroke, plus the cell size that was current when it began.
     */
    class TouchInfo {
        private float iX;
        private float iY;
        private float lX;
        private float lY;
        /**
         * Default size, replaced with bs by onTouch.
         */
        private int size = 50;

        public TouchInfo() {

        }

        public float getiX() {
            return iX;
        }

        public void setiX(float iX) {
            this.iX = iX;
        }

        public float getiY() {
            return iY;
        }

        public void setiY(float iY) {
            this.iY = iY;
        }

        public float getlX() {
            return lX;
        }

        public void setlX(float lX) {
            this.lX = lX;
        }

        public float getlY() {
            return lY;
        }

        public void setlY(float lY) {
            this.lY = lY;
        }

        public int getSize() {

            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }

    /**
     * Index of the last applied stroke in touchInfoList, or -1 when none are applied. Undo, redo,
     * onTouch and the replay loops all key off it.
     */
    private int curIndx = -1;

    /**
     * Replays started in onPreExecute whose doInBackground has not ended. The UI thread waits for
     * them before it touches the strokes, bitArr or the bitmaps that a replay draws on.
     */
    private int replays = 0;

    private synchronized void awaitReplays() {
        // Loops on the condition because notifyAll wakes every waiter; each one rechecks the
        // counter before going on.
        while (replays > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the caller then goes on without the replay
                // having finished.
                return;
            }
        }
    }

    /**
     * Places the eight pieces cropped by the latest drawShapes around the release point on
     * oBitmap, scaled up by 40, 20 or 10 percent. bitArr[7] keeps its crop size. This must run
     * after drawShapes for the same stroke, because bitArr holds only the most recent crops.
     */
    private void placePieces(int bs, float lastX, float lastY) {
        // Example with bs 30: bs2 is 60, bs_10p is 3, bs_20p is 6 and bs_40p is 12. Released at
        // (200,200), bitArr[0] becomes 42 by 42 at (110,98) and bitArr[1] becomes 36 by 36 at
        // (200,104).
        final int bs2 = bs * 2;
        // The int casts truncate. With bs 20 the steps are 2, 4 and 8, and with bs 24 they are 2,
        // 4 and 9.
        final int bs_10p = (int) (bs * 0.1);
        final int bs_20p = (int) (bs * 0.2);
        final int bs_40p = (int) (bs * 0.4);
        float tx = lastX - bs2;
        float ty = lastY - bs2;

        // Created lazily so a stroke drawn before any replay still has a target. Pieces build up
        // on the same bitmap from stroke to stroke.
        if (oBitmap == null) {
            oBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        }
        Canvas oCanvas = new Canvas(oBitmap);
        //1
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[0], bs + bs_40p, bs + bs_40p, true), tx - bs, ty - (bs + bs_40p), null);
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[1], bs + bs_20p, bs + bs_20p, true), tx + bs2, ty - (bs + bs_20p), null);

        tx = lastX - bs;
        ty = lastY - bs;
        //2
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[2], bs + bs_20p, bs + bs_20p, true), tx - (bs_20p * 3), ty - bs, null);
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[3], bs + bs_10p, bs + bs_10p, true), tx + bs2, ty - (bs_20p * 3), null);

        //3
        tx = lastX - bs2;
        ty = lastY;
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[4], bs + bs_40p, bs + bs_40p, true), tx - (bs_20p * 3), ty - (bs_40p * 2), null);
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[5], bs + bs_20p, bs + bs_20p, true), tx + bs2, ty - (bs_40p * 2), null);

        //4
        tx = lastX - bs;
        ty = lastY + bs;
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[6], bs + bs_20p, bs + bs_20p, true), tx - bs_20p, ty, null);
        // The last crop is drawn at its original bs by bs size.
        oCanvas.drawBitmap(bitArr[7], tx + bs2, ty, null);

        overlay_img1.setImageBitmap(oBitmap);
    }

    /**
     * Same drawing as placePieces, but returns oBitmap instead of updating overlay_img1, so it
     * can run in doInBackground.
     */
    private Bitmap placePiecesForReplay(int bs, float lastX, float lastY) {
        final int bs2 = bs * 2;
        final int bs_10p = (int) (bs * 0.1);
        final int bs_20p = (int) (bs * 0.2);
        final int bs_40p = (int) (bs * 0.4);
        float tx = lastX - bs2;
        float ty = lastY - bs2;

        // Runs on the background thread, so this assignment and the drawing below change the field
        // that the UI thread also uses.
        if (oBitmap == null) {
            oBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        }
        Canvas oCanvas = new Canvas(oBitmap);
        //1
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[0], bs + bs_40p, bs + bs_40p, true), tx - bs, ty - (bs + bs_40p), null);
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[1], bs + bs_20p, bs + bs_20p, true), tx + bs2, ty - (bs + bs_20p), null);

        tx = lastX - bs;
        ty = lastY - bs;
        //2
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[2], bs + bs_20p, bs + bs_20p, true), tx - (bs_20p * 3), ty - bs, null);
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[3], bs + bs_10p, bs + bs_10p, true), tx + bs2, ty - (bs_20p * 3), null);

        //3
        tx = lastX - bs2;
        ty = lastY;
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[4], bs + bs_40p, bs + bs_40p, true), tx - (bs_20p * 3), ty - (bs_40p * 2), null);
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[5], bs + bs_20p, bs + bs_20p, true), tx + bs2, ty - (bs_40p * 2), null);

        //4
        tx = lastX - bs;
        ty = lastY + bs;
        oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[6], bs + bs_20p, bs + bs_20p, true), tx - bs_20p, ty, null);
        oCanvas.drawBitmap(bitArr[7], tx + bs2, ty, null);

        // Returns the shared oBitmap itself, so each caller's result is the same object.
        return oBitmap;
    }

    /**
     * Spreads the eight crops along the segment from (stx,sty) to (lastX,lastY) at 10, 30, 60 and
     * 100 percent of its length. They are drawn only for a purely rightward horizontal stroke; any
     * other direction just re-sets the overlay image.
     */
    private void placePiecesAlongStroke(int bs, float lastX, float lastY, float stx, float sty) {
        float diffx = lastX - stx;
        float diffy = lastY - sty;

        final int bs2 = bs * 2;
        final int bs_10p = (int) (bs * 0.1);
        final int bs_20p = (int) (bs * 0.2);
        final int bs_40p = (int) (bs * 0.4);
        // Example: a stroke from (100,200) to (200,200) puts the four pairs at x 110, 130, 160 and
        // 200.
        float tx = stx + (float) (diffx * 0.1);
        float ty = sty + (float) (diffy * 0.1);
        if (oBitmap == null) {
            oBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        }

        Canvas oCanvas = new Canvas(oBitmap);
        // True only when the end is to the right of the start and at exactly the same y.
        if (diffx > 0 && diffy == 0) {
            //1
            oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[0], bs + Math.abs(bs_10p), bs + bs_10p, true), tx - bs, ty - (bs + bs_40p), null);
            oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[1], bs + bs_20p, bs + bs_20p, true), tx + bs2, ty - (bs + bs_20p),null);

            tx = stx + (float) (diffx * 0.3);
            ty = sty + (float) (diffy * 0.3);
            //2
            oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[2], bs + bs_20p, bs + bs_20p, true), tx - (bs_20p * 3), ty - bs, null);
            oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[3], bs + bs_10p, bs + bs_10p, true), tx + bs2, ty - (bs_20p * 3), null);

            //3
            tx = stx + (float) (diffx * 0.6);
            ty = sty + (float) (diffy * 0.6);
            oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[4], bs + bs_40p, bs + bs_40p, true), tx - (bs_20p * 3), ty - (bs_40p * 2), null);
            oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[5], bs + bs_20p, bs + bs_20p, true), tx + bs2, ty - (bs_40p * 2), null);

            //4
            tx = stx + diffx;
            ty = sty + diffy;
            oCanvas.drawBitmap(Bitmap.createScaledBitmap(bitArr[6], bs + bs_20p, bs + bs_20p, true), tx - bs_20p, ty, null);
            oCanvas.drawBitmap(bitArr[7], tx + bs2, ty, null);
        }

        // Reached for every direction, so the overlay shows oBitmap even when nothing was drawn.
        overlay_img1.setImageBitmap(oBitmap);
    }

    /**
     * Same drawing as drawShapes, but returns mBitmap instead of updating overlay_img0, so it can
     * run in doInBackground. It still fills bitArr for the matching placePiecesForReplay call.
     */
    private Bitmap drawShapesForReplay(int bs, float lastX, float lastY) {
        final int bs2 = bs * 2;
        Paint wPaint = new Paint();
        wPaint.setColor(Color.WHITE);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        // Decoded afresh on every call, and on the background thread during a replay.
        Bitmap maskBit = BitmapFactory.decodeResource(getResources(), curId, options);
        maskBit = Bitmap.createScaledBitmap(maskBit, bs, bs, true);
        float tx = lastX - bs2;
        float ty = lastY - bs2;
        // Uses the stroke's start point, matching the cells drawn below, so the crops line up with
        // the punched shapes.
        Bitmap cb = punchShapes(orgBit, maskBit, bs, lastX, lastY);
        cb = subtractMask(orgBit, cb);
        // After onPreExecute this field is never null, so every call in a replay draws onto the
        // same bitmap.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        }


        mCanvas = new Canvas(mBitmap);
        // The white paint gives the mask a colour that the view's filter can tint.
        mCanvas.drawBitmap(maskBit, tx, ty, wPaint);
        mCanvas.drawBitmap(maskBit, tx + bs2, ty, wPaint);
        bitArr[0] = cropPixelBit(cb, (int) tx, (int) ty, bs, bs);
        bitArr[1] = cropPixelBit(cb, (int) tx + bs2, (int) ty, bs, bs);

        tx = lastX + bs - bs2;
        ty = lastY + bs - bs2;
        mCanvas.drawBitmap(maskBit, tx, ty, wPaint);
        mCanvas.drawBitmap(maskBit, tx + bs2, ty, wPaint);
        bitArr[2] = cropPixelBit(cb, (int) tx, (int) ty, bs, bs);
        bitArr[3] = cropPixelBit(cb, (int) tx + bs2, (int) ty, bs, bs);


        tx = lastX - bs2;
        ty = lastY;
        mCanvas.drawBitmap(maskBit, tx, ty, wPaint);
        mCanvas.drawBitmap(maskBit, tx + bs2, ty, wPaint);
        bitArr[4] = cropPixelBit(cb, (int) tx, (int) ty, bs, bs);
        bitArr[5] = cropPixelBit(cb, (int) tx + bs2, (int) ty, bs, bs);

        tx = lastX + bs - bs2;
        ty = lastY + bs;
        mCanvas.drawBitmap(maskBit, tx, ty, wPaint);
        mCanvas.drawBitmap(maskBit, tx + bs2, ty, wPaint);
        bitArr[6] = cropPixelBit(cb, (int) tx, (int) ty, bs, bs);
        bitArr[7] = cropPixelBit(cb, (int) tx + bs2, (int) ty, bs, bs);

        // Returns the shared mBitmap, so the replay lists hold the same object once per stroke.
        return mBitmap;
    }

    /**
     * Draws the shape mask on mBitmap at eight staggered cells around the point. mBitmap is shown
     * by overlay_img0 and tinted with curFilterColor. The image inside each cell is stored in
     * bitArr[0..7] for placePieces. The shape resource is decoded again on every call.
     */
    private void drawShapes(int bs, float lastX, float lastY) {
        final int bs2 = bs * 2;
        Paint wPaint = new Paint();
        wPaint.setColor(Color.WHITE);

        // Density scaling on decode does not matter for the final size, since the next step
        // rescales the mask to bs by bs anyway.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        Bitmap maskBit = BitmapFactory.decodeResource(getResources(), curId, options);
        maskBit = Bitmap.createScaledBitmap(maskBit, bs, bs, true);
        float tx = lastX - bs2;
        float ty = lastY - bs2;
        // cb is orgBit with the eight mask shapes punched out. subtractMask then cuts cb away
        // from orgBit, which leaves only the image pixels inside the shapes (for an opaque
        // orgBit). The crops below come from this, so each piece carries the image through the
        // shape outline.
        Bitmap cb = punchShapes(orgBit, maskBit, bs, lastX, lastY);
        cb = subtractMask(orgBit, cb);
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        }


        mCanvas = new Canvas(mBitmap);
        // These eight positions must match the cells cut in punchShapes, or the crops would
        // miss the shapes. Rows sit at lastY-2bs, -bs, 0 and +bs, with columns alternating.
        // Example: bs 30 at (100,100) gives (40,40), (100,40), (70,70), (130,70), (40,100),
        // (100,100), (70,130) and (130,130).
        mCanvas.drawBitmap(maskBit, tx, ty, wPaint);
        mCanvas.drawBitmap(maskBit, tx + bs2, ty, wPaint);
        bitArr[0] = cropPixelBit(cb, (int) tx, (int) ty, bs, bs);
        bitArr[1] = cropPixelBit(cb, (int) tx + bs2, (int) ty, bs, bs);

        tx = lastX + bs - bs2;
        ty = lastY + bs - bs2;
        mCanvas.drawBitmap(maskBit, tx, ty, wPaint);
        mCanvas.drawBitmap(maskBit, tx + bs2, ty, wPaint);
        bitArr[2] = cropPixelBit(cb, (int) tx, (int) ty, bs, bs);
        bitArr[3] = cropPixelBit(cb, (int) tx + bs2, (int) ty, bs, bs);


        tx = lastX - bs2;
        ty = lastY;
        mCanvas.drawBitmap(maskBit, tx, ty, wPaint);
        mCanvas.drawBitmap(maskBit, tx + bs2, ty, wPaint);
        bitArr[4] = cropPixelBit(cb, (int) tx, (int) ty, bs, bs);
        bitArr[5] = cropPixelBit(cb, (int) tx + bs2, (int) ty, bs, bs);

        tx = lastX + bs - bs2;
        ty = lastY + bs;
        mCanvas.drawBitmap(maskBit, tx, ty, wPaint);
        mCanvas.drawBitmap(maskBit, tx + bs2, ty, wPaint);
        bitArr[6] = cropPixelBit(cb, (int) tx, (int) ty, bs, bs);
        bitArr[7] = cropPixelBit(cb, (int) tx + bs2, (int) ty, bs, bs);
        // Shows the updated mask bitmap right away, since this runs on the UI thread from onTouch.
        overlay_img0.setImageBitmap(mBitmap);
    }

    /**
     * Draws original, then removes it wherever mask is opaque (DST_OUT). Given cb from
     * punchShapes, this inverts the holes: for an opaque original, only the pixels inside the
     * mask shapes survive.
     */
    private Bitmap subtractMask(Bitmap original, Bitmap mask) {

        // Always ARGB_8888, so the cut-away areas keep real transparency even when original has no
        // alpha.
        Bitmap result = Bitmap.createBitmap(original.getWidth(),
        original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // The original is drawn first as the destination that the mask then cuts into.
        mCanvas.drawBitmap(original, 0, 0, null);
        // DST_OUT scales the destination alpha by one minus the mask alpha, so partly transparent
        // mask pixels only partly remove the image.
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        return result;
    }

    /**
     * Returns a copy of original with the mask punched out at the same eight cells drawShapes
     * uses. A cell partly outside the image is clipped by the canvas.
     */
    private Bitmap punchShapes(Bitmap original, Bitmap mask, int bs, float lastX, float lastY) {
        final int bs2 = bs * 2;
        // Same ARGB_8888 reasoning as subtractMask: the punched holes need an alpha channel to
        // exist.
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Copies the whole original first, so everything outside the eight cells stays intact.
        mCanvas.drawBitmap(original, 0, 0, null);

        float tx = lastX - bs2;
        float ty = lastY - bs2;
        // The offsets here must stay equal to the cells in drawShapes and drawShapesForReplay. The
        // second and fourth rows use lastX minus bs, which is the lastX plus bs minus bs2 written
        // there.
        mCanvas.drawBitmap(mask, tx, ty, paint);
        mCanvas.drawBitmap(mask, tx + bs2, ty, paint);


        tx = lastX - bs;
        ty = lastY - bs;
        mCanvas.drawBitmap(mask, tx, ty, paint);
        mCanvas.drawBitmap(mask, tx + bs2, ty, paint);


        tx = lastX - bs2;
        ty = lastY;
        mCanvas.drawBitmap(mask, tx, ty, paint);
        mCanvas.drawBitmap(mask, tx + bs2, ty, paint);


        tx = lastX - bs;
        ty = lastY + bs;
        mCanvas.drawBitmap(mask, tx, ty, paint);
        mCanvas.drawBitmap(mask, tx + bs2, ty, paint);
        paint.setXfermode(null);
        return result;
    }

    // Crops a w x h block, shifted back inside the image when it would cross the right or bottom edge
    private Bitmap cropPixelBit(Bitmap bit, int x, int y, int w, int h) {
        // Clamps the origin into the image. A value exactly equal to the width or height passes
        // these checks, and the shift in the return handles it.
        if (x < 0)
            x = 0;
        if (x > orgBit.getWidth())
            x = orgBit.getWidth() - 1;
        if (y < 0)
            y = 0;
        if (y > orgBit.getHeight())
            y = orgBit.getHeight() - 1;

        // Moves the block back when it would run past the right or bottom edge. Example: width
        // 500, x 480 and w 30 give 510, which is past 500, so the crop starts at 470. The image
        // must be at least w wide and h tall, or the shifted origin is negative and
        // Bitmap.createBitmap throws. bit is read with orgBit's limits, which holds because every
        // cb is built at orgBit's size.
        return Bitmap.createBitmap(bit, (x + w) > orgBit.getWidth() ? orgBit.getWidth() - w : x, (y + h) > orgBit.getHeight() ? orgBit.getHeight() - h : y, w, h);
    }


    /**
     * Clears both overlays and redraws strokes 0 to curIndx with the current bs and curId. The
     * work runs off the UI thread, and the replays counter tells UI handlers to wait meanwhile.
     */
    private class SetShapeLongOperation extends AsyncTask<String, Void, Boolean> {
        ArrayList<Bitmap> btm_arry = null;
        ArrayList<Bitmap> btm_arry1 = null;
        @Override
        protected void onPreExecute() {
            // The progress bar stays visible until onPostExecute.
            progress_bar.setVisibility(View.VISIBLE);
            // Waits for an earlier replay, so only one replay draws into the shared bitmaps and
            // bitArr at a time.
            awaitReplays();
            synchronized (PixelEffectActivity.this) {
                replays++;
            }
            // New blank bitmaps are swapped in before the background work starts, so the replay
            // always begins from empty overlays.
            oBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
            mBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
            overlay_img1.setImageBitmap(oBitmap);
            overlay_img0.setImageBitmap(mBitmap);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            btm_arry = new ArrayList<>();
            btm_arry1 = new ArrayList<>();
            // With curIndx -1 no stroke is drawn and the views keep the blank bitmaps from
            // onPreExecute.
            for(int i =0;i<=curIndx;i++) {

                TouchInfo ti = touchInfoList.get(i);
                // Start and end of the same stroke are handled back to back, because the second
                // call reads the crops the first one stored in bitArr.
                Bitmap btm0 = drawShapesForReplay(bs, ti.getiX(), ti.getiY());
                Bitmap btm1 = placePiecesForReplay(bs, ti.getlX(), ti.getlY());
                btm_arry.add(btm0);
                btm_arry1.add(btm1);
            }
            // Counted down as soon as drawing ends, before onPostExecute, which wakes any UI
            // thread blocked in awaitReplays.
            synchronized (PixelEffectActivity.this) {
                replays--;
                PixelEffectActivity.this.notifyAll();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Every entry refers to the same two bitmaps, so the loop leaves the views showing the
            // fully replayed overlays.
            for(int i=0;i<btm_arry.size();i++) {
                overlay_img1.setImageBitmap(btm_arry1.get(i));
                overlay_img0.setImageBitmap(btm_arry.get(i));
            }
            // Hidden only after the views have been given the replayed bitmaps.
            progress_bar.setVisibility(View.GONE);
        }
    }
}
