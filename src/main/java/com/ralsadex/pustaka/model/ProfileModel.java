/*
 * Mutable record of five string fields, set together in the constructor and accessed through plain
 * getters and setters.
 */
package com.ralsadex.pustaka.model;

public class ProfileModel {

    private String Bulan;
    private String Point;
    private String Email;
    private String Nama;
    private String Sexidschool;

    /**
     * Parameter order is point, bulan, email, nama, sexidschool, which differs from the field
     * declaration order; all are Strings, so a caller who mixes up the first two still compiles
     * but swaps Point and Bulan.
     */
    public ProfileModel(String point, String bulan, String email, String nama, String sexidschool) {
        Point = point;
        Nama = nama;
        Bulan = bulan;
        Email = email;
        Sexidschool = sexidschool;

    }

    public String getBulan() {
        return Bulan;
    }

    public void setBulan(String bulan) {
        Bulan = bulan;
    }

    public String getPoint() {
        return Point;
    }

    public void setPoint(String point) {
        Point = point;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getNama() {
        return Nama;
    }

    public void setNama(String nama) {
        Nama = nama;
    }

    public String getSexidschool() {
        return Sexidschool;
    }

    public void setSexidschool(String sexidschool) {
        Sexidschool = sexidschool;
    }
}
