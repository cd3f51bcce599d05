/*
 * Lists the current tab's WebView back/forward history, newest first, and navigates to an entry
 * when its row is tapped. onCreateView copies the history from mActivity.mCurrentView and wraps
 * each entry in a BackForwardItem, which supplies a fallback title and icon. It also records the
 * current index in mCurrBackOrForward. The click listener uses that index to turn a row position
 * into a relative offset for goBackOrForward. Any exception during setup is shown as a toast, and
 * the inflated view is returned without a working list.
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
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MyHistoryFragment extends Fragment {
	private MainActivity mActivity;
	private ListView simpleListView;
	/**
	 * Index of the page showing when the list was built; it is only updated when the history is
	 * non-empty.
	 */
	private int mCurrBackOrForward;
	private View v;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		simpleListView = null;
		mActivity = (MainActivity) getActivity();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		try {
			v = inflater.inflate(R.layout.myfragment_history,
					container, false);
			// A copy of the history taken at view creation, so later navigation is not reflected
			// until the view is recreated.
			final WebBackForwardList list = mActivity.mCurrentView.getWebView()
					.copyBackForwardList();
			simpleListView = (ListView) v.findViewById(R.id.list);
			ArrayList<Object> items = new ArrayList<Object>();
			final BackForwardListAdapter adapter = new BackForwardListAdapter(
					items);
			final int size = list.getSize();
			if (size > 0) {
				mCurrBackOrForward = list.getCurrentIndex();
				// newest entries first
				for (int i = size - 1; i >= 0; i--) {
					WebHistoryItem item = list.getItemAtIndex(i);
					String title = item.getTitle();
					String url = item.getUrl();
					Bitmap fav = item.getFavicon();
					adapter.add(new BackForwardItem(title, url, fav));
				}
			}
			simpleListView.setAdapter(adapter);
			simpleListView.setOnItemClickListener(new BackForwardItemClickListener());
		} catch (Exception e) {
			Toast.makeText(mActivity, e.toString(),
					Toast.LENGTH_LONG).show();
		}
		return v;
	}

	private class BackForwardListAdapter extends ArrayAdapter<Object> {
		private LayoutInflater mInflater = null;

		public BackForwardListAdapter(ArrayList<Object> items) {
			// The resource id is 0 because getView inflates its own row layout instead of relying
			// on ArrayAdapter's default.
			super(mActivity, 0, items);
			mInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycled rows are reused and only filled with new content; a row is inflated only
			// when none is offered.
			if (v == null) {
				v = mInflater.inflate(R.layout.back_forward_row, null);
			}
			final BackForwardItem item = (BackForwardItem) getItem(position);
			if (item != null) {
				final ImageView image = (ImageView) v.findViewById(R.id.back_forward_row_image);
					image.setImageBitmap(item.getFavicon());
				final TextView t = (TextView) v.findViewById(R.id.back_forward_row_title);
				t.setText(item.getTitle());
			}
			return v;
		}
	}


	private class BackForwardItem {
		final private String m_url;
		final private String m_title;
		private Bitmap m_favicon;

		public Bitmap getFavicon() {
			return m_favicon;
		}

		public String getTitle() {
			return m_title;
		}

		public BackForwardItem(String title, String url,Bitmap fav) {
			if (url == null) {
				m_url = "";
			} else {
				m_url = url;
			}

			// An empty or missing title falls back to the URL, which is itself "" when the URL is
			// null.
			if (title == null || title.length() <= 0) {
				m_title = m_url;
			} else {
				m_title = title;
			}

			m_favicon = fav;
			if(fav == null){
				// Pages without a favicon get the default webpage icon, decoded separately for
				// each entry.
				m_favicon = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.ic_webpage);
			}
		  }
	 }

	private class BackForwardItemClickListener implements AdapterView.OnItemClickListener {
		
		BackForwardItemClickListener() {
		}
		

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// rows are listed in reverse order, so map the row back to a history offset
			int destOffset = parent.getCount() - 1 - position - mCurrBackOrForward;
			final WebView nav = mActivity.mCurrentView.getWebView();
			// Navigation happens only when the offset lies within the WebView's history; the tab
			// is shown either way.
			if (nav.canGoBackOrForward(destOffset)) {
				nav.goBackOrForward(destOffset);
			}
			mActivity.showTab(mActivity.mCurrentView);
		}
	}
}
