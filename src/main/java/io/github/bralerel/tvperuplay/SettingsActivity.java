/*
 * Shows the signed-in user's photo, name, email and user code above a settings list built from two
 * string arrays, and handles taps on that list by position. Position 0 opens a single-choice
 * dialog whose saved value is the player config read by PrevActivity.startPlayer. Position 1 opens
 * BuyActivity and position 2 syncs the subscription with the server. Position 3 opens
 * InkaCoinActivity and position 4 logs out. SharedPrefs.preferencias is assigned in onCreate
 * before any SharedPrefs getter runs, including those in the click handler.
 */
package io.github.bralerel.tvperuplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import io.github.bralerel.tvperuplay.util.ApiServer;
import io.github.bralerel.tvperuplay.util.Constant;
import io.github.bralerel.tvperuplay.util.SharedPrefs;
import io.github.bralerel.tvperuplay.util.Utils;
import io.github.bralerel.tvperuplay.util.mDialogs;
import io.github.bralerel.tvperuplay.util.mFirebase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    Activity activity;
    ListView listView;
    /**
     * Holds the player-choice dialog so the button listeners, which are attached after show, can
     * dismiss it.
     */
    AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        activity = this;
        setupActionBar();
        mFirebase fb = new mFirebase();
        // Must run before getUserCodigo below and before any SharedPrefs call in the click
        // handler.
        SharedPrefs.preferencias = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        ImageView fotoPerfil = findViewById(R.id.profile_image);
        Glide.with(this).clear(fotoPerfil);
        Glide.with(this).load(fb.getUsuarioPhotoLarge()).into(fotoPerfil);

        TextView txtNombre = findViewById(R.id.txtNombreUsuario);
        txtNombre.setText(fb.getUsuarioNombre());
        TextView txtEmail = findViewById(R.id.txtEmailUsuario);
        txtEmail.setText("Correo: " + fb.getUsuarioEmail());
        TextView txtCodigo = findViewById(R.id.txtCodigoUsuario);
        txtCodigo.setText("Código de usuario: " + SharedPrefs.getUserCodigo());
        listView = findViewById(R.id.lstConfiguracion);

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // Builds one row per entry of arrSettingsT, pairing title i with message i from
        // arrSettingsM, so arrSettingsM needs at least as many entries. The click handler below
        // depends on this row order.
        for (int index = 0; index < getResources().getStringArray(R.array.arrSettingsT).length; index++) {
            Map<String, String> datum = new HashMap<String, String>();
            datum.put("text1", getResources().getStringArray(R.array.arrSettingsT)[index]);
            datum.put("text2", getResources().getStringArray(R.array.arrSettingsM)[index]);
            data.add(datum);
        }

        // Maps the keys "text1" and "text2" to the two text views of the built-in two-line layout.
        SimpleAdapter adapter = new SimpleAdapter(this, data,
                android.R.layout.simple_expandable_list_item_2, new String[]{
                "text1", "text2"}, new int[]{android.R.id.text1,
                android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                if (position == 0) {
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice);
                    // Item order matches the stored config values: the first item is 0 and the
                    // external player is 1. setItemChecked preselects the saved value.
                    arrayAdapter.add("Default");
                    arrayAdapter.add("Player Go");
                    final ListView list = new ListView(activity);
                    list.setAdapter(arrayAdapter);
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    list.setItemChecked(SharedPrefs.getPlayerConfig(), true);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(list);
                    builder.setTitle(R.string.titleDialogBuy);
                    // Null listeners here and custom listeners attached after show: a positive tap
                    // then does not dismiss the dialog on its own, so it stays open while the
                    // install prompt is shown. getButton only returns the buttons once the dialog
                    // is shown.
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.setPositiveButton(getString(R.string.aceptar), null);
                    dialog = builder.create();
                    dialog.show();

                    Button btnNo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Button btnYes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // "Player Go" needs the external player installed
                            if (list.getCheckedItemPosition() == 1 && !Utils.isPackageInstalled(Constant.PackagePlayer, activity)) {
                                // When the external player is missing, the prompt offers the
                                // store's details page for that package, and the choice is not
                                // saved.
                                mDialogs dialogs = new mDialogs(activity);
                                dialogs.mAlertDialog()
                                        .setMessage("Necesita tener instalado PLAYER GO")
                                        .setPositiveButton("DESCARGAR AHORA", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id=" + Constant.PackagePlayer));
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                // Saves the checked position, 0 or 1, as the player config and
                                // closes the dialog.
                                SharedPrefs.setPlayerConfig(list.getCheckedItemPosition());
                                dialog.dismiss();
                            }
                        }
                    });
                } else if (position == 1) {
                    startActivity(new Intent(activity, BuyActivity.class));
                } else if (position == 2) {
                    // The server sync only runs when the subscription is not a Google one;
                    // otherwise only a snackbar is shown.
                    if (!SharedPrefs.getIsSuscriptionGoogle()) {
                        // The spinner cannot be dismissed by touching outside it; the callback
                        // dismisses it first, whatever the result.
                        final ProgressDialog loadingDialog = new ProgressDialog(activity);
                        loadingDialog.setMessage(getString(R.string.syncAccount));
                        loadingDialog.setIndeterminate(false);
                        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                        try {
                            JSONObject json = new JSONObject();
                            json.accumulate("CodUser", SharedPrefs.getUserCodigo());
                            ApiServer api = new ApiServer(activity);
                            api.post("/getUserSuscription", json, new ApiServer.ApiServerCallback() {
                                @Override
                                public void onSuccess(Boolean exito, JSONObject result) {
                                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                                    if (exito) {
                                        try {
                                            // Stores the licence type from the response. Type 1
                                            // also stores the end date "FHFin" and runs the
                                            // licence sync, which toasts its title and message.
                                            // Any other type clears the paid flag and checks the
                                            // Google subscription again.
                                            SharedPrefs.setCodTipoLicencia(result.getInt("CodTipoLicencia"));
                                            if (result.getInt("CodTipoLicencia") == 1) {
                                                SharedPrefs.setUserFHFin(result.getString("FHFin"));
                                                ApiServer.sincronizarLicencia(activity, new ApiServer.ApiServerCallback() {
                                                    @Override
                                                    public void onSuccess(Boolean exito, JSONObject result) {
                                                        if (exito) {
                                                            try {
                                                                Toast.makeText(activity, result.getString("title") + " " + result.getString("mensaje"), Toast.LENGTH_LONG).show();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                            } else {
                                                SharedPrefs.setIsSuscriptionPay(false);
                                                Utils.verifySuscriptionGoogle(activity);
                                                Snackbar.make(itemView, "Sincronizado Correctamente", Snackbar.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A failed request only shows the manual-sync error
                                        // snackbar.
                                        Snackbar.make(itemView, R.string.syncAccountErrorManual, Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Exceptions from building or sending the request are only logged.
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(itemView, R.string.AccountGoogleLicence, Snackbar.LENGTH_LONG).show();
                } else if (position == 3) {
                    startActivity(new Intent(activity, InkaCoinActivity.class));
                } else if (position == 4) {
                    // Position 4 hands the logout to Utils.logout.
                    Utils.logout(activity);
                }
            }
        });
    }

    private void setupActionBar() {
        // Shows the up arrow only when the activity has a support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes this screen, returning to the previous one; other menu items go to
        // the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
