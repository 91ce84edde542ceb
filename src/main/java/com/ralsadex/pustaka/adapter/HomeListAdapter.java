/*
 * Builds home menu rows: each row shows a drawable chosen by the model's resource ID and a label
 * text in the asset font. Every getView call inflates item_home anew, without reusing convertView.
 * The layout ID passed to the constructor only goes to the superclass.
 */
package com.ralsadex.pustaka.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.model.HomeModel;

import java.util.ArrayList;

public class HomeListAdapter extends ArrayAdapter<HomeModel> {
    private final Context context;
    private final ArrayList<HomeModel> itemsArrayList;

    /**
     * The id argument goes only to ArrayAdapter; getView always inflates item_home regardless of
     * it.
     */
    public HomeListAdapter(Context context, int id, ArrayList<HomeModel> itemsArrayList) {

        super(context, id, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so it starts with item_home's own defaults.
        View rowView = inflater.inflate(R.layout.item_home, parent, false);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageHome);
        TextView textView = (TextView) rowView.findViewById(R.id.textHome);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), Globals.fontPath);

        textView.setTypeface(typeface);
        // getPicture must return a drawable resource ID, since it is resolved through the
        // context's Resources.
        imageView.setImageDrawable(context.getResources().getDrawable(itemsArrayList.get(position).getPicture()));
        textView.setText(itemsArrayList.get(position).getTxHome());
        return rowView;
    }

    public void remove(int position) {
        notifyDataSetChanged();

    }
}
