/*
 * Plain holder: the constructor starts id at 0 and both strings as empty strings, and each setter
 * stores its value unchecked, so a getter returns null only after a setter was given null.
 */
package com.ralsadex.pustaka.model;

/**
 * A finished quiz waiting to be sent, as stored in tbl_skor.
 */
public class SkorModel {

  private int id;
  private String email;
  private String arrnilai;

  public SkorModel() {
    id = 0;
    email = "";
    arrnilai = "";
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getArrnilai() {
    return arrnilai;
  }

  public void setArrnilai(String arrnilai) {
    this.arrnilai = arrnilai;
  }
}
