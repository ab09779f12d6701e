/*
 * Shows a resort's webcams as a list of image rows, embedded web-page rows or, when there are
 * none, a single message row. Image rows look up a bitmap by URL in _imageData and otherwise ask
 * the ImageLoadManager for it. When a load finishes, onImageLoadComplete stores the bitmap and
 * refreshes the list, so getView runs again and finds it in the map. Registering the adapter as
 * the manager's listener in the constructor is what closes that loop.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.interfaces.ImageLoadListener;
import com.zalvarex.android.Salomon.managers.ImageLoadManager;
import com.zalvarex.android.Salomon.models.ListViewItemModel;
import com.zalvarex.android.Salomon.tasks.ImageLoadTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebcamsAdapter extends ArrayAdapter<ListViewItemModel> implements ImageLoadListener {

	public static final int TYPE_WEBCAM_ITEM = 0;
	public static final int TYPE_WEBCAM_FERATEL_ITEM = 1;
	private static final int TYPE_EMPTY_ITEM = 2;
	/**
	 * Three type ids, 0 to 2, so the view type count is the empty id plus one.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_EMPTY_ITEM + 1;

	public static class WebcamItemViewHolder {

		ImageView webcamImageView;
		ProgressBar progressBar;
	}

	private ArrayList<ListViewItemModel> _items;
    private HashMap<String, Bitmap> _imageData;
    private ImageLoadManager _imageLoadManager;
    /**
     * True when the list arrived empty and holds only the placeholder added in the constructor; it
     * makes getItemViewType report the empty type for every row.
     */
    private Boolean _itemsIsEmpty;

	public WebcamsAdapter(Context context, ArrayList<ListViewItemModel> items) {

		super(context, 0);

		_items = items;
		_itemsIsEmpty = false;
		
		if (_items.size() == 0) {
			
			// The placeholder gives the list one row for the no-webcams message, and it is added
			// to the caller's own list.
			_items.add(new ListViewItemModel());
			_itemsIsEmpty = true;
		}
		
		_imageData = new HashMap<String, Bitmap>();
		
		_imageLoadManager = new ImageLoadManager();
		// Needed so finished loads reach onImageLoadComplete and refresh the rows.
		_imageLoadManager.setListener(this);
	}

	@Override public int getItemViewType(int position) {
	    
		int type = _items.get(position).type;
		
		if (_itemsIsEmpty) {
			
			type = TYPE_EMPTY_ITEM;
		}
		
		return type;
	}

	@Override public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override public int getCount() {
		return _items.size();
	}
	
	@Override public ListViewItemModel getItem(int position) {
		return _items.get(position);
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@Override public boolean isEnabled(int position) {
	    
		// No webcam row is clickable or selectable.
		return false;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		View rowView = convertView;

		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch (type) {

			case TYPE_WEBCAM_ITEM: {

				rowView = inflater.inflate(R.layout.list_item_webcams, parent, false);
				break;
			}
			case TYPE_WEBCAM_FERATEL_ITEM: {

				rowView = inflater.inflate(R.layout.list_item_webcams_feratal, parent, false);
				break;
			}
			case TYPE_EMPTY_ITEM: {

				rowView = inflater.inflate(R.layout.list_view_item_empty, parent, false);
				break;
			}
			default:
				break;
			}
		}

		switch (type) {
    		case TYPE_WEBCAM_ITEM: {

    			try {

    				// A missing "url" key throws JSONException, which skips the rest of this case
    				// and leaves the row as it was.
    				WebcamItemViewHolder holder = (WebcamItemViewHolder) rowView.getTag();
    
    				if (holder == null) {
    
    					holder = new WebcamItemViewHolder();
    					holder.webcamImageView = (ImageView) rowView.findViewById(R.id.webcamImageView);
    					holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
    
    					rowView.setTag(holder);
    				}
    				
                    ListViewItemModel model = _items.get(position);
                    // The URL from the item's JSON is also the cache key, matching task.getUrl()
                    // in onImageLoadComplete.
                    String imageUrl = model.dataProvider.getString("url");
                    
                    Bitmap bitmap = _imageData.get(imageUrl);
                    // Set even when null, so a recycled row drops the previous webcam's image
                    // while this one loads.
                    holder.webcamImageView.setImageBitmap(bitmap);
                    
                    if (bitmap == null) {
                        
                        holder.progressBar.setVisibility(ProgressBar.VISIBLE);
                        
                        // An empty URL or the text "null" starts no load, so the progress bar
                        // stays visible for that row.
                        if (!imageUrl.equals("") && !imageUrl.equals("null")) {
                            _imageLoadManager.loadImageForUrl(imageUrl, position);
                        }
                        
                    } else {
                        
                        holder.progressBar.setVisibility(ProgressBar.GONE);
                    }
    			} catch (JSONException e) {
    			}
    
    			break;
    		}
    		case TYPE_WEBCAM_FERATEL_ITEM: {

    			try {

    				ListViewItemModel model = _items.get(position);
    				JSONObject dataProvider = model.dataProvider;

    				WebView feratelWebView = (WebView) rowView.findViewById(R.id.feratelWebView);
    
    				// Paints the web view black behind the page content.
    				feratelWebView.setBackgroundColor(Color.parseColor("#000000"));
    
    				WebSettings feratelWebViewSettings = feratelWebView.getSettings();
    				// JavaScript is turned on for the embedded page, and the "link" URL is loaded
    				// again each time the row is bound.
    				feratelWebViewSettings.setJavaScriptEnabled(true);
    
    				feratelWebView.loadUrl(dataProvider.getString("link"));
    			} catch (JSONException e) {
    			}
    
    			break;
    		}
    		case TYPE_EMPTY_ITEM: {

    			TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);

    			titleTextView.setText(getContext().getString(R.string.ResortNoWebcams));

    			break;
    		}
    		default:
    			break;
		}

		return rowView;
	}
	
    //
    // Interface methods :
    //
    
    @Override
    public void onImageLoadComplete(ImageLoadTask task, Bitmap bitmap) {
        String imageURL = task.getUrl();
        // Stores the bitmap under the task's URL and refreshes the list, so the row asking for
        // that URL binds again, finds the bitmap and hides its progress bar.
        _imageData.put(imageURL, bitmap);
        
        notifyDataSetChanged();
    }
    
    /**
     * Failures are ignored: nothing is cached, so the row keeps its progress bar and the next bind
     * of that row requests the image again.
     */
    @Override
    public void onImageLoadError(ImageLoadTask task) {
        
    }
}
