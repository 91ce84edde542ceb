/*
 * Mutable holder pairing an int picture value with a text string, set through the constructor and
 * changed through plain getters and setters.
 */
package com.ralsadex.pustaka.model;

public class HomeModel {
    private int picture;
    private String txHome;


    public HomeModel(int picture, String txHome) {
        this.picture = picture;
        this.txHome = txHome;
    }
    public int getPicture() {
        return picture;
    }

    public void setPicture(int picture) {
        this.picture = picture;
    }

    public String getTxHome() {
        return txHome;
    }

    public void setTxHome(String txHome) {
        this.txHome = txHome;
    }


}
