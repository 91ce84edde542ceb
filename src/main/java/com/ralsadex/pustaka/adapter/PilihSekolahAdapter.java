/*
 * Draws leaderboard rows for achievements. Each row shows a rank, a name with its first letter
 * capitalised, points, school and a blue or pink marker. The signed-in email passed to the
 * constructor highlights the matching row. The ListPrestasi mode string decides whether the rank
 * comes from the model's stored order or from list position. Every getView call inflates a fresh
 * row, so visibility and background start from layout defaults.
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

public class PilihSekolahAdapter extends ArrayAdapter<PrestasiModel> {
	private final Context context;
	private final ArrayList<PrestasiModel> itemsArrayList;
	private int id;
	/**
	 * When not empty, this email is matched case-insensitively against each row's email to mark
	 * the current user's row; it must not be null.
	 */
	private String email = "";
	/**
	 * When set to "rank" in any letter case, the rank comes from getUrut; any other value numbers
	 * rows by position. It must not be null.
	 */
	private String Top;

	public PilihSekolahAdapter(Context context, int id,
			ArrayList<PrestasiModel> itemsArrayList, String email,
			String ListPrestasi) {

		super(context, id, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
		this.email = email;
		this.Top = ListPrestasi;
		this.id = id;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.item_prestasi_semua, parent,
				false);
		int pos = 0;
		TextView TextNumber = (TextView) rowView
				.findViewById(R.id.TextNumber);
		TextView circle_blue = (TextView) rowView
				.findViewById(R.id.circle_shape_blue);
		TextView circle_pink = (TextView) rowView
				.findViewById(R.id.circle_shape_pink);
		TextView textViewNama = (TextView) rowView
				.findViewById(R.id.textNama);
		TextView textViewPoint = (TextView) rowView
				.findViewById(R.id.textPoint);
		TextView textViewSchool = (TextView) rowView
				.findViewById(R.id.textSchool);
		ImageView imageViewOne = (ImageView) rowView
				.findViewById(R.id.imageView1);
		ImageView imageViewTwo = (ImageView) rowView
				.findViewById(R.id.imageView2);
		ImageView imageViewThree = (ImageView) rowView
				.findViewById(R.id.imageView3);
		LinearLayout layPrestasi = (LinearLayout) rowView
				.findViewById(R.id.LayPrestasiAll);

		Typeface font = Typeface.createFromAsset(
				context.getAssets(),Globals.fontPath);
		TextNumber.setTypeface(font);
		textViewSchool.setTypeface(font);
		textViewPoint.setTypeface(font);
		textViewNama.setTypeface(font);
		// Calling with a null typeface and a style swaps the asset font just set for the default
		// family in bold.
		TextNumber.setTypeface(null, Typeface.BOLD);

		// Only a non-empty email can match, so an empty one leaves every row plain. A matched row
		// gets an orange border and bold name and points.
		if (!email.equalsIgnoreCase("")) {
			if (email
					.equalsIgnoreCase(itemsArrayList.get(position).getEmail())) {
				layPrestasi.setBackgroundResource(R.drawable.border_shape_orange);
				textViewNama.setTypeface(null, Typeface.BOLD);
				textViewPoint.setTypeface(null, Typeface.BOLD);
			} else {
				layPrestasi.setBackgroundResource(0);
			}

		} else {
			layPrestasi.setBackgroundResource(0);
		}
		// rank number shown for this row
		if (Top.equalsIgnoreCase("rank")) {
			// getUrut must hold a decimal integer string; anything else makes parseInt throw.
			pos = Integer.parseInt(itemsArrayList.get(position).getUrut());
		} else {
			// Without stored order, the first row is rank 1, the second rank 2, and so on.
			pos = position + 1;
		}
		// Ranks 1 to 3 show the matching image and hide the number; rank 7, for example, shows the
		// text "7". The others keep their layout defaults because the row is freshly inflated.
		if (pos == 1) {
			imageViewOne.setVisibility(View.VISIBLE);
			imageViewTwo.setVisibility(View.INVISIBLE);
			imageViewThree.setVisibility(View.INVISIBLE);
			TextNumber.setVisibility(View.INVISIBLE);
		} else if (pos == 2) {
			imageViewTwo.setVisibility(View.VISIBLE);
			imageViewOne.setVisibility(View.INVISIBLE);
			imageViewThree.setVisibility(View.INVISIBLE);
			TextNumber.setVisibility(View.INVISIBLE);
		} else if (pos == 3) {
			imageViewThree.setVisibility(View.VISIBLE);
			imageViewOne.setVisibility(View.INVISIBLE);
			imageViewTwo.setVisibility(View.INVISIBLE);
			TextNumber.setVisibility(View.INVISIBLE);
		} else {
			TextNumber.setVisibility(View.VISIBLE);
			TextNumber.setText(String.valueOf(pos));
		}

		// Only "M", in any case, selects the blue marker; every other value, including an empty
		// one, shows pink.
		if (itemsArrayList.get(position).getSexidschool()
				.equalsIgnoreCase("M")) {
			circle_blue.setVisibility(View.VISIBLE);
			circle_pink.setVisibility(View.INVISIBLE);
		} else {
			circle_pink.setVisibility(View.VISIBLE);
			circle_blue.setVisibility(View.INVISIBLE);
		}
		textViewPoint.setText(itemsArrayList.get(position).getPoint());
		// An empty name keeps the layout's default text. Otherwise only the first letter is
		// capitalised, so "budi" shows as "Budi".
		if (!itemsArrayList.get(position).getNama().equalsIgnoreCase(""))
			textViewNama.setText(itemsArrayList.get(position).getNama()
					.substring(0, 1).toUpperCase()
					+ itemsArrayList.get(position).getNama().substring(1));

		
		textViewSchool.setText(itemsArrayList.get(position).getSchool());

		return rowView;
	}

	public void remove(int position) {
		notifyDataSetChanged();

	}
}
