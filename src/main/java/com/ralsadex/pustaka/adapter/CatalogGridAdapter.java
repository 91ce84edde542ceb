/*
 * Binds catalog entries to an AdapterView as cover cards sized from a thumbnail width given at
 * construction. The caller builds the adapter, optionally sets a click listener, then passes items
 * to updateAdapter, which picks the card frame's layout params and triggers a redraw. getView then
 * inflates or reuses a row, sizes its cover views, and fills title, author, cover, price and
 * overflow button from the CatalogModel at that position. The download flag set at construction
 * decides whether covers load from a URL or a local file and whether prices show.
 */
package com.ralsadex.pustaka.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.listener.CatalogClickListener;
import com.ralsadex.pustaka.listener.OnAlbumOverflowSelectedListener;
import com.ralsadex.pustaka.model.CatalogModel;

import java.io.File;
import java.util.List;

public class CatalogGridAdapter extends BaseAdapter {

    public static final String TAG = CatalogGridAdapter.class.getName();
    /**
     * Cover size given to both image views of every row, fixed once in the constructor.
     */
    private int mImageThumbWidth = 0;
    private int mImageThumbHeight = 0;
    private GridViewHolder viewHolder;
    private CatalogClickListener mListener;
    private Context context;
    /**
     * True when the items are local copies: covers then always come from a file path and the price
     * is hidden.
     */
    private boolean downloaded = false;
    /**
     * Stays null until updateAdapter is called; getCount reports 0 meanwhile.
     */
    private List<CatalogModel> mItems = null;
    /**
     * Width given to each row's outer frame, recomputed on every updateAdapter call from the item
     * count.
     */
    private AbsListView.LayoutParams mImageViewLayoutParams;
    private Typeface tf;

    public CatalogGridAdapter(Context context, int mImageThumbWidth, boolean download) {
        super();
        this.context = context;

        final Resources resources = this.context.getResources();
        // The thumbnail height is scaled from the parameter rather than the already-scaled field,
        // since the parameter shadows it. For example, 200 on a tablet gives width 220 and height
        // 300; on a phone it gives width 214 and height 280.
        boolean device_large = resources.getBoolean(R.bool.isTablet);
        if (device_large) {
            this.mImageThumbWidth = (int) (mImageThumbWidth * 1.1);
            this.mImageThumbHeight = (int) (mImageThumbWidth * 1.5);
        } else {
            this.mImageThumbWidth = (int) (mImageThumbWidth * 1.07);
            this.mImageThumbHeight = (int) (mImageThumbWidth * 1.4);
        }
        this.downloaded = download;
    }

    public void setListener(CatalogClickListener mListener) {
        this.mListener = mListener;
    }

