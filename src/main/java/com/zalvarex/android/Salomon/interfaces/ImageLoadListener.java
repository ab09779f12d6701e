/*
 * Callback through which an ImageLoadTask delivers its Bitmap or signals failure; ImageLoadManager
 * relays both onward.
 */
package com.zalvarex.android.Salomon.interfaces;

import android.graphics.Bitmap;

import com.zalvarex.android.Salomon.tasks.ImageLoadTask;

public interface ImageLoadListener {

    public void onImageLoadComplete(ImageLoadTask imageLoadTask, Bitmap bitmap);

    public void onImageLoadError(ImageLoadTask imageLoadTask);

}
