/*
 * Plain holder of five strings, each started as an empty string by the constructor, so a getter
 * returns null only after a setter was given null. No field is checked or parsed; each setter
 * stores whatever it is given.
 */
package com.ralsadex.pustaka.model;

/**
 * One opening of a book, as stored in tbl_open and sent to the server.
 */
public class OpenBookModel {

  private String email;
  private String imei;
  private String idbook;
  private String nmbook;
  /**
   * Kept as text, so its format is whatever the caller sets.
   */
  private String timestamp;

  public OpenBookModel() {
    email = "";
    imei = "";
    idbook = "";
    nmbook = "";
    timestamp = "";
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getImei() {
    return imei;
  }

  public void setImei(String imei) {
    this.imei = imei;
  }

  public String getIdbook() {
    return idbook;
  }

  public void setIdbook(String idbook) {
    this.idbook = idbook;
  }

  public String getNmbook() {
    return nmbook;
  }

  public void setNmbook(String nmbook) {
    this.nmbook = nmbook;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}
