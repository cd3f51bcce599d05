/*
 * Shows the second page of speed-dial thumbnails, covering slots maxSd+1 to 2*maxSd. It loads
 * images and handles taps the same way as the first page, with every slot number shifted by maxSd.
 * onCreateView reads the setting itself and passes it to both listeners, so the listeners keep the
 * value that was current when the view was created.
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

public class MySecondFragment extends Fragment 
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
		// Example: with maxSd 20, this page loads webImage21 to webImage40.
		int maxSd = mActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("maxspeeddial", 20);
		items = new ArrayList<Bitmap>();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferQualityOverSpeed = false;
		options.inSampleSize = 1;
		
		for(int i=0;i<maxSd; i++){
			
		// second page continues numbering after the first page's entries
		String fileName = "webImage" + (i+1+maxSd);
		try{
			File file =mActivity.getFileStreamPath(fileName);
			FileInputStream in = new FileInputStream(file);
			Bitmap bmp = BitmapFactory.decodeStream(in,null,options);
			in.close();
			items.add(bmp);
		}catch(Exception e)
		{
			 // A null placeholder keeps each later thumbnail at its own grid position.
			 items.add(null);
		}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// Read here as well as in updateAdapter, so the listeners can map positions to slots
		// without reading the setting again.
		final int maxSd = mActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("maxspeeddial", 20);
		updateAdapter();
		View v = inflater.inflate(R.layout.myfragment_home, container,false);
		
		GridView gridview = (GridView) v.findViewById(R.id.gridView);
		gridview.setAdapter(new CustomGridViewAdapter( mActivity, 2, items));
		gridview.setOnItemClickListener(new SpeedDialClickListener(maxSd));
		gridview.setOnItemLongClickListener(new SpeedDialLongClickListener(maxSd));
	
        return v;
	}
	
	class SpeedDialClickListener implements AdapterView.OnItemClickListener {
		private final int maxSd;
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{	
			// Example: with maxSd 20, grid position 0 opens slot 21.
			mActivity.speedDialOpen(position+1+maxSd);
		}
		SpeedDialClickListener(int maxspeeddial)
		{
			maxSd = maxspeeddial;
		}
	}

	class SpeedDialLongClickListener implements AdapterView.OnItemLongClickListener {
		private final int maxSd;
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) 
		{
			mActivity.speedDialEdit(position+1+maxSd);
			// Returning true consumes the long press, so the tap handler does not also run.
			return true;
		}
		SpeedDialLongClickListener(int maxspeeddial)
		{
			maxSd = maxspeeddial;
		}
	}
	

}
