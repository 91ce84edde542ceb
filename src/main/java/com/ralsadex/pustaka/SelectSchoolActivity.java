/*
 * Lets the user pick a school and class by walking a chain of lists: province, city and district,
 * plus an education level and then a school. Each list is fetched by the GetNilai background task
 * and parsed by showSelectDialogPro. The raw JSON is cached in static strings on RegisterActivity,
 * so a later tap reopens the list without a network call. Picking a parent entry clears the ids,
 * labels and caches of the entries that depend on it. Save copies the chosen school, level and
 * class into static fields of Fragment_Profile and closes the activity.
 */
package com.ralsadex.pustaka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.pustaka.fragment.Fragment_Profile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All picks are held in fields shared by the click handlers, the dialogs and GetNilai, so every
 * step reads the ids chosen by earlier steps.
 */
public class SelectSchoolActivity extends BaseActivity{
    private TextView tvPropinsi, tvKota, tvKecamatan, tvJenjang, tvSekolah, tvKelas;
    private Button save;
    private GetNilai GtN;
    private Typeface tf;

    private ProgressBar proPropinsi, proKota, proKecamatan, proJenjang, proSekolah, proKelas;

    private ListView lvPilihSekolah;

    /**
     * Holds the type of the latest fetch. doInBackground sets it on the worker thread, and
     * onPostExecute reads it on the UI thread to pick which list to parse.
     */
    private String requestType = "";

    /**
     * Each Nm/Id pair is two parallel arrays with one slot per item of the last parsed result. A
     * dialog click at index i takes the label from Nm[i] and the id from Id[i]. They stay null
     * until their list is parsed the first time.
     */
    private String[] NmSekolahArr = null;
    private String[] IdSekolahArr = null;
    private String[] NmPropinsiArr = null;
    private String[] IdPropinsiArr = null;
    private String[] NmKotaArr = null;
    private String[] IdKotaArr = null;
    private String[] NmKecamatanArr = null;
    private String[] IdKecamatanArr = null;
    private String[] NmJenjangArr = null;
    private String[] IdJenjangArr = null;
    /**
     * The ids the user has chosen. An empty string means nothing is chosen yet, and the sekolah
     * tap checks for it before allowing a school lookup.
     */
    private String IdPropinsiPil = "";
    private String IdKotaPil = "";
    private String IdKecamatanPil = "";
    private String IdJenjangPil = "";
    private String IdSekolahPil = "";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_profile_school;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tf = Typeface.createFromAsset(getAssets(), Globals.fontPath);

        // The caller must supply these four extras. The two labels are shown as they are, and the
        // two ids seed the chosen province and city so the district and school lookups work
        // without picking those again.
        String valSpPropinsi = getIntent().getExtras().getString("valSpPropinsi");
        String valSpKota = getIntent().getExtras().getString("valSpKota");
        String valInPropinsi = getIntent().getExtras().getString("valInPropinsi");
        String valInKota = getIntent().getExtras().getString("valInKota");

        tvPropinsi = findViewById(R.id.ViewTextPropinsi);
        tvKota = findViewById(R.id.ViewTextKota);
        tvKecamatan = findViewById(R.id.ViewTextKecamatan);
        tvJenjang = findViewById(R.id.ViewTextJenjang);
        tvSekolah = findViewById(R.id.ViewTextSekolah);
        tvKelas = findViewById(R.id.ViewTextKelas);

        tvPropinsi.setText(valSpPropinsi);
        tvKota.setText(valSpKota);

        // These ids are used as parameters for the kota and kecamatan fetches and, through
        // IdKotaPil, for the school fetch.
        IdPropinsiPil = valInPropinsi;
        IdKotaPil = valInKota;

        save = findViewById(R.id.buttonsave);

        proPropinsi = (ProgressBar) findViewById(R.id.proPropinsi);
        proKota = (ProgressBar) findViewById(R.id.proKota);
        proKecamatan = (ProgressBar) findViewById(R.id.proKecamatan);
        proJenjang = (ProgressBar) findViewById(R.id.proJenjang);
        proSekolah = (ProgressBar) findViewById(R.id.proSekolah);
        proKelas = (ProgressBar) findViewById(R.id.proKelas);

