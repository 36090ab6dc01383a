package com.dorvinia.glixeleffect.glitter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dorvinia.glixeleffect.ImageUtils;
import com.dorvinia.glixeleffect.MainActivity;
import com.dorvinia.glixeleffect.R;

import java.util.ArrayList;

/**
 * Glitter screen: paints glitter shapes over the crop in MainActivity.bitmap with a DrawView of the
 * same size, erases or clears them, and saves the result for the share screen.
 */
public class WorkActivity extends Activity implements View.OnClickListener {

    /** The eraser size in dp; DrawView reads it on each eraser touch. */
    public static SeekBar resize_EraseSeek;
    /** The picture with its glitter and without watermark, for ShareImageActivity. */
    public static Bitmap bitmapRMark = null;

    private DrawView drawView;
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);

        // DrawView's overlay takes the view's size, so the view gets the picture's exact pixels.
        photo = ImageUtils.fitToRoom(this, MainActivity.bitmap);
        ((ImageView) findViewById(R.id.image)).setImageBitmap(photo);
        findViewById(R.id.work_rel).setLayoutParams(new RelativeLayout.LayoutParams(photo.getWidth(), photo.getHeight()));

        drawView = findViewById(R.id.drawView);
        resize_EraseSeek = findViewById(R.id.erase_seek);
        ((SeekBar) findViewById(R.id.brush_seek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // DrawView divides its width by the brush size, so a larger brush is a smaller
                // divisor; it is never 0.
                drawView.setPenBrushSize(seekBar.getMax() + 1 - progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // DrawView needs a shape before the first touch.
        setGlitter(R.drawable.glitter_star);
    }

    private void setGlitter(int... shapeIds) {
        ArrayList<Bitmap> shapes = new ArrayList<>();
        for (int id : shapeIds)
            shapes.add(BitmapFactory.decodeResource(getResources(), id));
        drawView.setBitmap(shapes);
        drawView.selectedMode = DrawView.Mode.PAINT;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_gold:
                setGlitter(R.drawable.glitter_star);
                break;
            case R.id.btn_mix:
                setGlitter(R.drawable.glitter_star, R.drawable.glitter_heart, R.drawable.glitter_diamond);
                break;
            case R.id.btn_erase:
                drawView.selectedMode = DrawView.Mode.ERASE;
                break;
            case R.id.btn_clear:
                drawView.clearAll();
                break;
            case R.id.btn_done:
                bitmapRMark = photo.copy(Bitmap.Config.ARGB_8888, true);
                if (drawView.bitmapOverlay != null)
                    new Canvas(bitmapRMark).drawBitmap(drawView.bitmapOverlay, 0, 0, null);
                ImageUtils.saveAndShare(this, bitmapRMark, "Glitter");
                break;
        }
    }
}
