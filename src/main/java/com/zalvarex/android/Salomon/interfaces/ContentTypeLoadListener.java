/*
 * Callback for reporting a loaded content type string or a load failure.
 */
package com.zalvarex.android.Salomon.interfaces;

public interface ContentTypeLoadListener {

    public void onContentTypeLoadComplete(String contentType);

    public void onContentTypeLoadError();

}
