/*
 * Receives the ImageView, bitmap and URL after a load, plus whether the bitmap came from the
 * cache.
 */
package com.zentatec.schulplus.background.uiimageViewHelper;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {
    void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
