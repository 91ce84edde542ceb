/*
 * Binds catalog entries to rows of a single fixed list layout that shows title, author, date,
 * cover, price and an overflow button. Items arrive through updateAdapter, and getView reads from
 * that list. getView reuses recycled rows through a tagged holder. As with the grid variant, the
 * download flag chosen at construction decides whether covers come from a URL or a local file and
 * whether the price is shown. When a CatalogClickListener is set, the overflow button is wired to
 * it.
 */
package com.ralsadex.pustaka.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import com.ralsadex.pustaka.listener.OnAlbumOverflowSelectedListener;
import com.ralsadex.pustaka.model.CatalogModel;

import java.io.File;
import java.util.List;

public class CatalogListAdapter extends BaseAdapter {

    public static final String TAG = CatalogListAdapter.class.getName();
    /**
     * Holds the holder of the row most recently bound; every getView call overwrites it.
     */
    private GridViewHolder viewHolder;
    private CatalogClickListener mListener;
    private Context context;
    /**
     * True for local copies: covers come from a file path and the price row is hidden.
     */
    private boolean downloaded = false;
    private List<CatalogModel> mItems = null;

    private Typeface tf;
    private Typeface tfbold;

    public CatalogListAdapter(Context context, boolean download) {
        super();
        this.context = context;
        this.downloaded = download;
    }

    public void setListener(CatalogClickListener mListener) {
        this.mListener = mListener;
    }

    public void updateAdapter(List<CatalogModel> mItems) {
        this.mItems = mItems;
        // The list is kept as given, not copied, and must be set before rows are drawn, because
        // getView indexes it directly.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mItems == null ? 0 : this.mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mItems != null && this.mItems.size() > position ? this.mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            final LayoutInflater inflater = LayoutInflater.from(context);

            // All rows use one layout, unlike the grid adapter, which switches layouts by item
            // count.
            convertView = inflater.inflate(R.layout.item_list_book, parent, false);

            this.viewHolder = new GridViewHolder();

            this.viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            // The scale type is set only at inflation and never changed afterwards, so it still
            // holds on recycled rows.
            this.viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.viewHolder.imageMore = (ImageView) convertView.findViewById(R.id.imageMore);
            this.viewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            this.viewHolder.textAuthor = (TextView) convertView.findViewById(R.id.textAuthor);
            this.viewHolder.textYear = (TextView) convertView.findViewById(R.id.textYear);
            this.viewHolder.textPrice = (TextView) convertView.findViewById(R.id.textPrice);

            this.viewHolder.textNotFound = (TextView) convertView.findViewById(R.id.textNotFound);
            tf = Typeface.createFromAsset(context.getAssets(), Globals.fontPath);
            tfbold = Typeface.createFromAsset(context.getAssets(), Globals.fontPathBold);
            this.viewHolder.textTitle.setTypeface(tf);
            this.viewHolder.textAuthor.setTypeface(tf);
            this.viewHolder.textYear.setTypeface(tf);
            this.viewHolder.textPrice.setTypeface(tf);
            this.viewHolder.textNotFound.setTypeface(tf);

            convertView.setTag(viewHolder);
        } else {
            this.viewHolder = (GridViewHolder) convertView.getTag();
        }
        CatalogModel catalogModel = this.mItems.get(position);

        if (catalogModel != null) {
            this.viewHolder.textTitle.setText(catalogModel.getTitle());
            this.viewHolder.textAuthor.setText(catalogModel.getAuthor());
            // The date text goes into the year field as returned by the model, with no formatting.
            this.viewHolder.textYear.setText(catalogModel.getDate());

            this.viewHolder.textNotFound.setText(catalogModel.getTitle());

            // A remote load is used only when this is not the downloaded view and the book is not
            // installed; otherwise getCover is read as a path on the device.
            if (!downloaded && catalogModel.getInstalled() != 1) {
                Glide.with(this.context)
                        .load(catalogModel.getCover())
                        .placeholder(R.drawable.not_available)
                        .error(R.drawable.not_available)
                        .into(viewHolder.imageView);
            } else {
                File file = new File(catalogModel.getCover());
                if (file.exists()) {
                    Glide.with(this.context)
                            .load(file)
                            .placeholder(R.drawable.not_available)
                            .error(R.drawable.not_available)
                            .into(viewHolder.imageView);
                } else {
                    // When the cover file is missing, any pending Glide load on this reused view
                    // is cancelled before the placeholder is set, so an earlier cover cannot
                    // appear late.
                    Glide.clear(viewHolder.imageView);
                    viewHolder.imageView.setImageResource(R.drawable.not_available);
                }
            }

            if (!downloaded) {
                // A price of 0 reads "Gratis"; any other price gets an "Rp" prefix, for example
                // 5000 becomes "Rp5000".
                String txtPrice = "Gratis";
                if (catalogModel.getPrice() != 0) {
                    txtPrice = "Rp" + catalogModel.getPrice();
                }

                this.viewHolder.textPrice.setText(txtPrice);
                // A null typeface with a style replaces the asset font with the default family in
                // bold italic.
                this.viewHolder.textPrice.setTypeface(null, Typeface.BOLD_ITALIC);
                this.viewHolder.textPrice.setVisibility(View.VISIBLE);
            } else {
                this.viewHolder.textPrice.setVisibility(View.GONE);
            }

            if (this.mListener != null) {
                // An installed book in store mode shows a disabled check mark instead of the menu
                // icon.
                if (!downloaded && catalogModel.getInstalled() == 1) {
                    this.viewHolder.imageMore.setImageResource(R.drawable.check);
                    this.viewHolder.imageMore.setEnabled(false);
                } else {
                    this.viewHolder.imageMore.setImageResource(R.drawable.ic_menu);
                    this.viewHolder.imageMore.setEnabled(true);
                }
                this.viewHolder.imageMore.setOnClickListener(new OnAlbumOverflowSelectedListener(context, convertView, catalogModel, mListener));
            } else {
                this.viewHolder.imageMore.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Stored as the row's tag at inflation so reused rows get their views without searching again.
     */
    class GridViewHolder {
        ImageView imageView, imageMore;
        TextView textTitle, textAuthor, textYear, textPrice, textNotFound;
    }
}
