/*
 * Callback that receives the clicked view, its catalog and an integer action id.
 */
package com.ralsadex.pustaka.listener;

import android.view.View;

import com.ralsadex.pustaka.model.CatalogModel;

public interface CatalogClickListener {
  void onClick(View view, CatalogModel catalog, int id);
}
