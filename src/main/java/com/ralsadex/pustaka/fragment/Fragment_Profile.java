/*
 * Builds a profile form that is filled from RegisterActivity.profile when one exists, takes birth
 * date parts, gender, class and list values from pick dialogs, checks the form on save and posts
 * it to a remote profile endpoint. The propinsi and kota lists are fetched by GetNilai, parsed by
 * showSelectDialogPro and cached as JSON strings in RegisterActivity static fields, so later taps
 * reopen the cached list without a request. Chosen ids sit in the public static IdPropinsiPil,
 * IdKotaPil, IdSekolahPil and IdJenjangPil fields, and the form views are public statics too, so
 * they are reachable from outside this class. On a successful save SendProfile replaces the local
 * register row, updates Fragment_Login's views and moves the pager back to page 0. ChangeDialog
 * checks the old password against the stored one and hands the new one to ChangePassword, which
 * posts it and updates the local row on success.
 */
package com.ralsadex.pustaka.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.HttpClient;
import com.ralsadex.pustaka.MainActivity;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.RegisterActivity;
import com.ralsadex.pustaka.SelectSchoolActivity;
import com.ralsadex.pustaka.cryp.EmailValidator;
import com.ralsadex.pustaka.cryp.PasswordValidator;
import com.ralsadex.pustaka.cryp.md5;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.parser.JsonObjectParse;
import com.ralsadex.pustaka.view.ViewProfil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form views, parsed pick lists and the running async tasks are all held as fields, because the
 * click handlers, the dialogs and the task callbacks read and write the same state.
 */
public class Fragment_Profile extends Fragment {

    /**
     * Application context, used for toasts and for building the intent that starts
     * SelectSchoolActivity.
     */
    private Context ctx;
    /**
     * Hosting activity. AlertDialog and ProgressDialog are built with it, because a dialog needs
     * an activity context rather than the application one.
     */
    private Activity atv;
    private View rootView;
    /**
     * Gives access to the locally stored register item. A null result from getRegisterItem means
     * nothing is stored yet, and the save click and SendProfile both branch on that.
     */
    private DatabaseHandler dbHandler;
    /**
     * Filled by the save click just before SendProfile starts. SendProfile reads it on the
     * background thread and stores it locally on success, so it must be complete before execute is
     * called.
     */
    private RegisterModel rm;
    private ViewProfil VP;
    private Typeface tf, tfbold;
    /**
     * Shared by SendProfile: created in its onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Ids of the current choices, where an empty string means nothing is chosen. Picking a
     * propinsi resets IdKotaPil to empty, and picking a jenjang resets IdSekolahPil.
     */
    public static String IdPropinsiPil="", IdKotaPil="", IdSekolahPil="", IdJenjangPil="";
    /**
     * Static view references are rebound on every onCreateView, so they always point at the views
     * of the latest inflated layout.
     */
    public static TextView tvRegistrasi, tvSync, tvPropinsi, tvKota, tvJenjang, tvKelas, tvSekolah, tvSex, tvBday1, tvBday2, tvBday3, tvKetPassword;
    public static TextView tvPassword1, tvPassword2, tvEmail;
    public static EditText edNama, edAlamat, edPassword1, edPassword2, edEmail;
    /**
     * RegFrom is set by the save click from the email label. requestType is set by GetNilai on its
     * background thread and read by that task's main-thread callbacks.
     */
    private String RegFrom, requestType="";
    /**
     * Each name array runs parallel to its id array: index i of both comes from the same JSON
     * object, so a pick at index i reads its id at the same index. showSelectDialogPro replaces
     * both arrays on every call for that type.
     */
    private String[] NmSekolahArr = null, IdSekolahArr = null;
    private String[] NmPropinsiArr = null, IdPropinsiArr = null;
    private String[] NmKotaArr = null, IdKotaArr = null;
    private String[] NmJenjangArr = null, IdJenjangArr = null;
    private Button save;
    /**
     * The last started task of each kind is kept so that onDestroy can cancel it while it is still
     * running.
     */
    private SendProfile Sp;
    private GetNilai GtN;
    /**
     * Spinners shown while a list is being fetched. GetNilai.onPostExecute hides all of them,
     * whatever the request type was.
     */
    private ProgressBar proPropinsi, proKota, proJenjang, proSekolah, proSync;
    /**
     * Password value from the stored register item. Save falls back to it when the password field
     * is left empty, so the stored value is kept.
     */
    private String hidPassword="";
    private ChangePassword Cp;

