/*
 * Feeds a list view with rows built from a list of Comment objects, or with one placeholder row
 * when that list is empty. Whether the list is empty is decided once, in the constructor, and
 * getCount, getItemViewType and getView all follow that flag: with no comments the count becomes 1
 * and the single row gets the empty layout. Comment rows keep their child views in a holder stored
 * in the view's tag, so the lookups run once per inflated view. No row is enabled, and a finished
 * image load redraws the whole list.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.helpers.LocalizationHelper;
import com.zalvarex.android.Salomon.interfaces.ImageLoadListener;
import com.zalvarex.android.Salomon.models.Comment;
import com.zalvarex.android.Salomon.tasks.ImageLoadTask;

import java.util.List;

public class CommentsAdapter extends ArrayAdapter<Comment> implements ImageLoadListener {

	/**
	 * View type ids; getViewTypeCount reports 2, so every id returned by getItemViewType must lie
	 * in 0..1.
	 */
	private static final int TYPE_EMPTY_ITEM = 1;
	private static final int TYPE_COMMENTS_ITEM = 0;
	private static final int TYPE_MAX_COUNT = 2;

	/**
	 * Holds the caller's list by reference; the superclass's own item storage is not used by the
	 * overrides below.
	 */
	private List<Comment> _items;
	private Boolean _itemsIsEmpty;

	public static class CommentsItemViewHolder {
		ProfilePictureView avatarImageView;
		TextView usernameTextView;
		TextView commentTextView;
		TextView dateTextView;
	}

	public CommentsAdapter(Context context, List<Comment> items) {
		super(context, 0);

		_items = items;
		// Computed only here, so it reflects the list's size at construction; later additions to
		// the same list do not change the view type.
		_itemsIsEmpty = _items.size() == 0;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = TYPE_COMMENTS_ITEM;

		if (_itemsIsEmpty) {
			viewType = TYPE_EMPTY_ITEM;
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		int count = _items.size();

		// An empty list still reports one row, so the placeholder with the no-results text is
		// shown.
		if (count == 0)
			count = 1;
		
		return count;
	}

	@Override 
	public Comment getItem(int position) {
		Comment comment = null;

		// Positions past the end yield null, e.g. position 0 when the list is empty and the
		// placeholder occupies that row.
		if (position < _items.size()) {
			comment = _items.get(position);
		}
		
		return comment;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row, comment or placeholder, is reported as disabled, so none can be selected or
		// clicked.
		Boolean enabled = false;

		return enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		// The list view recycles views per view type, so a non-null convertView already has the
		// layout matching viewType.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch (viewType) {
			case TYPE_COMMENTS_ITEM :
				convertView = layoutInflater.inflate(R.layout.list_item_comments, parent, false);
				break;
			case TYPE_EMPTY_ITEM :
				convertView = layoutInflater.inflate(R.layout.list_view_item_empty, parent, false);
				break;

			}
		}

		switch (viewType) {
		case TYPE_COMMENTS_ITEM :
			CommentsItemViewHolder viewHolder = (CommentsItemViewHolder) convertView.getTag();

			// A freshly inflated view has no tag yet; the holder is built once and stored for
			// later reuse.
			if (viewHolder == null) {
				viewHolder = new CommentsItemViewHolder();

				viewHolder.avatarImageView = (ProfilePictureView) convertView.findViewById(R.id.avatarImageView);
				viewHolder.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
				viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);
				viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);

				convertView.setTag(viewHolder);
			}

			// Only reached when the list was non-empty at construction, so the position indexes a
			// real comment.
			Comment comment = _items.get(position);
						
			viewHolder.usernameTextView.setText(comment.userName);
			viewHolder.commentTextView.setText(comment.comment);
			viewHolder.dateTextView.setText(LocalizationHelper.getReplyCreationTime(comment.createDate));
			viewHolder.avatarImageView.setProfileId(comment.userId);
			break;
		case TYPE_EMPTY_ITEM :
			TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			titleTextView.setText(getContext().getString(R.string.ResortRepliesNoResults));
			break;
		}

		return convertView;
	}

	@Override
	public void onImageLoadComplete(ImageLoadTask imageLoadTask, Bitmap bitmap) {
		// Redraws every row once an image has loaded; the bitmap itself is not stored here.
		notifyDataSetChanged();
	}

	@Override
	public void onImageLoadError(ImageLoadTask imageLoadTask) { }
}