        // Each spinner is shown only while its own list is being fetched. onPostExecute hides them
        // all again.
        proPropinsi.setVisibility(View.INVISIBLE);
        proKota.setVisibility(View.INVISIBLE);
        proKecamatan.setVisibility(View.INVISIBLE);
        proJenjang.setVisibility(View.INVISIBLE);
        proSekolah.setVisibility(View.INVISIBLE);
        proKelas.setVisibility(View.INVISIBLE);

        tvPropinsi.setTypeface(tf);
        tvKota.setTypeface(tf);
        tvKecamatan.setTypeface(tf);
        tvJenjang.setTypeface(tf);
        tvSekolah.setTypeface(tf);
        tvKelas.setTypeface(tf);

        save.setTypeface(tf);

        // Each picker follows the same rule. If its RegisterActivity cache string is empty, it
        // shows the spinner and starts a fetch. Otherwise it reopens the dialog straight from the
        // cached JSON, which showSelectDialogPro parses again.
        tvPropinsi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (RegisterActivity.StrPropinsi.equalsIgnoreCase("")) {
                    proPropinsi.setVisibility(View.VISIBLE);
                    String[] params = {"propinsi"};
                    GtN = new GetNilai();
                    // Each tap creates a new task and stores it in GtN, so onDestroy can only
                    // cancel the most recent one.
                    GtN.execute(params);
                } else {
                    showSelectDialogPro(0, "propinsi", RegisterActivity.StrPropinsi);
                }
            }
        });

        tvKota.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (RegisterActivity.StrKota.equalsIgnoreCase("")) {
                    proKota.setVisibility(View.VISIBLE);
                    // The second parameter is the parent id that doInBackground sends as a form
                    // field. For example, it fetches the cities of the province in IdPropinsiPil.
                    String[] params = {"kota", IdPropinsiPil};
                    GtN = new GetNilai();
                    GtN.execute(params);
                } else {
                    showSelectDialogPro(0, "kota", RegisterActivity.StrKota);
                }
            }
        });

        tvKecamatan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (RegisterActivity.StrKecamatan.equalsIgnoreCase("")) {
                    proKecamatan.setVisibility(View.VISIBLE);
                    String[] params = {"kecamatan", IdKotaPil};
                    GtN = new GetNilai();
                    GtN.execute(params);
                } else {
                    showSelectDialogPro(0, "kecamatan", RegisterActivity.StrKecamatan);
                }
            }
        });

        tvJenjang.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (RegisterActivity.StrJenjang.equalsIgnoreCase("")) {
                    proJenjang.setVisibility(View.VISIBLE);
                    String[] params = {"jenjang"};
                    GtN = new GetNilai();
                    GtN.execute(params);
                } else {
                    showSelectDialogPro(0, "jenjang", RegisterActivity.StrJenjang);
                }
            }
        });

        tvSekolah.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A school lookup needs both a city and a level. If either id is still empty, only
                // a toast is shown and no request is made.
                if (IdKotaPil.equalsIgnoreCase("") || IdJenjangPil.equalsIgnoreCase("")) {
                    Toast.makeText(getApplication(), R.string.sekolalh_failed, Toast.LENGTH_SHORT).show();
                } else {
                    if (RegisterActivity.StrSekolah.equalsIgnoreCase("")) {
                        proSekolah.setVisibility(View.VISIBLE);
                        // The second element is not read. The school request takes the city and
                        // level from IdKotaPil and IdJenjangPil when the background thread runs.
                        // The capital S still matches, because every type check uses
                        // equalsIgnoreCase.
                        String[] params = {"Sekolah", ""};
                        GtN = new GetNilai();
                        GtN.execute(params);
                    } else {
                        showSelectDialogPro(0, "sekolah", RegisterActivity.StrSekolah);
                    }
                }
            }
        });

        tvKelas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The class list comes from local resources and depends only on the level label,
                // so no fetch is needed.
                showSelectDialog(0,"kelas");
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // "Pilih" is the placeholder label for an unchosen field. Only fields that hold a
                // real choice are copied to the profile, and their error marker is cleared.
                if (!tvSekolah.getText().toString().equalsIgnoreCase("Pilih")) {
                    Fragment_Profile.tvSekolah.setText(tvSekolah.getText().toString());
                    Fragment_Profile.IdSekolahPil = IdSekolahPil;
                    Fragment_Profile.tvSekolah.setError(null);
                }
                if (!tvJenjang.getText().toString().equalsIgnoreCase("Pilih")) {
                    Fragment_Profile.tvJenjang.setText(tvJenjang.getText().toString());
                    Fragment_Profile.IdJenjangPil = IdJenjangPil;
                    Fragment_Profile.tvJenjang.setError(null);
                }
                if (!tvKelas.getText().toString().equalsIgnoreCase("Pilih")) {
                    Fragment_Profile.tvKelas.setText(tvKelas.getText().toString());
                    Fragment_Profile.tvKelas.setError(null);
                }
                // The district cache is cleared on leaving, so the next time this screen opens the
                // districts are fetched again. The province, city, level and school caches are
                // kept.
                RegisterActivity.StrKecamatan = "";
                finish();
            }
        });
    }

    /**
     * Builds the class picker from a string array resource chosen by the level label now shown.
     * For example, "MTs" selects level_arrays_smp, and the tapped index is applied to that same
     * array.
     */
    private void showSelectDialog(int getNmSch, String jenis) {
        String[] cmd;
        int levelArray = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (jenis.equalsIgnoreCase("kelas")) {
            if (tvJenjang.getText().toString().equalsIgnoreCase("SD") || tvJenjang.getText().toString().equalsIgnoreCase("MI")) {
                levelArray = R.array.level_arrays_sd;
            } else if (tvJenjang.getText().toString().equalsIgnoreCase("SMP") || tvJenjang.getText().toString().equalsIgnoreCase("MTs")) {
                levelArray = R.array.level_arrays_smp;
            } else if (tvJenjang.getText().toString().equalsIgnoreCase("SMA") || tvJenjang.getText().toString().equalsIgnoreCase("SMK") || tvJenjang.getText().toString().equalsIgnoreCase("MA")) {
                levelArray = R.array.level_arrays_sma_smk;
            } else {
                // No level is chosen yet, so there is no class list to offer.
                return;
            }

            // cmd is read from the same resource the dialog lists, so which always points at the
            // matching label.
            cmd = getResources().getStringArray(levelArray);

            builder.setTitle(R.string.select_level).setItems(levelArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tvKelas.setText(cmd[which]);
                }
            });
        }
        builder.create().show();
    }

    /**
     * Parses a JSON reply of the form {"result":[{"nama":...,"id":...}]} for the list named by
     * jenis, fills the matching Nm/Id arrays, updates that list's cache and opens a picker.
     * Schools take their id from "npsn", and levels use "nama" for both the label and the id.
     */
    private void showSelectDialogPro(final int getNmSch, String jenis, String data){
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(data);
            JSONArray array = json.getJSONArray("result");
            if (jenis.equalsIgnoreCase("propinsi")) {
                // The arrays are sized from this reply and replaced on every call, including when
                // the reply comes from the cache. Earlier arrays of the same type are dropped.
                NmPropinsiArr = new String[array.length()];
                IdPropinsiArr = new String[array.length()];
            }
            if (jenis.equalsIgnoreCase("kota")) {
                NmKotaArr = new String[array.length()];
                IdKotaArr = new String[array.length()];
            }
            if (jenis.equalsIgnoreCase("kecamatan")) {
                NmKecamatanArr = new String[array.length()];
                IdKecamatanArr = new String[array.length()];
            }
            if (jenis.equalsIgnoreCase("jenjang")) {
                NmJenjangArr = new String[array.length()];
                IdJenjangArr = new String[array.length()];
            }
            if (jenis.equalsIgnoreCase("sekolah")) {
                NmSekolahArr = new String[array.length()];
                IdSekolahArr = new String[array.length()];
            }

            // Only a non-empty result is cached, once all its entries are read. An empty result
            // clears the cache, so the next tap fetches again instead of reopening an empty list.
            if(array.length() != 0){
                for(int i=0; i < array.length(); i++){
                    JSONObject object = array.getJSONObject(i);

                    if (jenis.equalsIgnoreCase("propinsi")){
                        NmPropinsiArr[i] = object.getString("nama");
                        IdPropinsiArr[i] = object.getString("id");
                    }
                    if (jenis.equalsIgnoreCase("kota")){
                        NmKotaArr[i] = object.getString("nama");
                        IdKotaArr[i] = object.getString("id");
                    }
                    if (jenis.equalsIgnoreCase("kecamatan")){
                        NmKecamatanArr[i] = object.getString("nama");
                        IdKecamatanArr[i] = object.getString("id");
                    }
                    if (jenis.equalsIgnoreCase("jenjang")){
                        NmJenjangArr[i] = object.getString("nama");
                        IdJenjangArr[i] = object.getString("nama");
                    }
                    if (jenis.equalsIgnoreCase("sekolah")){
                        NmSekolahArr[i] = object.getString("nama");
                        IdSekolahArr[i] = object.getString("npsn");
                    }
                    list.add(object.getString("nama"));
                }
                if (jenis.equalsIgnoreCase("propinsi")){
                    // The whole raw reply is stored, not the parsed arrays. A cached tap therefore
                    // goes through the same parsing path as a fresh fetch.
                    RegisterActivity.StrPropinsi = data;
                }
                if (jenis.equalsIgnoreCase("kota")){
                    RegisterActivity.StrKota = data;
                }
                if (jenis.equalsIgnoreCase("kecamatan")){
                    RegisterActivity.StrKecamatan = data;
                }
                if (jenis.equalsIgnoreCase("jenjang")){
                    RegisterActivity.StrJenjang = data;
                }
                if (jenis.equalsIgnoreCase("sekolah")){
                    RegisterActivity.StrSekolah = data;
                }
            }else{
                if (jenis.equalsIgnoreCase("propinsi")){
                    RegisterActivity.StrPropinsi = "";
                }
                if (jenis.equalsIgnoreCase("kota")){
                    RegisterActivity.StrKota = "";
                }
                if (jenis.equalsIgnoreCase("kecamatan")){
                    RegisterActivity.StrKecamatan = "";
                }
                if (jenis.equalsIgnoreCase("jenjang")){
                    RegisterActivity.StrJenjang = "";
                }
                if (jenis.equalsIgnoreCase("sekolah")){
                    RegisterActivity.StrSekolah = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without a full result list opens no dialog.
            return;
        }

        // Schools get the searchable dialog instead of a plain AlertDialog list.
        if (jenis.equalsIgnoreCase("sekolah")){
            DialogSchool();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (jenis.equalsIgnoreCase("propinsi")) {
                builder.setTitle(R.string.select).setItems(NmPropinsiArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new province makes every dependent choice stale. The city, district,
                        // level and school labels go back to "Pilih", their ids are emptied and
                        // their caches are cleared, so the next tap fetches lists for the new
                        // province.
                        tvPropinsi.setText(NmPropinsiArr[which]);
                        IdPropinsiPil = IdPropinsiArr[which];
                        tvKota.setText("Pilih");
                        tvKecamatan.setText("Pilih");
                        tvJenjang.setText("Pilih");
                        tvSekolah.setText("Pilih");
                        IdKotaPil = "";
                        IdKecamatanPil="";
                        IdJenjangPil="";
                        IdSekolahPil="";
                        RegisterActivity.StrKota = "";
                        RegisterActivity.StrKecamatan = "";
                        RegisterActivity.StrJenjang = "";
                        RegisterActivity.StrSekolah = "";
                    }
                });
            }
            if (jenis.equalsIgnoreCase("kota")){
                builder.setTitle(R.string.select).setItems(NmKotaArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new city keeps the province. It resets the district, level and school,
                        // and clears those caches, because the school query depends on the city.
                        tvKota.setText(NmKotaArr[which]);
                        IdKotaPil = IdKotaArr[which];
                        tvKecamatan.setText("Pilih");
                        tvJenjang.setText("Pilih");
                        tvSekolah.setText("Pilih");
                        IdKecamatanPil="";
                        IdJenjangPil="";
                        IdSekolahPil="";
                        RegisterActivity.StrKecamatan = "";
                        RegisterActivity.StrJenjang = "";
                        RegisterActivity.StrSekolah = "";
                    }
                });
            }
            if (jenis.equalsIgnoreCase("kecamatan")){
                builder.setTitle(R.string.select).setItems(NmKecamatanArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new district resets the level and school choices and their caches. The
                        // city is left as it is.
                        tvKecamatan.setText(NmKecamatanArr[which]);
                        IdKecamatanPil = IdKecamatanArr[which];
                        tvJenjang.setText("Pilih");
                        tvSekolah.setText("Pilih");
                        IdJenjangPil="";
                        IdSekolahPil="";
                        RegisterActivity.StrJenjang = "";
                        RegisterActivity.StrSekolah = "";
                    }
                });
            }
            if (jenis.equalsIgnoreCase("jenjang")){
                builder.setTitle(R.string.select).setItems(NmJenjangArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A level pick resets the school and class here and in Fragment_Profile
                        // right away, even before save. The class list depends on the level label,
                        // and the school list depends on the level id.
                        tvJenjang.setText(NmJenjangArr[which]);
                        IdJenjangPil = NmJenjangArr[which];
                        tvSekolah.setText("Pilih");
                        tvKelas.setText("Pilih");
                        IdSekolahPil="";
                        Fragment_Profile.tvJenjang.setText(NmJenjangArr[which]);
                        Fragment_Profile.IdJenjangPil = NmJenjangArr[which];
                        Fragment_Profile.tvSekolah.setText("Pilih");
                        Fragment_Profile.IdSekolahPil = "";
                        RegisterActivity.StrSekolah = "";
                        Fragment_Profile.tvKelas.setText("Pilih");
                    }
                });
            }
            if (jenis.equalsIgnoreCase("sekolah")){
                builder.setTitle(R.string.select).setItems(NmSekolahArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvSekolah.setText(NmSekolahArr[which]);
                        Fragment_Profile.tvSekolah.setText(NmSekolahArr[which]);
                        IdSekolahPil = IdSekolahArr[which];
                        Fragment_Profile.IdSekolahPil = IdSekolahArr[which];
                    }
                });
            }
            builder.create().show();
        }
    }

    private void DialogSchool(){
        // The adapter is built over NmSekolahArr, so the list holds every school from the last
        // reply until the search box filters it.
        final ArrayAdapter<String> msAdapter = new ArrayAdapter<String>(SelectSchoolActivity.this, android.R.layout.simple_list_item_1, NmSekolahArr);

        final Dialog dialog = new Dialog(SelectSchoolActivity.this);
        // Because the dialog cannot be cancelled, a school must be picked or back pressed. The key
        // listener below handles the back case.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih_sekolah);
        // This listener consumes only the back key, so typed keys still reach the search box. Back
        // closes the whole activity, not just the dialog. Because setCancelable(false) is also
        // set, there is no other way to leave this dialog without picking a school.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        lvPilihSekolah = (ListView) dialog.findViewById(R.id.listSchool);

        EditText srcSchool = (EditText) dialog.findViewById(R.id.srcSchool);
        srcSchool.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change in the search text filters the adapter. After filtering, list
                // positions no longer match indexes in NmSekolahArr.
                msAdapter.getFilter().filter(s);
            }
        });

        lvPilihSekolah.setAdapter(msAdapter);

        lvPilihSekolah.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter may be filtered, so the school's id is found by looking up its name
                // in the full array. For example, if filtering leaves one item at position 0 that
                // is NmSekolahArr[5], the loop finds i = 5. Matching ignores case and the first
                // equal name wins. If no name matches, index 0 is used.
                String schoolName = lvPilihSekolah.getItemAtPosition(position).toString();
                int schoolIndex = 0;
                for (int i = 0; i < NmSekolahArr.length; i++){
                    if (NmSekolahArr[i].equalsIgnoreCase(schoolName)){
                        schoolIndex = i;
                        break;
                    }
                }
                tvSekolah.setText(schoolName);
                Fragment_Profile.tvSekolah.setText(schoolName);
                // The id is written both locally and into Fragment_Profile, so the profile gets
                // the school even if save is not pressed.
                IdSekolahPil = IdSekolahArr[schoolIndex];
                Fragment_Profile.IdSekolahPil = IdSekolahArr[schoolIndex];
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button is handled like the back key, so both paths clear the district
        // cache.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The district cache is cleared here as in the save handler, so leaving by back also
        // forces the next district list to be fetched again.
        RegisterActivity.StrKecamatan = "";
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task still running when the activity is destroyed is cancelled with interruption. A
        // cancelled AsyncTask does not deliver onPostExecute, so no dialog opens over a closed
        // activity.
        if (GtN != null && GtN.getStatus() == AsyncTask.Status.RUNNING) {
            GtN.cancel(true);
        }
    }

    /**
     * Fetches one list from the school API on a worker thread. The list type is given in
     * params[0], and for city and district lookups the parent id is given in params[1]. The reply
     * body is passed to onPostExecute as a string.
     */
    private class GetNilai extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // This shared field is set here, on the worker thread, before any request is built.
            // onPostExecute then reads it to route the reply.
            requestType = params[0];
            String data = "";
            // Any failure while building or sending the request is caught here and leaves data
            // empty. This includes an unknown type, which leaves client null. onPostExecute reports
            // an empty result as a lost connection.
            try {
                HttpClient client = null;

                if (requestType.equalsIgnoreCase("propinsi")) {
                    client = new HttpClient("https://www.school-api.example/api/provinces");
                    client.connectForMultipart();
                    client.finishMultipart();
                }

                if (requestType.equalsIgnoreCase("kota")){
                    client = new HttpClient("https://www.school-api.example/api/cities");
                    client.connectForMultipart();
                    // Cities are filtered by the province id passed in by the kota tap.
                    client.addFormPart("province", params[1]);
                    client.finishMultipart();
                }

                if (requestType.equalsIgnoreCase("kecamatan")){
                    client = new HttpClient("https://www.school-api.example/api/districts");
                    client.connectForMultipart();
                    client.addFormPart("city", params[1]);
                    client.finishMultipart();
                }

                if (requestType.equalsIgnoreCase("jenjang")){
                    client = new HttpClient("https://www.school-api.example/api/levels");
                    client.connectForMultipart();
                    client.finishMultipart();
                }

                if (requestType.equalsIgnoreCase("sekolah")){
                    client = new HttpClient("https://www.school-api.example/api/schoolsNew");
                    client.connectForMultipart();
                    // The school query uses the activity's current city and level ids when this
                    // line runs, not values captured at the time of the tap.
                    client.addFormPart("city", IdKotaPil);
                    client.addFormPart("level", IdJenjangPil);
                    client.finishMultipart();
                }

                // getResponse is called once after whichever branch ran. An unmatched type leaves
                // client null, and the exception that follows is caught below.
                data = client.getResponse();

            } catch (Exception e) {
            }
            return data;
        }

        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // These checks read requestType before doInBackground has set it for this run,
                    // so they see the value left by the previous fetch.
                    if (requestType.equalsIgnoreCase("propinsi")) {
                        tvPropinsi.setEnabled(false);
                    }
                    if (requestType.equalsIgnoreCase("kota")) {
                        tvKota.setEnabled(false);
                    }
                    if (requestType.equalsIgnoreCase("kecamatan")) {
                        tvKecamatan.setEnabled(false);
                    }
                    if (requestType.equalsIgnoreCase("jenjang")) {
                        tvJenjang.setEnabled(false);
                    }
                    if (requestType.equalsIgnoreCase("sekolah")) {
                        tvSekolah.setEnabled(false);
                    }
                }
            });
        }

        /**
         * Runs on the UI thread when the task ends without being cancelled. An empty body shows a
         * lost-connection toast. Any other body goes to showSelectDialogPro under the saved
         * requestType.
         */
        protected void onPostExecute(final String dataQ) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (dataQ.equalsIgnoreCase(null)) {
                        Toast.makeText(getApplicationContext(),"Koneksi Terputus",Toast.LENGTH_SHORT).show();
                    } else {
                        if (dataQ.equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(),"Koneksi Terputus",Toast.LENGTH_SHORT).show();
                        } else {
                            showSelectDialogPro(0, requestType, dataQ);
                        }
                    }
                    // Every picker label is re-enabled and every spinner is hidden, whatever the
                    // type of the fetch that finished. A failed fetch therefore never leaves a
                    // picker locked or a spinner showing.
                    if (!tvPropinsi.isEnabled()) {
                        tvPropinsi.setEnabled(true);
                    }
                    if (!tvKota.isEnabled()) {
                        tvKota.setEnabled(true);
                    }
                    if (!tvKecamatan.isEnabled()) {
                        tvKecamatan.setEnabled(true);
                    }
                    if (!tvJenjang.isEnabled()) {
                        tvJenjang.setEnabled(true);
                    }
                    if (!tvSekolah.isEnabled()) {
                        tvSekolah.setEnabled(true);
                    }
                    proPropinsi.setVisibility(View.INVISIBLE);
                    proKota.setVisibility(View.INVISIBLE);
                    proKecamatan.setVisibility(View.INVISIBLE);
                    proJenjang.setVisibility(View.INVISIBLE);
                    proSekolah.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
}
