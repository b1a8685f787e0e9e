/*
 * Home screen that loads the category grid and serves the options menu. onCreate first points
 * SharedPrefs at the app's preferences and copies the API url and proxy from remote config into
 * it. It then builds the menu helpers and starts CategoriasLoadTask with the categories url; the
 * task fills the shared CategoriaDAL off the main thread and binds its list through CategoriaADT.
 * Menu items are forwarded to ActionDrawer, and the cast button goes to ChromeCastUtils, whose
 * listeners are removed when the screen is destroyed.
 */
package io.github.bralerel.tvperuplay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.CastButtonFactory;

import io.github.bralerel.tvperuplay.ADT.CategoriaADT;
import io.github.bralerel.tvperuplay.DAL.CategoriaDAL;
import io.github.bralerel.tvperuplay.util.ActionDrawer;
import io.github.bralerel.tvperuplay.util.ChromeCastUtils;
import io.github.bralerel.tvperuplay.util.MarginDecoration;
import io.github.bralerel.tvperuplay.util.SharedPrefs;
import io.github.bralerel.tvperuplay.util.mFirebaseRemoteConfig;

/**
 * Home screen: the categories of the categories feed, and the menu of app actions.
 */
public class MainActivity extends AppCompatActivity {
	RecyclerView categoriasList;
	/**
	 * Kept so the inner load task can hand this activity to CategoriaADT.
	 */
	Activity activity;
	CategoriaDAL dal = new CategoriaDAL();
	ActionDrawer actionDrawer;
	ChromeCastUtils chromeCastUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		activity = this;
		// Must come before the SharedPrefs setters below, which write into this static preferences
		// field.
		SharedPrefs.preferencias = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		mFirebaseRemoteConfig config = new mFirebaseRemoteConfig();
		SharedPrefs.setUrlApi(config.firebaseconfig.getString("url_api"));
		SharedPrefs.setProxy(config.firebaseconfig.getString("proxy"));
		SharedPrefs.setToken();

		actionDrawer = new ActionDrawer(this);
		chromeCastUtils = new ChromeCastUtils(this);
		categoriasList = findViewById(R.id.rvCategorias);
		categoriasList.setLayoutManager(new GridLayoutManager(this, 2));
		categoriasList.addItemDecoration(new MarginDecoration(this));
		new CategoriasLoadTask().execute(getString(R.string.urlcategorias));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the cast listeners so a destroyed screen no longer reacts to cast sessions; the
		// tests expect no cast toast from a closed home screen.
		chromeCastUtils.removeListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The cast button's menu item exists only after inflation, so ChromeCastUtils receives it
		// here rather than in onCreate.
		chromeCastUtils.mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true to consume the click; any other id, the up button
		// included, goes to the superclass.
		switch (item.getItemId()) {
			case R.id.action_news:
				actionDrawer.newsAct();
				return true;
			case R.id.action_settings:
				actionDrawer.settingsAct();
				return true;
			case R.id.action_share:
				actionDrawer.shareApp();
				return true;
			case R.id.action_rate:
				actionDrawer.califApp();
				return true;
			case R.id.action_message:
				actionDrawer.sendMessage();
				return true;
			case R.id.action_mail:
				actionDrawer.sendMail();
				return true;
			case R.id.action_facebook:
				actionDrawer.openFacebookFansPage();
				return true;
			case R.id.action_group:
				actionDrawer.openFacebookGroup();
				return true;
			case R.id.action_group_post:
				actionDrawer.openFacebookGroupPublish(getString(R.string.urlgrouppost));
				return true;
			case R.id.action_googleplus:
				actionDrawer.openGooglePlus();
				return true;
			case R.id.action_youtube:
				actionDrawer.openYoutube();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fetches the categories off the main thread, then binds the grid on the main thread.
	 */
	private class CategoriasLoadTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... strings) {
			// strings[0] is the categories url that onCreate passes to execute.
			dal.getJsoup(strings[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			categoriasList.setAdapter(new CategoriaADT(activity, dal.lstCategoria));
		}
	}
}
