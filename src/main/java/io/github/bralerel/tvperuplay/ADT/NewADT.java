/*
 * An ArrayAdapter that fills the item_news layout with each news item's title and description,
 * reusing recycled row views when the list offers them. The resource passed to the constructor
 * goes to the superclass, but getView inflates item_news itself.
 */
package io.github.bralerel.tvperuplay.ADT;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.github.bralerel.tvperuplay.BE.NewsBE;
import io.github.bralerel.tvperuplay.R;

import java.util.List;

public class NewADT extends ArrayAdapter<NewsBE> {

    public NewADT(Context context, int resource, List<NewsBE> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        NewsBE p = getItem(position);
        // A recycled view already has the item_news structure, so it is inflated only when none is
        // offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_news, parent, false);
        }

        try {
            TextView txtTitle = convertView.findViewById(R.id.ModTxtTitle);
            TextView txtDescription = convertView.findViewById(R.id.ModTxtDescription);
            // A null item leaves both texts as they were, which may be content from a recycled
            // row.
            if (p != null) {
                txtTitle.setText(p.getTitle());
                txtDescription.setText(p.getDescripcion());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view is returned even if filling it failed, since the list needs a view for every
        // position.
        return convertView;
    }
}
