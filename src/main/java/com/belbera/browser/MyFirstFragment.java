/*
 * Shows the first page of speed-dial thumbnails in a grid. onCreateView calls updateAdapter, which
 * reads the "maxspeeddial" setting and decodes files webImage1 to webImageN from the app's private
 * file storage into the items list, then hands that list to a CustomGridViewAdapter. A tap or long
 * press on a cell passes the 1-based slot number to the activity's speedDialOpen or speedDialEdit.
 * mActivity is set in onCreate, so it is available by the time onCreateView runs.
 */
package com.belbera.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class MyFirstFragment extends Fragment 
{	
	private MainActivity mActivity;
	private ArrayList<Bitmap> items;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
	}
	
	private void updateAdapter() 
	{
		// Falls back to 20 slots when the setting has never been saved.
		int maxSd = mActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("maxspeeddial", 20);
		items = new ArrayList<Bitmap>();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferQualityOverSpeed = false;
		options.inSampleSize = 1;
		
		// One entry is added per slot, so grid position i always maps to file webImage(i+1); for
		// example, position 0 is webImage1.
		for(int i=0;i< maxSd; i++){
			
		String fileName = "webImage" + (i+1);
		try{
			File file =mActivity.getFileStreamPath(fileName);
			FileInputStream in = new FileInputStream(file);
			Bitmap bmp = BitmapFactory.decodeStream(in,null,options);
			in.close();
			items.add(bmp);
		}catch(Exception e)
		{
			 // A missing or unreadable file still adds a null entry, so later thumbnails keep
			 // their slot positions.
			 items.add(null);
		}
		
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		updateAdapter();
		View v = inflater.inflate(R.layout.myfragment_home, container,false);
		
		GridView gridview = (GridView) v.findViewById(R.id.gridView);
		gridview.setAdapter(new CustomGridViewAdapter( mActivity, 1, items));
		gridview.setOnItemClickListener(new SpeedDialClickListener());
		gridview.setOnItemLongClickListener(new SpeedDialLongClickListener());
		
        return v;
	}
	
	class SpeedDialClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{	
			// Grid positions start at 0, and adding 1 gives the slot number used in the file
			// names.
			mActivity.speedDialOpen(position+1);
		}
	}

	class SpeedDialLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) 
		{
			mActivity.speedDialEdit(position+1);
			// Returning true consumes the long press, so the ordinary click listener does not also
			// fire.
			return true;
		}
	}
}
