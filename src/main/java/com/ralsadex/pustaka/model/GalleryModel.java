package com.ralsadex.pustaka.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a category's books, with the URL of the next page (null on the last page).
 */
public class GalleryModel {

  private List<CatalogModel> catalogs;
  private String urlMore;

  public GalleryModel() {
    catalogs = new ArrayList<CatalogModel>();
    urlMore = null;
  }

  public List<CatalogModel> getCatalogs() {
    return catalogs;
  }

  public void setCatalogs(List<CatalogModel> catalogs) {
    this.catalogs = catalogs;
  }

  public String getUrlMore() {
    return urlMore;
  }

  public void setUrlMore(String urlMore) {
    this.urlMore = urlMore;
  }
}
