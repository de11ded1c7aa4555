// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity) as PictureSelector v3 uses
// it: on start it decodes the source, cuts the largest centred area of the asked aspect ratio,
// writes it to the destination (PNG if its name ends in .png, else JPEG) and answers with the
// extras PictureSelector reads (com.luck.picture.lib.config.Crop), or RESULT_CROP_ERROR (96).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    /** PictureSelector's result code for a failed crop. */
    private static final int RESULT_CROP_ERROR = 96;
    /** Longest side the source is decoded at. */
    private static final int MAX_DECODE_SIZE = 2048;

    static UCropImageEngine imageEngine;

    private Uri source;
    private Uri destination;
    private int sampleSize = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (intent.getBooleanExtra(UCrop.EXTRA_CUSTOM_LOADER_BITMAP, false) && imageEngine != null) {
            imageEngine.loadImage(this, source, MAX_DECODE_SIZE, MAX_DECODE_SIZE, this::crop);
        } else {
            Bitmap bitmap;
            try {
                // Decoding and cropping run on the main thread here, whereas uCrop does its load
                // and crop work in background tasks.
                bitmap = decode();
            } catch (IOException e) {
                fail(e);
                return;
            }
            crop(bitmap);
        }
    }

    private Bitmap decode() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private void crop(Bitmap bitmap) {
        if (bitmap == null) {
            fail(new IOException("cannot decode " + source));
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float x = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float y = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int cropWidth = width;
        int cropHeight = height;
        if (x > 0 && y > 0) {
            float ratio = x / y;
            if ((float) width / height > ratio) {
                cropWidth = Math.max(1, Math.round(height * ratio));
            } else {
                cropHeight = Math.max(1, Math.round(width / ratio));
            }
        }
        int offsetX = (width - cropWidth) / 2;
        int offsetY = (height - cropHeight) / 2;
        Bitmap cropped = Bitmap.createBitmap(bitmap, offsetX, offsetY, cropWidth, cropHeight);
        boolean png = String.valueOf(destination.getLastPathSegment()).toLowerCase().endsWith(".png");
        try (OutputStream out = "file".equals(destination.getScheme())
                ? new FileOutputStream(destination.getPath())
                : getContentResolver().openOutputStream(destination)) {
            if (out == null) {
                throw new IOException("cannot write " + destination);
            }
            cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, destination)
                .putExtra("com.yalantis.ucrop.CropAspectRatio", (float) cropWidth / cropHeight)
                .putExtra("com.yalantis.ucrop.ImageWidth", cropWidth)
                .putExtra("com.yalantis.ucrop.ImageHeight", cropHeight)
                .putExtra("com.yalantis.ucrop.OffsetX", offsetX * sampleSize)
                .putExtra("com.yalantis.ucrop.OffsetY", offsetY * sampleSize));
        finish();
    }

    private void fail(Throwable error) {
        setResult(RESULT_CROP_ERROR, new Intent().putExtra("com.yalantis.ucrop.Error", error));
        finish();
    }
}
