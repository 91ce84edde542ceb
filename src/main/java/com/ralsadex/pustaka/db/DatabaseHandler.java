/*
 * Keeps the app's local data in an SQLite database across five tables: catalog entries, a profile
 * row, score rows, open-book log rows, and question rows grouped by a kodeunik value. Each public
 * method gets a readable or writable database, runs one statement or query, maps rows to or from
 * the model classes, and closes the cursor and database before returning, so no connection or
 * cursor is held between calls. Reads that map by position depend on the column order written in
 * onCreate, while others look columns up by name. Two methods turn rows into JSON array strings,
 * and listUjianOnline also writes per-status totals into four TextViews that the caller passes in.
 */
package com.ralsadex.pustaka.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.TextView;

import org.json.JSONObject;

import com.ralsadex.pustaka.model.CatalogModel;
import com.ralsadex.pustaka.model.OpenBookModel;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.model.SkorModel;
import com.ralsadex.pustaka.model.UjianModel;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper creates the database file on the first getReadableDatabase or
 * getWritableDatabase call. It runs onCreate for a new file, or onUpgrade when the stored version
 * is lower than DATABASE_VERSION.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    public static final String TAG = DatabaseHandler.class.getName();
    private static final String DATABASE_NAME = "pustaka_db";
    /**
     * Raising this value makes existing installs run onUpgrade, which only adds tables that do not
     * yet exist, so column changes to an existing CREATE statement never reach those installs.
     */
    private static final int DATABASE_VERSION = 5;
    // Database and Table
    public static final String TABLE_CATALOG = "tbl_catalog";
    /**
     * The Java constant names do not always match the SQL names; for example TABLE_REGISTER maps
     * to tbl_profile.
     */
    public static final String TABLE_REGISTER = "tbl_profile";
    public static final String TABLE_SKOR = "tbl_skor";
    public static final String TABLE_OPEN = "tbl_open";
    public static final String TABLE_DNA = "tbl_dna";
    // Table Catalog Column Names
    private static final String CAT_ID = "id";
    /**
     * The order of these columns in onCreate gives their cursor positions: id 0, judul 1, through
     * kategory 8. getCatalogItem and getAllCatalog read by those indexes, so reordering the CREATE
     * statement would shift every mapped field.
     */
    private static final String CAT_TITLE = "judul";
    private static final String CAT_AUTHOR = "pengarang";
    private static final String CAT_PUBLISHER = "penerbit";
    private static final String CAT_COVER = "cover";
    private static final String CAT_URL = "url";
    private static final String CAT_YEAR = "tahun";
    private static final String CAT_INSTALL = "installed";
    private static final String CAT_CATEGORI = "kategory";
    // Table Register Column Names
    private static final String REG_ID = "id";
    /**
     * After id at position 0, these columns take positions 1 to 18 in this order, and
     * getRegisterItem reads them by index.
     */
    private static final String REG_nama = "nama";
    private static final String REG_password = "ps";
    private static final String REG_email = "email";
    private static final String REG_alamat = "alamat";
    private static final String REG_kecamatan_id = "kecamatan_id";
    private static final String REG_kecamatan = "kecamatan";
    private static final String REG_kota_id = "kota_id";
    private static final String REG_kota = "kota";
    private static final String REG_provinsi_id = "provinsi_id";
    private static final String REG_provinsi = "provinsi";
    private static final String REG_sekolah_id = "sekolah_id";
    private static final String REG_sekolah = "sekolah";
    private static final String REG_kelas = "kelas";
    private static final String REG_skor = "skor";
    private static final String REG_bday = "bday";
    private static final String REG_jenjang = "jenjang";
    private static final String REG_gender = "gender";
    private static final String REG_from = "regfrom";
    // Table Skor Column Names
    private static final String REG_Skor_ID = "id";
    private static final String REG_Skor_email = "email";
    private static final String REG_Skor_arrnilai = "arrnilai";
    // Table Open Column Names
    private static final String REG_open_ID = "id";
    private static final String REG_open_email = "email";
    private static final String REG_open_imei = "imei";
    private static final String REG_open_idbook = "idbook";
    private static final String REG_open_nmbook = "nmbook";
    private static final String REG_open_time = "timestamp";
    // Table DNA Column Names
    private static final String REG_DNA_ID = "id";
    /**
     * These question columns take cursor positions 1 to 17 after id, which getUjianOnline reads by
     * index. jawaban and jwbragu are also changed one at a time by their own update methods.
     */
    private static final String REG_DNA_no = "no";
    private static final String REG_DNA_kodesoal = "kodesoal";
    private static final String REG_DNA_matapelajaran = "matapelajaran";
    private static final String REG_DNA_soal = "soal";
    private static final String REG_DNA_pila = "pila";
    private static final String REG_DNA_pilb = "pilb";
    private static final String REG_DNA_pilc = "pilc";
    private static final String REG_DNA_pild = "pild";
    private static final String REG_DNA_tipesoal = "tipesoal";
    private static final String REG_DNA_jawaban = "jawaban";
    private static final String REG_DNA_picurl = "picurl";
    private static final String REG_DNA_namaproject = "namaproject";
    private static final String REG_DNA_durasi = "durasi";
    private static final String REG_DNA_startproject = "startproject";
    private static final String REG_DNA_jumlahsoal = "jumlahsoal";
    private static final String REG_DNA_kodeunik = "kodeunik";
    private static final String REG_DNA_jwbragu = "jwbragu";

    /**
     * The null factory argument makes SQLite use the default cursor factory.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every table uses CREATE TABLE IF NOT EXISTS, so this method can run again from onUpgrade
     * without touching existing tables or their rows. Each table has an INTEGER PRIMARY KEY id
     * that SQLite fills in when an insert leaves it out. All question columns, including no, are
     * TEXT, so numeric ordering has to be forced in queries, as listUjianOnline does with abs().
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Catalog
        String CREATE_CATALOG_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CATALOG + "("
                + CAT_ID + " INTEGER PRIMARY KEY, "
                + CAT_TITLE + " TEXT, "
                + CAT_AUTHOR + " TEXT, "
                + CAT_PUBLISHER + " TEXT, "
                + CAT_COVER + " TEXT, "
                + CAT_URL + " TEXT, "
                + CAT_YEAR + " TEXT, "
                + CAT_INSTALL + " INTEGER, "
                + CAT_CATEGORI + " TEXT)";
        db.execSQL(CREATE_CATALOG_TABLE);
        //Register
        String CREATE_REGISTER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_REGISTER + "("
                + REG_ID + " INTEGER PRIMARY KEY, "
                + REG_nama + " TEXT, "
                + REG_password + " TEXT, "
                + REG_email + " TEXT, "
                + REG_alamat + " TEXT, "
                + REG_kecamatan_id + " TEXT, "
                + REG_kecamatan + " TEXT, "
                + REG_kota_id + " TEXT, "
                + REG_kota + " TEXT, "
                + REG_provinsi_id + " TEXT, "
                + REG_provinsi + " TEXT, "
                + REG_sekolah_id + " TEXT, "
                + REG_sekolah + " TEXT, "
                + REG_kelas + " TEXT, "
                + REG_skor + " TEXT, "
                + REG_bday + " TEXT, "
                + REG_jenjang + " TEXT, "
                + REG_gender + " TEXT, "
                + REG_from + " TEXT)";
        // There is no uniqueness constraint on email or any other column, so this table can hold
        // several rows; getRegisterItem maps only the first.
        db.execSQL(CREATE_REGISTER_TABLE);
        //Skor
        String CREATE_SKOR_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SKOR + "("
                + REG_Skor_ID + " INTEGER PRIMARY KEY, "
                + REG_Skor_email + " TEXT, "
                + REG_Skor_arrnilai + " TEXT)";
        db.execSQL(CREATE_SKOR_TABLE);
        //Open Book
        String CREATE_OPENBOOK_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_OPEN + "("
                + REG_open_ID + " INTEGER PRIMARY KEY, "
                + REG_open_email + " TEXT, "
                + REG_open_imei + " TEXT, "
                + REG_open_idbook + " TEXT, "
                + REG_open_nmbook + " TEXT, "
                + REG_open_time + " TEXT)";
        db.execSQL(CREATE_OPENBOOK_TABLE);
        //DNA
        String CREATE_DNA_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_DNA + "("
                + REG_DNA_ID + " INTEGER PRIMARY KEY, "
                + REG_DNA_no + " TEXT, "
                + REG_DNA_kodesoal + " TEXT, "
                + REG_DNA_matapelajaran + " TEXT, "
                + REG_DNA_soal + " TEXT, "
                + REG_DNA_pila + " TEXT, "
                + REG_DNA_pilb + " TEXT, "
                + REG_DNA_pilc + " TEXT, "
                + REG_DNA_pild + " TEXT, "
                + REG_DNA_tipesoal + " TEXT, "
                + REG_DNA_jawaban + " TEXT, "
                + REG_DNA_picurl + " TEXT, "
                + REG_DNA_namaproject + " TEXT, "
                + REG_DNA_durasi + " TEXT, "
                + REG_DNA_startproject + " TEXT, "
                + REG_DNA_jumlahsoal + " TEXT, "
                + REG_DNA_kodeunik + " TEXT, "
                + REG_DNA_jwbragu + " TEXT)";
        db.execSQL(CREATE_DNA_TABLE);
    }

    /**
     * Reuses onCreate instead of dropping tables, so stored data survives a version bump. Tables
     * already in the old file keep their old column set.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // create missing tables
        onCreate(db);
    }

    //CATALOG---------------------------------------------------------------------------------------
    //catalog management
    public void addCatalog(CatalogModel model) {
        // The id column is left out so SQLite assigns the next rowid. Inserting the same url twice
        // gives two rows, and the url lookups below then act on whichever row the query returns
        // first.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CAT_TITLE, model.getTitle());
        values.put(CAT_AUTHOR, model.getAuthor());
        values.put(CAT_PUBLISHER, model.getPublisher());
        values.put(CAT_COVER, model.getCover());
        values.put(CAT_URL, model.getUrl());
        values.put(CAT_YEAR, model.getDate());
        values.put(CAT_INSTALL, model.getInstalled());
        values.put(CAT_CATEGORI, model.getCategory());
        db.insert(TABLE_CATALOG, null, values);
        db.close();
    }

    /**
     * Only installed and cover are written, and the row is chosen by model.getId(). The model must
     * therefore carry an id read from the table, for example through getCatalogItem; an id that
     * matches no row changes nothing.
     */
    public void updateCatalog(CatalogModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CAT_INSTALL, model.getInstalled());
        values.put(CAT_COVER, model.getCover());
        db.update(TABLE_CATALOG, values, CAT_ID + " = ?",
                new String[]{String.valueOf(model.getId())});
        db.close();
    }

    /**
     * A url counts only when some row has that url and installed equal to 1. A row with installed
     * 0, or no row at all, gives false. The query is only tested for a first row, not counted.
     */
    public boolean isBookmarked(String url) {
        String selectQuery = "SELECT * FROM " + TABLE_CATALOG + " WHERE "
                + CAT_URL + "=? AND " + CAT_INSTALL + "=1";
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null url into the text "null", so a null argument searches for
        // that literal instead of failing at bind time.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Returns the first row whose url matches, mapped by column position, or null when none does.
     */
    public CatalogModel getCatalogItem(String catalogUrl) {
        String selectQuery = "SELECT * FROM " + TABLE_CATALOG + " WHERE " + CAT_URL + "=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(catalogUrl)});
        CatalogModel model = null;
        if (cursor.moveToFirst()) {
            model = new CatalogModel();
            model.setId(cursor.getString(0));
            model.setTitle(cursor.getString(1));
            model.setAuthor(cursor.getString(2));
            model.setPublisher(cursor.getString(3));
            model.setCover(cursor.getString(4));
            model.setUrl(cursor.getString(5));
            model.setDate(cursor.getString(6));
            model.setInstalled(cursor.getInt(7));
            model.setCategory(cursor.getString(8));
        }
        cursor.close();
        db.close();
        return model;
    }

    /**
     * Returns null rather than an empty list when no installed row matches. With a category, the
     * query filters on kategory and installed=1 and adds a positive limit; for example category
     * "x" with limit 5 gives "... WHERE kategory=? AND installed=1 limit 5". With a null category
     * every installed row is returned and limit is ignored.
     */
    public List<CatalogModel> getAllCatalog(String category, int limit) {
        String selectQuery = "";
        String[] selectionArgs = null;
        if (category != null) {
            selectQuery = "SELECT * FROM " + TABLE_CATALOG + " WHERE "
                    + CAT_CATEGORI + "=? AND " + CAT_INSTALL + "=1";
            selectionArgs = new String[]{category};
            // limit is an int joined into the SQL text, so only a number can reach the query; zero
            // or a negative value means no limit.
            if (limit > 0) {
                selectQuery = selectQuery + " limit " + limit;
            }
        } else {
            // selectionArgs stays null on this branch because the query has no placeholder.
            selectQuery = "SELECT * FROM " + TABLE_CATALOG
                    + " WHERE " + CAT_INSTALL + "=1";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        List<CatalogModel> cataloglist = null;
        if (cursor.moveToFirst()) {
            cataloglist = new ArrayList<>();
            do {
                CatalogModel model = new CatalogModel();
                model.setId(cursor.getString(0));
                model.setTitle(cursor.getString(1));
                model.setAuthor(cursor.getString(2));
                model.setPublisher(cursor.getString(3));
                model.setCover(cursor.getString(4));
                model.setUrl(cursor.getString(5));
                model.setDate(cursor.getString(6));
                model.setInstalled(cursor.getInt(7));
                model.setCategory(cursor.getString(8));
                cataloglist.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return cataloglist;
    }

    public List<String> getCollectionCategory() {
        // GROUP BY kategory gives one row per distinct category among installed entries, so each
        // name appears once. The result is null when nothing is installed.
        String selectQuery = "SELECT " + CAT_CATEGORI + " FROM " + TABLE_CATALOG
                + " WHERE " + CAT_INSTALL + "=1 GROUP BY " + CAT_CATEGORI;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<String> catlist = null;
        if (cursor.moveToFirst()) {
            catlist = new ArrayList<>();
            do {
                catlist.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return catlist;
    }

    /**
     * count() always returns exactly one row, so moveToFirst succeeds even for a category with no
     * installed entries, and 0 is returned.
     */
    public int getCollectionNumber(String category) {
        String selectQuery = "SELECT count(" + CAT_ID + ") FROM " + TABLE_CATALOG + " WHERE "
                + CAT_INSTALL + "=1 and " + CAT_CATEGORI + "=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});
        int num = 0;
        if (cursor.moveToFirst()) {
            num = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return num;
    }

    //REGISTER--------------------------------------------------------------------------------------
    //register management
    public void addRegister(RegisterModel model) {
        // The eighteen profile columns other than id are copied from the model, and SQLite assigns
        // id. A second insert adds another row, and since getRegisterItem reads only the first,
        // truncateRegister empties the table.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(REG_nama, model.getNama());
        values.put(REG_password, model.getPassword());
        values.put(REG_email, model.getEmail());
        values.put(REG_alamat, model.getAlamat());
        values.put(REG_kecamatan_id, model.getKecamatan_id());
        values.put(REG_kecamatan, model.getKecamatan());
        values.put(REG_kota_id, model.getKota_id());
        values.put(REG_kota, model.getKota());
        values.put(REG_provinsi_id, model.getProvinsi_id());
        values.put(REG_provinsi, model.getProvinsi());
        values.put(REG_sekolah_id, model.getSekolah_id());
        values.put(REG_sekolah, model.getSekolah());
        values.put(REG_kelas, model.getKelas());
        values.put(REG_skor, model.getSkor());
        values.put(REG_bday, model.getBday());
        values.put(REG_jenjang, model.getJenjang());
        values.put(REG_gender, model.getGender());
        values.put(REG_from, model.getRegfrom());
        db.insert(TABLE_REGISTER, null, values);
        db.close();
    }

    /**
     * DELETE without WHERE removes every profile row but keeps the table. Because the key is a
     * plain INTEGER PRIMARY KEY, the next insert into the empty table can get id 1 again.
     */
    public void truncateRegister() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_REGISTER);
        db.close();
    }

    /**
     * Overwrites every stored column of the row whose id equals model.getId(). A field left null
     * in the model becomes NULL in the table, and a model without the stored id matches no row.
     */
    public void updateRegister(RegisterModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(REG_nama, model.getNama());
        values.put(REG_password, model.getPassword());
        values.put(REG_email, model.getEmail());
        values.put(REG_alamat, model.getAlamat());
        values.put(REG_kecamatan_id, model.getKecamatan_id());
        values.put(REG_kecamatan, model.getKecamatan());
        values.put(REG_kota_id, model.getKota_id());
        values.put(REG_kota, model.getKota());
        values.put(REG_provinsi_id, model.getProvinsi_id());
        values.put(REG_provinsi, model.getProvinsi());
        values.put(REG_sekolah_id, model.getSekolah_id());
        values.put(REG_sekolah, model.getSekolah());
        values.put(REG_kelas, model.getKelas());
        values.put(REG_skor, model.getSkor());
        values.put(REG_bday, model.getBday());
        values.put(REG_jenjang, model.getJenjang());
        values.put(REG_gender, model.getGender());
        values.put(REG_from, model.getRegfrom());
        db.update(TABLE_REGISTER, values, REG_ID + " = ?",
                new String[]{String.valueOf(model.getId())});
        db.close();
    }

    /**
     * Queries the whole table but maps only the first row, by positions 0 to 18, and returns null
     * when the table is empty.
     */
    public RegisterModel getRegisterItem() {
        String selectQuery = "SELECT * FROM " + TABLE_REGISTER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        RegisterModel model = null;
        if (cursor.moveToFirst()) {
            model = new RegisterModel();
            model.setId(cursor.getInt(0));
            model.setNama(cursor.getString(1));
            model.setPassword(cursor.getString(2));
            model.setEmail(cursor.getString(3));
            model.setAlamat(cursor.getString(4));
            model.setKecamatan_id(cursor.getString(5));
            model.setKecamatan(cursor.getString(6));
            model.setKota_id(cursor.getString(7));
            model.setKota(cursor.getString(8));
            model.setProvinsi_id(cursor.getString(9));
            model.setProvinsi(cursor.getString(10));
            model.setSekolah_id(cursor.getString(11));
            model.setSekolah(cursor.getString(12));
            model.setKelas(cursor.getString(13));
            model.setSkor(cursor.getString(14));
            model.setBday(cursor.getString(15));
            model.setJenjang(cursor.getString(16));
            model.setGender(cursor.getString(17));
            model.setRegfrom(cursor.getString(18));
        }
        cursor.close();
        db.close();
        return model;
    }

    //SKOR------------------------------------------------------------------------------------------
    //Skor management
    public void addSkor(SkorModel model) {
        // Appends a score row with an SQLite-assigned id, so each call adds a separate row that
        // getSkorRows counts.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(REG_Skor_email, model.getEmail());
        values.put(REG_Skor_arrnilai, model.getArrnilai());
        db.insert(TABLE_SKOR, null, values);
        db.close();
    }

    /**
     * Maps only the first row of a query with no ORDER BY, so when there are several rows the one
     * returned depends on SQLite's scan order. Returns null when the table is empty.
     */
    public SkorModel getSkorItem() {
        String selectQuery = "SELECT * FROM " + TABLE_SKOR;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        SkorModel model = null;
        if (cursor.moveToFirst()) {
            model = new SkorModel();
            model.setId(cursor.getInt(0));
            model.setEmail(cursor.getString(1));
            model.setArrnilai(cursor.getString(2));
        }
        cursor.close();
        db.close();
        return model;
    }

    /**
     * Counts by running SELECT * and calling getCount, which steps through every row of the
     * result.
     */
    public int getSkorRows() {
        String selectQuery = "SELECT * FROM " + TABLE_SKOR;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int jml = cursor.getCount();
        cursor.close();
        db.close();
        return jml;
    }

    /**
     * The int is joined in as a quoted literal. SQLite's integer affinity on the id column
     * converts it, so a value such as 5 matches the row with id 5.
     */
    public void deleteSkor(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_SKOR + " WHERE " + REG_Skor_ID + "='" + id + "'");
        db.close();
    }

    //OPEN-BOOK-------------------------------------------------------------------------------------
    //Open Book management
    public void addOpenBook(OpenBookModel model) {
        // Appends one row per call with nothing that removes duplicates, so opening the same book
        // twice gives two rows.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(REG_open_email, model.getEmail());
        values.put(REG_open_imei, model.getImei());
        values.put(REG_open_idbook, model.getIdbook());
        values.put(REG_open_nmbook, model.getNmbook());
        values.put(REG_open_time, model.getTimestamp());
        db.insert(TABLE_OPEN, null, values);
        db.close();
    }

    /**
     * Builds a JSON array string by hand, reading columns by name and leaving id out of each
     * object. ix flags the first row so that only later rows get a leading comma. An empty table
     * leaves json as "" and gives "[]"; two rows give "[{...},{...}]".
     */
    public String getOpenBookItem() {
        String selectQuery = "SELECT * FROM " + TABLE_OPEN;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String json = "";
        if (cursor.moveToFirst()) {
            int ix = 1;
            do {
                if (ix == 1) {
                    json = "{\"" + REG_open_email + "\":\"" + cursor.getString(cursor.getColumnIndex(REG_open_email)) + "\""
                            + ",\"" + REG_open_imei + "\":\"" + cursor.getString(cursor.getColumnIndex(REG_open_imei)) + "\""
                            + ",\"" + REG_open_idbook + "\":\"" + cursor.getString(cursor.getColumnIndex(REG_open_idbook)) + "\""
                            + ",\"" + REG_open_nmbook + "\":\"" + cursor.getString(cursor.getColumnIndex(REG_open_nmbook)) + "\""
                            + ",\"" + REG_open_time + "\":\"" + cursor.getString(cursor.getColumnIndex(REG_open_time)) + "\"}";
                } else {
                    json = json + ",{\"" + REG_open_email + "\":\"" + cursor.getString(cursor.getColumnIndex(REG_open_email)) + "\""
                            + ",\"" + REG_open_imei + "\":\"" + cursor.getString(cursor.getColumnIndex(REG_open_imei)) + "\""
                            + ",\"" + REG_open_idbook + "\":\"" + cursor.getString(cursor.getColumnIndex(REG_open_idbook)) + "\""
                            + ",\"" + REG_open_nmbook + "\":\"" + cursor.getString(cursor.getColumnIndex(REG_open_nmbook)) + "\""
                            + ",\"" + REG_open_time + "\":\"" + cursor.getString(cursor.getColumnIndex(REG_open_time)) + "\"}";
                }
                ix++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Wrapping after the loop makes the empty case still come out as an array.
        json = "[" + json + "]";//Convert to array Json
        return json;
    }

    /**
     * Counts tbl_open rows the same way getSkorRows counts score rows.
     */
    public int getOpenBookRows() {
        String selectQuery = "SELECT * FROM " + TABLE_OPEN;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int jml = cursor.getCount();
        cursor.close();
        db.close();
        return jml;
    }

    /**
     * Removes every open-book row while keeping the table.
     */
    public void truncateOpenBook() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_OPEN);
        db.close();
    }

    //DNA-------------------------------------------------------------------------------------------
    public void addUjianOnline(UjianModel model) {
        // Appends one question row without preventing a repeated kodesoal. updateUjianOnline,
        // updateJawabUjianOnline and updateRaguUjianOnline each change every row that shares the
        // kodesoal they are given.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(REG_DNA_no, model.getNo());
        values.put(REG_DNA_kodesoal, model.getKodesoal());
        values.put(REG_DNA_matapelajaran, model.getMatapelajaran());
        values.put(REG_DNA_soal, model.getSoal());
        values.put(REG_DNA_pila, model.getPila());
        values.put(REG_DNA_pilb, model.getPilb());
        values.put(REG_DNA_pilc, model.getPilc());
        values.put(REG_DNA_pild, model.getPild());
        values.put(REG_DNA_tipesoal, model.getTipesoal());
        values.put(REG_DNA_jawaban, model.getJawaban());
        values.put(REG_DNA_picurl, model.getPicurl());
        values.put(REG_DNA_namaproject, model.getNamaproject());
        values.put(REG_DNA_durasi, model.getDurasi());
        values.put(REG_DNA_startproject, model.getStartproject());
        values.put(REG_DNA_jumlahsoal, model.getJumlahsoal());
        values.put(REG_DNA_kodeunik, model.getKodeunik());
        values.put(REG_DNA_jwbragu, model.getJwbragu());
        db.insert(TABLE_DNA, null, values);
        db.close();
    }

    /**
     * Removes every row with this kodeunik through a bound argument, and deletes nothing if none
     * match. truncateUjianOnline runs the same delete.
     */
    public void deleteUjianOnline(String kodeunik) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_DNA + " where " + REG_DNA_kodeunik + "=?",
                new Object[]{String.valueOf(kodeunik)});
        db.close();
    }

    /**
     * Removes every row whose kodesoal matches, whatever its kodeunik.
     */
    public void deleteSoalUjianOnline(String kodesoal) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_DNA + " where " + REG_DNA_kodesoal + "=?",
                new Object[]{String.valueOf(kodesoal)});
        db.close();
    }

    /**
     * Counts the rows that belong to one kodeunik, giving 0 when there are none.
     */
    public int getUjianRows(String codeUn) {
        String selectQuery = "SELECT * FROM " + TABLE_DNA + " WHERE " + REG_DNA_kodeunik + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(codeUn)});
        int jml = cursor.getCount();
        cursor.close();
        db.close();
        return jml;
    }

    // kodeSoal is appended directly after the table name (e.g. a WHERE clause)
    public int cekUjianByKodeSoal(String kodeSoal) {
        // Returns the number of rows the composed query yields; an empty kodeSoal counts the whole
        // table. The argument has to start with a space, or the table name and clause run
        // together.
        String selectQuery = "SELECT * FROM " + TABLE_DNA + kodeSoal;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int jml = cursor.getCount();
        cursor.close();
        db.close();
        return jml;
    }

    /**
     * Builds the same query as cekUjianByKodeSoal, so it returns the same count for the same
     * argument.
     */
    public int cekValidSoalByKodeSoal(String kodeSoal) {
        String selectQuery = "SELECT * FROM " + TABLE_DNA + kodeSoal;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int jml = cursor.getCount();
        cursor.close();
        db.close();
        return jml;
    }

    /**
     * The WHERE clause uses the model's own kodesoal, so this method cannot change kodesoal
     * itself. Every other column, including kodeunik, is overwritten on each matching row.
     */
    public void updateUjianOnline(UjianModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(REG_DNA_no, model.getNo());
        values.put(REG_DNA_kodesoal, model.getKodesoal());
        values.put(REG_DNA_matapelajaran, model.getMatapelajaran());
        values.put(REG_DNA_soal, model.getSoal());
        values.put(REG_DNA_pila, model.getPila());
        values.put(REG_DNA_pilb, model.getPilb());
        values.put(REG_DNA_pilc, model.getPilc());
        values.put(REG_DNA_pild, model.getPild());
        values.put(REG_DNA_tipesoal, model.getTipesoal());
        values.put(REG_DNA_jawaban, model.getJawaban());
        values.put(REG_DNA_picurl, model.getPicurl());
        values.put(REG_DNA_namaproject, model.getNamaproject());
        values.put(REG_DNA_durasi, model.getDurasi());
        values.put(REG_DNA_startproject, model.getStartproject());
        values.put(REG_DNA_jumlahsoal, model.getJumlahsoal());
        values.put(REG_DNA_kodeunik, model.getKodeunik());
        values.put(REG_DNA_jwbragu, model.getJwbragu());
        db.update(TABLE_DNA, values, REG_DNA_kodesoal + " = ?",
                new String[]{String.valueOf(model.getKodesoal())});
        db.close();
    }

    /**
     * Sets only jawaban on rows whose kodesoal is kd and leaves the other columns as they are.
     * Once this value is not the empty string, listUjianOnline counts the row under jawab.
     */
    public void updateJawabUjianOnline(String jwb, String kd) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(REG_DNA_jawaban, jwb);
        db.update(TABLE_DNA, values, REG_DNA_kodesoal + " = ?",
                new String[]{String.valueOf(kd)});
        db.close();
    }

    /**
     * Sets only jwbragu. listUjianOnline recognises "ragu" and "yakin", case-insensitively in its
     * totals but exactly in its SQL filters.
     */
    public void updateRaguUjianOnline(String status, String kd) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(REG_DNA_jwbragu, status);
        db.update(TABLE_DNA, values, REG_DNA_kodesoal + " = ?",
                new String[]{String.valueOf(kd)});
        db.close();
    }

    /**
     * Maps the first row of the whole table by positions 0 to 17, whatever its kodeunik, and
     * returns null when the table is empty.
     */
    public UjianModel getUjianOnline() {
        String selectQuery = "SELECT * FROM " + TABLE_DNA;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        UjianModel model = null;
        if (cursor.moveToFirst()) {
            model = new UjianModel();
            model.setId(cursor.getInt(0));
            model.setNo(cursor.getString(1));
            model.setKodesoal(cursor.getString(2));
            model.setMatapelajaran(cursor.getString(3));
            model.setSoal(cursor.getString(4));
            model.setPila(cursor.getString(5));
            model.setPilb(cursor.getString(6));
            model.setPilc(cursor.getString(7));
            model.setPild(cursor.getString(8));
            model.setTipesoal(cursor.getString(9));
            model.setJawaban(cursor.getString(10));
            model.setPicurl(cursor.getString(11));
            model.setNamaproject(cursor.getString(12));
            model.setDurasi(cursor.getString(13));
            model.setStartproject(cursor.getString(14));
            model.setJumlahsoal(cursor.getString(15));
            model.setKodeunik(cursor.getString(16));
            model.setJwbragu(cursor.getString(17));
        }
        cursor.close();
        db.close();
        return model;
    }

    /**
     * Runs two queries. The first returns the rows of codeUn that match pilihanfilter (all,
     * kosong, jawab, yakin or ragu, compared case-insensitively). The second scans every row of
     * codeUn to build totals that go into the four TextViews. The returned list is never null.
     * Because it calls setText, it must run on the UI thread.
     */
    public List<UjianModel> listUjianOnline(TextView jawab, TextView kosong, TextView yakin, TextView ragu, String codeUn, String pilihanfilter) {
        List<UjianModel> listsoal = new ArrayList<>();
        String selectQuery = "";
        if (pilihanfilter.equalsIgnoreCase("all")) {
            // abs() turns the TEXT no into a number for sorting, so "1", "2", "10" come out as 1,
            // 2, 10 instead of the text order 1, 10, 2.
            selectQuery = "SELECT * FROM " + TABLE_DNA + " where " + REG_DNA_kodeunik + " = ? order by abs(" + REG_DNA_no + ")" + " ASC";
        } else if (pilihanfilter.equalsIgnoreCase("kosong")) {
            // The kosong and jawab filters compare jawaban with the empty string, and a comparison
            // with NULL is never true in SQL. A row whose jawaban is NULL therefore matches
            // neither filter.
            selectQuery = "SELECT * FROM " + TABLE_DNA + " where " + REG_DNA_kodeunik + " = ? and " + REG_DNA_jawaban + " = ''" + " order by abs(" + REG_DNA_no + ")" + " ASC";
        } else if (pilihanfilter.equalsIgnoreCase("jawab")) {
            selectQuery = "SELECT * FROM " + TABLE_DNA + " where " + REG_DNA_kodeunik + " = ? and " + REG_DNA_jawaban + " != ''" + " order by abs(" + REG_DNA_no + ")" + " ASC";
        } else if (pilihanfilter.equalsIgnoreCase("yakin")) {
            // The yakin and ragu filters compare jwbragu exactly, under SQLite's default
            // case-sensitive collation.
            selectQuery = "SELECT * FROM " + TABLE_DNA + " where " + REG_DNA_kodeunik + " = ? and " + REG_DNA_jwbragu + " = 'yakin'" + " order by abs(" + REG_DNA_no + ")" + " ASC";
        } else if (pilihanfilter.equalsIgnoreCase("ragu")) {
            selectQuery = "SELECT * FROM " + TABLE_DNA + " where " + REG_DNA_kodeunik + " = ? and " + REG_DNA_jwbragu + " = 'ragu'" + " order by abs(" + REG_DNA_no + ")" + " ASC";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        // The codeUn argument is passed only when a filter branch produced a query; for any other
        // pilihanfilter value selectQuery stays empty.
        Cursor cursor = db.rawQuery(selectQuery,
                selectQuery.isEmpty() ? null : new String[]{String.valueOf(codeUn)});
        // Columns are fetched by name, so this mapping does not depend on column order. id is not
        // copied into the models.
        if (cursor.moveToFirst()) {
            do {
                UjianModel model = new UjianModel();
                model.setNo(cursor.getString(cursor.getColumnIndex(REG_DNA_no)));
                model.setKodesoal(cursor.getString(cursor.getColumnIndex(REG_DNA_kodesoal)));
                model.setMatapelajaran(cursor.getString(cursor.getColumnIndex(REG_DNA_matapelajaran)));
                model.setSoal(cursor.getString(cursor.getColumnIndex(REG_DNA_soal)));
                model.setPila(cursor.getString(cursor.getColumnIndex(REG_DNA_pila)));
                model.setPilb(cursor.getString(cursor.getColumnIndex(REG_DNA_pilb)));
                model.setPilc(cursor.getString(cursor.getColumnIndex(REG_DNA_pilc)));
                model.setPild(cursor.getString(cursor.getColumnIndex(REG_DNA_pild)));
                model.setTipesoal(cursor.getString(cursor.getColumnIndex(REG_DNA_tipesoal)));
                model.setJawaban(cursor.getString(cursor.getColumnIndex(REG_DNA_jawaban)));
                model.setPicurl(cursor.getString(cursor.getColumnIndex(REG_DNA_picurl)));
                model.setNamaproject(cursor.getString(cursor.getColumnIndex(REG_DNA_namaproject)));
                model.setDurasi(cursor.getString(cursor.getColumnIndex(REG_DNA_durasi)));
                model.setStartproject(cursor.getString(cursor.getColumnIndex(REG_DNA_startproject)));
                model.setJumlahsoal(cursor.getString(cursor.getColumnIndex(REG_DNA_jumlahsoal)));
                model.setKodeunik(cursor.getString(cursor.getColumnIndex(REG_DNA_kodeunik)));
                model.setJwbragu(cursor.getString(cursor.getColumnIndex(REG_DNA_jwbragu)));
                listsoal.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        //tampilkan total record per status
        int JumlahJawab = 0;
        int JumlahKosong = 0;
        int JumlahYakin = 0;
        int JumlahRagu = 0;
        // The totals always cover every row of codeUn, whatever pilihanfilter is, so they stay the
        // same when the filter changes.
        String countQuery = "SELECT * FROM " + TABLE_DNA + " where " + REG_DNA_kodeunik + " = ? order by abs(" + REG_DNA_no + ")" + " ASC";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursors = database.rawQuery(countQuery, new String[]{String.valueOf(codeUn)});
        if (cursors.moveToFirst()) {
            do {
                UjianModel model = new UjianModel();
                model.setNo(cursors.getString(cursors.getColumnIndex(REG_DNA_no)));
                model.setKodesoal(cursors.getString(cursors.getColumnIndex(REG_DNA_kodesoal)));
                model.setMatapelajaran(cursors.getString(cursors.getColumnIndex(REG_DNA_matapelajaran)));
                model.setSoal(cursors.getString(cursors.getColumnIndex(REG_DNA_soal)));
                model.setPila(cursors.getString(cursors.getColumnIndex(REG_DNA_pila)));
                model.setPilb(cursors.getString(cursors.getColumnIndex(REG_DNA_pilb)));
                model.setPilc(cursors.getString(cursors.getColumnIndex(REG_DNA_pilc)));
                model.setPild(cursors.getString(cursors.getColumnIndex(REG_DNA_pild)));
                model.setTipesoal(cursors.getString(cursors.getColumnIndex(REG_DNA_tipesoal)));
                model.setJawaban(cursors.getString(cursors.getColumnIndex(REG_DNA_jawaban)));
                model.setPicurl(cursors.getString(cursors.getColumnIndex(REG_DNA_picurl)));
                model.setNamaproject(cursors.getString(cursors.getColumnIndex(REG_DNA_namaproject)));
                model.setDurasi(cursors.getString(cursors.getColumnIndex(REG_DNA_durasi)));
                model.setStartproject(cursors.getString(cursors.getColumnIndex(REG_DNA_startproject)));
                model.setJumlahsoal(cursors.getString(cursors.getColumnIndex(REG_DNA_jumlahsoal)));
                model.setKodeunik(cursors.getString(cursors.getColumnIndex(REG_DNA_kodeunik)));
                model.setJwbragu(cursors.getString(cursors.getColumnIndex(REG_DNA_jwbragu)));
                // Each row counts once, either as kosong (empty jawaban) or as jawab (anything
                // else), so JumlahKosong plus JumlahJawab equals the number of rows.
                if (cursors.getString(cursors.getColumnIndex(REG_DNA_jawaban)).equalsIgnoreCase("")) {
                    JumlahKosong++;
                } else {
                    JumlahJawab++;
                }
                // A row whose jwbragu is neither ragu nor yakin is counted in neither total. For
                // example, jwbragu values "ragu", "yakin" and "" across three rows give Ragu 1 and
                // Yakin 1.
                if (cursors.getString(cursors.getColumnIndex(REG_DNA_jwbragu)).equalsIgnoreCase("ragu")) {
                    JumlahRagu++;
                } else if (cursors.getString(cursors.getColumnIndex(REG_DNA_jwbragu)).equalsIgnoreCase("yakin")) {
                    JumlahYakin++;
                }
            } while (cursors.moveToNext());
        }
        cursors.close();
        database.close();
        // Each label is a word, a newline, then the count, for example "Kosong\n3".
        kosong.setText("Kosong\n" + String.valueOf(JumlahKosong));
        jawab.setText("Jawab\n" + String.valueOf(JumlahJawab));
        yakin.setText("Yakin\n" + String.valueOf(JumlahYakin));
        ragu.setText("Ragu\n" + String.valueOf(JumlahRagu));
        return listsoal;
    }

    /**
     * Produces a JSON array with one object per row of codeUn, in numeric order of no, each
     * holding kodesoal, kodeunik, email and jawaban. kodeunik and email are the same in every
     * object. JSONObject.quote adds the quotes and escapes each value. Two rows give, for example,
     * [{"kodesoal":"A1","kodeunik":"u","email":"e","jawaban":"B"},{...}].
     */
    public String finishUjianOnline(String codeUn, String emails) {
        String selectQuery = "SELECT * FROM " + TABLE_DNA + " where " + REG_DNA_kodeunik + " = ? order by abs(" + REG_DNA_no + ")" + " ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(codeUn)});
        String json = "";
        if (cursor.moveToFirst()) {
            // ix 0 marks the first object, and every later object gets a comma in front. With no
            // rows json stays "" and the method returns "[]".
            int ix = 0;
            do {
                String kode = cursor.getString(cursor.getColumnIndex(REG_DNA_kodesoal));
                String jawab = cursor.getString(cursor.getColumnIndex(REG_DNA_jawaban));
                if (ix == 0) {
                    json = "{\"kodesoal\":" + JSONObject.quote(kode) + ",\"kodeunik\":" + JSONObject.quote(codeUn) + ",\"email\":" + JSONObject.quote(emails) + ",\"jawaban\":" + JSONObject.quote(jawab) + "}";
                } else {
                    json = json + ",{\"kodesoal\":" + JSONObject.quote(kode) + ",\"kodeunik\":" + JSONObject.quote(codeUn) + ",\"email\":" + JSONObject.quote(emails) + ",\"jawaban\":" + JSONObject.quote(jawab) + "}";
                }
                ix++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        json = "[" + json + "]";//Convert to array Json
        return json;
    }

    /**
     * Removes only the rows for this codeUn and leaves other kodeunik sets in place.
     */
    public void truncateUjianOnline(String codeUn) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_DNA + " WHERE " + REG_DNA_kodeunik + " = ?",
                new Object[]{String.valueOf(codeUn)});
        db.close();
    }
}
