/*
 * A RecyclerView adapter that shows one card per channel, with its name, a count of its streams
 * and its image, and starts playback when a card is tapped. onBindViewHolder attaches the click
 * listener. A channel with one stream goes straight to openStream, one with no streams only shows
 * a toast, and one with several opens a dialog with a single-choice list built from StreamADT.
 * openStream picks a "tv" or "mobile" player type from whether a cast session is active and packs
 * the channel and stream fields into extras for PrevActivity. For "gold" streams it opens
 * BuyActivity instead unless SharedPrefs reports an active subscription.
 */
package io.github.bralerel.tvperuplay.ADT;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

import io.github.bralerel.tvperuplay.BE.CanalBE;
import io.github.bralerel.tvperuplay.BE.StreamBE;
import io.github.bralerel.tvperuplay.BuyActivity;
import io.github.bralerel.tvperuplay.CanalActivity;
import io.github.bralerel.tvperuplay.PrevActivity;
import io.github.bralerel.tvperuplay.R;
import io.github.bralerel.tvperuplay.util.Constant;
import io.github.bralerel.tvperuplay.util.SharedPrefs;
import io.github.bralerel.tvperuplay.util.mDialogs;

import java.util.List;

public class CanalADT extends RecyclerView.Adapter<CanalADT.CanalViewHolder> {

    /**
     * The caller's list, read by index. Click handlers index it with the holder's current adapter
     * position, so it must stay in step with what the RecyclerView was last notified of.
     */
    private List<CanalBE> canales;
    private CanalActivity activity;
    private ProgressDialog progressDialog;

    public CanalADT(CanalActivity activity, List<CanalBE> canales) {
        this.activity = activity;
        this.canales = canales;
        //Progress dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.cargando));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // Puts the private preferences file named after the package into the static SharedPrefs
        // field before any tap can reach SharedPrefs.IsSuscriptionActive in openStream.
        SharedPrefs.preferencias = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return canales != null ? canales.size() : 0;
    }

    @Override
    public CanalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canal, parent, false);
        return new CanalViewHolder(view);
    }

    /**
     * Scaling to a single pixel with filtering on blends the whole image into one colour, and that
     * pixel's ARGB int is returned. The one-pixel copy is recycled once it has been read.
     */
    public static int getDominantColor(Bitmap bmp) {
        Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, 1, 1, true);
        int dominantColor = bmp2.getPixel(0, 0);
        bmp2.recycle();
        return dominantColor;
    }

    @Override
    public void onBindViewHolder(final CanalViewHolder holder, final int position) {
        try {
            AssetManager assetManager = activity.getAssets();
            Typeface typeface = Typeface.createFromAsset(assetManager, Constant.PathFontBold);

            holder.nameView.setText(canales.get(position).getName());
            // R.string.seniales is formatted with the number of streams, so a channel with 3
            // streams passes 3 as the format argument.
            holder.streamsView.setText(activity.getString(R.string.seniales, canales.get(position).getStreams().size()));
            holder.nameView.setTypeface(typeface);
            // Clearing first cancels any load still running for the recycled holder, so the
            // previous channel's image cannot land in this row after the new request.
            Glide.with(activity).clear(holder.imageView);
            Glide.with(activity).load(canales.get(position).getImage()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).into(holder.imageView);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not taken from the bound position,
                    // because items may have moved since this row was bound.
                    final Integer canalIndex = holder.getAdapterPosition();
                    final List<StreamBE> streams = canales.get(canalIndex).getStreams();
                    if (streams.size() == 1) {
                        openStream(canalIndex, 0);
                    } else {
                        if (streams.size() == 0) {
                            Toast.makeText(activity, "No hay señales disponibles", Toast.LENGTH_SHORT).show();
                        } else {
                            // Resource 0 is passed because StreamADT.getView inflates its own row
                            // layout and never uses it.
                            final StreamADT adapter = new StreamADT(activity, 0, streams);
                            adapter.notifyDataSetChanged();
                            final ListView listView = new ListView(activity);
                            listView.setAdapter(adapter);
                            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            // Pre-checking row 0 means pressing Play without touching the list
                            // plays the first stream.
                            listView.setItemChecked(0, true);
                            mDialogs dialogs = new mDialogs(activity);
                            AlertDialog.Builder alertDialogBuilder = dialogs.mAlertDialog();
                            alertDialogBuilder.setView(listView);
                            alertDialogBuilder.setTitle(R.string.selectStream);
                            alertDialogBuilder.setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The stream index is whichever row is checked when Play is
                                    // pressed, and it is passed with the channel index captured at
                                    // click time.
                                    openStream(canalIndex, listView.getCheckedItemPosition());
                                }
                            });
                            // The dialog returned by create() is not kept; show() builds and shows
                            // its own dialog from the builder.
                            alertDialogBuilder.create();
                            alertDialogBuilder.show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while binding is only printed, so the row may be left partly filled
            // and without a click listener.
            e.printStackTrace();
        }
    }

    private void openStream(Integer canalIndex, Integer streamIndex) {
        String typePlayer;
        // A current cast session means a receiver device is connected, which PrevActivity receives
        // as player type "tv".
        SessionManager sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        CastSession castSession = sessionManager.getCurrentCastSession();
        if (castSession != null) {
            typePlayer = "tv";
        } else {
            typePlayer = "mobile";
        }
        Intent intent = new Intent(activity, PrevActivity.class);
        StreamBE stream = canales.get(canalIndex).getStreams().get(streamIndex);
        // The category label is read from the hosting activity's layout, so that activity must
        // contain a TextView with id lblCategoria.
        intent.putExtra("getCategoria", ((TextView) activity.findViewById(R.id.lblCategoria)).getText() );
        intent.putExtra("canalName", canales.get(canalIndex).getName());
        intent.putExtra("canalImage", canales.get(canalIndex).getImage());
        intent.putExtra("getSenial",stream.getSenial());
        intent.putExtra("getType",stream.getType());
        intent.putExtra("getStream", stream.getUrl());
        intent.putExtra("getMime",stream.getMime());
        intent.putExtra("getAndroid",stream.getAndroid());
        intent.putExtra("getTypePlayer", typePlayer);
        intent.putExtra("getRegex",stream.getRegex());
        intent.putExtra("getReferer",stream.getReferer());
        intent.putExtra("getUseragent",stream.getUseragent());
        intent.putExtra("getHeaders",stream.getHeaders());
        // Only "gold" streams are gated. Without an active subscription the user is sent to
        // BuyActivity and the prepared intent is dropped.
        if (stream.getType().equals("gold")) {
            if (SharedPrefs.IsSuscriptionActive()) {
                activity.startActivity(intent);
            } else {
                activity.startActivity(new Intent(activity,BuyActivity.class));
            }
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the card, the two labels and the image once per inflated row so binding does not
     * search the view tree again.
     */
    static class CanalViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView nameView;
        TextView streamsView;
        ImageView imageView;

        CanalViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cvcanal);
            nameView = itemView.findViewById(R.id.name);
            streamsView = itemView.findViewById(R.id.streams);
            imageView = itemView.findViewById(R.id.streamimagen);
        }
    }

}
