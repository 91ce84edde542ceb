/*
 * Holds one book's fields and carries them across intents as a Parcel. The public constructor
 * starts every string as empty and both ints as 0. The private constructor rebuilds an instance
 * from a Parcel in exactly the order writeToParcel writes, so adding a field means changing both
 * methods and keeping that order.
 */
package com.ralsadex.pustaka.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One book of the catalogue or the shelf. Parcelable, as it travels to DetailBookActivity in the extra "catalog_model".
 */
public class CatalogModel implements Parcelable {

  /**
   * Empty for books read from HTML entries; DetailBookActivity then derives an id from the URL.
   */
  private String id;
  private String title;
  private String author;
  private String publisher;
  private String cover;
  private String url;
  private String date;
  /**
   * 1 once a local copy exists; DetailBookActivity then stores file paths in url and cover.
   */
  private int installed;
  private String category;
  /**
   * 0 is shown as Gratis, anything else as Rp followed by the number.
   */
  private int price;
  private String urlMore;

  public CatalogModel() {
    id = "";
    title = "";
    author = "";
    publisher = "";
    cover = "";
    url = "";
    date = "";
    installed = 0;
    category = "";
    price = 0;
    urlMore = "";
  }

  private CatalogModel(Parcel in) {
    id = in.readString();
    title = in.readString();
    author = in.readString();
    publisher = in.readString();
    cover = in.readString();
    url = in.readString();
    date = in.readString();
    // The two ints sit between strings, so reading them in another position would shift every
    // later field.
    installed = in.readInt();
    category = in.readString();
    price = in.readInt();
    urlMore = in.readString();
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getAuthor() {
    return author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public String getPublisher() {
    return publisher;
  }

  public void setPublisher(String publisher) {
    this.publisher = publisher;
  }

  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public int getInstalled() {
    return installed;
  }

  public void setInstalled(int installed) {
    this.installed = installed;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public String getUrlMore() {
    return urlMore;
  }

  public void setUrlMore(String urlMore) {
    this.urlMore = urlMore;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Mirrors the read order in the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(title);
    dest.writeString(author);
    dest.writeString(publisher);
    dest.writeString(cover);
    dest.writeString(url);
    dest.writeString(date);
    dest.writeInt(installed);
    dest.writeString(category);
    dest.writeInt(price);
    dest.writeString(urlMore);
  }

  /**
   * Required by getParcelableExtra to rebuild the model on the receiving side.
   */
  public static final Creator<CatalogModel> CREATOR = new Creator<CatalogModel>() {
    public CatalogModel createFromParcel(Parcel in) {
      return new CatalogModel(in);
    }

    public CatalogModel[] newArray(int size) {
      return new CatalogModel[size];
    }
  };
}
