/*
 * Lists the subscription plans from the arrPlanes string array and, on a tap, starts a billing
 * flow for the SKU at the same index in skus. A paid purchase records the Google subscription in
 * SharedPrefs and closes the screen. An unpaid one shows a short toast and leaves the list open
 * for another try.
 */
package io.github.bralerel.tvperuplay;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;

import io.github.bralerel.tvperuplay.util.Constant;
import io.github.bralerel.tvperuplay.util.SharedPrefs;

/**
 * The subscription plans; a plan is bought through Google billing.
 */
public class BuyActivity extends AppCompatActivity {
	/** The VIP SKUs, in the order of arrPlanes. */
	public static final String[] skus = {Constant.VIP_SEMANAL, Constant.VIP_SUS, Constant.VIP_ONEMONTH, Constant.VIP_THREEMONTHS, Constant.VIP_SIXMONTHS, Constant.VIP_ANUAL};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		setupActionBar();
		// SharedPrefs keeps its preferences in a static field, so that field is set here before
		// the purchase listener calls SharedPrefs.setIsSuscriptionGoogle.
		SharedPrefs.preferencias = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		final BillingClient billingClient = BillingClient.newInstance(this);
		ListView planesList = findViewById(R.id.lstPlanes);
		planesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.arrPlanes)));
		planesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's position indexes skus directly, so arrPlanes must not have more
				// rows than skus has entries; with six of each, row 5 buys Constant.VIP_ANUAL.
				billingClient.launchBillingFlow(BuyActivity.this, skus[position], new BillingClient.PurchaseListener() {
					@Override
					public void onPurchaseFinished(String sku, boolean paid) {
						if (paid) {
							SharedPrefs.setIsSuscriptionGoogle(true);
							finish();
						} else {
							Toast.makeText(BuyActivity.this, R.string.compraNoRealizada, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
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
}
