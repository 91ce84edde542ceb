/*
 * Builds each row of a ranking list of PrestasiModel entries. Each row shows the name, school,
 * points and a gender marker, and the row whose email matches the constructor's email gets an
 * outline. The rank shown comes either from each entry's urut field or from its list position,
 * depending on the Top string. Ranks one to three show a medal image view filled by Glide with a
 * circular profile picture whose address is built from the entry's email. Any other rank shows the
 * number as text.
 */
package com.ralsadex.pustaka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.model.PrestasiModel;

import java.util.ArrayList;

/**
 * Keeps its own reference to the backing list so getView can read entries by position. The email
 * and Top strings are fixed at construction and control highlighting and rank numbering for every
 * row.
 */
public class PrestasiAllAdapter extends ArrayAdapter<PrestasiModel>{
	private final Context context;
    private final ArrayList<PrestasiModel> itemsArrayList;
    /**
     * Stored only; getView always inflates its own fixed row layout, not this resource id.
     */
    private int id;
    /**
     * Must not be null, because getView calls equalsIgnoreCase on it. An empty string turns row
     * highlighting off.
     */
    private String email = "";
    /**
     * Only the value "rank", compared ignoring case, makes getView take each entry's urut field as
     * its rank. Any other value numbers rows by position. Must not be null.
     */
    private String Top = "";

