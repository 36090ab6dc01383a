package com.dorvinia.glixeleffect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dorvinia.glixeleffect.glitter.CropActivitySize;

/**
 * Shows the picked photo and opens the glitter path (crop first) or the pixel effect.
 */
public class EffectSelectionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The picked photo scaled to the room that PixelEffectActivity has for it, since that screen
     * takes touch points as points of this bitmap.
     */
    public static Bitmap orgBit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_selection);
        orgBit = ImageUtils.fitToRoom(this, MainActivity.bitmap);
        ((ImageView) findViewById(R.id.image)).setImageBitmap(orgBit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_glitter:
                startActivity(new Intent(this, CropActivitySize.class));
                break;
            case R.id.btn_pixel:
                startActivity(new Intent(this, PixelEffectActivity.class));
                break;
        }
    }
}
