package com.dorvinia.crop;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The crop view of the crop screen's layout; the cropping itself is the cropper library's.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
