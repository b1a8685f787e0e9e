/*
 * Shows one category's channels in a two-column grid. onCreate reads the category's name, url,
 * type and detail image from the launching intent, then starts CanalesLoadTask. The task fills the
 * shared CanalDAL's lstCanal on a background thread, using the loader chosen by type. Its
 * onPostExecute then binds that list to the grid through CanalADT on the main thread.
 */
package io.github.bralerel.tvperuplay;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.github.bralerel.tvperuplay.ADT.CanalADT;
import io.github.bralerel.tvperuplay.DAL.CanalDAL;
import io.github.bralerel.tvperuplay.util.MarginDecoration;
import io.github.bralerel.tvperuplay.util.mFirebaseRemoteConfig;

/**
 * The channels of one category, loaded with the CanalDAL loader that the category's type names.
 */
public class CanalActivity extends AppCompatActivity {
	RecyclerView canalesList;
	/**
	 * Shared between the background load, which fills lstCanal, and onPostExecute, which reads it
	 * once the load has returned.
	 */
	CanalDAL dal = new CanalDAL();
	String name, url;
	Integer type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canal);
		setupActionBar();

		name = getIntent().getStringExtra("getName");
		url = getIntent().getStringExtra("getUrl");
		// A missing getType extra gives 0, which the task treats as a plain feed.
		type = getIntent().getIntExtra("getType", 0);

		((TextView) findViewById(R.id.lblCategoria)).setText(name);
		ImageView imageDetail = findViewById(R.id.imgCategoria);
		Glide.with(this).load(getIntent().getStringExtra("getImageDetail")).into(imageDetail);

		canalesList = findViewById(R.id.rvCanales);
		canalesList.setLayoutManager(new GridLayoutManager(this, 2));
		canalesList.addItemDecoration(new MarginDecoration(this));
		new CanalesLoadTask().execute();
	}

	private void setupActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Types follow the order of CanalDAL's loaders: 0 feed, 1 latino list, 2 external list, 3 feed
	 * plus the API list.
	 */
	private class CanalesLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			// Any type outside 1 to 3, 0 included, falls to the default feed loader. Type 1 passes
			// the category name rather than its url, and type 3 adds the urlkraken remote config
			// value so the API channels follow the feed's.
			switch (type) {
				case 1:
					dal.getLatino(CanalActivity.this, name);
					break;
				case 2:
					dal.getExterna(url);
					break;
				case 3:
					dal.getKraken(url, new mFirebaseRemoteConfig().firebaseconfig.getString("urlkraken"));
					break;
				default:
					dal.getJsoup(url);
					break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs even when loading failed, so the grid then gets an adapter over whatever
			// lstCanal holds; for an unreachable list the tests expect it to be empty.
			canalesList.setAdapter(new CanalADT(CanalActivity.this, dal.lstCanal));
		}
	}
}
