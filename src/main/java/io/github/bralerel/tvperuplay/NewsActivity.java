/*
 * Shows a list of news items and, when one is tapped, a dialog with its title and description.
 * onCreate sets up the list, then starts NewsLoadTask with the URL from the urlnews string
 * resource. The task fills dal.lstNews on a worker thread and, back on the UI thread, wraps that
 * list in a NewADT adapter. The click listener reads the same dal.lstNews by position, so the
 * adapter and the listener share one list.
 */
package io.github.bralerel.tvperuplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.bralerel.tvperuplay.ADT.NewADT;
import io.github.bralerel.tvperuplay.BE.NewsBE;
import io.github.bralerel.tvperuplay.DAL.NewDAL;

public class NewsActivity extends AppCompatActivity {
	ListView newsList;
	Activity activity;
	NewDAL dal = new NewDAL();
	NewADT adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		activity = this;
		setupActionBar();
		newsList = findViewById(R.id.lstNews);
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The position i indexes dal.lstNews directly because the adapter is built over
				// that same list. Taps can only happen once the adapter is set, which requires a
				// non-empty list.
				final NewsBE news = dal.lstNews.get(i);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(news.getTitle())
						.setMessage(news.getDescripcion()).setCancelable(false)
						.setPositiveButton("OK", null);
				// the tutorial button is only shown when the news item asks for it
				if (news.getButton()) {
					builder.setNeutralButton("Ver Tutorial", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// ACTION_VIEW hands the item's link to whatever app handles
									// its URI scheme.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getLink())));
								}
							});
				}
				builder.create().show();
			}
		});
		// Loading happens once per onCreate; nothing here reloads the list later.
		new NewsLoadTask().execute(getString(R.string.urlnews));
	}

	private void setupActionBar() {
		if (getSupportActionBar() != null) {
			// The up arrow sends android.R.id.home, which onOptionsItemSelected answers by
			// finishing the activity.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private class NewsLoadTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... strings) {
			return loadNews(strings);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			showNews(aVoid);
		}

		/**
		 * Runs on the worker thread and fills dal.lstNews through dal.getJsoup with the first
		 * parameter. It returns null because the result is read from dal in showNews, not passed
		 * along.
		 */
		protected Void loadNews(String... params) {
			dal.getJsoup(params[0]);
			return null;
		}

		protected void showNews(Void result) {
			// If nothing was loaded, the ListView gets no adapter, so it stays blank and can't be
			// tapped.
			if (!dal.lstNews.isEmpty()) {
				adapter = new NewADT(activity, 0, dal.lstNews);
				adapter.notifyDataSetChanged();
				newsList.setAdapter(adapter);
			}
		}
	}
}
