/*
 * Downloads the image at the URL given as the first execute argument and decodes it. An image
 * wider than the display is shrunk to the display width, and the bitmap is then written to the
 * disk cache through ImageCacheManager, keyed by the URL. Back on the UI thread, the listener
 * receives either the bitmap or an error. A malformed URL, a failed connection or undecodable data
 * each give null and therefore the error callback.
 */
package com.zalvarex.android.Salomon.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;

import com.zalvarex.android.Salomon.MainApplication;
import com.zalvarex.android.Salomon.interfaces.ImageLoadListener;
import com.zalvarex.android.Salomon.managers.ImageCacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    private String _url;
    private Integer _position;
    private ImageLoadListener _imageLoadListener;

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap resultBitmap = null;
        // execute must receive at least two strings: the URL and a decimal position. A non-numeric
        // second value throws here, outside any try.
        _url = params[0];
        _position = Integer.parseInt(params[1]);

        // Get URL
        URL fileUrl = null;
        try {
            fileUrl = new URL(_url);
        } catch (MalformedURLException e) {
            // Returning null here makes onPostExecute report an error.
            return resultBitmap;
        }

        // Get image
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) fileUrl.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            // decodeStream returns null for data it cannot decode, and in that case nothing is
            // scaled or cached.
            resultBitmap = BitmapFactory.decodeStream(inputStream);

            // Resize Bitmap and cache it on disk
            if(resultBitmap != null) {
                resultBitmap = _scaleBitmap(resultBitmap);
                // The cached copy is the scaled bitmap, not the original download.
                ImageCacheManager.getSharedInstance().saveImageOnDisk(resultBitmap, _url);
            }

        } catch (IOException e) {
        } catch (Exception e) {
        }

        return resultBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmapResult) {

        if(_imageLoadListener != null) {

            if(bitmapResult != null) {
                _imageLoadListener.onImageLoadComplete(this, bitmapResult);
            } else {
                _imageLoadListener.onImageLoadError(this);
            }

        }

    }

    private Bitmap _scaleBitmap(Bitmap bitmap) {
        WindowManager wm = (WindowManager) MainApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Bitmap resultBitmap = bitmap;

        int sourceWidth = display.getWidth();
        int imageWidth = bitmap.getWidth();

        // Shrink images wider than the display, keeping the aspect ratio
        if(imageWidth > sourceWidth) {

            // Example: on a 720 px wide display, a 1440x960 image gives reference 0.5 and height
            // 480, so the result is 720x480. An image no wider than the display is returned
            // unchanged.
            float reference = (float)sourceWidth / (float)bitmap.getWidth();
            int neededHeight = (int)(bitmap.getHeight() * reference);
            // Passing false turns off bilinear filtering during scaling.
            resultBitmap = Bitmap.createScaledBitmap(bitmap, sourceWidth, neededHeight, false);
        }

        return resultBitmap;
    }

    public void setListener(ImageLoadListener listener) {
        this._imageLoadListener = listener;
    }
    /**
     * _url is set only when doInBackground starts, so this returns null before then.
     */
    public String getUrl() {
        return _url;
    }
}
