/*
 * Shows a vertical list of categories, each row holding a horizontal list of catalog items. On
 * each bind, the row's items are picked from the full catalog list by matching their category to
 * the row title. A new SectionListDataAdapter then receives those items, the category list, the
 * inner RecyclerView and the row index. When that inner adapter reports a load-more, the row
 * scrolls its inner list to the given position two seconds later.
 */
package com.ralsadex.pustaka.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.model.CatalogModel;
import com.ralsadex.pustaka.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {

    /**
     * Category rows. A null list makes getItemCount return 0.
     */
    private List<CategoryModel> mItems;
    /**
     * The full catalog, filtered again on every row bind.
     */
    private List<CatalogModel> mItemsCat;
    /**
     * Replaced with a new list on each bind, so each inner adapter is handed a list of its own.
     */
    private List<CatalogModel> items;

    private Context mContext;
    private LinearLayoutManager mLayoutManager;

    /**
     * Created without a looper argument, so it uses the looper of the thread that builds this
     * adapter, and the delayed scrolls run there.
     */
    protected Handler handler;

    /**
     * Passed unchanged to every inner adapter, together with downloaded.
     */
    private int thumbSize;

    private boolean downloaded = false;

    public RecyclerViewDataAdapter(Context context, List<CategoryModel> items, List<CatalogModel> itemsCat, int thumbSize, boolean downloaded) {

        this.mItems = items;
        this.mItemsCat = itemsCat;
        this.mContext = context;
        this.thumbSize = thumbSize;
        this.downloaded = downloaded;

        handler = new Handler();
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_list_item, null);
        ItemRowHolder mh = new ItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder itemRowHolder, final int i) {

        itemRowHolder.itemTitle.setText(mItems.get(i).getTitle());
        itemRowHolder.itemDesc.setVisibility(View.GONE);
        itemRowHolder.btnMore.setVisibility(View.GONE);

        items = new ArrayList<>();

        // Titles are matched ignoring case. Each match also overwrites the category's URL with
        // that item's more-link, so the last match decides the URL. With no match, the URL stays
        // as it was.
        for(CatalogModel item : mItemsCat){

            if(item.getCategory().equalsIgnoreCase(mItems.get(i).getTitle())){

                items.add(item);

                mItems.get(i).setUrl(item.getUrlMore());

            }

        }

        // Every bind creates a new layout manager and a new inner adapter, so a recycled row does
        // not keep the inner list state of the category it showed before.
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.recycleview_padding_item);

        SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, thumbSize, downloaded);

        itemRowHolder.recycler_view_list.setHasFixedSize(true);
        itemRowHolder.recycler_view_list.setLayoutManager(mLayoutManager);
        // A recycled row already has its offsets, so they are added on its first bind only.
        if (itemRowHolder.recycler_view_list.getItemDecorationCount() == 0) itemRowHolder.recycler_view_list.addItemDecoration(itemDecoration);
        itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);

        // The row index i is passed along so the inner adapter knows which entry of mItems this
        // row belongs to.
        itemListDataAdapter.updateAdapter(items, mItems, itemRowHolder.recycler_view_list, i);
        itemListDataAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(List<CatalogModel> oldList , List<CatalogModel> currentItems, final int setPos) {

                // Waits 2000 ms, then scrolls the holder's inner list to the position the inner
                // adapter passed in.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        itemRowHolder.recycler_view_list.scrollToPosition(setPos);

                    }
                }, 2000);

            }
        });

    }

    @Override
    public int getItemCount() {

        return (null != mItems ? mItems.size() : 0);

    }

    /**
     * Pads every item by the same offset on all four sides, so neighbouring items end up twice the
     * offset apart. For example, 8 px gives 16 px between items and 8 px at each end.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            // Converts the dimension resource to whole pixels for the current screen density.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The base call only clears the rect, and the next line sets all four sides anyway.
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

    /**
     * Holds the row's title, description, more-link and inner list. Field initializers run before
     * the constructor body, so both typefaces are loaded before the text views get them.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;
        protected TextView itemDesc;
        protected TextView btnMore;
        protected RecyclerView recycler_view_list;
        /**
         * Reads the adapter's mContext, so holders can only be created after the adapter's
         * constructor has set it. Each holder loads both fonts from assets again.
         */
        protected Typeface tfbold = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPathBold);
        protected Typeface tf = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPath);

        public ItemRowHolder(View view) {
            super(view);

            this.itemTitle = (TextView) view.findViewById(R.id.textGalleryTitle);
            this.itemDesc = (TextView) view.findViewById(R.id.textGalleryDesc);
            this.btnMore = (TextView) view.findViewById(R.id.textGalleryMore);
            this.recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);

            itemTitle.setTypeface(tfbold);
            itemDesc.setTypeface(tf);
            btnMore.setTypeface(tf);

        }

    }

}
