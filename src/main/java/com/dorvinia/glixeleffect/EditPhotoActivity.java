package com.dorvinia.glixeleffect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Shows the pixel effect's result; Save writes it with a watermark and opens the share screen.
 */
public class EditPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    /** The saved picture without watermark, for ShareImageActivity to save again on removal. */
    public static Bitmap bitmapf = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        if (PixelEffectActivity.bitmap == null) {
            Toast.makeText(this, getString(R.string.no_picture), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(PixelEffectActivity.bitmap);
    }

    @Override
    public void onClick(View view) {
        bitmapf = PixelEffectActivity.bitmap;
        ImageUtils.saveAndShare(this, bitmapf, "Pixel");
    }
}