    public void updateAdapter(List<CatalogModel> mItems) {
        this.mItems = mItems;

        // With no more items than columns (2 on a tablet, 1 otherwise), each frame fills its cell;
        // otherwise it is exactly one thumbnail wide. For example, on a tablet 2 items give
        // MATCH_PARENT and 3 give 220 for a passed width of 200. A null list takes the
        // thumbnail-width branch.
        boolean device_large = context.getResources().getBoolean(R.bool.isTablet);
        int total_columns = device_large ? 2 : 1;

        if (this.mItems != null && this.mItems.size() <= total_columns) {
            this.mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            this.mImageViewLayoutParams = new AbsListView.LayoutParams(this.mImageThumbWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        this.notifyDataSetChanged();
    }

    public CatalogModel getItemAt(int position) {
        return this.mItems.get(position);
    }

    @Override
    public int getCount() {
        return this.mItems == null ? 0 : this.mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a missing list or a position at or past the end instead of throwing.
        return this.mItems != null && this.mItems.size() > position ? this.mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs follow the rows, not the books, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            final LayoutInflater inflater = LayoutInflater.from(context);

            // This uses the same item-count rule as updateAdapter, but it runs only when a new row
            // is inflated; a recycled row keeps the layout it was first inflated with.
            boolean device_large = context.getResources().getBoolean(R.bool.isTablet);
            int total_columns = device_large ? 2 : 1;
            if (this.mItems != null && this.mItems.size() <= total_columns) {
                convertView = inflater.inflate(R.layout.item_list, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.item_grid, parent, false);
            }
            this.viewHolder = new GridViewHolder();
            this.viewHolder.frameLayout = (RelativeLayout) convertView.findViewById(R.id.frameLayout);
            this.viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            this.viewHolder.imageViewBack = (ImageView) convertView.findViewById(R.id.imageViewBack);
            this.viewHolder.imageMore = (ImageView) convertView.findViewById(R.id.imageMore);
            this.viewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            this.viewHolder.textAuthor = (TextView) convertView.findViewById(R.id.textAuthor);
            this.viewHolder.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
            this.viewHolder.textNotFound = (TextView) convertView.findViewById(R.id.textNotFound);
            tf = Typeface.createFromAsset(context.getAssets(),Globals.fontPath);
            this.viewHolder.textTitle.setTypeface(tf);
            this.viewHolder.textAuthor.setTypeface(tf);
            this.viewHolder.textPrice.setTypeface(tf);
            this.viewHolder.textNotFound.setTypeface(tf);
            convertView.setTag(viewHolder);
        } else {
            this.viewHolder = (GridViewHolder) convertView.getTag();
        }

        // The cast requires the cover's parent in both item layouts to be a RelativeLayout. The
        // same params object is then handed to imageViewBack, so both covers get identical sizes.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.viewHolder.imageView.getLayoutParams();
        layoutParams.width = mImageThumbWidth;
        layoutParams.height = mImageThumbHeight;
        this.viewHolder.imageView.setLayoutParams(layoutParams);
        this.viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        this.viewHolder.imageViewBack.setLayoutParams(layoutParams);
        this.viewHolder.imageViewBack.setScaleType(ImageView.ScaleType.FIT_XY);

        // This relies on updateAdapter having run first, because mImageViewLayoutParams is set
        // only there.
        this.viewHolder.frameLayout.setLayoutParams(mImageViewLayoutParams);

        // Calls get on mItems directly, so the list must already have been supplied through
        // updateAdapter.
        CatalogModel catalogModel = this.mItems.get(position);
        if (catalogModel != null) {
            this.viewHolder.textTitle.setText(catalogModel.getTitle());
            this.viewHolder.textAuthor.setText(catalogModel.getAuthor());

            this.viewHolder.textNotFound.setText(catalogModel.getTitle());

            // Only the store view with a book that is not installed loads getCover as a remote
            // address. Every other case treats it as a local file path.
            if (!downloaded && catalogModel.getInstalled() != 1) {
                Glide.with(this.context)
                        .load(catalogModel.getCover())
                        .placeholder(R.drawable.not_available)
                        .error(R.drawable.not_available)
                        .into(this.viewHolder.imageView);
            } else {
                File file = new File(catalogModel.getCover());
                // A missing file shows the not-available picture, so a recycled row does not keep
                // the previous cover.
                if (file.exists()) {
                    Glide.with(this.context)
                            .load(file)
                            .placeholder(R.drawable.not_available)
                            .error(R.drawable.not_available)
                            .into(this.viewHolder.imageView);
                } else {
                    // Clearing cancels any Glide load still aimed at this recycled view, so a late
                    // result cannot replace the static picture.
                    Glide.clear(this.viewHolder.imageView);
                    this.viewHolder.imageView.setImageResource(R.drawable.not_available);
                }
            }
            if (!downloaded) {
                // A price of 0 shows "Gratis"; any other value is prefixed with "Rp", so 15000
                // becomes "Rp15000".
                String txtPrice = "Gratis";
                if (catalogModel.getPrice() != 0) {
                    txtPrice = "Rp" + catalogModel.getPrice();
                }

                this.viewHolder.textPrice.setText(txtPrice);
                // Passing a null typeface with a style swaps the asset font set at inflation for
                // the default family in bold italic.
                this.viewHolder.textPrice.setTypeface(null, Typeface.BOLD_ITALIC);
                this.viewHolder.textPrice.setVisibility(View.VISIBLE);
            } else {
                this.viewHolder.textPrice.setVisibility(View.GONE);
            }
            if (this.mListener != null) {
                // In the store view an installed book shows a disabled check mark; every other row
                // shows an enabled menu icon.
                if (!downloaded && catalogModel.getInstalled() == 1) {
                    this.viewHolder.imageMore.setImageResource(R.drawable.check);
                    this.viewHolder.imageMore.setEnabled(false);
                } else {
                    this.viewHolder.imageMore.setImageResource(R.drawable.ic_menu);
                    this.viewHolder.imageMore.setEnabled(true);
                }
                // The click handler gets this row's view, model and the listener, so it acts on
                // the book bound at this moment.
                this.viewHolder.imageMore.setOnClickListener(new OnAlbumOverflowSelectedListener(context, convertView, catalogModel, mListener));
            } else {
                this.viewHolder.imageMore.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Created once per inflated row and stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    class GridViewHolder {
        RelativeLayout frameLayout;
        ImageView imageView, imageViewBack, imageMore;
        TextView textTitle, textAuthor, textPrice, textNotFound;
    }
}
