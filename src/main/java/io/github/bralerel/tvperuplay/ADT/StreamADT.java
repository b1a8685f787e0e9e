/*
 * An ArrayAdapter that draws each stream as a single-choice row labelled with its senial value.
 * CanalADT's picker dialog uses it, and the ListView's choice mode sets the check marks.
 */
package io.github.bralerel.tvperuplay.ADT;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import io.github.bralerel.tvperuplay.BE.StreamBE;

import java.util.List;

public class StreamADT extends ArrayAdapter<StreamBE> {

    public StreamADT(Context context, int resource, List<StreamBE> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StreamBE p = getItem(position);
        if (convertView == null) {
            // The platform single-choice layout has a CheckedTextView as its root, which the cast
            // below relies on. It is inflated without a parent.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_single_choice, null);
        }
        CheckedTextView checkedTextView = (CheckedTextView) convertView;
        // The row's width is set to the list's current width so that it spans the list.
        checkedTextView.setWidth(parent.getWidth());
        checkedTextView.setText(p.getSenial());
        return convertView;
    }
}
