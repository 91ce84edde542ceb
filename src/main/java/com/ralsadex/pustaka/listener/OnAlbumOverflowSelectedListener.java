/*
 * Shows a themed popup menu for one catalog item when its overflow control is clicked, then passes
 * the chosen entry to a CatalogClickListener as a numeric action id. The menu is inflated again on
 * every click, and entries are removed according to the catalog's installed flag before it is
 * shown.
 */
package com.ralsadex.pustaka.listener;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.model.CatalogModel;

public class OnAlbumOverflowSelectedListener implements View.OnClickListener {

  private Context mContext;
  private CatalogModel mCatalog;
  private CatalogClickListener mListener;
  /**
   * Row view passed to the listener callback; it is fixed at construction and can differ from the
   * anchor view v clicked in onClick.
   */
  private View view;

  public OnAlbumOverflowSelectedListener(Context context, View view, CatalogModel catalog,
      CatalogClickListener listener) {
    mContext = context;
    mCatalog = catalog;
    mListener = listener;
    this.view = view;
  }

  @Override public void onClick(View v) {
    ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.PopupMenu);
    PopupMenu popMenu = new PopupMenu(wrapper, v);

    popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem item) {
        // action ids: 0 about, 1 download, 2 remove bookmark, 3 remove book
        switch (item.getItemId()) {
          case R.id.menuDownload:
            mListener.onClick(view, mCatalog, 1);
            return true;
          case R.id.menuAboutBook:
            mListener.onClick(view, mCatalog, 0);
            return true;
          case R.id.menuRemoveBookmark:
            mListener.onClick(view, mCatalog, 2);
            return true;
          case R.id.menuRemoveBook:
            mListener.onClick(view, mCatalog, 3);
            return true;
          default:
            break;
        }
        // Unmatched item ids return false, so the menu's default handling still applies to them.
        return false;
      }
    });
    MenuInflater inflater = popMenu.getMenuInflater();
    inflater.inflate(R.menu.popup_menu_book, popMenu.getMenu());

    // An installed value of 1 hides download; any other value hides both removal entries, so
    // download and removal never appear together.
    if (mCatalog.getInstalled()==1){
      popMenu.getMenu().removeItem(R.id.menuDownload);

    } else {
      popMenu.getMenu().removeItem(R.id.menuRemoveBook);
      popMenu.getMenu().removeItem(R.id.menuRemoveBookmark);
    }

    popMenu.show();
  }
}
