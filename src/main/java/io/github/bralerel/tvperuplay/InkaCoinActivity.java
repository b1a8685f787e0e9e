/*
 * Shows the stored coin count, formatted through the monedas string resource, with an up button
 * that closes the screen.
 */
package io.github.bralerel.tvperuplay;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.bralerel.tvperuplay.util.SharedPrefs;

/**
 * The coins the user has earned.
 */
public class InkaCoinActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inka_coin);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// SharedPrefs.getMonedas reads the static preferences field, so that field is pointed at
		// this app's private preferences first; with 7 stored, the text reads "Monedas: 7".
		SharedPrefs.preferencias = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		((TextView) findViewById(R.id.txtMonedas)).setText(getString(R.string.monedas, SharedPrefs.getMonedas()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
