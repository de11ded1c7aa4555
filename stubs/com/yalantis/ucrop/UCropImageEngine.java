// Stand-in for uCrop's com.yalantis.ucrop.UCropImageEngine as PictureSelector v3 uses it: how the
// crop screen loads pictures when the caller asks for its own loader (Options.isUseCustomLoaderBitmap).
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface UCropImageEngine {

    void loadImage(Context context, String url, ImageView imageView);

    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
