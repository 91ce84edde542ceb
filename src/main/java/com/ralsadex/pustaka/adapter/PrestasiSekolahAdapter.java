/*
 * Builds each row of a school ranking list from PrestasiModel entries, showing city, school and
 * points. The row whose email matches the constructor's email gets an orange outline, with bold
 * school and points. Rank is list position plus one: the first three rows show a medal image in
 * place of the number, and later rows show the number as text.
 */
package com.ralsadex.pustaka.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.model.PrestasiModel;

import java.util.ArrayList;

public class PrestasiSekolahAdapter extends ArrayAdapter<PrestasiModel>{
	private final Context context;
    private final ArrayList<PrestasiModel> itemsArrayList;
    /**
     * Stored only; getView always inflates its own fixed row layout.
     */
    private int id;
    /**
     * Must not be null, since getView calls equalsIgnoreCase on it. An empty string turns
     * highlighting off.
     */
    private String email = "";

    public PrestasiSekolahAdapter(Context context, int id, ArrayList<PrestasiModel> itemsArrayList, String email) {

        super(context, id, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
        this.email = email;
        this.id  = id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, and the font is loaded from assets each time.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get rowView from inflater
        View rowView = inflater.inflate(R.layout.item_prestasi_sekolah, parent, false);

        TextView TextNumber = (TextView) rowView.findViewById(R.id.TextNumber);
        TextView textKota = (TextView) rowView.findViewById(R.id.textKota);
        TextView textPoint = (TextView) rowView.findViewById(R.id.textPoint);
        TextView textSchool = (TextView) rowView.findViewById(R.id.textSchool);

        ImageView imageView1 = (ImageView) rowView.findViewById(R.id.imageView1);
        ImageView imageView2 = (ImageView) rowView.findViewById(R.id.imageView2);
        ImageView imageView3 = (ImageView) rowView.findViewById(R.id.imageView3);

        LinearLayout LayPrestasiSekolah = (LinearLayout) rowView.findViewById(R.id.LayPrestasiSekolah);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), Globals.fontPath);
        TextNumber.setTypeface(tf);
        textSchool.setTypeface(tf);
        textPoint.setTypeface(tf);
        textKota.setTypeface(tf);
        // A null typeface with BOLD makes TextView use the platform's default bold face, replacing
        // the asset font on the number.
        TextNumber.setTypeface(null, Typeface.BOLD);

        if(!email.equalsIgnoreCase("")){

            // The match ignores case. Rows that don't match get their background cleared, and
            // their text keeps the asset font.
            if(email.equalsIgnoreCase(itemsArrayList.get(position).getEmail())){

                LayPrestasiSekolah.setBackgroundResource(R.drawable.border_shape_orange);
                textSchool.setTypeface(null, Typeface.BOLD);
                textPoint.setTypeface(null, Typeface.BOLD);

            }else{

                LayPrestasiSekolah.setBackgroundResource(0);

            }

        }else{

            LayPrestasiSekolah.setBackgroundResource(0);
        }

        // Rank depends only on order in the backing list, so entries must arrive already in rank
        // order. For example, position 0 shows the first medal and position 4 shows "5".
        int rank = position + 1;

        if (rank == 1) {

            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
            imageView3.setVisibility(View.INVISIBLE);

            TextNumber.setVisibility(View.INVISIBLE);

        } else if (rank == 2) {

            imageView2.setVisibility(View.VISIBLE);
            imageView1.setVisibility(View.INVISIBLE);
            imageView3.setVisibility(View.INVISIBLE);

            TextNumber.setVisibility(View.INVISIBLE);

        } else if (rank == 3) {

            imageView3.setVisibility(View.VISIBLE);
            imageView1.setVisibility(View.INVISIBLE);
            imageView2.setVisibility(View.INVISIBLE);

            TextNumber.setVisibility(View.INVISIBLE);

        } else {

            // Only ranks from 4 up show the number. The three medal branches above hide it and
            // show just their own image view.
            TextNumber.setText(String.valueOf(rank));
            TextNumber.setVisibility(View.VISIBLE);

        }
                  
        // Set the text for textView
        textKota.setText(itemsArrayList.get(position).getKota());
        textPoint.setText(itemsArrayList.get(position).getPoint());
        textSchool.setText(itemsArrayList.get(position).getSchool());
 
        return rowView;
    }

    /**
     * Ignores position and only triggers a redraw from the backing list, so any removal must
     * already have been made there.
     */
    public void remove(int position) {

        notifyDataSetChanged();

    }

}