    public PrestasiAllAdapter(Context context
							  , int id
							  , ArrayList<PrestasiModel> itemsArrayList
							  , String email
							  , String Top) {

        super(context, id, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
        this.email = email;
        this.Top = Top;
        this.id  = id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and each view is set from scratch, so nothing
        // carries over from one row to another.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get rowView from inflater
        View rowView = inflater.inflate(R.layout.item_prestasi_semua, parent, false);
                
        TextView TextNumber = (TextView) rowView.findViewById(R.id.TextNumber);
        TextView circleBlue = (TextView) rowView.findViewById(R.id.circle_shape_blue);
        TextView circlePink = (TextView) rowView.findViewById(R.id.circle_shape_pink);
        TextView textNama = (TextView) rowView.findViewById(R.id.textNama);
        TextView textPoint = (TextView) rowView.findViewById(R.id.textPoint);
        TextView textSchool = (TextView) rowView.findViewById(R.id.textSchool);

        ImageView imageView1 = (ImageView) rowView.findViewById(R.id.imageView1);
        ImageView imageView2 = (ImageView) rowView.findViewById(R.id.imageView2);
        ImageView imageView3 = (ImageView) rowView.findViewById(R.id.imageView3);

        LinearLayout LayPrestasiAll = (LinearLayout) rowView.findViewById(R.id.LayPrestasiAll);

        // The font is read from assets again on every getView call.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), Globals.fontPath);
        TextNumber.setTypeface(tf);
        textSchool.setTypeface(tf);
        textPoint.setTypeface(tf);
        textNama.setTypeface(tf);
        // With a null typeface and BOLD, TextView uses the platform's default bold face, so the
        // rank number does not keep the asset font set just above.
        TextNumber.setTypeface(null, Typeface.BOLD);

        if(!email.equalsIgnoreCase("")){

            // The email match ignores case. Only the matching row gets the orange outline, and
            // other rows have their background cleared.
            if(email.equalsIgnoreCase(itemsArrayList.get(position).getEmail())){

                LayPrestasiAll.setBackgroundResource(R.drawable.border_shape_orange);
                // Name and points turn bold only on the highlighted row. Other rows keep the asset
                // font.
                textNama.setTypeface(null, Typeface.BOLD);
                textPoint.setTypeface(null, Typeface.BOLD);

            }else{

                LayPrestasiAll.setBackgroundResource(0);

            }

        }else{

            LayPrestasiAll.setBackgroundResource(0);
        }


        int position_;

        // Example: with Top "rank" and urut "12", the row shows 12 whatever its position. With any
        // other Top, the row at position 4 shows 5.
        if(Top.equalsIgnoreCase("rank")) {

            // parseInt throws NumberFormatException if urut is not a whole number, for example
            // when it is empty.
            position_ = Integer.parseInt(itemsArrayList.get(position).getUrut());

        }else{

            position_ = position + 1;

        }


        // Ranks 1, 2 and 3 each show their own medal image view and hide the number. The three
        // branches differ only in which image view and which medal drawable they use.
        if (position_ == 1) {

            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
            imageView3.setVisibility(View.INVISIBLE);

			TextNumber.setVisibility(View.INVISIBLE);

            // The custom target turns the downloaded bitmap into a circular drawable before
            // showing it. If that throws, the medal drawable is shown instead.
            final BitmapImageViewTarget mTarget = new BitmapImageViewTarget(imageView1) {
                @Override
                protected void setResource(Bitmap resource) {

                    try {

                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        drawable.setCircular(true);
                        imageView1.setImageDrawable(drawable);

                    }catch (Exception e){

                        imageView1.setImageResource(R.drawable.one);

                    }

                }
            };

            // Both the disk cache and the memory cache are bypassed, so the picture is downloaded
            // again every time the row is built. The medal drawable is shown while loading and
            // also on error.
            Glide.with(context)
                    .load("https://www.library.example/profile/"+ itemsArrayList.get(position).getEmail() +".jpg")
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache( true )
                    .centerCrop()
                    .placeholder(R.drawable.one)
                    .error(R.drawable.one)
                    .into(mTarget);


        } else if (position_ == 2) {

            imageView2.setVisibility(View.VISIBLE);
            imageView1.setVisibility(View.INVISIBLE);
            imageView3.setVisibility(View.INVISIBLE);

			TextNumber.setVisibility(View.INVISIBLE);

            final BitmapImageViewTarget mTarget = new BitmapImageViewTarget(imageView2) {
                @Override
                protected void setResource(Bitmap resource) {

                    try {

                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        drawable.setCircular(true);
                        imageView2.setImageDrawable(drawable);

                    }catch (Exception e){

                        imageView2.setImageResource(R.drawable.two);

                    }

                }
            };

            Glide.with(context)
                    .load("https://www.library.example/profile/"+ itemsArrayList.get(position).getEmail() +".jpg")
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache( true )
                    .centerCrop()
                    .placeholder(R.drawable.two)
                    .error(R.drawable.two)
                    .into(mTarget);

        } else if (position_ == 3) {

            imageView3.setVisibility(View.VISIBLE);
            imageView1.setVisibility(View.INVISIBLE);
            imageView2.setVisibility(View.INVISIBLE);

			TextNumber.setVisibility(View.INVISIBLE);

            final BitmapImageViewTarget mTarget = new BitmapImageViewTarget(imageView3) {
                @Override
                protected void setResource(Bitmap resource) {

                    try {

                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        drawable.setCircular(true);
                        imageView3.setImageDrawable(drawable);

                    }catch (Exception e){

                        imageView3.setImageResource(R.drawable.three);

                    }

                }
            };

            Glide.with(context)
                    .load("https://www.library.example/profile/"+ itemsArrayList.get(position).getEmail() +".jpg")
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache( true )
                    .centerCrop()
                    .placeholder(R.drawable.three)
                    .error(R.drawable.three)
                    .into(mTarget);

        } else {

            // Every rank other than 1 to 3 lands here, including 0 or negative urut values, and is
            // shown as plain text.
            TextNumber.setVisibility(View.VISIBLE);
            TextNumber.setText(String.valueOf(position_));

        }
                  
        // Set the contents of the row
        if (itemsArrayList.get(position).getSexidschool().equalsIgnoreCase("M")){

            // Only "M", ignoring case, shows the blue circle. Any other value, including an empty
            // one, shows the pink circle.
            circleBlue.setVisibility(View.VISIBLE);
            circlePink.setVisibility(View.INVISIBLE);

        }else{

            circlePink.setVisibility(View.VISIBLE);
            circleBlue.setVisibility(View.INVISIBLE);

        }

        textPoint.setText(itemsArrayList.get(position).getPoint());

        if(!itemsArrayList.get(position).getNama().equalsIgnoreCase("")){

            // Only the first character is uppercased, for example "reading club" becomes "Reading
            // club". An empty name skips this, so the text view keeps whatever the layout gave it.
            textNama.setText(itemsArrayList.get(position).getNama().substring(0,1).toUpperCase() + itemsArrayList.get(position).getNama().substring(1));

        }

        textSchool.setText(itemsArrayList.get(position).getSchool());
 
        return rowView;
    }

    /**
     * The position is not used. This only asks the list to redraw from the backing list as it
     * stands, so the entry must be removed from that list first.
     */
    public void remove(int position) {

        notifyDataSetChanged();

    }

}
