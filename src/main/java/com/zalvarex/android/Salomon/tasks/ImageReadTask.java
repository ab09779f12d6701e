/*
 * Looks up the cache file name for the URL through ImageCacheManager, decodes that file in the
 * background, and then sets the bitmap on the ImageView on the UI thread. The view is held only
 * weakly, so a pending task does not keep it in memory.
 */
package com.zalvarex.android.Salomon.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zalvarex.android.Salomon.managers.ImageCacheManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Shows an already cached image in the view. A cache miss or a null URL does nothing; this task
 * never downloads.
 */
public class ImageReadTask extends AsyncTask<Void, Void, Bitmap> {

    private final String _url;
    /**
     * get() may return null once the view has been garbage-collected, and onPostExecute checks for
     * this.
     */
    private final WeakReference<ImageView> _imageViewReference;

    public ImageReadTask(String url, ImageView imageView) {
        _url = url;
        _imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap resultBitmap = null;

        // Folder
        File cacheDir = ImageCacheManager.getSharedInstance().getImageCachePath();

        if(cacheDir != null && _url != null) {
            String filename = ImageCacheManager.getSharedInstance().getFilenameFromUrl(_url);
            // This path names the same file as imgFile below and is built as a string for
            // decodeFile.
            String cachedImagePath = cacheDir + "/" + filename;

            File imgFile = new File(cacheDir, filename);
            if(imgFile.exists()) {
                // decodeFile returns null for a file it cannot decode, so the view is left as it
                // is.
                resultBitmap = BitmapFactory.decodeFile(cachedImagePath);
            }
        }

        return resultBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves whatever image the view already shows.
        if(_imageViewReference != null && bitmap != null) {
            ImageView imageView = _imageViewReference.get();

            if(imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public String getUrl() {
        return _url;
    }
}
