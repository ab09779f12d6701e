package com.zalvarex.android.Salomon.managers;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalvarex.android.Salomon.MainApplication;
import com.zalvarex.android.Salomon.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Image cache manager to storage images from the server.
 * The images are stored in the device external cache.
 * This storage has a timeout of one week
 */
public class ImageCacheManager {

    //Instantiation
    private static ImageCacheManager _sharedInstance;

    private ImageCacheManager() {}

    /**
     * This accessor is not synchronized, unlike the other managers' accessors.
     */
    public static ImageCacheManager getSharedInstance() {
        if (_sharedInstance == null)
            _sharedInstance = new ImageCacheManager();
        return _sharedInstance;
    }

    /**
     * Deletes the disk stored image.
     * @param filename
     */
    private void _deleteImageFromDisk(String filename) {
        File cachePath = getImageCachePath();
        if (cachePath != null) {
            // Deletion failures are ignored, because the boolean result of delete is dropped.
            File file = new File(cachePath, filename);
            file.delete();
        }
    }

    /**
     * Gets the external cache path of the device.
     * The path could vary between devices.
     * If the device doesn't has an external cache path,
     * the cache will be stored on the internal cache directory.
     * @return
     */
    public File getImageCachePath() {
        Context context = MainApplication.getContext();
        // The external cache directory is used when available. If it is null, for example when no
        // external storage is mounted, the internal cache directory is used.
        File cachePath = context.getExternalCacheDir();
        if (cachePath == null)
            cachePath = context.getCacheDir();
        return cachePath;
    }

    /**
     * Gets a MD5 string of the URL to store on disk.
     * @param imageURL
     * @return
     */
    public String getFilenameFromUrl(String imageURL) {
        // The same URL always maps to the same filename, which is how cached images are found
        // again. The hash also keeps URL characters out of the file name.
        String filename = StringUtils.md5(imageURL);
        return filename;
    }

    /**
     *  Checks if an image for the given URL exists on disk.
     * @param imageURL
     * @return
     */
    public Boolean imageExistsForUrl(String imageURL) {
        Boolean exists = false;
        if (imageURL != null) {
            String filename = getFilenameFromUrl(imageURL);
            File cachePath = getImageCachePath();
            if (cachePath != null) {
                File file = new File(cachePath, filename);
                if (file.exists())
                    exists = true;
            }
        }
        return exists;
    }

    /**
     * Saves an bitmap into the device cache.
     * @param bitmap
     * @param imageURL
     */
    public void saveImageOnDisk(Bitmap bitmap, String imageURL) {
        // An existing file for the same URL is overwritten. Write failures are swallowed, so the
        // image is simply not cached.
        String filename = getFilenameFromUrl(imageURL);
        File cachePath = getImageCachePath();
        if (cachePath != null) {
            File file = new File(cachePath, filename);

            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {}
        }
    }

    /**
     * Cycles all the cached images and check their timeout.
     * The timeout of the cache is of one week.
     */
    public void cleanCachePath() {
        // This is computed in int arithmetic: 1000*60*60*24*7 = 604,800,000 ms, which fits below
        // the int limit before widening to long.
        long timeout = 1000*60*60*24*7;//One week
        long currentTime = new Date().getTime();
        File imagesCachePath = getImageCachePath();
        if (imagesCachePath != null) {
            String[] cachedFilenames = imagesCachePath.list();
            for (String filename : cachedFilenames) {
                File file = new File(getImageCachePath(), filename);
                // lastModified is the age measure, so re-saving an image resets its week.
                long timeFileCreated = file.lastModified();
                if ((currentTime - timeFileCreated) > timeout)
                    _deleteImageFromDisk(filename);
            }
        }
    }

}
