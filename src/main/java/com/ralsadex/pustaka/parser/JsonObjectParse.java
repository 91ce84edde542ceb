package com.ralsadex.pustaka.parser;

import android.view.View;

import com.ralsadex.pustaka.RegisterActivity;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.fragment.Fragment_Login;
import com.ralsadex.pustaka.model.PrestasiModel;
import com.ralsadex.pustaka.model.ProfileModel;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.view.ViewProfil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's replies on login, profile and rankings. Every reply is a JSON object whose
 * "result" is either a status ("OK" or a message for the user) or the list of rows; a login
 * reply carries the profile in "data".
 */
public class JsonObjectParse {

    /** "OK" on success, otherwise the server's message (the body itself when it is not JSON). */
    public static String getResult(String json) {
        try {
            return new JSONObject(json).optString("result", json);
        } catch (JSONException e) {
            return json == null ? "" : json;
        }
    }

    /**
     * Stores the profile of a login reply as the one local profile and shows it as logged in.
     */
    public static void setProfile(String json, RegisterModel model, DatabaseHandler db, String regFrom) {
        JSONObject data;
        try {
            data = new JSONObject(json).getJSONObject("data");
        } catch (JSONException e) {
            return;
        }
        model.setNama(data.optString("nama"));
        model.setPassword(data.optString("password"));
        model.setEmail(data.optString("email"));
        model.setAlamat(data.optString("alamat"));
        model.setKecamatan_id(data.optString("kecamatan_id"));
        model.setKecamatan(data.optString("kecamatan"));
        model.setKota_id(data.optString("kota_id"));
        model.setKota(data.optString("kota"));
        model.setProvinsi_id(data.optString("provinsi_id"));
        model.setProvinsi(data.optString("provinsi"));
        model.setSekolah_id(data.optString("sekolah_id"));
        model.setSekolah(data.optString("sekolah"));
        model.setKelas(data.optString("kelas"));
        model.setSkor(data.optString("skor"));
        model.setBday(data.optString("bday"));
        model.setJenjang(data.optString("jenjang"));
        model.setGender(data.optString("gender"));
        model.setRegfrom(regFrom);
        db.truncateRegister();
        db.addRegister(model);
        RegisterActivity.profile = db.getRegisterItem();

        if (Fragment_Login.login != null) {
            new ViewProfil().LogInViewProfil(model, regFrom);
            Fragment_Login.nmprofil.setText("  " + model.getNama());
            Fragment_Login.edEmail.setText("");
            Fragment_Login.edPassword.setText("");
            Fragment_Login.login.setVisibility(View.GONE);
            Fragment_Login.logout.setVisibility(View.VISIBLE);
        }
    }

    /** The users ranked by points; "urut" is the true rank (read in "rank" mode). */
    public ArrayList<PrestasiModel> generateDataPrestasi(String json, String top, String email) {
        ArrayList<PrestasiModel> list = new ArrayList<PrestasiModel>();
        JSONArray rows = rows(json);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            list.add(new PrestasiModel(row.optString("nama"), row.optString("point"), row.optString("sexidschool"),
                    row.optString("email"), row.optString("school"), row.optString("ptt"),
                    row.optString("urut", String.valueOf(i + 1)), row.optString("kota")));
        }
        return list;
    }

    /** The schools ranked by points; a school row carries its id as sexidschool. */
    public ArrayList<PrestasiModel> generateData(String json, String email, String sekolah) {
        return generateDataPrestasi(json, "top", email);
    }

    /**
     * The points per period of one user ("profile", "profile2") or the members of a school with
     * their points ("sekolah"); null when there is no row.
     */
    public ArrayList<ProfileModel> generateDialogProfile(String json, String type) {
        JSONArray rows = rows(json);
        if (rows == null || rows.length() == 0) {
            return null;
        }
        ArrayList<ProfileModel> list = new ArrayList<ProfileModel>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            list.add(new ProfileModel(row.optString("point"), row.optString("bulan"), row.optString("email"),
                    row.optString("nama"), row.optString("sexidschool")));
        }
        return list;
    }

    private static JSONArray rows(String json) {
        try {
            return new JSONObject(json).optJSONArray("result");
        } catch (JSONException e) {
            return null;
        }
    }
}
