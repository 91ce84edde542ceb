/*
 * Callback that receives the current catalog list, the next batch and a page number.
 */
package com.ralsadex.pustaka.adapter;

import com.ralsadex.pustaka.model.CatalogModel;

import java.util.List;

public interface OnLoadMoreListener {
    void onLoadMore(List<CatalogModel> currentLst, List<CatalogModel> nextlst,
            int page);
}
