package com.zalvarex.android.Salomon.managers;

import android.graphics.Bitmap;

import com.zalvarex.android.Salomon.interfaces.ImageLoadListener;
import com.zalvarex.android.Salomon.tasks.ImageLoadTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads images one at a time in FIFO order and forwards each result to its own listener.
 */
public class ImageLoadManager implements ImageLoadListener {

    //Task
    private ImageLoadTask _imageLoadTask;

    //Listener
    private ImageLoadListener _imageLoadListener;

    //Loading state
    private Boolean _isLoading = false;

    //Load queue list
    private ArrayList<String> _loadQueueUrlList = new ArrayList<>();
    /**
     * This list runs parallel to the URL list: index i in both describes the same request, so
     * every add and remove must touch both.
     */
    private ArrayList<Integer> _loadQueuePositionList = new ArrayList<>();

    /**
     * Loads the next image in the load queue list.
     */
    private void _loadNextImageInQueue() {
        // The head of the queue stays in the lists while it loads, and is removed only when its
        // result arrives.
        if ((!_isLoading) && (_loadQueueUrlList.size() > 0)) {
            String imageURL = _loadQueueUrlList.get(0);
            Integer position = _loadQueuePositionList.get(0);
            if (_imageLoadTask != null) {
                // The finished task is detached so a stray callback from it cannot advance the
                // queue.
                _imageLoadTask.setListener(null);
                _imageLoadTask = null;
            }
            _imageLoadTask = new ImageLoadTask();
            _imageLoadTask.setListener(this);
            // The position travels as the second string parameter so the result can be matched to
            // the caller's slot.
            _imageLoadTask.execute(imageURL, position.toString());
            _isLoading = true;
        }
    }

    /**
     * Removes the first image in the pending list after its load
     * completes or fails.
     */
    private void _removeFirstImageFromQueue() {
        // This assumes the result belongs to the head entry, which holds because only one task
        // runs at a time.
        _loadQueueUrlList.remove(0);
        _loadQueuePositionList.remove(0);
    }

    @Override
    public void onImageLoadComplete(ImageLoadTask imageLoadTask, Bitmap bitmap) {
        _removeFirstImageFromQueue();
        if (_imageLoadListener != null)
            _imageLoadListener.onImageLoadComplete(imageLoadTask, bitmap);
        _isLoading = false;
        _loadNextImageInQueue();
    }

    @Override
    public void onImageLoadError(ImageLoadTask imageLoadTask) {
        _removeFirstImageFromQueue();
        if (_imageLoadListener != null)
            _imageLoadListener.onImageLoadError(imageLoadTask);
        _isLoading = false;
        _loadNextImageInQueue();
    }

    /**
     * Loads an image for the given URL string asynchronously.
     * @param imageURL
     */
    public void loadImageForUrl(String imageURL, Integer position) {
        // imageURL must not be null. An empty string is ignored.
        if (!imageURL.equalsIgnoreCase("")) {
            try {
                //Validates the URL format
                new URL(imageURL);

                // A URL already queued or loading is not added again, and its second position is
                // dropped.
                if (!_loadQueueUrlList.contains(imageURL)) {
                    _loadQueueUrlList.add(imageURL);
                    _loadQueuePositionList.add(position);
                    _loadNextImageInQueue();
                }
            } catch (MalformedURLException e) {
                //Bad formed url do nothing
            }
        }
    }

    /**
     * Sets the listener
     * @param listener
     */
    public void setListener(ImageLoadListener listener) {
        _imageLoadListener = listener;
    }

    /**
     * Cancels (if is in process) the image load task and sets it to null
     */
    public void destroy() {
        if (_imageLoadTask != null) {
            // The listener is detached before cancelling so no completion or error reaches this
            // manager afterwards.
            _imageLoadTask.setListener(null);
            _imageLoadTask.cancel(true);
            _imageLoadTask = null;
        }
    }

}
