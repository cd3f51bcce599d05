/*
 * Fills a speed dial grid where each cell shows a bitmap from the given list and a title read from
 * the "myPrefs" preferences. The start offset shifts both the title keys and the item ids, so the
 * same adapter can serve either page of speed dials.
 */
package com.belbera.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class CustomGridViewAdapter extends BaseAdapter{
	
	private final LayoutInflater layInflater;
	private final ArrayList<Bitmap> items;
	private SharedPreferences prefs = null;
	/**
	 * Offset added to positions; it stays 0 unless mode is 2, when it takes the "maxspeeddial"
	 * setting.
	 */
	private int start;
	
	public CustomGridViewAdapter(Context context, int mode, ArrayList<Bitmap> data) {
		super();
		items = data;
		start = 0;
		prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		final SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		final int maxSpeedDial = settings.getInt("maxspeeddial", 20);     
		layInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// mode 2 shows the second page of speed dials
		if(mode == 2) {
			start = maxSpeedDial;
		}
	}	

	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		// Ids carry the page offset, so position 0 on page two gives 20 with the default setting.
		return start + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;		
		if(row == null) {
		  row = layInflater.inflate(R.layout.gridview_row, null);
	    } 
	    TextView textViewItem = (TextView) row.findViewById(R.id.textViewRow);
	    ImageView imageButtonItem= (ImageView) row.findViewById(R.id.imageButtonRow); 
	    // Title keys count from 1: with start 20, position 0 reads "webTitle21"; with start 0 it
	    // reads "webTitle1". A missing key yields a null title.
	    final String key = "webTitle" + (position + 1 + start);
	    final String title = prefs.getString(key, null);		
		textViewItem.setText(title);  		
        imageButtonItem.setImageBitmap(items.get(position));		
		return row;
	}

}
