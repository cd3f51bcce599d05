/*
 * Fetches suggestions for one piece of text per instance. doInBackground does the network read and
 * JSON parse off the main thread and always returns a list, empty on any failure. onPostExecute,
 * on the main thread, then installs a new adapter and item listener on the given list. A row tap
 * submits through the SearchView and the row's arrow only fills it in, so the search itself stays
 * with the SearchView's own listener.
 */
package com.belbera.browser;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Asks the suggestion service for the typed text and shows its answer, ["text", ["suggestion",
 * ...]], as rows under the search box. The service address is the "suggesturl" setting, to which
 * the encoded text is appended; a failure gives no suggestions.
 */
class JsonSearchTask extends AsyncTask<String, Void, ArrayList<String>> {

	static final String DEFAULT_SUGGEST_URL = "http://suggestqueries.google.com/complete/search?client=firefox&q=";
	private final MainActivity mActivity;
	private final ListView mListView;
	private final SearchView mSearchView;

	public JsonSearchTask(MainActivity activity, String query, ListView listView, SearchView searchView) {
		mActivity = activity;
		mListView = listView;
		mSearchView = searchView;
	}

	@Override
	protected ArrayList<String> doInBackground(String... params) {
		ArrayList<String> suggestions = new ArrayList<String>();
		try {
			String address = mActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("suggesturl", DEFAULT_SUGGEST_URL);
			// params[0] is the typed text; Uri.encode escapes it, so red apples is appended as
			// red%20apples.
			HttpURLConnection connection = (HttpURLConnection) new URL(address + Uri.encode(params[0])).openConnection();
			// Five seconds to connect and five per read, so an unreachable service ends in an
			// empty list instead of holding the task.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0 && !isCancelled()) {
				answer.write(buffer, 0, n);
			}
			in.close();
			// Element 1 of the answer is the list: ["red", ["red apples", "red wine"]] gives two
			// rows.
			JSONArray list = new JSONArray(answer.toString("UTF-8")).getJSONArray(1);
			for (int i = 0; i < list.length(); i++) {
				suggestions.add(list.getString(i));
			}
		} catch (Exception e) {
			// Cleared so that a failure partway through the loop shows no partial list.
			suggestions.clear();
		}
		return suggestions;
	}

	@Override
	protected void onPostExecute(ArrayList<String> suggestions) {
		// A new adapter on each run replaces the previous rows.
		mListView.setAdapter(new SuggestionAdapter(suggestions));
		mListView.setOnItemClickListener(new SuggestionClickListener());
	}

	private class SuggestionAdapter extends ArrayAdapter<String> {

		SuggestionAdapter(ArrayList<String> suggestions) {
			super(mActivity, R.layout.suggest_row, suggestions);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = mActivity.getLayoutInflater().inflate(R.layout.suggest_row, parent, false);
			}
			String suggestion = getItem(position);
			((TextView) row.findViewById(R.id.textSuggest)).setText(suggestion);
			// Set on every bind because rows are reused: the arrow must carry this position's
			// suggestion, not the one the row showed before.
			row.findViewById(R.id.arrowSuggest).setOnClickListener(new ArrowClickListener(suggestion));
			return row;
		}
	}

	/**
	 * Submits the picked suggestion through the search box, so its query listener runs the search.
	 */
	private class SuggestionClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mSearchView.setQuery((String) parent.getItemAtPosition(position), true);
		}
	}

	/**
	 * Puts the suggestion into the box without submitting it, to go on typing.
	 */
	private class ArrowClickListener implements View.OnClickListener {
		private final String suggestion;

		ArrowClickListener(String s) {
			suggestion = s;
		}

		@Override
		public void onClick(View view) {
			mSearchView.setQuery(suggestion, false);
		}
	}
}
