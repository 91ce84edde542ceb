/*
 * Shows one section of catalog books in a RecyclerView, with one card per CatalogModel and a
 * spinner row wherever the list holds null. The constructor fixes the thumbnail size from the
 * width it is given. updateAdapter must run before any binding, because it supplies the item list,
 * the category list, the RecyclerView and the section index that the holders and the scroll
 * listener read. Each new item holder puts a scroll listener on that RecyclerView. When scrolling
 * nears the end, the listener fetches the section's next page on a background thread, and
 * UI-thread posts swap the null placeholder for the new items and pass them to OnLoadMoreListener.
 */
package com.ralsadex.pustaka.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralsadex.pustaka.DetailBookActivity;
import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.RecyclerViewPositionHelper;
import com.ralsadex.pustaka.model.CatalogModel;
import com.ralsadex.pustaka.model.CategoryModel;
import com.ralsadex.pustaka.model.GalleryModel;
import com.ralsadex.pustaka.parser.CatalogJsonParser;
import com.ralsadex.pustaka.parser.CatalogParser;

import java.io.File;
import java.util.List;

public class SectionListDataAdapter extends RecyclerView.Adapter {
    /**
     * View types returned by getItemViewType: 1 for a real catalog entry, 0 for the null
     * placeholder that shows a spinner.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context mContext;
    private OnLoadMoreListener onLoadMoreListener;
    private GalleryModel gallery;
    /**
     * Card image size in pixels, set once in the constructor and applied to every bound card.
     */
    private int mImageThumbWidth = 0;
    private int mImageThumbHeight = 0;
    private List<CatalogModel> itemsList;
    private FrameLayout.LayoutParams mImageViewLayoutParams;
    private RecyclerView recycler_view_list;
    private List<CategoryModel> mItems;
    /**
     * Written on each scroll event; firstVisibleItemIndex is read again later by the UI-thread
     * post that ends a fetch.
     */
    private int totalItemCount, visibleItemCount, firstVisibleItemIndex;
    private boolean downloaded = false;
    /**
     * 0 means not yet measured; the first onScrolled sets it to the number of visible children,
     * and it keeps that value afterwards.
     */
    private int visibleThreshold = 0;
    /**
     * Per-section slots indexed by sectionPosition, sized to the category list in updateAdapter.
     */
    private String[] strLoadData;
    private Thread[] thrLoadData;
    private int sectionPosition = 0;
    /**
     * True while a new page may be requested; a fetch clears it when it starts and the UI post
     * that ends it sets it again, so at most one fetch runs at a time.
     */
    private boolean loading = true;

    /**
     * Thumbnail size is a fixed multiple of gridViewWidth, truncated by the int cast; for a width
     * of 100 a phone gets 117x150 and a tablet gets 120x160.
     */
    public SectionListDataAdapter(Context context, int gridViewWidth, boolean downloaded) {
        itemsList = null;
        this.mContext = context;

        if (context.getResources().getBoolean(R.bool.isTablet)) {
            mImageThumbWidth = (int) ((gridViewWidth) * 1.20);
            mImageThumbHeight = (int) ((gridViewWidth) * 1.60);
        } else {
            mImageThumbWidth = (int) ((gridViewWidth) * 1.17);
            mImageThumbHeight = (int) ((gridViewWidth) * 1.50);
        }

        this.downloaded = downloaded;
    }

