/*
 * Starts a gallery pick and decodes the returned Uri down-sampled to about the screen's width. The
 * result goes into the static bitmap that EffectSelectionActivity and WorkActivity read, and then
 * the effect choice opens; a cancelled or undecodable pick only shows a toast.
 */
package com.dorvinia.glixeleffect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

/**
 * Home screen: picks a photo from the gallery into the shared bitmap and opens the effect choice,
 * or opens the list of saved pictures.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This picture is shared between screens and changes only after a pick decodes, so a failed
     * pick leaves the earlier one in place.
     */
    public static Bitmap bitmap = null;
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pick:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
            case R.id.btn_gallery:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE)
            return;
        Bitmap picked = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // The screen's width is the decoder's lower bound. For a 4000-pixel-wide photo on
                // a 1080-pixel screen the sample size doubles once, since 4000 / 2 = 2000 ≥ 1080
                // but 4000 / 4 = 1000 is not, which gives a 2000-wide bitmap.
                picked = ImageUtils.getResampleImageBitmap(data.getData(), this, getResources().getDisplayMetrics().widthPixels);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null here covers a cancel, a result without data, an IOException and an image that does
        // not decode.
        if (picked == null) {
            Toast.makeText(this, getString(R.string.no_photo), Toast.LENGTH_SHORT).show();
            return;
        }
        bitmap = picked;
        startActivity(new Intent(this, EffectSelectionActivity.class));
    }
}
