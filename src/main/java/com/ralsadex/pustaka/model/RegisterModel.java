/*
 * Parcelable record of an int id plus eighteen string fields, used to carry one set of form values
 * between Android components. The public constructor starts every field at 0 or an empty string,
 * and setters replace values one at a time. writeToParcel and the private Parcel constructor form
 * a matched pair, which CREATOR uses to rebuild a copy on the receiving side.
 */
package com.ralsadex.pustaka.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterModel implements Parcelable {


  private int id;
  private String nama;
  private String password;
  private String email;
  private String alamat;
  /**
   * Four values come as an _id field plus a name field, each kept as a separate String with no
   * check that the two agree.
   */
  private String kecamatan_id;
  private String kecamatan;
  private String kota_id;
  private String kota;
  private String provinsi_id;
  private String provinsi;
  private String sekolah_id;
  private String sekolah;
  private String kelas;
  private String skor;
  private String bday;
  private String jenjang;
  private String gender;
  private String regfrom;

  /**
   * Strings start empty rather than null, so getters on a fresh instance return non-null values
   * until a setter stores null.
   */
  public RegisterModel() {
    id = 0;
    nama = "";
    password = "";
    email = "";
    alamat = "";
    kecamatan_id = "";
    kecamatan = "";
    kota_id = "";
    kota = "";
    provinsi_id = "";
    provinsi = "";
    sekolah_id = "";
    sekolah = "";
    kelas = "";
    skor = "";
    bday = "";
    jenjang = "";
    gender = "";
    regfrom = "";
  }

  /**
   * Reads must follow writeToParcel's order exactly: one int, then the eighteen strings from nama
   * to regfrom. Parcel carries no field names, so a read out of order shifts every later value
   * into the wrong field.
   */
  private RegisterModel(Parcel in) {
    id = in.readInt();
    nama = in.readString();
    password = in.readString();
    email = in.readString();
    alamat = in.readString();
    kecamatan_id = in.readString();
    kecamatan = in.readString();
    kota_id = in.readString();
    kota = in.readString();
    provinsi_id = in.readString();
    provinsi = in.readString();
    sekolah_id = in.readString();
    sekolah = in.readString();
    kelas = in.readString();
    skor = in.readString();
    bday = in.readString();
    jenjang = in.readString();
    gender = in.readString();
    regfrom = in.readString();
  }

  /**
   * id is the only int field and is written first, so it is also read first.
   */
  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getNama() {
    return nama;
  }

  public void setNama(String nama) {
    this.nama = nama;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getAlamat() {
    return alamat;
  }

  public void setAlamat(String alamat) {
    this.alamat = alamat;
  }

  public String getKecamatan_id() {
    return kecamatan_id;
  }

  public void setKecamatan_id(String kecamatan_id) {
    this.kecamatan_id = kecamatan_id;
  }

  public String getKecamatan() {
    return kecamatan;
  }

  public void setKecamatan(String kecamatan) {
    this.kecamatan = kecamatan;
  }

  public String getKota_id() {
    return kota_id;
  }

  public void setKota_id(String kota_id) {
    this.kota_id = kota_id;
  }

  public String getKota() {
    return kota;
  }

  public void setKota(String kota) {
    this.kota = kota;
  }

  public String getProvinsi_id() {
    return provinsi_id;
  }

  public void setProvinsi_id(String provinsi_id) {
    this.provinsi_id = provinsi_id;
  }

  public String getProvinsi() {
    return provinsi;
  }

  public void setProvinsi(String provinsi) {
    this.provinsi = provinsi;
  }

  public String getSekolah_id() {
    return sekolah_id;
  }

  public void setSekolah_id(String sekolah_id) {
    this.sekolah_id = sekolah_id;
  }

  public String getSekolah() {
    return sekolah;
  }

  public void setSekolah(String sekolah) {
    this.sekolah = sekolah;
  }

  public String getKelas() {
    return kelas;
  }

  public void setKelas(String kelas) {
    this.kelas = kelas;
  }

  public String getSkor() {
    return skor;
  }

  public void setSkor(String skor) {
    this.skor = skor;
  }

  public String getBday() {
    return bday;
  }

  public void setBday(String bday) {
    this.bday = bday;
  }

  public String getJenjang() {
    return jenjang;
  }

  public void setJenjang(String jenjang) {
    this.jenjang = jenjang;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getRegfrom() {
    return regfrom;
  }

  public void setRegfrom(String regfrom) {
    this.regfrom = regfrom;
  }

  /**
   * Returning 0 declares that no file descriptors are stored in the parcel.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Any field added to the class must be written here and read at the same position in the Parcel
   * constructor; writeString also accepts null, which reads back as null.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(nama);
    dest.writeString(password);
    dest.writeString(email);
    dest.writeString(alamat);
    dest.writeString(kecamatan_id);
    dest.writeString(kecamatan);
    dest.writeString(kota_id);
    dest.writeString(kota);
    dest.writeString(provinsi_id);
    dest.writeString(provinsi);
    dest.writeString(sekolah_id);
    dest.writeString(sekolah);
    dest.writeString(kelas);
    dest.writeString(skor);
    dest.writeString(bday);
    dest.writeString(jenjang);
    dest.writeString(gender);
    dest.writeString(regfrom);
  }

  /**
   * Android requires CREATOR to be a public static field with exactly this name to unparcel the
   * class; newArray only allocates an empty array of the requested size.
   */
  public static final Creator<RegisterModel>
      CREATOR = new Creator<RegisterModel>() {
    public RegisterModel createFromParcel(Parcel in) {
      return new RegisterModel(in);
    }

    public RegisterModel[] newArray(int size) {
      return new RegisterModel[size];
    }
  };
}
