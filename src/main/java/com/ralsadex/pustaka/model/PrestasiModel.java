/*
 * Mutable record of eight string fields, all filled by one constructor and exposed through paired
 * getters and setters with no validation or conversion.
 */
package com.ralsadex.pustaka.model;

public class PrestasiModel {
    private String Nama;
    private String Point;
    private String Sexidschool;
    private String Email;
    private String School;
    private String Ptt;
    private String Urut;
    private String Kota;

    /**
     * Arguments are assigned by position, so callers must pass them in exactly this order; because
     * every one is a String, swapping two still compiles and stores the values in the wrong
     * fields. Null arguments are kept as null.
     */
    public PrestasiModel(String nama, String point, String sexidschool, String email, String school, String ptt, String urut, String kota) {
        Nama = nama;
        Point = point;
        Sexidschool = sexidschool;
        Email = email;
        School = school;
        Ptt = ptt;
        Urut = urut;
        Kota = kota;
    }

    public String getNama() {
        return Nama;
    }

    public void setNama(String nama) {
        Nama = nama;
    }

    /**
     * Point is held as a String, so any numeric use needs parsing by the caller.
     */
    public String getPoint() {
        return Point;
    }

    public void setPoint(String point) {
        Point = point;
    }

    public String getSexidschool() {
        return Sexidschool;
    }

    public void setSexidschool(String sexidschool) {
        Sexidschool = sexidschool;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getSchool() {
        return School;
    }

    public void setSchool(String school) {
        School = school;
    }

    public String getPtt() {
        return Ptt;
    }

    public void setPtt(String ptt) {
        Ptt = ptt;
    }

    public String getUrut() {
        return Urut;
    }

    public void setUrut(String urut) {
        Urut = urut;
    }

    public String getKota() {
        return Kota;
    }

    public void setKota(String kota) {
        Kota = kota;
    }
}
