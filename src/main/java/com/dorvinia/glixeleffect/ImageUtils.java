package com.dorvinia.glixeleffect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Decodes the image behind a plain path, file:// or content:// Uri, down-sampled by powers of
     * two while it stays at least width pixels wide. Returns null when it doesn't decode.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int width) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, context, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return decode(uri, context, options);
    }

    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
        InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales bitmap to fit the screen's width and its height less R.dimen.controls_room, the room
     * that the pixel and glitter screens have for the picture.
     */
    public static Bitmap fitToRoom(Context context, Bitmap bitmap) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int roomHeight = dm.heightPixels - context.getResources().getDimensionPixelSize(R.dimen.controls_room);
        float scale = Math.min((float) dm.widthPixels / bitmap.getWidth(), (float) roomHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    static File getSaveDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Glitter Pixel Effects");
    }

    /**
     * Writes a copy of bitmap with the app's name as watermark in its bottom right corner to
     * DCIM/Glitter Pixel Effects/Photo_<milliseconds>.png and tells the media scanner. Returns the
     * file's path, or null when it could not be written.
     */
    public static String saveWithWatermark(Context context, Bitmap bitmap) {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        String mark = context.getString(R.string.app_name);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Math.max(12, marked.getWidth() / 18f));
        float pad = paint.getTextSize() / 3;
        float left = marked.getWidth() - paint.measureText(mark) - 2 * pad;
        paint.setColor(0x99000000);
        canvas.drawRect(left, marked.getHeight() - paint.getTextSize() - 2 * pad, marked.getWidth(), marked.getHeight(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(mark, left + pad, marked.getHeight() - pad - paint.descent(), paint);

        File dir = getSaveDir();
        if (!dir.exists() && !dir.mkdirs())
            return null;
        File file = new File(dir, "Photo_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream ostream = new FileOutputStream(file);
            marked.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            marked.recycle();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getPath();
    }

    /**
     * Saves bitmap with the watermark and opens the share screen on the file, with way "Pixel" or
     * "Glitter" for the screen that made it.
     */
    public static void saveAndShare(Activity activity, Bitmap bitmap, String way) {
        String path = saveWithWatermark(activity, bitmap);
        if (path == null) {
            Toast.makeText(activity, activity.getString(R.string.save_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.saved) + " " + path, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, ShareImageActivity.class);
        intent.putExtra("uri", path);
        intent.putExtra("way", way);
        activity.startActivity(intent);
    }
}
