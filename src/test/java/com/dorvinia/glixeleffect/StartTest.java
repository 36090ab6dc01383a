package com.dorvinia.glixeleffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorvinia.glixeleffect.glitter.CropActivitySize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void pickedPhotoReachesBothEffects() {
        EffectSelectionActivity choice = Flow.pickPhoto();
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) choice.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(EffectSelectionActivity.orgBit, shown);
        assertEquals(600, MainActivity.bitmap.getWidth());

        Flow.click(choice, R.id.btn_pixel);
        Flow.next(choice, PixelEffectActivity.class);
        Flow.click(choice, R.id.btn_glitter);
        Flow.next(choice, CropActivitySize.class);
    }
}