    /**
     * Must run before the first bind, since binding and holder creation read itemsList and
     * recycler_view_list; the per-section arrays are rebuilt to mItems.size(), so position must be
     * below that size.
     */
    public void updateAdapter(List<CatalogModel> itemsList,
                              List<CategoryModel> mItems,
                              RecyclerView recyclerView,
                              int position) {
        this.sectionPosition = position;
        this.mItems = mItems;
        this.itemsList = itemsList;
        this.recycler_view_list = recyclerView;
        mImageViewLayoutParams = new FrameLayout.LayoutParams(mImageThumbWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        thrLoadData = new Thread[mItems.size()];
        strLoadData = new String[mItems.size()];
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        RecyclerView.ViewHolder vh;
        // getItemViewType decides the layout: null entries get the progress layout and all others
        // get the card layout.
        if (vt == VIEW_ITEM) { // Here Inflating your normal data layout view;
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_list_single_card, parent, false);
            vh = new SingleItemRowHolder(view);
        } else { // Here Inflating your recyclerview progress view;
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_bar, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    //Here onBind Function Identifying progressView and loadingDataView
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof SingleItemRowHolder) {
            SingleItemRowHolder singleItemRowHolder = (SingleItemRowHolder) viewHolder;
            singleItemRowHolder.textTitle.setText(itemsList.get(position).getTitle());
            singleItemRowHolder.textAuthor.setText(itemsList.get(position).getAuthor());
            singleItemRowHolder.textNotFound.setText(itemsList.get(position).getTitle());

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    singleItemRowHolder.imageView.getLayoutParams();
            LinearLayout.LayoutParams layoutTextTitle = (LinearLayout.LayoutParams)
                    singleItemRowHolder.textTitle.getLayoutParams();
            LinearLayout.LayoutParams layoutTextAuthor = (LinearLayout.LayoutParams)
                    singleItemRowHolder.textAuthor.getLayoutParams();

            // The card image and both text lines take the thumbnail width, so titles wrap at the
            // same width as the cover.
            layoutParams.width = mImageThumbWidth;
            layoutParams.height = mImageThumbHeight;
            layoutTextTitle.width = mImageThumbWidth;
            layoutTextAuthor.width = mImageThumbWidth;
            singleItemRowHolder.imageView.setLayoutParams(layoutParams);
            singleItemRowHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The back image reuses the same params object, so both images stay the same size.
            singleItemRowHolder.imageViewBack.setLayoutParams(layoutParams);
            singleItemRowHolder.imageViewBack.setScaleType(ImageView.ScaleType.FIT_XY);
            singleItemRowHolder.textTitle.setLayoutParams(layoutTextTitle);
            singleItemRowHolder.textAuthor.setLayoutParams(layoutTextAuthor);

            // Downloaded or installed items carry a local file path in getCover. If that file is
            // missing, the not-available picture is shown instead.
            if (downloaded || itemsList.get(position).getInstalled() == 1) {
                File localImage = new File(itemsList.get(position).getCover());
                if (localImage.exists()) {
                    Glide
                            .with(mContext)
                            .load(localImage)
                            .placeholder(R.drawable.not_available)
                            .error(R.drawable.not_available)
                            .into(singleItemRowHolder.imageView);
                } else {
                    // Clearing cancels any Glide request still pending for this recycled view, so
                    // an older cover cannot replace the fallback image afterwards.
                    Glide.clear(singleItemRowHolder.imageView);
                    singleItemRowHolder.imageView.setImageResource(R.drawable.not_available);
                }
            } else {
                Glide
                        .with(mContext)
                        .load(itemsList.get(position).getCover())
                        .placeholder(R.drawable.not_available)
                        .error(R.drawable.not_available)
                        .into(singleItemRowHolder.imageView);
            }

            // Items that are not installed show "Gratis" for price 0 and otherwise "Rp" plus the
            // number, so 15000 shows as "Rp15000"; installed items show "Buka".
            if (itemsList.get(position).getInstalled() != 1) {
                String mPrice = "Gratis";
                if (itemsList.get(position).getPrice() != 0)
                    mPrice = "Rp" + itemsList.get(position).getPrice();

                singleItemRowHolder.textPrice.setText(mPrice);
                singleItemRowHolder.textPrice.setTextColor(Color.parseColor("#579f6f"));
                singleItemRowHolder.textPrice.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                singleItemRowHolder.textPrice.setText("Buka");
                singleItemRowHolder.textPrice.setTextColor(Color.parseColor("#6600ff"));
                singleItemRowHolder.textPrice.setTypeface(null, Typeface.BOLD_ITALIC);
            }

        } else {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) viewHolder;
            // Placeholder rows only spin; they carry no data.
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder that the scroll listener adds while a page is
        // fetched.
        return itemsList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {
        // Zero until updateAdapter supplies a list.
        return (itemsList != null ? itemsList.size() : 0);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Opens the detail screen with the tapped item and a fixed source tag under "fromActivity".
     */
    private void gridItemClicked(CatalogModel item) {
        Intent intent = new Intent(mContext, DetailBookActivity.class);
        intent.putExtra("catalog_model", item);
        intent.putExtra("fromActivity", "CatalogOnlineActivity");
        mContext.startActivity(intent);
    }

    //holder for a catalog item; also attaches the load-more scroll listener
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {
        protected CardView frameLayout;
        protected ImageView imageView, imageViewBack;
        protected TextView textTitle, textAuthor, textPrice, textNotFound;
        protected Typeface tf, tfbold;

        /**
         * Fonts are read from assets each time a holder is created.
         */
        public SingleItemRowHolder(View view) {
            super(view);
            frameLayout = view.findViewById(R.id.frameLayout);
            imageView = view.findViewById(R.id.imageView);
            imageViewBack = view.findViewById(R.id.imageViewBack);
            textTitle = view.findViewById(R.id.textTitle);
            textAuthor = view.findViewById(R.id.textAuthor);
            textPrice = view.findViewById(R.id.textPrice);
            textNotFound = view.findViewById(R.id.textNotFound);

            tf = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPath);
            tfbold = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPathBold);
            textTitle.setTypeface(tf);
            textAuthor.setTypeface(tf);
            textPrice.setTypeface(tf);
            textNotFound.setTypeface(tf);

            // A press dims the card to half opacity, and up or cancel restores it. A click fires
            // only on up, and only while the holder is still bound to a position. The event is
            // passed on to onTouchEvent, and returning true consumes it.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setAlpha(0.5f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.setAlpha(1.0f);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setAlpha(1.0f);
                            int pos = getAdapterPosition();
                            if (pos != RecyclerView.NO_POSITION) gridItemClicked(itemsList.get(pos));
                            break;
                    }
                    view.onTouchEvent(event);
                    return true;
                }
            });

            // setOnScrollListener replaces any listener set before, so the one from the most
            // recently created holder is the one in effect.
            recycler_view_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The section index is captured now, so the thread and the posts use the
                    // section that was current when scrolling happened.
                    final int pos = sectionPosition;
                    RecyclerViewPositionHelper recyclerViewPositionHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = recyclerViewPositionHelper.getItemCount();
                    firstVisibleItemIndex = recyclerViewPositionHelper.findFirstVisibleItemPosition();
                    if (visibleThreshold == 0)
                        visibleThreshold = visibleItemCount;

                    strLoadData[pos] = "";
                    // Fires only when the number of items from the first visible one to the end
                    // equals visibleThreshold exactly; with 20 items and a threshold of 4, it
                    // fires when item 16 is first visible.
                    if (loading && (totalItemCount - firstVisibleItemIndex == visibleThreshold)) {
                        if (strLoadData[pos].equalsIgnoreCase("")) {
                            // Blocks further triggers until the UI post at the end of this fetch
                            // sets loading back to true.
                            loading = false;

                            strLoadData[pos] = mItems.get(pos).getUrl();
                            thrLoadData[pos] = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null URL means there is no further page; the thread then
                                    // ends without posting, and loading stays false, so no later
                                    // fetch starts.
                                    if (mItems.get(pos).getUrl() != null) {
                                        // Size before the placeholder is added; used later to
                                        // decide whether to notify the listener.
                                        final int lastItem = itemsList.size();
                                        // The placeholder is added on the UI thread, before
                                        // parsing starts on this thread.
                                        recycler_view_list.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                itemsList.add(null);
                                                notifyItemInserted(itemsList.size() - 1);
                                            }
                                        });

                                        // URLs with this prefix are handled by CatalogParser and
                                        // all others by CatalogJsonParser; either way parsing runs
                                        // here, off the UI thread.
                                        if (mItems.get(pos).getUrl().startsWith("http://bse.kemdikbud.go.id/"))
                                            gallery = CatalogParser.getItemList(mContext, mItems.get(pos));
                                        else
                                            gallery = CatalogJsonParser.getItemList(mContext, mItems.get(pos));

                                        // "stop" marks a section with no next page, either because
                                        // nothing came back or because there is no more-URL.
                                        if (gallery == null || gallery.getUrlMore() == null)
                                            strLoadData[pos] = "stop";
                                        else
                                            strLoadData[pos] = "";

                                        // The adapter's list is changed on the UI thread only.
                                        recycler_view_list.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        // The first new catalog removes the trailing placeholder
                                        // before any item is appended. With 10 items plus the
                                        // placeholder, removal leaves size 10, and
                                        // notifyItemRemoved(10) names the placeholder's old index.
                                        if (gallery != null) {
                                            if (onLoadMoreListener != null) {
                                                int infla = 1;
                                                for (CatalogModel catalog : gallery.getCatalogs()) {
                                                    if (infla == 1) {
                                                        itemsList.remove(itemsList.size() - 1);
                                                        notifyItemRemoved(itemsList.size());
                                                        infla++;
                                                    }
                                                    itemsList.add(catalog);
                                                    notifyItemInserted(itemsList.size() - 1);
                                                }
                                                // An empty page still takes the placeholder away.
                                                if (infla == 1) {
                                                    itemsList.remove(itemsList.size() - 1);
                                                    notifyItemRemoved(itemsList.size());
                                                }

                                                // The listener is called only when the first visible
                                                // row is at or past where the list ended before this
                                                // page.
                                                if (firstVisibleItemIndex >= lastItem)
                                                    onLoadMoreListener.onLoadMore(gallery.getCatalogs(), itemsList, lastItem);
                                            } else {
                                                itemsList.remove(itemsList.size() - 1);
                                                notifyItemRemoved(itemsList.size());
                                            }
                                            // Stores the next-page URL on the category so the next
                                            // fetch continues from there; a null value ends paging
                                            // through the check in run.
                                            mItems.get(pos).setUrl(gallery.getUrlMore());
                                        } else {
                                            itemsList.remove(itemsList.size() - 1);
                                            notifyItemRemoved(itemsList.size());
                                        }
                                        // Reopens the gate so another scroll can start the next
                                        // fetch.
                                        loading = true;
                                        }
                                        });
                                    }
                                }
                            });
                            thrLoadData[pos].start();
                        }
                    }

                }
            });
        }
    }

    //this class for progressView
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Spinner shown in a placeholder row.
         */
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBarCycle);
        }
    }

}
