package com.ralsadex.pustaka.model;

/**
 * A catalogue category: its title and the URL of its next page of books (null after the last page).
 */
public class CategoryModel {

  private String title;
  private String url;

  public CategoryModel() {
    title = "";
    url = "";
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
