/*
 * Lists the user's favourite areas, each with a delete button that hands the area to the hosting
 * ResortsManageActivity, or shows a single message row when there are none. The constructor
 * handles the empty case once by adding a placeholder AreaModel and setting a flag, so getCount is
 * 1 and every position reports the empty view type.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.ui.activities.ResortsManageActivity;

import java.util.ArrayList;

public class ResortsManageAdapter extends ArrayAdapter<AreaModel> {
	private Boolean _itemsIsEmpty;
	private ArrayList<AreaModel> _items;

	private static final int TYPE_RESORT_ITEM = 0;
	private static final int TYPE_EMPTY_ITEM = 1;
	private static final int TYPE_MAX_COUNT = 2;

	public ResortsManageAdapter(Context context, ArrayList<AreaModel> items) {
		super(context, 0);

		// The caller's list is kept, not copied, so the placeholder below is added to that same
		// list.
		_items = items;
		_itemsIsEmpty = false;

		if (_items.size() == 0) {
			_items.add(new AreaModel());
			_itemsIsEmpty = true;
		}
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_RESORT_ITEM;

		// While the flag is set, every position is the empty row, and the placeholder's fields are
		// never read.
		if (_itemsIsEmpty) {
			type = TYPE_EMPTY_ITEM;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public AreaModel getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch (type) {
				case TYPE_RESORT_ITEM :
					convertView = layoutInflater.inflate(R.layout.list_item_resorts_manage, parent, false);
				break;
				case TYPE_EMPTY_ITEM :
					convertView = layoutInflater.inflate(R.layout.list_view_item_empty, parent, false);
				break;
			}
		}

		switch (type) {
			case TYPE_RESORT_ITEM :
				ResortItemViewHolder viewHolder = (ResortItemViewHolder)convertView.getTag();

				if (viewHolder == null) {
					viewHolder = new ResortItemViewHolder();

					viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
					viewHolder.deleteButton = (Button)convertView.findViewById(R.id.deleteButton);

					convertView.setTag(viewHolder);
				}

				AreaModel areaModel = _items.get(position);

				viewHolder.titleTextView.setText(areaModel.areaName);
				// The model rides on the button's tag and is set again on each getView, so a
				// recycled button deletes the area it currently shows.
				viewHolder.deleteButton.setTag(areaModel);
				viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AreaModel areaModel = (AreaModel)view.getTag();

						// The adapter's context must be a ResortsManageActivity; otherwise this
						// cast fails when the button is pressed.
						ResortsManageActivity resortsManageActivity = (ResortsManageActivity)getContext();
						resortsManageActivity.deleteFavorite(areaModel);
					}
				});
			break;
			case TYPE_EMPTY_ITEM :
				TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);

				titleTextView.setText(getContext().getString(R.string.SettingsManageResortsNoFavorites));
			break;
		}

		return convertView;
	}

	/**
	 * ViewHolders.
	 */
	public static class ResortItemViewHolder {
		TextView titleTextView;
		Button deleteButton;
	}
}
