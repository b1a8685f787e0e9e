/*
 * A RecyclerView adapter that shows categories as cards with a name and image, and opens
 * CanalActivity with the tapped category's code, name, url, detail image and type. For users
 * without an active subscription, the constructor creates an interstitial ad and loads it. A tap
 * on a category whose code is not 0 then shows the ad if it has loaded, and navigation waits until
 * onAdClosed, which also loads the next ad. The intent field links the two steps: the click
 * listener writes it and startCanalActivity reads it. When the user leaves the app from the ad,
 * one coin is reported to ApiServer and added locally if the server confirms.
 */
package io.github.bralerel.tvperuplay.ADT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import io.github.bralerel.tvperuplay.BE.CategoriaBE;
import io.github.bralerel.tvperuplay.CanalActivity;
import io.github.bralerel.tvperuplay.R;
import io.github.bralerel.tvperuplay.util.ApiServer;
import io.github.bralerel.tvperuplay.util.Constant;
import io.github.bralerel.tvperuplay.util.SharedPrefs;

import java.util.List;

import org.json.JSONObject;

public class CategoriaADT extends RecyclerView.Adapter<CategoriaADT.CategoriaViewHolder> {

    private List<CategoriaBE> categorias;
    private Activity activity;
    /**
     * Holds the pending navigation between a tap and the ad closing. It is overwritten on each
     * tap, so the last tapped category is opened.
     */
    private Intent intent;
    /**
     * Stays null when the subscription was active at construction, and every click path checks for
     * that.
     */
    private InterstitialAd interstitialAd;

    public CategoriaADT(final Activity activity, List<CategoriaBE> categorias) {
        this.activity = activity;
        this.categorias = categorias;
        // The static preferences must be assigned before IsSuscriptionActive is called on the next
        // line.
        SharedPrefs.preferencias = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        if (!SharedPrefs.IsSuscriptionActive()) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(activity.getString(R.string.CategoriesFromChanels));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    // The intent was set by the tap that showed this ad, so closing the ad
                    // continues to that category.
                    startCanalActivity();
                    // Loads a fresh ad so the next tap has one ready, unless a subscription became
                    // active meanwhile.
                    if (!SharedPrefs.IsSuscriptionActive()) {
                        loadAd();
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // Reports one coin to the server. The local count changes only inside the
                    // callback, so a failed request leaves it unchanged.
                    ApiServer.setApiCoin(activity, 1, new ApiServer.ApiServerCallback() {
                        @Override
                        public void onSuccess(Boolean requestSuccess, JSONObject result) {
                            try {
                                // Only the result's "success" field decides. For example, 5 stored
                                // coins become 6; a missing field throws and is printed instead.
                                if (result.getBoolean("success")) {
                                    SharedPrefs.setMonedas(SharedPrefs.getMonedas() + 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            loadAd();
        }
    }

    private void loadAd() {
        // interstitialAd must be non-null here, which holds because both callers only run after it
        // has been created.
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(activity.getString(R.string.testDevice)).build());
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size() is called on it directly.
        return categorias.size();
    }

    @NonNull
    @Override
    public CategoriaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categoria, parent, false);
        return new CategoriaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoriaViewHolder holder, final int position) {
        try {
            AssetManager assetManager = activity.getAssets();
            Typeface typeface = Typeface.createFromAsset(assetManager, Constant.PathFontBold);
            holder.nameView.setText(categorias.get(position).getName());
            holder.nameView.setTypeface(typeface);
            Glide.with(activity).clear(holder.imageView);
            Glide.with(activity).load(categorias.get(position).getImage()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).into(holder.imageView);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unavailable category only shows a snackbar and no intent is built.
                    if (!categorias.get(holder.getAdapterPosition()).getAvailable()) {
                        Snackbar.make(v, activity.getString(R.string.textNotAvailable), Snackbar.LENGTH_LONG).setAction("Action",null).show();
                    } else {
                        // The intent is built before any ad is shown, because onAdClosed starts
                        // whatever it holds.
                        intent = new Intent(activity, CanalActivity.class);
                        intent.putExtra("getCodigo", categorias.get(holder.getAdapterPosition()).getCodCategoria());
                        intent.putExtra("getName", categorias.get(holder.getAdapterPosition()).getName());
                        intent.putExtra("getUrl", categorias.get(holder.getAdapterPosition()).getUrl());
                        intent.putExtra("getImageDetail", categorias.get(holder.getAdapterPosition()).getImagedetail());
                        intent.putExtra("getType",categorias.get(holder.getAdapterPosition()).getType());
                        // A category with code 0 always opens directly, with no ad.
                        if (categorias.get(holder.getAdapterPosition()).getCodCategoria() == 0) {
                            startCanalActivity();
                        } else {
                            if (interstitialAd != null) {
                                // If the ad has not loaded yet, navigation happens at once and no
                                // ad is shown for this tap.
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    startCanalActivity();
                                }
                            } else {
                                startCanalActivity();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Binding errors are printed and the row keeps whatever content it already had.
            e.printStackTrace();
        }
    }

    private void startCanalActivity() {
        activity.startActivity(intent);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the card, the name label and the image of each inflated row.
     */
    static class CategoriaViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        TextView nameView;
        ImageView imageView;

        CategoriaViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cvtype);
            nameView = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.typeimagen);
        }
    }

}
