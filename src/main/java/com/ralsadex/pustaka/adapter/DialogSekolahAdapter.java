/*
 * Lists schools with their scores in a dialog, inflating the caller-supplied layout for every row.
 * It puts the model's point in one text view and its name in the other, both in the asset font.
 * The view IDs are the same as in the profile dialog adapter, so one layout resource can serve
 * both.
 */
package com.ralsadex.pustaka.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.model.ProfileModel;

import java.util.ArrayList;

public class DialogSekolahAdapter extends ArrayAdapter<ProfileModel> {
	private final Context context;
	private final ArrayList<ProfileModel> itemsArrayList;
	/**
	 * The row layout is inflated anew on every getView call; it must contain skorProfile and
	 * bulanNamaProfile.
	 */
	private int id;

	public DialogSekolahAdapter(Context context, int id,ArrayList<ProfileModel> itemsArrayList) {

		super(context, id,itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
		this.id = id;

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new view is inflated on each call regardless of convertView.
		View rowView = inflater.inflate(id, parent, false);
		TextView skor = (TextView) rowView.findViewById(R.id.skorProfile);
		TextView bulan = (TextView) rowView.findViewById(R.id.bulanNamaProfile);

		Typeface font = Typeface.createFromAsset(context.getAssets(), Globals.fontPath);
		
		skor.setText(itemsArrayList.get(position).getPoint());
		// Unlike the profile adapter, this field is filled from getNama, not getBulan.
		bulan.setText(itemsArrayList.get(position).getNama());

	
		skor.setTypeface(font);
		bulan.setTypeface(font);
		return rowView;
	}
	
	public void remove(int position){
		notifyDataSetChanged();

	}
}
