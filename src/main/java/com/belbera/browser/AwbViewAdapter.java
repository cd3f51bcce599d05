/*
 * Supplies the navigation drawer's list rows from a list of AwbView entries, each row showing the
 * entry's title and favicon plus a delete icon. getView reuses recycled rows through a holder kept
 * in the row's tag, so child views are looked up only when a row is first inflated. Tapping the
 * delete icon passes the row's position to MainActivity.deleteTab.
 */
package com.belbera.browser;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class AwbViewAdapter extends ArrayAdapter<AwbView>{

	private final int layoutResourceId = R.layout.navdrawer_row;
	private final MainActivity mActivity;
	private List<AwbView> data = null;
	/**
	 * Bound to one position; getView attaches a fresh one on every call.
	 */
	class DeleteClickListener implements View.OnClickListener {
		
		private final int position;
		
		DeleteClickListener(int position){			
			this.position = position;
		}
		
		@Override
		public void onClick(View view) {
			mActivity.deleteTab(position);			
		}			
	}
		
	
	public AwbViewAdapter(MainActivity mActivity, List<AwbView> data) {
		super(mActivity, R.layout.navdrawer_row, data);
		this.mActivity = mActivity;		
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		AwbViewHolder holder = null;
		
		if(row == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new AwbViewHolder();
			holder.favicon = (ImageView)row.findViewById(R.id.favicon1);
			holder.txtTitle = (TextView)row.findViewById(R.id.textTitle);
			holder.exit = (ImageView) row.findViewById(R.id.delete1);
			holder.exit.setTag(position);
			row.setTag(holder);
		} else {
			holder = (AwbViewHolder)row.getTag();
		}
		// Set on new and recycled rows alike, because a recycled row may have shown another
		// position and would otherwise delete that tab.
		holder.exit.setOnClickListener(new DeleteClickListener(position));
		final AwbView awbView = data.get(position);
		holder.txtTitle.setText(awbView.getTitles());	    
		final Bitmap favicon = awbView.getFavicon();	    
		holder.favicon.setImageBitmap(favicon);
		return row;
	}


	private class AwbViewHolder {
		
		ImageView favicon;
		ImageView exit;
		TextView txtTitle;
			
	}

}
