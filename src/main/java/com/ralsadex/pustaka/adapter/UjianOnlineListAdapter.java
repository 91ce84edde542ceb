/*
 * Shows a list of exam questions, one row per UjianModel, giving the number, the question, four
 * options, a label for the student's certainty and a picture. updateAdapter swaps in a new list
 * and redraws it. getView inflates a row only when none can be reused, keeps its views in a holder
 * stored as the row's tag, and rebinds every field each time. A recycled row may still show the
 * previous question's styling, so the answer highlight is reset and then set again.
 */
package com.ralsadex.pustaka.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.listener.CatalogClickListener;
import com.ralsadex.pustaka.model.UjianModel;

import java.io.File;
import java.util.List;

public class UjianOnlineListAdapter extends BaseAdapter {
    private boolean downloaded = false;
    private List<UjianModel> mItems = null;
    private Context context;
    private Typeface tf, tfbold;
    @SuppressWarnings("unused")
    private CatalogClickListener mListener;
    /**
     * Reassigned on every getView call and shared by all rows, so it refers to the row being bound
     * only during that call.
     */
    private GridViewHolder viewHolder;
    public static final String TAG = UjianOnlineListAdapter.class.getName();

    public UjianOnlineListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(CatalogClickListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the given list as the data source; a null list makes the adapter empty.
     */
    public void updateAdapter(List<UjianModel> ujian) {
        mItems = ujian;
        notifyDataSetChanged();
    }

    public int getCount() {
        if (mItems == null) {
            return 0;
        } else {
            return mItems.size();
        }
    }

    /**
     * Returns null for a missing list or for a position past the end, instead of throwing.
     */
    public Object getItem(int position) {
        if (mItems == null) {
            return null;
        } else if (mItems.size() > position) {
            return mItems.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the ListView offers none to reuse; reused rows get their
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ujian, parent, false);
            viewHolder = new UjianOnlineListAdapter.GridViewHolder();

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgUjian);
            viewHolder.noDna = (TextView) convertView.findViewById(R.id.noDna);
            viewHolder.soalDna = (TextView) convertView.findViewById(R.id.soalDna);
            viewHolder.pilDnaA = (TextView) convertView.findViewById(R.id.pilDnaA);
            viewHolder.pilDnaB = (TextView) convertView.findViewById(R.id.pilDnaB);
            viewHolder.pilDnaC = (TextView) convertView.findViewById(R.id.pilDnaC);
            viewHolder.pilDnaD = (TextView) convertView.findViewById(R.id.pilDnaD);
            viewHolder.raguDna = (TextView) convertView.findViewById(R.id.raguDna);

            // Typefaces are loaded only when a row is inflated and kept in fields, so rebinding a
            // reused row reuses them.
            tf = Typeface.createFromAsset(context.getAssets(), Globals.fontPath);
            tfbold = Typeface.createFromAsset(context.getAssets(), Globals.fontPathBold);

            viewHolder.noDna.setTypeface(tfbold);
            viewHolder.soalDna.setTypeface(tfbold);
            viewHolder.pilDnaA.setTypeface(tf);
            viewHolder.pilDnaB.setTypeface(tf);
            viewHolder.pilDnaC.setTypeface(tf);
            viewHolder.pilDnaD.setTypeface(tf);
            viewHolder.raguDna.setTypeface(tfbold);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UjianOnlineListAdapter.GridViewHolder) convertView.getTag();
        }

        // A null entry leaves a reused row showing whatever it displayed before.
        UjianModel item = mItems.get(position);
        if (item != null) {
            viewHolder.noDna.setText(item.getNo() + ". ");
            viewHolder.soalDna.setText(item.getSoal());
            viewHolder.pilDnaA.setText(item.getPila());
            viewHolder.pilDnaB.setText(item.getPilb());
            viewHolder.pilDnaC.setText(item.getPilc());
            viewHolder.pilDnaD.setText(item.getPild());

            // All four options are first set to regular black so that a reused row drops the
            // previous question's highlight.
            viewHolder.pilDnaA.setTypeface(tf);
            viewHolder.pilDnaB.setTypeface(tf);
            viewHolder.pilDnaC.setTypeface(tf);
            viewHolder.pilDnaD.setTypeface(tf);
            viewHolder.pilDnaA.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.pilDnaB.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.pilDnaC.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.pilDnaD.setTextColor(context.getResources().getColor(R.color.black));

            // The stored answer letter is compared without regard to case, so "b" marks option B
            // in bold orange; any other value leaves all options plain.
            if (item.getJawaban().equalsIgnoreCase("A")) {
                viewHolder.pilDnaA.setTypeface(tfbold);
                viewHolder.pilDnaA.setTextColor(context.getResources().getColor(R.color.button_orange));
            } else if (item.getJawaban().equalsIgnoreCase("B")) {
                viewHolder.pilDnaB.setTypeface(tfbold);
                viewHolder.pilDnaB.setTextColor(context.getResources().getColor(R.color.button_orange));
            } else if (item.getJawaban().equalsIgnoreCase("C")) {
                viewHolder.pilDnaC.setTypeface(tfbold);
                viewHolder.pilDnaC.setTextColor(context.getResources().getColor(R.color.button_orange));
            } else if (item.getJawaban().equalsIgnoreCase("D")) {
                viewHolder.pilDnaD.setTypeface(tfbold);
                viewHolder.pilDnaD.setTextColor(context.getResources().getColor(R.color.button_orange));
            } else {
                viewHolder.pilDnaA.setTypeface(tf);
                viewHolder.pilDnaB.setTypeface(tf);
                viewHolder.pilDnaC.setTypeface(tf);
                viewHolder.pilDnaD.setTypeface(tf);
                viewHolder.pilDnaA.setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.pilDnaB.setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.pilDnaC.setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.pilDnaD.setTextColor(context.getResources().getColor(R.color.black));
            }

            // "yakin" and "ragu" in any case map to the two labels; any other value clears the
            // label.
            if (item.getJwbragu().equalsIgnoreCase("yakin")) {
                viewHolder.raguDna.setText("Yakin");
            } else if (item.getJwbragu().equalsIgnoreCase("ragu")) {
                viewHolder.raguDna.setText("Ragu-ragu");
            } else {
                viewHolder.raguDna.setText("");
            }

            // Makes sure the pustaka/Ujian folder exists under external storage before the local
            // picture is looked up.
            File sdPath = Environment.getExternalStorageDirectory();
            File destLocation = new File(sdPath.getAbsolutePath(), "pustaka/Ujian");
            if (!destLocation.exists() || !destLocation.isDirectory()) {
                destLocation.mkdirs();
            }

            // The local picture file is named "ft" plus the question code, so code 123 gives
            // "ft123". If that file exists it is loaded from disk; otherwise picurl is loaded from
            // a fixed remote base address.
            String fileName = "ft" + item.getKodesoal();
            File localImage = new File(destLocation, fileName);
            if (localImage.exists()) {
                Glide
                        .with(context)
                        .load(localImage)
                        .placeholder(R.drawable.not_available)
                        .error(R.drawable.not_available)
                        .into(viewHolder.imageView);
            } else
                Glide
                        .with(context)
                        .load("https://www.library-service.example/" + item.getPicurl())
                        .placeholder(R.drawable.not_available)
                        .error(R.drawable.not_available)
                        .into(viewHolder.imageView);
        }

        return convertView;
    }

    /**
     * Row holder kept as the row view's tag so that reused rows skip findViewById.
     */
    class GridViewHolder {
        ImageView imageView;
        TextView noDna;
        TextView pilDnaA;
        TextView pilDnaB;
        TextView pilDnaC;
        TextView pilDnaD;
        TextView soalDna;
        TextView raguDna;
    }
}