    /**
     * Binds every view, applies the typefaces, fills the form, then attaches the watchers and the
     * click listeners, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context fields and the database handler are recreated on every view creation, so
        // they follow the current hosting activity.
        ctx     = this.getActivity().getApplicationContext();
        atv     = this.getActivity();
        dbHandler = new DatabaseHandler(atv);
        rm       = new RegisterModel();
        VP       = new ViewProfil();
        // Regular and bold typefaces are loaded from the asset paths in Globals and applied to the
        // views below.
        tf		 = Typeface.createFromAsset(getActivity().getAssets(), Globals.fontPath);
        tfbold	 = Typeface.createFromAsset(getActivity().getAssets(), Globals.fontPathBold);
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        tvRegistrasi    = (TextView)rootView.findViewById(R.id.ViewTextRegistrasi);
        edEmail         = (EditText)rootView.findViewById(R.id.editTextEmail);
        edPassword1     = (EditText)rootView.findViewById(R.id.editTextPassword);
        edPassword2     = (EditText)rootView.findViewById(R.id.editTextPassword2);
        edNama          = (EditText)rootView.findViewById(R.id.editTextNama);
        edAlamat        = (EditText)rootView.findViewById(R.id.editTextAlamat);
        tvBday1         = (TextView)rootView.findViewById(R.id.ViewTextDate1);
        tvBday2         = (TextView)rootView.findViewById(R.id.ViewTextDate2);
        tvBday3         = (TextView)rootView.findViewById(R.id.ViewTextDate3);
        tvSex           = (TextView)rootView.findViewById(R.id.ViewTextSex);
        tvPropinsi      = (TextView)rootView.findViewById(R.id.ViewTextPropinsi);
        tvKota          = (TextView)rootView.findViewById(R.id.ViewTextKota);
        tvKelas         = (TextView)rootView.findViewById(R.id.ViewTextKelas);
        tvJenjang       = (TextView)rootView.findViewById(R.id.ViewTextJenjang);
        tvSekolah       = (TextView)rootView.findViewById(R.id.ViewTextSekolah);
        tvPassword1     = (TextView)rootView.findViewById(R.id.TextPassword);
        tvPassword2     = (TextView)rootView.findViewById(R.id.TextPassword2);
        tvEmail         = (TextView)rootView.findViewById(R.id.TextEmail);
        tvKetPassword   = (TextView)rootView.findViewById(R.id.ViewTextKetPassword);
        tvSync          = (TextView)rootView.findViewById(R.id.ViewTextSinkronisasi);
        save            = (Button)rootView.findViewById(R.id.buttonsave);
        proPropinsi     = (ProgressBar)rootView.findViewById(R.id.proPropinsi);
        proKota         =(ProgressBar)rootView.findViewById(R.id.proKota);
        proJenjang      =(ProgressBar)rootView.findViewById(R.id.proJenjang);
        proSekolah      =(ProgressBar)rootView.findViewById(R.id.proSekolah);
        proSync         =(ProgressBar)rootView.findViewById(R.id.proSinkronisasi);

        // The four list spinners start hidden and appear only while their fetch runs. proSync
        // keeps its layout visibility until GetNilai hides it.
        proPropinsi.setVisibility(View.INVISIBLE);
        proKota.setVisibility(View.INVISIBLE);
        proJenjang.setVisibility(View.INVISIBLE);
        proSekolah.setVisibility(View.INVISIBLE);

        tvRegistrasi.setTypeface(tfbold);
        edEmail.setTypeface(tf);
        edPassword1.setTypeface(tf);
        edPassword2.setTypeface(tf);
        edNama.setTypeface(tf);
        edAlamat.setTypeface(tf);
        tvBday1.setTypeface(tf);
        tvBday2.setTypeface(tf);
        tvBday3.setTypeface(tf);
        tvSex.setTypeface(tf);
        tvPropinsi.setTypeface(tf);
        tvKota.setTypeface(tf);
        tvKelas.setTypeface(tf);
        tvJenjang.setTypeface(tf);
        tvSekolah.setTypeface(tf);
        tvKetPassword.setTypeface(tf);
        save.setTypeface(tf);
        tvSync.setTypeface(tf);

        // errorText runs after insertFromDb, so any text placed while filling the form is set
        // before the TextWatchers exist and raises no error marks.
        insertFromDb();
        errorText();
        buttonCLick();

        return rootView;
    }

    /**
     * Attaches one listener per tappable view. The date parts, gender and class open local pick
     * dialogs, propinsi and kota go through the cache or a fetch, and jenjang and sekolah start
     * SelectSchoolActivity.
     */
    private void buttonCLick() {
        // setOnPageChangeListener keeps a single listener, so this empty one replaces any listener
        // set earlier on the pager through the same method.
        RegisterActivity.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) { }
            public void onPageScrolled(int arg0, float arg1, int arg2) { }
            public void onPageSelected(int position) { }
        });

        // Each birth date part opens its own dialog, and the type string selects the matching
        // branch in showSelectDialogDate.
        tvBday1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialogDate("tahun");
            }
        });

        tvBday2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialogDate("bulan");
            }
        });

        tvBday3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialogDate("tanggal");
            }
        });

        tvPropinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cache string means no propinsi list is held yet. In that case the
                // spinner is shown and a fetch starts; otherwise the cached JSON is parsed again
                // and shown with no request.
                if(RegisterActivity.StrPropinsi.equalsIgnoreCase("")){
                    proPropinsi.setVisibility(View.VISIBLE);
                    GtN = new GetNilai();
                    GtN.execute("propinsi");
                }else{
                    showSelectDialogPro(0, "propinsi", RegisterActivity.StrPropinsi);
                }
            }
        });

        tvKota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The kota fetch sends IdPropinsiPil. Choosing a new propinsi clears StrKota, so
                // the next tap here fetches the cities of the new province instead of reusing the
                // old list.
                if(RegisterActivity.StrKota.equalsIgnoreCase("")){
                    proKota.setVisibility(View.VISIBLE);
                    GtN = new GetNilai();
                    GtN.execute("kota", IdPropinsiPil);
                }else{
                    showSelectDialogPro(0, "kota", RegisterActivity.StrKota);
                }
            }
        });

        tvJenjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jenjang and sekolah taps build the same intent, carrying the current propinsi
                // and kota labels and ids to SelectSchoolActivity.
                Intent spSchool = new Intent(ctx, SelectSchoolActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("valSpPropinsi",tvPropinsi.getText().toString());
                bundle.putString("valSpKota",tvKota.getText().toString());
                bundle.putString("valInPropinsi",IdPropinsiPil);
                bundle.putString("valInKota",IdKotaPil);
                spSchool.putExtras(bundle);
                startActivity(spSchool);
            }
        });

        tvKelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class list depends on the jenjang label at the time of the tap, so it is
                // picked inside showSelectDialog.
                showSelectDialog(0, "kelas");
            }
        });

        tvSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender comes from a resource string array through showSelectDialog.
                showSelectDialog(0, "sex");
            }
        });

        tvSekolah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent spSchool = new Intent(ctx, SelectSchoolActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("valSpPropinsi",tvPropinsi.getText().toString());
                bundle.putString("valSpKota",tvKota.getText().toString());
                bundle.putString("valInPropinsi",IdPropinsiPil);
                bundle.putString("valInKota",IdKotaPil);
                spSchool.putExtras(bundle);
                startActivity(spSchool);
            }
        });

        tvKetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tvKetPassword is hidden by insertFromDb when no profile is stored, so this
                // dialog is reachable only for an existing profile.
                ChangePasswordFragmentDialog();
            }
        });

        // Runs every check in turn, sets an error on each failing view, and builds the request
        // only when no check failed.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PasswordValidator passwordValidator = new PasswordValidator();
                // Reads the stored row on every click. Its presence later selects registerNew or
                // updateNew, and its password becomes the fallback in hidPassword.
                RegisterModel regItem = dbHandler.getRegisterItem();
                if (regItem != null) hidPassword = regItem.getPassword();
                // status is set to 1 by any failed check. All checks still run, so every faulty
                // field is marked at once instead of only the first.
                int status=0;

                // The password rules apply only while edPassword1 is shown. When it is hidden, the
                // save goes ahead without any password check.
                if(edPassword1.getVisibility()==View.VISIBLE){

                    if (!passwordValidator.validate(edPassword1.getText().toString())) {
                        edPassword1.setError(getText(R.string.password_format));
                        status = 1;
                    }

                    if (!passwordValidator.validate(edPassword2.getText().toString())) {
                        edPassword2.setError(getText(R.string.password_format));
                        status = 1;
                    }

                    // setError replaces the earlier message on the same view, so the last failing
                    // check decides what is shown. For an empty edPassword2 the empty check below
                    // runs last, so its message is the one the user sees.
                    if (!edPassword1.getText().toString().equals(edPassword2.getText().toString())) {
                        edPassword2.setError(getText(R.string.password_same));
                        status = 1;
                    }

                    // All whitespace is removed before the comparison, so a value of only spaces
                    // counts as empty.
                    if(edPassword1.getText().toString().replaceAll("\\s+","").equalsIgnoreCase("")){
                        edPassword1.setError(getText(R.string.password_empty));
                        status = 1;
                    }

                    if(edPassword2.getText().toString().replaceAll("\\s+","").equalsIgnoreCase("")){
                        edPassword2.setError(getText(R.string.password_empty));
                        status = 1;
                    }
                }

                if(edEmail.getText().toString().replaceAll("\\s+","").equalsIgnoreCase("")){
                    edEmail.setError(getText(R.string.edittext_empty));
                    status = 1;
                }

                if(edNama.getText().toString().replaceAll("\\s+","").equalsIgnoreCase("")){
                    edNama.setError(getText(R.string.edittext_empty));
                    status = 1;
                }

                if(edAlamat.getText().toString().replaceAll("\\s+","").equalsIgnoreCase("")){
                    edAlamat.setError(getText(R.string.edittext_empty));
                    status = 1;
                }

                // A pick view that still shows the placeholder label "Pilih" has no selection, and
                // it is marked like an empty text field.
                if(tvSex.getText().toString().equalsIgnoreCase("Pilih")){
                    tvSex.setError(getText(R.string.select_empty));
                    status = 1;
                }

                if(tvPropinsi.getText().toString().equalsIgnoreCase("Pilih")){
                    tvPropinsi.setError(getText(R.string.select_empty));
                    status = 1;
                }

                if(tvKota.getText().toString().equalsIgnoreCase("Pilih")){
                    tvKota.setError(getText(R.string.select_empty));
                    status = 1;
                }

                if(tvJenjang.getText().toString().equalsIgnoreCase("Pilih")){
                    tvJenjang.setError(getText(R.string.select_empty));
                    status = 1;
                }

                if(tvKelas.getText().toString().equalsIgnoreCase("Pilih")){
                    tvKelas.setError(getText(R.string.select_empty));
                    status = 1;
                }

                if(tvSekolah.getText().toString().equalsIgnoreCase("Pilih")){
                    tvSekolah.setError(getText(R.string.select_empty));
                    status = 1;
                }

                // Any failure gives a single toast and sends nothing.
                if(status==1){
                    Toast.makeText(ctx, R.string.empty, Toast.LENGTH_SHORT).show();
                }else{

                    String imei     = MainActivity.Imei1;
                    String latlong  = MainActivity.Lat+","+MainActivity.Lon;
                    String gcm      = MainActivity.gcm;

                    String app_ver = MainActivity.app_ver;
                    String os      = Build.VERSION.RELEASE;

                    String password = edPassword1.getText().toString();
                    // Only the label "Laki-laki", compared ignoring case, maps to "M". Any other
                    // label maps to "F".
                    String gendr = tvSex.getText().toString().equalsIgnoreCase("Laki-laki")? "M" : "F";

                    // The source is derived from the email label: "Email (facebook)" gives
                    // "facebook", and any other label gives "email".
                    if(tvEmail.getText().toString().equalsIgnoreCase("Email (facebook)")){
                        RegFrom = "facebook";
                    }else{
                        RegFrom = "email";
                    }

                    rm.setNama(edNama.getText().toString());
                    // An empty password field keeps hidPassword unchanged. Otherwise the stored
                    // value becomes md5.md5 of the typed text, the same form that ChangeDialog
                    // compares against.
                    if(edPassword1.getText().toString().equalsIgnoreCase("")){
                        rm.setPassword(hidPassword);
                    }else{
                        rm.setPassword(md5.md5(password));
                    }
                    rm.setEmail(edEmail.getText().toString());
                    rm.setAlamat(edAlamat.getText().toString());
                    rm.setKecamatan_id("");
                    rm.setKecamatan("");
                    rm.setKota_id(IdKotaPil);
                    rm.setKota(tvKota.getText().toString());
                    rm.setProvinsi_id(IdPropinsiPil);
                    rm.setProvinsi(tvPropinsi.getText().toString());
                    rm.setSekolah_id(IdSekolahPil);
                    rm.setSekolah(tvSekolah.getText().toString());
                    rm.setKelas(tvKelas.getText().toString());
                    rm.setSkor("");
                    // The birth date is joined as year-month-day. Month and day picks are zero
                    // padded, so picking 1990, March and the 9th gives "1990-03-09".
                    rm.setBday(tvBday1.getText().toString()+"-"+tvBday2.getText().toString()+"-"+tvBday3.getText().toString());
                    rm.setJenjang(tvJenjang.getText().toString());
                    rm.setGender(gendr);
                    rm.setRegfrom(RegFrom);

                    final String [] params;

                    // With no stored row the request is "registerNew", otherwise "updateNew".
                    // params[0] is the raw password and params[1] becomes a path segment of the
                    // request URL in SendProfile.
                    if(regItem==null){
                        params = new String[] {password, "registerNew"};
                    }else{
                        params = new String[] {password, "updateNew"};
                    }

                    // A new task is created on each save, because an AsyncTask instance can be
                    // executed only once.
                    Sp = new SendProfile();
                    Sp.execute(params);
                }
            }
        });
    }

    /**
     * Marks errors while the user types. These watchers fire on every text change, including text
     * set in code after they are attached. The save click repeats the checks, so these marks only
     * give early feedback.
     */
    public void errorText(){

        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                EmailValidator emailValidator = new EmailValidator();

                // The error is set only when EmailValidator rejects the current text, and it is
                // never cleared here. The next edit that passes leaves the earlier mark in place
                // until the view clears it.
                if(!emailValidator.isEmailValid(edEmail.getText().toString())){
                    edEmail.setError("Format Email Salah");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edNama.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace is stripped first, so a name made only of spaces is marked as empty.
                if(edNama.getText().toString().replaceAll("\\s+","").equalsIgnoreCase("")){
                    edNama.setError("Nama Tidak Boleh Kosong");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edPassword1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PasswordValidator passwordValidator = new PasswordValidator();

                // Every edit checks the whole current text of edPassword1 with PasswordValidator.
                if (!passwordValidator.validate(edPassword1.getText().toString())) {
                    edPassword1.setError(getText(R.string.password_format));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edPassword2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PasswordValidator passwordValidator = new PasswordValidator();

                // The mismatch check runs after the format check, so a mismatch message replaces a
                // format message set in the same call.
                if(!passwordValidator.validate(edPassword2.getText().toString())){
                    edPassword2.setError("Format Password Salah [A-z][0-9] Min 8 Character");
                }

                // This compares against the current edPassword1 only when edPassword2 changes.
                // Editing edPassword1 afterwards does not re-run this comparison.
                if(!edPassword1.getText().toString().equals(edPassword2.getText().toString())){
                    edPassword2.setError("Password Tidak Sama");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * With a stored profile the form is filled through ViewProfil. Without one, the change
     * password link is hidden, because there is no stored password to compare against.
     */
    public void insertFromDb(){
        if(RegisterActivity.profile!=null){
            VP.LogInViewProfil(RegisterActivity.profile, RegisterActivity.profile.getRegfrom());
        }else{
            tvKetPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one list dialog for the year, month or day part. The year and month handlers also
     * clamp an already chosen day to the length of the month, and the day list itself is sized to
     * the chosen year and month.
     */
    private void showSelectDialogDate(String type) {
        int year, month, day;
        final Calendar c = Calendar.getInstance();
        // Only the current year is used here: it is the last entry of the year list.
        year        = c.get(Calendar.YEAR);
        month       = c.get(Calendar.MONTH);
        day         = c.get(Calendar.DAY_OF_MONTH);

        AlertDialog.Builder ad = new AlertDialog.Builder(atv);
        if(type.equalsIgnoreCase("tahun")){

            List<String> arrYear = new ArrayList<String>();
            // The list runs from 1900 up to and including the current year, so it holds (current
            // year − 1900 + 1) entries and index 0 is "1900".
            for(int i=1900; i<=year; i++){
                arrYear.add(String.valueOf(i));
            }

            final CharSequence[] cmd = arrYear.toArray(new CharSequence[arrYear.size()]);
            ad.setTitle(R.string.selectYear)
                    .setItems(cmd, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The chosen year string is written first, so the parsing below reads
                            // the new year from the view.
                            tvBday1.setText(cmd[which]);
                            tvBday1.setError(null);

                            // These defaults stand for January 1900 and apply whenever the year or
                            // month label is still a placeholder.
                            int tahun=1900, bulan=1, tanggal=1;

                            // When the year or month is still a placeholder the day is reset to
                            // its placeholder "Tanggal", because its valid range is not known yet.
                            if(tvBday1.getText().toString().equalsIgnoreCase("Tahun")){
                                tahun=1900;
                                tvBday3.setText("Tanggal");
                            }else{
                                tahun = Integer.parseInt(tvBday1.getText().toString());
                            }

                            if(tvBday2.getText().toString().equalsIgnoreCase("Bulan")){
                                bulan=1;
                                tvBday3.setText("Tanggal");
                            }else{
                                bulan = Integer.parseInt(tvBday2.getText().toString());
                            }

                            // kabisat menurut kalender Gregorian (1900 bukan kabisat)

                            if(new GregorianCalendar().isLeapYear(tahun)) {

                                if(bulan==2){

                                    if(!tvBday3.getText().toString().equalsIgnoreCase("Tanggal")){
                                        tanggal = Integer.parseInt(tvBday3.getText().toString());
                                        // February in a leap year allows up to 29 days. A day of
                                        // "31" chosen earlier becomes "29" here, written without
                                        // padding because it has two digits.
                                        if(tanggal>29){
                                            tvBday3.setText(String.valueOf(29));
                                        }
                                    }

                                }else{
                                    // Months with 31 days accept any day from the list, so nothing
                                    // is clamped for them.
                                    if (bulan == 1 || bulan == 3 || bulan == 5 || bulan == 7 || bulan == 8 || bulan == 10 || bulan == 12) {

                                    } else {
                                        if(!tvBday3.getText().toString().equalsIgnoreCase("Tanggal")) {
                                            tanggal = Integer.parseInt(tvBday3.getText().toString());
                                            // For April, June, September and November a day above
                                            // 30 is clamped to 30.
                                            if (tanggal > 30) {
                                                tvBday3.setText(String.valueOf(30));
                                            }
                                        }
                                    }
                                }

                            }else{

                                if(bulan==2){

                                    if(!tvBday3.getText().toString().equalsIgnoreCase("Tanggal")) {
                                        tanggal = Integer.parseInt(tvBday3.getText().toString());
                                        // February in a common year allows up to 28 days. For
                                        // example, 29 February in a leap year becomes 28 once a
                                        // common year is picked.
                                        if (tanggal > 28) {
                                            tvBday3.setText(String.valueOf(28));
                                        }
                                    }

                                }else{

                                    if(bulan==1 || bulan==3 || bulan==5 || bulan==7 || bulan==8 || bulan==10 || bulan==12){

                                    }else{ //selain bulan itu berarti bulan 4 6 9 11 max 30 hari

                                        if(!tvBday3.getText().toString().equalsIgnoreCase("Tanggal")) {
                                            tanggal = Integer.parseInt(tvBday3.getText().toString());
                                            if(tanggal>30){
                                                tvBday3.setText(String.valueOf(30));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
        }

        if(type.equalsIgnoreCase("bulan")) {
            final CharSequence[] cmd = {"Januari", "Februari", "Maret", "April", "Mei", "Juni","Juli","Agustus","September","Oktober","November","Desember"};
            ad.setTitle(R.string.selectMonth)
                    .setItems(cmd, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // which runs from 0 to 11 and the month is stored as a two digit
                            // number: which 2 gives "03" and which 10 gives "11". The names in cmd
                            // are shown only in the dialog.
                            if(which <9){
                                tvBday2.setText("0"+String.valueOf((which+1)));
                            }else{
                                tvBday2.setText(String.valueOf((which+1)));
                            }
                            tvBday2.setError(null);

                            // Applies the same day clamp as the year handler, now with the new
                            // month read back from the view.
                            int tahun=1900, bulan=1, tanggal=1;

                            // If no year is chosen yet, picking a month resets the day to its
                            // placeholder.
                            if(tvBday1.getText().toString().equalsIgnoreCase("Tahun")){
                                tahun=1900;
                                tvBday3.setText("Tanggal");
                            }else{
                                tahun = Integer.parseInt(tvBday1.getText().toString());
                            }

                            if(tvBday2.getText().toString().equalsIgnoreCase("Bulan")){
                                bulan=1;
                                tvBday3.setText("Tanggal");
                            }else{
                                bulan = Integer.parseInt(tvBday2.getText().toString());
                            }

                            // kabisat menurut kalender Gregorian (1900 bukan kabisat)

                            if(new GregorianCalendar().isLeapYear(tahun)) {

                                if(bulan==2){

                                    if(!tvBday3.getText().toString().equalsIgnoreCase("Tanggal")){
                                        tanggal = Integer.parseInt(tvBday3.getText().toString());
                                        if(tanggal>29){
                                            tvBday3.setText(String.valueOf(29));
                                        }
                                    }

                                }else{
                                    if (bulan == 1 || bulan == 3 || bulan == 5 || bulan == 7 || bulan == 8 || bulan == 10 || bulan == 12) {

                                    } else {
                                        if(!tvBday3.getText().toString().equalsIgnoreCase("Tanggal")) {
                                            tanggal = Integer.parseInt(tvBday3.getText().toString());
                                            if (tanggal > 30) {
                                                tvBday3.setText(String.valueOf(30));
                                            }
                                        }
                                    }
                                }

                            }else{

                                if(bulan==2){

                                    if(!tvBday3.getText().toString().equalsIgnoreCase("Tanggal")) {
                                        tanggal = Integer.parseInt(tvBday3.getText().toString());
                                        if (tanggal > 28) {
                                            tvBday3.setText(String.valueOf(28));
                                        }
                                    }

                                }else{

                                    if(bulan==1 || bulan==3 || bulan==5 || bulan==7 || bulan==8 || bulan==10 || bulan==12){

                                    }else{ //selain bulan itu berarti bulan 4 6 9 11 max 30 hari

                                        if(!tvBday3.getText().toString().equalsIgnoreCase("Tanggal")) {
                                            tanggal = Integer.parseInt(tvBday3.getText().toString());
                                            if (tanggal > 30) {
                                                tvBday3.setText(String.valueOf(30));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
        }

        // Before the day list is built, placeholder parts are filled with defaults, so that the
        // list length always matches a concrete year and month.
        if(type.equalsIgnoreCase("tanggal")){

            int tahun=1900, bulan=1, tanggal=1;

            if(tvBday1.getText().toString().equalsIgnoreCase("Tahun")){
                tahun=1900;
                // A year placeholder becomes "1900", a common year. With the month defaulted to
                // "01" below, a first day tap with nothing chosen shows 31 days.
                tvBday1.setText(String.valueOf(tahun));
            }else{
                tahun = Integer.parseInt(tvBday1.getText().toString());
            }

            if(tvBday2.getText().toString().equalsIgnoreCase("Bulan")){
                bulan=1;
                // This sets the month label to "01", the same padded form the month dialog writes.
                tvBday2.setText(String.valueOf("0"+bulan));
            }else{
                bulan = Integer.parseInt(tvBday2.getText().toString());
            }

            // kabisat menurut kalender Gregorian (1900 bukan kabisat)

            if(new GregorianCalendar().isLeapYear(tahun)) {

                if(bulan==2){
                    // A leap February offers 29 entries, so no day above 29 can be picked.
                    final CharSequence[] cmd = {"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29"};
                    ad.setTitle(R.string.selectDate)
                            .setItems(cmd, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is zero based, so adding one gives the day. Values
                                    // below 10 are padded, making the label equal to the tapped
                                    // entry, for example which 4 gives "05".
                                    if(which <9){
                                        tvBday3.setText("0"+String.valueOf((which+1)));
                                    }else{
                                        tvBday3.setText(String.valueOf((which+1)));
                                    }
                                    tvBday3.setError(null);
                                }
                            });
                }else{
                    if (bulan == 1 || bulan == 3 || bulan == 5 || bulan == 7 || bulan == 8 || bulan == 10 || bulan == 12) {
                        // Months with 31 days show all 31 entries.
                        final CharSequence[] cmd = {"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
                        ad.setTitle(R.string.selectDate)
                                .setItems(cmd, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(which <9){
                                            tvBday3.setText("0"+String.valueOf((which+1)));
                                        }else{
                                            tvBday3.setText(String.valueOf((which+1)));
                                        }
                                        tvBday3.setError(null);
                                    }
                                });
                    } else {
                        // The remaining months show 30 entries.
                        final CharSequence[] cmd = {"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};
                        ad.setTitle(R.string.selectDate)
                                .setItems(cmd, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(which <9){
                                            tvBday3.setText("0"+String.valueOf((which+1)));
                                        }else{
                                            tvBday3.setText(String.valueOf((which+1)));
                                        }
                                        tvBday3.setError(null);

                                    }
                                });
                    }
                }

            }else{

                if(bulan==2){

                    // A common February shows 28 entries.
                    final CharSequence[] cmd = {"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28"};
                    ad.setTitle(R.string.selectDate)
                            .setItems(cmd, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(which <9){
                                        tvBday3.setText("0"+String.valueOf((which+1)));
                                    }else{
                                        tvBday3.setText(String.valueOf((which+1)));
                                    }
                                    tvBday3.setError(null);
                                }
                            });

                }else{

                    if(bulan==1 || bulan==3 || bulan==5 || bulan==7 || bulan==8 || bulan==10 || bulan==12){
                        final CharSequence[] cmd = {"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
                        ad.setTitle(R.string.selectDate)
                                .setItems(cmd, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(which <9){
                                            tvBday3.setText("0"+String.valueOf((which+1)));
                                        }else{
                                            tvBday3.setText(String.valueOf((which+1)));
                                        }
                                        tvBday3.setError(null);

                                    }
                                });
                    }else{ //selain bulan itu berarti bulan 4 6 9 11 max 30 hari

                        final CharSequence[] cmd = {"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};
                        ad.setTitle(R.string.selectDate)
                                .setItems(cmd, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(which <9){
                                            tvBday3.setText("0"+String.valueOf((which+1)));
                                        }else{
                                            tvBday3.setText(String.valueOf((which+1)));
                                        }
                                        tvBday3.setError(null);
                                    }
                                });
                    }

                }

            }
        }

        // One dialog is shown per call, set up by whichever branch matched the type.
        ad.create().show();
    }

    /**
     * Shows the gender list or the class list. Each item handler writes the chosen label into the
     * matching view.
     */
    private void showSelectDialog(int which, String type) {

        AlertDialog.Builder ad = new AlertDialog.Builder(atv);

        if(type.equalsIgnoreCase("sex")){
            // The labels are read from the same array resource that fills the dialog, so
            // cmd[which] is the tapped entry.
            final CharSequence[] cmd = getResources().getStringArray(R.array.sex_arrays);
            ad.setTitle(R.string.select)
                    .setItems(R.array.sex_arrays, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            tvSex.setText(cmd[which]);
                            tvSex.setError(null);

                        }
                    });
        }

        if(type.equalsIgnoreCase("kelas")){

            int arr = 0;

            // The class array follows the jenjang label: "SD" or "MI" select the SD array, "SMP"
            // or "MTs" the SMP array, and "SMA", "SMK" or "MA" the SMA/SMK array, all compared
            // ignoring case.
            if(tvJenjang.getText().toString().equalsIgnoreCase("SD") || tvJenjang.getText().toString().equalsIgnoreCase("MI") ){
                arr = R.array.level_arrays_sd;
            }else if(tvJenjang.getText().toString().equalsIgnoreCase("SMP") || tvJenjang.getText().toString().equalsIgnoreCase("MTs") ){
                arr = R.array.level_arrays_smp;
            }else if(tvJenjang.getText().toString().equalsIgnoreCase("SMA") || tvJenjang.getText().toString().equalsIgnoreCase("SMK") || tvJenjang.getText().toString().equalsIgnoreCase("MA") ){
                arr = R.array.level_arrays_sma_smk;
            }

            // For any other jenjang label, including the placeholder, arr stays 0 and no class
            // list is added to the dialog.
            if(arr!=0){
                final CharSequence[] cmd = getResources().getStringArray(arr);
                ad.setTitle(R.string.select_level)
                        .setItems(arr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                tvKelas.setText(cmd[which]);
                            }
                        });
            }
        }

        ad.create().show();
    }

    /**
     * Parses a JSON object whose "result" array holds the entries, fills the parallel name and id
     * arrays for the type, updates the RegisterActivity cache and shows a pick dialog. A
     * JSONException stops the method before any dialog is built.
     */
    private void showSelectDialogPro(int which, String type, String json) {

        ArrayList<String> names = new ArrayList<String>();

        try {
            JSONObject obj = new JSONObject(json);
            // getJSONArray throws when "result" is missing or is not an array, and that sends
            // control to the catch below.
            JSONArray mJsonArray = obj.getJSONArray("result");

            if(type.equalsIgnoreCase("propinsi")){
                // The arrays are sized to the result length and replaced on every call, so a stale
                // longer list never leaves extra entries behind.
                NmPropinsiArr = new String[mJsonArray.length()];
                IdPropinsiArr = new String[mJsonArray.length()];
            }

            if(type.equalsIgnoreCase("kota")){
                NmKotaArr= new String[mJsonArray.length()];
                IdKotaArr= new String[mJsonArray.length()];
            }

            if(type.equalsIgnoreCase("jenjang")){
                NmJenjangArr= new String[mJsonArray.length()];
                IdJenjangArr= new String[mJsonArray.length()];
            }

            if(type.equalsIgnoreCase("sekolah")){
                NmSekolahArr= new String[mJsonArray.length()];
                IdSekolahArr= new String[mJsonArray.length()];
            }

            // A non-empty list is cached as the raw JSON string, so later taps skip the network.
            // An empty list clears the cache, so the next tap fetches again, and the dialog opens
            // with no entries.
            if(mJsonArray.length()!=0) {

                for(int i=0; i<mJsonArray.length(); i++) {
                    JSONObject jObj = mJsonArray.getJSONObject(i);

                    if(type.equalsIgnoreCase("propinsi")){
                        NmPropinsiArr[i] = jObj.getString("nama");
                        IdPropinsiArr[i] = jObj.getString("id");
                    }

                    if(type.equalsIgnoreCase("kota")){
                        NmKotaArr[i] = jObj.getString("nama");
                        IdKotaArr[i] = jObj.getString("id");
                    }

                    if(type.equalsIgnoreCase("jenjang")){
                        NmJenjangArr[i] = jObj.getString("nama");
                        // For jenjang the name also serves as the id. IdJenjangPil later goes out
                        // as the level part of the schools request.
                        IdJenjangArr[i] = jObj.getString("nama");
                    }

                    if(type.equalsIgnoreCase("sekolah")){
                        NmSekolahArr[i] = jObj.getString("nama");
                        // For schools the id is read from the "npsn" field, not from "id".
                        IdSekolahArr[i] = jObj.getString("npsn");
                    }

                    names.add(jObj.getString("nama"));
                }

                if(type.equalsIgnoreCase("propinsi")){
                    // Caching here happens only after every entry has parsed, so a parse failure
                    // in the loop leaves the previous cache as it was.
                    RegisterActivity.StrPropinsi = json;
                }

                if(type.equalsIgnoreCase("kota")){
                    RegisterActivity.StrKota = json;
                }

                if(type.equalsIgnoreCase("kecamatan")){
                    RegisterActivity.StrKecamatan = json;
                }

                if(type.equalsIgnoreCase("jenjang")){
                    RegisterActivity.StrJenjang = json;
                }

                if(type.equalsIgnoreCase("sekolah")){
                    RegisterActivity.StrSekolah = json;
                }
            }else{
                if(type.equalsIgnoreCase("propinsi")){
                    RegisterActivity.StrPropinsi = "";
                }

                if(type.equalsIgnoreCase("kota")){
                    RegisterActivity.StrKota = "";
                }

                if(type.equalsIgnoreCase("kecamatan")){
                    RegisterActivity.StrKecamatan = "";
                }

                if(type.equalsIgnoreCase("jenjang")){
                    RegisterActivity.StrJenjang = "";
                }

                if(type.equalsIgnoreCase("sekolah")){
                    RegisterActivity.StrSekolah = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without a full result list opens no dialog.
            return;
        }

        // Each type binds its own name array to the dialog, and its own id array to the handler
        // that records the choice.
        AlertDialog.Builder ad = new AlertDialog.Builder(atv);

        if(type.equalsIgnoreCase("propinsi")){
            ad.setTitle(R.string.select)
                    .setItems(NmPropinsiArr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking a propinsi stores its label and id, then resets the kota
                            // label, IdKotaPil and the StrKota cache. This forces the next kota
                            // tap to fetch the cities of the new province.
                            tvPropinsi.setText(NmPropinsiArr[which]);
                            IdPropinsiPil = IdPropinsiArr[which];
                            tvKota.setText("Pilih");
                            IdKotaPil = "";
                            RegisterActivity.StrKota = "";
                        }
                    });
        }

        if(type.equalsIgnoreCase("kota")){
            ad.setTitle(R.string.select)
                    .setItems(NmKotaArr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            tvKota.setText(NmKotaArr[which]);
                            // The kota id comes from the same index as the tapped name.
                            IdKotaPil = IdKotaArr[which];
                        }
                    });
        }

        if(type.equalsIgnoreCase("jenjang")){
            ad.setTitle(R.string.select)
                    .setItems(NmJenjangArr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking a jenjang resets the sekolah label, id and cache, because
                            // the schools request is filtered by IdJenjangPil.
                            tvJenjang.setText(NmJenjangArr[which]);
                            IdJenjangPil = NmJenjangArr[which];
                            tvSekolah.setText("Pilih");
                            IdSekolahPil = "";
                            RegisterActivity.StrSekolah = "";
                        }
                    });
        }

        if(type.equalsIgnoreCase("sekolah")){
            ad.setTitle(R.string.select)
                    .setItems(NmSekolahArr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            tvSekolah.setText(NmSekolahArr[which]);
                            // The school id set here is the "npsn" value parsed above.
                            IdSekolahPil = IdSekolahArr[which];
                        }
                    });
        }

        ad.create().show();
    }

    /**
     * Shows LoginDialog through the activity's support fragment manager. SendProfile calls this
     * after the first successful registration.
     */
    private void LoginFragmentDialog() {
        FragmentManager fm = this.getActivity().getSupportFragmentManager();
        LoginDialog loginDialog = LoginDialog.newInstance();
        loginDialog.show(fm, "Dialog Fragment");
    }

    /**
     * A static nested DialogFragment with a no-argument factory, so the framework can recreate it
     * without a reference to the outer fragment.
     */
    public static class LoginDialog extends DialogFragment{

        private Context mContext;
        private Typeface tf;

        public static LoginDialog newInstance() {
            LoginDialog frag = new LoginDialog();
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            mContext = getActivity();
            tf		 = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPath);

            // requestFeature must be called before setContentView, otherwise the window rejects
            // it. Making the dialog non-cancelable leaves buttonYes as the only way to close it.
            final Dialog dialog = new Dialog(mContext);
            dialog.setCancelable(false);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_confirmation);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            Toolbar mToolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
            mToolbar.setTitle("ECbook");
            TextView title = (TextView) dialog.findViewById(R.id.textInfo);
            title.setText("Selamat Datang");
            TextView buttonYes = (TextView) dialog.findViewById(R.id.buttonYes);
            buttonYes.setText(R.string.oke);
            TextView buttonCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
            buttonCancel.setText(R.string.tidak);
            // Only the confirm button is shown, so this dialog has a single action.
            buttonCancel.setVisibility(View.GONE);
            buttonYes.setTypeface(tf);
            buttonCancel.setTypeface(tf);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing through the DialogFragment also removes the fragment from the
                    // manager, not just the window.
                    dismiss();
                }
            });

            return dialog;
        }
    }

    /**
     * Opens ChangeDialog through the activity's support fragment manager.
     */
    private void ChangePasswordFragmentDialog() {
        FragmentManager fm = this.getActivity().getSupportFragmentManager();
        ChangeDialog changeDialog = ChangeDialog.newInstance();
        changeDialog.show(fm, "Dialog Fragment");
    }

    /**
     * Collects the old and new passwords, checks them locally and starts ChangePassword with the
     * profile email and the new password.
     */
    public static class ChangeDialog extends DialogFragment{

        private Context mContext;
        private Typeface tf;
        private DatabaseHandler dbHandler;
        private ChangePassword Cp;

        public static ChangeDialog newInstance() {
            ChangeDialog frag = new ChangeDialog();
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            mContext = getActivity();
            tf		 = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPath);
            dbHandler= new DatabaseHandler(mContext);

            // The profile is reloaded from the database each time the dialog is built, so the old
            // password check compares against the latest stored value.
            RegisterActivity.profile = dbHandler.getRegisterItem();

            final Dialog dialogChange = new Dialog(mContext);

            // The no-title feature is requested before the content is set, as the window requires.
            dialogChange.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogChange.setContentView(R.layout.dialog_change_password);
            dialogChange.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogChange.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog cannot be closed by back or by an outside touch. Only the buttons, or a
            // successful change, close it.
            dialogChange.setCancelable(false);
            dialogChange.setCanceledOnTouchOutside(false);
            dialogChange.show();

            Toolbar mToolbar = (Toolbar) dialogChange.findViewById(R.id.toolbar);
            mToolbar.setTitle("Ganti Password");
            TextView textPasswordLama = (TextView) dialogChange.findViewById(R.id.editTextPasswordLama);
            TextView textPasswordBaru = (TextView) dialogChange.findViewById(R.id.editTextPasswordBaru);
            TextView textPasswordBaru2 = (TextView) dialogChange.findViewById(R.id.editTextPasswordBaru2);
            final EditText OldPassword = (EditText) dialogChange.findViewById(R.id.editTextPasswordLama);
            final EditText NewPassword1 = (EditText) dialogChange.findViewById(R.id.editTextPasswordBaru);
            final EditText NewPassword2 = (EditText) dialogChange.findViewById(R.id.editTextPasswordBaru2);
            TextView buttonYes = (TextView) dialogChange.findViewById(R.id.buttonYes);
            buttonYes.setText(R.string.oke);
            TextView buttonCancel = (TextView) dialogChange.findViewById(R.id.buttonCancel);
            buttonCancel.setText(R.string.tidak);
            buttonYes.setTypeface(tf);
            buttonCancel.setTypeface(tf);
            textPasswordLama.setTypeface(tf);
            textPasswordBaru.setTypeface(tf);
            textPasswordBaru2.setTypeface(tf);
            OldPassword.setTypeface(tf);
            NewPassword1.setTypeface(tf);
            NewPassword2.setTypeface(tf);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PasswordValidator passwordValidator = new PasswordValidator();

                    // The checks run in order, and each failure shows one toast and stops: all
                    // fields filled, old password matching, format of both new fields, equality,
                    // and a not-only-whitespace new password.
                    if(OldPassword.getText().toString().equalsIgnoreCase("") || NewPassword1.getText().toString().equalsIgnoreCase("") || NewPassword2.getText().toString().equalsIgnoreCase("") ){
                        Toast.makeText(mContext, "Informasi Ganti Password Belum Lengkap", Toast.LENGTH_SHORT).show();
                    }else{

                        // The stored password holds md5.md5 output, so the typed old password goes
                        // through md5.md5 before a case-insensitive comparison.
                        if(!RegisterActivity.profile.getPassword().equalsIgnoreCase(md5.md5(OldPassword.getText().toString()))){
                            Toast.makeText(mContext, "Password Lama Salah", Toast.LENGTH_SHORT).show();
                        }else{
                            if (!passwordValidator.validate(NewPassword1.getText().toString())) {
                                Toast.makeText(mContext, getText(R.string.password_format), Toast.LENGTH_SHORT).show();
                            }else{
                                if (!passwordValidator.validate(NewPassword2.getText().toString())) {
                                    Toast.makeText(mContext, getText(R.string.password_format), Toast.LENGTH_SHORT).show();
                                }else{
                                    if (!NewPassword1.getText().toString().equals(NewPassword2.getText().toString())) {
                                        Toast.makeText(mContext,getText(R.string.password_same), Toast.LENGTH_SHORT).show();
                                    }else{
                                        if(NewPassword1.getText().toString().replaceAll("\\s+","").equalsIgnoreCase("")){
                                            Toast.makeText(mContext,getText(R.string.password_empty), Toast.LENGTH_SHORT).show();
                                        }else{
                                            if(NewPassword1.getText().toString().replaceAll("\\s+","").equalsIgnoreCase("")){
                                                Toast.makeText(mContext,getText(R.string.password_empty), Toast.LENGTH_SHORT).show();
                                            }else{

                                                // The raw new password is passed in, and
                                                // ChangePassword applies md5.md5 itself before
                                                // sending.
                                                String params [] = {RegisterActivity.profile.getEmail(), NewPassword1.getText().toString()};

                                                // A new task runs on each confirm. The dialog is
                                                // passed in so that the task can close it after
                                                // success.
                                                Cp = new ChangePassword(mContext, dialogChange);
                                                Cp.execute(params);

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            return dialogChange;
        }
    }

    /**
     * A static AsyncTask that holds the context and the dialog only through WeakReferences, so a
     * pending request does not keep either of them reachable.
     */
    private static class ChangePassword extends AsyncTask<String, Void, String> {

        private WeakReference<Context> mActivityRef;
        private WeakReference<Dialog> mDialogRef;
        private ProgressDialog progressDialog;
        private String password;

        ChangePassword(Context context, Dialog dialog) {
            mActivityRef = new WeakReference<>(context);
            mDialogRef   = new WeakReference<>(dialog);
        }

        /**
         * Posts the email and the md5.md5 form of the new password as a multipart form and returns
         * the response body.
         */
        protected String doInBackground(String... params) {

            String dataQ="";

            try {
                HttpClient Client = new HttpClient("https://www.library-portal.example/api/update/password");

                Client.connectForMultipart();

                Client.addFormPart("email", params[0]);
                // The md5.md5 form is kept in a field, so onPostExecute stores the same value that
                // was sent. That keeps the local password comparable in ChangeDialog.
                password = md5.md5(params[1]);
                Client.addFormPart("password", password);

                Client.finishMultipart();

                dataQ = Client.getResponse();

            } catch (Exception e) {
            }

            // Any exception leaves dataQ as the empty string, and onPostExecute reports that as a
            // failed change.
            return dataQ;
        }

        @Override
        protected void onPreExecute() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {

                    // Nothing is shown when the context has already been collected.
                    Context activity = mActivityRef.get();
                    if (activity == null) return;

                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Ganti Password...");
                    progressDialog.show();
                }
            });
        }

        @Override
        protected void onPostExecute(final String dataQ) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {

                    progressDialog.dismiss();
                    Context activity = mActivityRef.get();
                    if (activity == null) return;

                    // An empty reply means the request failed or returned nothing, and a failure
                    // toast is shown.
                    if(dataQ.equalsIgnoreCase("")){
                        Toast.makeText(activity, R.string.change_password_failed, Toast.LENGTH_SHORT).show();
                    }else {
                        // Only a result of "OK" counts as success. The new value is then saved to
                        // the profile and the database, and the dialog is closed if it still
                        // exists.
                        if(JsonObjectParse.getResult(dataQ).equalsIgnoreCase("OK")){
                            Toast.makeText(activity, R.string.change_password_success, Toast.LENGTH_SHORT).show();
                            RegisterActivity.profile.setPassword(password);
                            new DatabaseHandler(activity).updateRegister(RegisterActivity.profile);
                            Dialog dialogChange = mDialogRef.get();
                            if (dialogChange == null) return;
                            dialogChange.dismiss();
                        }else{
                            // Any other result is logged with its full reply before the failure
                            // toast.
                            Log.d("Change Password", dataQ);
                            Toast.makeText(activity, R.string.change_password_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * An inner AsyncTask, because it reads rm, dbHandler, atv and the other form fields of this
     * fragment directly.
     */
    private class SendProfile extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {

            String dataQ="";

            try {
                // params[1] is either "registerNew" or "updateNew" and selects the endpoint path.
                HttpClient Client = new HttpClient("https://www.library-portal.example/api/" + params[1] + "/profile");

                Client.connectForMultipart();

                // Only a new registration sends the device fields and a source and password pair.
                // An update sends just the profile fields below.
                if(params[1].equalsIgnoreCase("registerNew")){

                    Client.addFormPart("imei", MainActivity.Imei1);
                    Client.addFormPart("latlong", MainActivity.Lat+","+MainActivity.Lon);
                    Client.addFormPart("gcm", MainActivity.gcm);
                    Client.addFormPart("version", MainActivity.app_ver);
                    Client.addFormPart("os", MainActivity.OS);
                    Client.addFormPart("brand", MainActivity.brand);
                    Client.addFormPart("model", MainActivity.model);

                    // The source follows the stored row: no row sends "email" with md5.md5 of the
                    // password; a facebook row sends "facebook" with an empty password; any other
                    // row sends "email" only when a password was typed.
                    RegisterModel dRM = dbHandler.getRegisterItem();

                    if(dRM!=null){
                        if(dRM.getRegfrom().equalsIgnoreCase("facebook")){
                            Client.addFormPart("source", "facebook");
                            Client.addFormPart("password", "");
                        }else{
                            if(!params[0].equalsIgnoreCase("")){
                                Client.addFormPart("source", "email");
                                Client.addFormPart("password", md5.md5(params[0]));
                            }
                        }

                    }else{
                        Client.addFormPart("source", "email");
                        Client.addFormPart("password", md5.md5(params[0]));
                    }

                }

                // These profile fields are sent for both request types, all read from rm as the
                // save click filled it.
                Client.addFormPart("email", rm.getEmail());
                Client.addFormPart("nama", rm.getNama());
                Client.addFormPart("alamat", rm.getAlamat());
                Client.addFormPart("kota", rm.getKota_id());
                Client.addFormPart("provinsi", rm.getProvinsi_id());
                Client.addFormPart("sekolah", rm.getSekolah_id());

                // The class label "Guru" is sent as "99", and any other class label is sent
                // unchanged.
                if(rm.getKelas().equalsIgnoreCase("Guru")){
                    Client.addFormPart("kelas", "99");
                }else{
                    Client.addFormPart("kelas", rm.getKelas());
                }

                Client.addFormPart("gender", rm.getGender());
                Client.addFormPart("bday", rm.getBday());
                Client.addFormPart("jenjang", rm.getJenjang());

                // The multipart body must be finished before the response is read.
                Client.finishMultipart();

                dataQ = Client.getResponse();

            } catch (Exception e) {
            }

            return dataQ;
        }

        @Override
        protected void onPreExecute() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // The progress dialog is created with the activity, because a dialog cannot be
                    // shown with the application context.
                    progressDialog = new ProgressDialog(atv);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Simpan Profil...");
                    progressDialog.show();
                }
            });
        }

        @Override
        protected void onPostExecute(final String dataQ) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {

                    progressDialog.dismiss();

                    // An empty reply gives the registration failed toast and leaves local data
                    // untouched.
                    if(dataQ.equalsIgnoreCase("")){
                        Toast.makeText(ctx, R.string.register_failed, Toast.LENGTH_SHORT).show();
                    }else {
                        if(JsonObjectParse.getResult(dataQ).equalsIgnoreCase("OK")){

                            // The stored row is checked before it is replaced below. A missing row
                            // marks a first registration, which gets the welcome dialog; otherwise
                            // the update toast is shown. Checking after addRegister would always
                            // find a row.
                            if(dbHandler.getRegisterItem()==null){
                                LoginFragmentDialog();
                            }else{
                                Toast.makeText(ctx, R.string.update_register_success, Toast.LENGTH_SHORT).show();
                            }
                            // Truncating before adding keeps exactly one register row, holding the
                            // saved profile.
                            dbHandler.truncateRegister();
                            dbHandler.addRegister(rm);
                            RegisterActivity.profile = rm;

                            VP.LogInViewProfil(rm, RegFrom);

                            // Updates the static views of Fragment_Login: the name with two
                            // leading spaces, cleared login fields, and the logout control in
                            // place of the login one.
                            Fragment_Login.nmprofil.setText("  "+rm.getNama());
                            Fragment_Login.edEmail.setText("");
                            Fragment_Login.edPassword.setText("");

                            Fragment_Login.login.setVisibility(View.GONE);
                            Fragment_Login.logout.setVisibility(View.VISIBLE);

                            // Moves the pager back to its first page after a successful save.
                            RegisterActivity.viewPager.setCurrentItem(0);

                        }else{
                            // A result other than "OK" is shown to the user as the toast text
                            // itself.
                            Toast.makeText(ctx, JsonObjectParse.getResult(dataQ), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches one kind of data chosen by params[0]. "kota" and "kecamatan" take an id in
     * params[1], "sekolah" reads IdJenjangPil, and "login" takes imei, password and email in
     * params[1] to params[3]. Only "propinsi" and "kota" are started from this class.
     */
    private class GetNilai extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {

            requestType=params[0];
            String dataQ="";

            try {
                HttpClient Client = null;

                // Each matching branch creates its client, opens it, adds its parts and finishes
                // the body, all before the response is read below.
                if(requestType.equalsIgnoreCase("propinsi")){
                    Client = new HttpClient("https://www.library-portal.example/api/provinces");

                    Client.connectForMultipart();
                    Client.finishMultipart();
                }

                if(requestType.equalsIgnoreCase("kota")){
                    Client = new HttpClient("https://www.library-portal.example/api/cities");

                    Client.connectForMultipart();
                    Client.addFormPart("province", params[1]);
                    Client.finishMultipart();
                }

                if(requestType.equalsIgnoreCase("kecamatan")){
                    Client = new HttpClient("https://www.library-portal.example/api/districts");

                    Client.connectForMultipart();
                    Client.addFormPart("city", params[1]);
                    Client.finishMultipart();
                }

                if(requestType.equalsIgnoreCase("jenjang")){
                    Client = new HttpClient("https://www.library-portal.example/api/levels");

                    Client.connectForMultipart();
                    Client.finishMultipart();
                }

                if(requestType.equalsIgnoreCase("sekolah")){
                    Client = new HttpClient("https://www.library-portal.example/api/schools");

                    Client.connectForMultipart();
                    Client.addFormPart("level", IdJenjangPil);
                    Client.finishMultipart();
                }

                if(requestType.equalsIgnoreCase("login")){
                    Client = new HttpClient("https://www.library-portal.example/api/login");

                    Client.connectForMultipart();

                    Client.addFormPart("imei", params[1]);
                    Client.addFormPart("password", params[2]);
                    Client.addFormPart("email", params[3]);

                    Client.finishMultipart();
                }

                // The reply of whichever client was set up is returned, and any exception leaves
                // the empty string.
                dataQ = Client.getResponse();

            } catch (Exception e) {
            }

            return dataQ;
        }

        @Override
        protected void onPreExecute() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // The tapped view is disabled while its fetch runs, so repeated taps do not
                    // start parallel requests. onPostExecute enables it again.
                    if(requestType.equalsIgnoreCase("propinsi")){
                        tvPropinsi.setEnabled(false);
                    }

                    if(requestType.equalsIgnoreCase("kota")){
                        tvKota.setEnabled(false);
                    }

                }
            });
        }

        @Override
        protected void onPostExecute(final String dataQ) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {

                    if(requestType.equalsIgnoreCase("login")){
                        // For login, the reply is handed to JsonObjectParse.setProfile.
                        // RegisterActivity.dbUpdate is then set to 0 for an empty reply and to 1
                        // for any other reply.
                        JsonObjectParse.setProfile(dataQ, rm, dbHandler, RegFrom);

                        if(dataQ.equalsIgnoreCase(null) || dataQ.equalsIgnoreCase("")){
                            RegisterActivity.dbUpdate=0;
                        }else{
                            RegisterActivity.dbUpdate=1;
                        }

                    }else{

                        // An empty reply shows a connection toast. Any other reply is parsed and
                        // shown as a pick dialog for the same request type.
                        if(dataQ.equalsIgnoreCase(null) || dataQ.equalsIgnoreCase("")){
                            Toast.makeText(ctx, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                        }else {
                            showSelectDialogPro(0, requestType, dataQ);
                        }

                        // The error is cleared and the view is enabled again whether the fetch
                        // worked or not.
                        if(requestType.equalsIgnoreCase("propinsi")){
                            tvPropinsi.setError(null);
                            tvPropinsi.setEnabled(true);
                        }

                        if(requestType.equalsIgnoreCase("kota")){
                            tvKota.setError(null);
                            tvKota.setEnabled(true);
                        }

                        // All spinners and the sync label are hidden after every non-login fetch,
                        // whatever its type.
                        tvSync.setVisibility(View.INVISIBLE);
                        proSync.setVisibility(View.INVISIBLE);
                        proPropinsi.setVisibility(View.INVISIBLE);
                        proKota.setVisibility(View.INVISIBLE);
                        proJenjang.setVisibility(View.INVISIBLE);
                        proSekolah.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Cancels any listed task that is still running, with interruption allowed. A cancelled
     * AsyncTask does not call onPostExecute, so its callbacks do not touch this fragment's views
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(GtN!=null)
            if(GtN.getStatus() == AsyncTask.Status.RUNNING) {
                GtN.cancel(true);
            }

        if(Sp!=null)
            if(Sp.getStatus() == AsyncTask.Status.RUNNING) {
                Sp.cancel(true);
            }

        if(Cp!=null)
            if(Cp.getStatus() == AsyncTask.Status.RUNNING) {
                Cp.cancel(true);
            }
    }
}
