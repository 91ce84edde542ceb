/*
 * Parcelable record of an int id and seventeen string fields, created empty by the public
 * constructor, filled through setters, and passed between Android components by flattening to a
 * Parcel. writeToParcel and the private Parcel constructor must mirror each other field for field,
 * and CREATOR uses that constructor to rebuild instances.
 */
package com.ralsadex.pustaka.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UjianModel implements Parcelable {
    private int id;
    private String no;
    private String kodesoal;
    private String matapelajaran;
    private String soal;
    /**
     * pila to pild are four separate string fields with no shared list, so any code that handles
     * them all must call each getter by name.
     */
    private String pila;
    private String pilb;
    private String pilc;
    private String pild;
    private String tipesoal;
    private String jawaban;
  private String picurl;
  private String namaproject;
  /**
   * durasi, startproject and jumlahsoal are held as Strings; no number format is enforced here,
   * and the default is an empty string, which a numeric parse would reject.
   */
  private String durasi;
  private String startproject;
  private String jumlahsoal;
  private String kodeunik;
  private String jwbragu;

    /**
     * Every string starts empty instead of null, so getters on a new instance return non-null
     * values until a setter stores null.
     */
    public UjianModel() {
      id = 0;
      no = "";
      kodesoal = "";
      matapelajaran = "";
      soal = "";
      pila = "";
      pilb = "";
      pilc = "";
      pild = "";
      tipesoal = "";
      jawaban = "";
      picurl = "";
      namaproject = "";
      durasi = "";
      startproject = "";
      jumlahsoal = "";
      kodeunik = "";
      jwbragu = "";
    }

  /**
   * Reads one int and then the seventeen strings in the exact order writeToParcel writes them.
   * Parcel holds no field names, so inserting, removing or reordering one read misaligns all later
   * fields.
   */
  private UjianModel(Parcel in) {
    id = in.readInt();
    no = in.readString();
    kodesoal = in.readString();
    matapelajaran = in.readString();
    soal = in.readString();
    pila = in.readString();
    pilb = in.readString();
    pilc = in.readString();
    pild = in.readString();
    tipesoal = in.readString();
    jawaban = in.readString();
    picurl = in.readString();
    namaproject = in.readString();
    durasi = in.readString();
    startproject = in.readString();
    jumlahsoal = in.readString();
    kodeunik = in.readString();
    jwbragu = in.readString();
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getNo() {
    return no;
  }

  public void setNo(String no) {
    this.no = no;
  }

  public String getKodesoal() {
    return kodesoal;
  }

  public void setKodesoal(String kodesoal) {
    this.kodesoal = kodesoal;
  }

  public String getMatapelajaran() {
    return matapelajaran;
  }

  public void setMatapelajaran(String matapelajaran) {
    this.matapelajaran = matapelajaran;
  }

  public String getSoal() {
    return soal;
  }

  public void setSoal(String soal) {
    this.soal = soal;
  }

  public String getPila() {
    return pila;
  }

  public void setPila(String pila) {
    this.pila = pila;
  }

  public String getPilb() {
    return pilb;
  }

  public void setPilb(String pilb) {
    this.pilb = pilb;
  }

  public String getPilc() {
    return pilc;
  }

  public void setPilc(String pilc) {
    this.pilc = pilc;
  }

  public String getPild() {
    return pild;
  }

  public void setPild(String pild) {
    this.pild = pild;
  }

  public String getTipesoal() {
    return tipesoal;
  }

  public void setTipesoal(String tipesoal) {
    this.tipesoal = tipesoal;
  }

  public String getJawaban() {
    return jawaban;
  }

  public void setJawaban(String jawaban) {
    this.jawaban = jawaban;
  }

  public String getPicurl() {
    return picurl;
  }

  public void setPicurl(String picurl) {
    this.picurl = picurl;
  }

  public String getNamaproject() {
    return namaproject;
  }

  public void setNamaproject(String namaproject) {
    this.namaproject = namaproject;
  }

  public String getDurasi() {
    return durasi;
  }

  public void setDurasi(String durasi) {
    this.durasi = durasi;
  }

  public String getStartproject() {
    return startproject;
  }

  public void setStartproject(String startproject) {
    this.startproject = startproject;
  }

  public String getJumlahsoal() {
    return jumlahsoal;
  }

  public void setJumlahsoal(String jumlahsoal) {
    this.jumlahsoal = jumlahsoal;
  }

  public String getKodeunik() {
    return kodeunik;
  }

  public void setKodeunik(String kodeunik) {
    this.kodeunik = kodeunik;
  }

  public String getJwbragu() {
    return jwbragu;
  }

  public void setJwbragu(String jwbragu) {
    this.jwbragu = jwbragu;
  }

  /**
   * Returning 0 signals that no file descriptors are included.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Order here defines the parcel layout: id first, then no through jwbragu. Any new field needs a
   * write here and a read at the same position in the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(no);
    dest.writeString(kodesoal);
    dest.writeString(matapelajaran);
    dest.writeString(soal);
    dest.writeString(pila);
    dest.writeString(pilb);
    dest.writeString(pilc);
    dest.writeString(pild);
    dest.writeString(tipesoal);
    dest.writeString(jawaban);
    dest.writeString(picurl);
    dest.writeString(namaproject);
    dest.writeString(durasi);
    dest.writeString(startproject);
    dest.writeString(jumlahsoal);
    dest.writeString(kodeunik);
    dest.writeString(jwbragu);
  }

  /**
   * Android looks up this public static field by name to rebuild instances; newArray only
   * allocates an array of nulls of the requested size.
   */
  public static final Creator<UjianModel>
      CREATOR = new Creator<UjianModel>() {
    public UjianModel createFromParcel(Parcel in) {
      return new UjianModel(in);
    }

    public UjianModel[] newArray(int size) {
      return new UjianModel[size];
    }
  };
}
