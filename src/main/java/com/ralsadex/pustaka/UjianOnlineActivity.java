/*
 * Runs an online exam screen: the user types an exam code, the code and the registered email are
 * posted to the exam server, and the returned questions are stored in the local database, their
 * images fetched to external storage and a countdown started from the remaining seconds the server
 * reports. The question list, the filter labels and a pager with one page per question all draw on
 * dbHandler, and the shown list, its adapter and the current filter live in static fields that
 * each rebuild overwrites. Answers are read back from the database and posted by
 * selesaiUjianOnline in three cases: from the finish menu item after the code is typed again, when
 * the countdown ends, or as a resend when the server refuses the code while stored answers remain.
 * Back and home step from the pager to the list, then show a notice instead of leaving while the
 * exam content is visible.
 */
package com.ralsadex.pustaka;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.ralsadex.pustaka.adapter.UjianOnlineListAdapter;
import com.ralsadex.pustaka.adapter.UjianOnlinePagerAdapter;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.fragment.Fragment_DNA;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.model.UjianModel;
import com.ralsadex.pustaka.utils.CountDownTimerCustom;
import com.ralsadex.pustaka.utils.Debug;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance drives the code-entry panel and the exam panel; the two swap visibility, and the
 * exam panel holds either the list or the pager.
 */
public class UjianOnlineActivity extends BaseActivity {
    public final static String TAG = UjianOnlineActivity.class.getName();
    private Activity act;
    private MenuItem menuSelesai;
    private DatabaseHandler dbHandler;
    private Typeface tf;
    private Typeface tfbold;
    /**
     * Static and replaced on every list rebuild, so it always refers to the adapter set on listDna
     * by the last rebuild.
     */
    public static UjianOnlineListAdapter mAdapter;
    private ViewPager pager;
    private PagerTitleStrip pagerTitleStrip;
    private UjianOnlinePagerAdapter pageAdapter;
    /**
     * Holds the list currently shown; after a filter tap it is the filtered subset, not every
     * question, so list positions index into this list.
     */
    public static List<UjianModel> questions;
    private UjianModel um;
    /**
     * Last filter applied: "all" after loading, otherwise the value passed to onClk.
     */
    public static String filter;
    private TextView ketDna, keterangan;
    /**
     * Static label views taken from this activity's layout in onCreate; each new instance of the
     * screen replaces them.
     */
    public static TextView ketDnaSemua,ketDnaYakin,ketDnaKosong ,ketDnaJawab ,ketDnaRagu,ketDnaSisaWaktu;
    public static ListView listDna;


    private RelativeLayout layContentDna;
    private LinearLayout layMasukanKodeUnik;

    private Button buttonOK;
    private EditText kodeunik;

    /**
     * Created only once questions load, so it stays null until then; onDestroy and the success
     * path check for null before cancelling.
     */
    private CountDownTimerCustom cDownTimer;
    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private ujianOnlineTask GtTask;
    private selesaiUjianOnline suo;
    /**
     * progress belongs to the question fetch and progress1 to the submission; each is created anew
     * in its task's onPreExecute.
     */
    private ProgressDialog progress,progress1;

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        // Both typefaces are loaded once and reused; the bold one marks the active filter label.
        tfbold = Typeface.createFromAsset( getAssets(), Globals.fontPathBold );
        tf = Typeface.createFromAsset( getAssets(), Globals.fontPath );
        act = this;
        dbHandler = new DatabaseHandler( this );
        layContentDna = (RelativeLayout) findViewById(R.id.layContentDna);
        layMasukanKodeUnik = (LinearLayout) findViewById(R.id.layMasukanKodeUnik);
        ketDna = (TextView) findViewById(R.id.ketDna);
        ketDnaSemua = (TextView) findViewById(R.id.ketDnaSemua);
        ketDnaYakin = (TextView) findViewById(R.id.ketDnaYakin);
        ketDnaKosong = (TextView) findViewById(R.id.ketDnaKosong);
        ketDnaJawab = (TextView) findViewById(R.id.ketDnaJawab);
        ketDnaRagu = (TextView) findViewById(R.id.ketDnaRagu);
        ketDnaSisaWaktu = (TextView) findViewById(R.id.ketDnaSisaWaktu);
        listDna = (ListView) findViewById(R.id.listDna);
        buttonOK = (Button) findViewById(R.id.buttonOK);


        kodeunik = (EditText) findViewById(R.id.kodeunik);

        keterangan = (TextView) findViewById(R.id.keterangan);

        ketDna.setTypeface(tf);
        ketDnaSemua.setTypeface(tfbold);
        ketDnaYakin.setTypeface(tf);
        ketDnaKosong.setTypeface(tf);
        ketDnaJawab.setTypeface(tf);
        ketDnaRagu.setTypeface(tf);
        ketDnaSisaWaktu.setTypeface(tf);
        buttonOK.setTypeface(tf);
        kodeunik.setTypeface(tf);
        keterangan.setTypeface(tf);

        pager = (ViewPager)findViewById( R.id.viewpagerDna );
        pagerTitleStrip = (PagerTitleStrip)findViewById(R.id.pagerTitleStrip);
        // Each count label is also a filter button, and the string passed matches the filter names
        // onClk checks.
        ketDnaSemua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClk("all");
            }
        });
        ketDnaYakin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClk("yakin");
            }
        });
        ketDnaKosong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClk("kosong");
            }
        });
        ketDnaJawab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClk("jawab");
            }
        });
        ketDnaRagu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClk("ragu");
            }
        });

        listDna.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The pages come from the "all" list built in setAdapterToListView, in question
                // order, so the tapped question's page is its number less one.
                pager.setVisibility(View.VISIBLE);
                pager.setCurrentItem(Integer.parseInt(questions.get(position).getNo()) - 1);
                listDna.setVisibility(View.GONE);
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ){
                // A code made only of whitespace counts as empty and shows the prompt; otherwise
                // the text is sent as typed, spaces included.
                if( kodeunik.getText().toString().replaceAll("\\s+","").equalsIgnoreCase( "" ) ){
                    keterangan.setText( "Masukan Kode Ujian" );
                }else{
                    // The code is passed as the task's single parameter and read back as params[0]
                    // in doInBackground.
                    String[] data = { kodeunik.getText().toString() };
                    GtTask = new ujianOnlineTask();
                    GtTask.execute( data );
                }
            }
        });

    }

    /**
     * Rebuilds the list from the database for the typed code with the given filter: "all",
     * "yakin", "kosong", "jawab" or "ragu".
     */
    public void onClk(String filter){
        // A fresh adapter is set before the query, so the list is rebuilt rather than patched.
        mAdapter = new UjianOnlineListAdapter( getApplicationContext() );
        listDna.setAdapter(mAdapter);
        // The four count labels go to the query together with the typed code and the filter, and
        // the result replaces the static questions list.
        questions = dbHandler.listUjianOnline( ketDnaJawab,ketDnaKosong,ketDnaYakin,ketDnaRagu,kodeunik.getText().toString(), filter );
        mAdapter.updateAdapter(questions);
        UjianOnlineActivity.filter = filter;
        // All labels are reset to regular first so only the active filter is bold; an unknown
        // filter leaves none bold.
        ketDnaSemua.setTypeface( tf );
        ketDnaYakin.setTypeface( tf );
        ketDnaKosong.setTypeface( tf );
        ketDnaJawab.setTypeface( tf );
        ketDnaRagu.setTypeface( tf );
        ketDnaSisaWaktu.setTypeface( tf );
        if( filter.equalsIgnoreCase("all") ){
            ketDnaSemua.setTypeface( tfbold );
        }
        if( filter.equalsIgnoreCase("yakin") ){
            ketDnaYakin.setTypeface( tfbold );
        }
        if( filter.equalsIgnoreCase("kosong") ){
            ketDnaKosong.setTypeface( tfbold );
        }
        if( filter.equalsIgnoreCase("jawab") ){
            ketDnaJawab.setTypeface( tfbold );
        }
        if( filter.equalsIgnoreCase("ragu") ){
            ketDnaRagu.setTypeface( tfbold );
        }
    }

    /**
     * Stores the exam's metadata in a preference file named after the code itself, so each exam
     * code keeps its own store; mode 0 makes it private to the app.
     */
    private void setPrefUjian( String kodeUnik, String namaProject,String durasi, String startProject,String jumlahSoal ){
        SharedPreferences sharedPreferences = getSharedPreferences( kodeUnik, 0 );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString( "kodeunik", kodeUnik );
        editor.putString( "namaproject", namaProject );
        editor.putString( "durasi", durasi );
        editor.putString( "startproject", startProject );
        editor.putString( "jumlahsoal", jumlahSoal );
        // apply writes in the background; setAdapterToListView reads the same store right after,
        // which works because the in-memory values are updated at once.
        editor.apply();
    }

    /**
     * Switches to the exam panel and starts the countdown; sisaWaktu is the remaining time in
     * seconds as text and must parse as an int.
     */
    private void setAdapterToListView( String sisaWaktu ){
        // Relies on onCreateOptionsMenu having already run, since menuSelesai is assigned there.
        menuSelesai.setVisible( true );
        // Reads the store named by the typed code, while setPrefUjian wrote under the code the
        // server returned, so the values appear only when the two strings are equal.
        SharedPreferences sharedPreferences = getSharedPreferences( kodeunik.getText().toString(), 0 );
        String namaProject = sharedPreferences.getString( "namaproject", "" );
        String durasi = sharedPreferences.getString( "durasi", "" );
        String jumlahSoal = sharedPreferences.getString( "jumlahsoal", "" );



        // Builds the header from the code, the project name, the question count and the duration,
        // each defaulting to an empty string when missing from the store.
        ketDna.setText( kodeunik.getText().toString() + ", " + namaProject + " (" + jumlahSoal + " Soal)\nWaktu"+" : "+durasi );

        ketDnaSisaWaktu.setText("Sisa Waktu"+" : "+sisaWaktu);

        // Seconds to milliseconds, e.g. "1800" gives 1,800,000; the multiplication is int
        // arithmetic, so values above 2,147,483 seconds overflow.
        int sisaDurasi = (Integer.parseInt(sisaWaktu) * 1000);

        // Ticks once a second; each tick rewrites the remaining-time label, and the finish
        // callback forces the submission dialog.
        cDownTimer = new CountDownTimerCustom(sisaDurasi, 1000) {
            public void onTick(long millisUntilFinished) {
                // Splits the remainder into hours, minutes and seconds by subtracting the larger
                // units, e.g. 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5
                // seconds, so "01:02:05".
                String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                System.out.println(hms);
                ketDnaSisaWaktu.setText(hms);
            }

            public void onFinish() {
                // Time running out opens a dialog that cannot be dismissed without submitting.
                ExpiredTimeDialog();
            }
        }.start();

        // The entry panel hides and the exam panel shows, which changes how back and home behave.
        layMasukanKodeUnik.setVisibility( View.GONE );
        layContentDna.setVisibility( View.VISIBLE );
        mAdapter = new UjianOnlineListAdapter( getApplicationContext() );
        listDna.setAdapter(mAdapter);
        questions = dbHandler.listUjianOnline( ketDnaJawab,ketDnaKosong,ketDnaYakin,ketDnaRagu,kodeunik.getText().toString(), "all" );
        mAdapter.updateAdapter( questions );
        filter = "all";
        // The pager is built from the full "all" list, so page index equals question number less
        // one, which the list tap depends on.
        List<Fragment> fragments = getFragments( questions );
        pageAdapter = new UjianOnlinePagerAdapter( getSupportFragmentManager(), fragments );
        pager.setAdapter(pageAdapter);
    }

    /**
     * Fetches one image on its own thread and returns at once; the caller does not wait, so a file
     * may still be downloading when the exam panel opens.
     */
    private void downloadFile (final String url, final File imgFile) {
        new Thread(new Runnable() {
            public void run() {
                // Any earlier copy is removed before the request, so an old image is not kept if
                // the new fetch fails.
                if (imgFile.exists()) {
                    imgFile.delete();
                }
                BufferedInputStream input = null;
                FileOutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL urlNew = new URL(url);
                    connection = (HttpURLConnection) urlNew.openConnection();
                    connection.connect();
                    int status = connection.getResponseCode();
                    boolean redirect = false;
                    // Only 301, 302 and 303 count as redirects; other non-200 codes fall through
                    // to the read.
                    if (status != HttpURLConnection.HTTP_OK) {
                        if (status == HttpURLConnection.HTTP_MOVED_TEMP
                                || status == HttpURLConnection.HTTP_MOVED_PERM
                                || status == HttpURLConnection.HTTP_SEE_OTHER) {
                            redirect = true;
                        }
                    }
                    // follow a single redirect to the Location header
                    if (redirect) {
                        Log.d(TAG, ">>> open new connection..");
                        String newUrl = connection.getHeaderField("Location");
                        URL temp = new URL(newUrl);
                        connection = (HttpURLConnection) temp.openConnection();
                    }
                    // For an error status, getInputStream throws, which lands in the catch and is
                    // only logged.
                    input = new BufferedInputStream(connection.getInputStream(), 8192);
                    output = new FileOutputStream(imgFile);
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                } catch (Exception e) {
                    // Every failure is logged and swallowed, so the caller never learns whether
                    // the image arrived.
                    Log.e(TAG, "downloadFile(): " + e);
                } finally {
                    // Cleanup runs on success and on failure; each close has its own try so one
                    // failing does not skip the other.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
    /**
     * One Fragment_DNA page per question, in list order.
     */
    private List<Fragment> getFragments( List<UjianModel> questions ){
        List<Fragment> fList = new ArrayList<Fragment>();
        for( int i=0; i<questions.size(); i++ ){
            fList.add( Fragment_DNA.newInstance( questions.get( i ) ) );
        }
        return fList;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ){
        getMenuInflater().inflate( R.menu.main_ujian, menu );
        // The finish item is hidden until questions load and hidden again after a successful
        // submission.
        menuSelesai = menu.findItem( R.id.btnSelesai );
        menuSelesai.setVisible( false );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ){
        // Home mirrors the back key: pager to list, list to a notice, entry panel to finish.
        switch( item.getItemId() ){
            case android.R.id.home:
                // Closing the pager reveals the list that was hidden when a question was tapped.
                if( pager.getVisibility() == View.VISIBLE ){
                    pager.setVisibility( View.GONE );
                    listDna.setVisibility( View.VISIBLE );
                    return false;
                }else if( layContentDna.getVisibility() == View.VISIBLE ){
                    ExitDialog();
                    return false;
                }else if( layContentDna.getVisibility() == View.GONE && pager.getVisibility() == View.GONE ){
                    finish();
                    return false;
                } break;
            case R.id.btnSelesai:
                FinishDialog();
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ){
        // Back follows the same three steps as home; only other keys reach the superclass.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            if( pager.getVisibility() == View.VISIBLE ){
                pager.setVisibility( View.GONE );
                listDna.setVisibility( View.VISIBLE );
                return false;
            }else if( layContentDna.getVisibility() == View.VISIBLE ){
                ExitDialog();
                return false;
            }else if( layContentDna.getVisibility() == View.GONE && pager.getVisibility() == View.GONE ){
                finish();
                return false;
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected int getLayoutResource(){
        return R.layout.activity_start_ujian_online;
    }

    /**
     * Informs the user that leaving is not allowed; its single button only closes the dialog and
     * the exam goes on.
     */
    private void ExitDialog(){
        final Dialog dialog = new Dialog( UjianOnlineActivity.this );
        dialog.setCancelable( false );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_confirmation );
        Toolbar header_tb = (Toolbar) dialog.findViewById( R.id.toolbar );
        header_tb.setTitle( "Keluar" );
        final TextView textInfo = (TextView) dialog.findViewById( R.id.textInfo );
        textInfo.setText( "Ujian Anda Belum Selesai Anda Tidak Dapat Keluar, Jika Memaksa Keluar Nilai Anda 0" );
        final TextView buttonYes = (TextView) dialog.findViewById( R.id.buttonYes );
        buttonYes.setText( "Tutup" );
        buttonYes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ){
                dialog.dismiss();
            }
        } );
        final TextView buttonCancel = (TextView) dialog.findViewById( R.id.buttonCancel );
        // The cancel button is hidden so one button remains.
        buttonCancel.setVisibility( View.GONE );

        Typeface tf = Typeface.createFromAsset( getAssets(), Globals.fontPath );
        textInfo.setTypeface( tf );
        buttonYes.setTypeface( tf );
        buttonCancel.setTypeface( tf );

        dialog.show();
    }

    /**
     * Submission needs the exam code typed again; the code typed here, not the one in the entry
     * field, selects the answers and is sent.
     */
    private void FinishDialog(){
        final Dialog dialog = new Dialog( UjianOnlineActivity.this );
        dialog.setCancelable( false );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_finish_ujian_online );
        Toolbar header_tb = (Toolbar) dialog.findViewById( R.id.toolbar );
        header_tb.setTitle( "Kumpul Ujian ?" );
        final TextView textInfo = (TextView) dialog.findViewById( R.id.textInfo );
        textInfo.setText( "Untuk Mengumpulkan Hasil Ujian, Masukan Kembali Kode Ujian." );
        final EditText edKodeUnik = (EditText) dialog.findViewById( R.id.edKodeUnik );
        final TextView buttonYes = (TextView) dialog.findViewById( R.id.buttonYes );
        buttonYes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry shows a toast and sends nothing.
                if(!edKodeUnik.getText().toString().equalsIgnoreCase("")){
                    // The registered user's email, together with the code, selects which stored
                    // answers finishUjianOnline returns.
                    RegisterModel rm = dbHandler.getRegisterItem();
                    String answers = dbHandler.finishUjianOnline(edKodeUnik.getText().toString(),rm.getEmail());
                        String[] data = { edKodeUnik.getText().toString(),answers };
                        // An empty resend flag makes the task dismiss this dialog when it ends,
                        // unless the server answers with an error.
                        suo = new selesaiUjianOnline(dialog,"");
                        suo.execute(data);
                }else{
                    Toast.makeText(getApplicationContext(),"Masukan Kode Ujian",Toast.LENGTH_SHORT).show();
                }
            }
        });
        final TextView buttonCancel = (TextView) dialog.findViewById( R.id.buttonCancel );
        buttonCancel.setVisibility( View.VISIBLE );
        buttonCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ){
                dialog.dismiss();
            }
        } );

        Typeface tf = Typeface.createFromAsset( getAssets(), Globals.fontPath );
        textInfo.setTypeface( tf );
        buttonYes.setTypeface( tf );
        buttonCancel.setTypeface( tf );
        edKodeUnik.setTypeface( tf );
        dialog.show();
    }

    /**
     * Shown when the countdown ends; it cannot be cancelled and has only OK, so the only way out
     * is to submit.
     */
    private void ExpiredTimeDialog(){
        final Dialog dialog = new Dialog( UjianOnlineActivity.this );
        dialog.setCancelable( false );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_finish_ujian_online );
        Toolbar header_tb = (Toolbar) dialog.findViewById( R.id.toolbar );
        header_tb.setTitle( "Kumpul Ujian ?" );
        final TextView textInfo = (TextView) dialog.findViewById( R.id.textInfo );
        textInfo.setText( "Waktu"+" "+"Untuk Mengerjakan Soal Telah Berakhir" );
        final EditText edKodeUnik = (EditText) dialog.findViewById( R.id.edKodeUnik );
        // No code is asked for here; the code from the entry field is used.
        edKodeUnik.setVisibility(View.GONE);
        final TextView buttonYes = (TextView) dialog.findViewById( R.id.buttonYes );
        buttonYes.setText( "OK" );
        // If the server replies with an error result, the task returns before dismissing, so the
        // dialog stays and OK can be pressed again; an empty reply or a parse error still closes
        // it.
        buttonYes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ){
                RegisterModel rm = dbHandler.getRegisterItem();
                String answers = dbHandler.finishUjianOnline(kodeunik.getText().toString(),rm.getEmail());
                String[] data = { kodeunik.getText().toString(),answers };
                suo = new selesaiUjianOnline(dialog,"");
                suo.execute(data);
            }
        } );
        final TextView buttonCancel = (TextView) dialog.findViewById( R.id.buttonCancel );
        buttonCancel.setVisibility( View.GONE );
        Typeface tf = Typeface.createFromAsset( getAssets(), Globals.fontPath );
        textInfo.setTypeface( tf );
        buttonYes.setTypeface( tf );
        buttonCancel.setTypeface( tf );
        edKodeUnik.setTypeface( tf );
        dialog.show();
    }

    /**
     * Downloads the questions for a code: the request runs in the background and all parsing,
     * storage and UI changes happen in onPostExecute.
     */
    private class ujianOnlineTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground( String... params ){
            // The registered user's email is sent with the code.
            RegisterModel rm = dbHandler.getRegisterItem();
            String dataQ = "";
            try{
                HttpClient httpClient;
                httpClient = new HttpClient( "https://www.exam-server.example/Apiquiz/getSoalDna" );
                httpClient.connectForMultipart();
                httpClient.addFormPart( "kodeunik", params[0] );
                httpClient.addFormPart( "email", rm.getEmail() );
                httpClient.finishMultipart();
                // Any exception leaves the response as an empty string, which onPostExecute
                // reports as a connection problem.
                dataQ = httpClient.getResponse();
            }
            catch( Exception e ){
                Debug.e( TAG, e.getMessage() );
            }

            Debug.e( TAG, "response: " + dataQ );
            return dataQ;
        }

        @Override
        protected void onPreExecute(){
            // onPreExecute already runs on the main thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread( new Runnable() {
                public void run() {
                    progress = new ProgressDialog(act);
                    progress.setMessage("Proses Download Soal");
                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progress.setIndeterminate(true);
                    progress.setMax(100);
                    progress.setProgress(0);
                    progress.show();
                }
            } );
        }

        @Override
        protected void onPostExecute( final String dataQ ){
            runOnUiThread( new Runnable() {
                @Override
                public void run(){
                    // An empty response means the request failed or returned nothing; nothing is
                    // stored and the spinner is closed below.
                    if( dataQ.equalsIgnoreCase( "" ) ){
                        keterangan.setText( "Cek Koneksi Internet" );
                    }else{
                        um = new UjianModel();
                        try{
                            JSONObject jsonObject = new JSONObject( dataQ );
                            // The server signals failure with result "error"; otherwise result
                            // holds the question array as a JSON string.
                            if(!jsonObject.getString( "result" ).equalsIgnoreCase("error")){
                                setPrefUjian( jsonObject.getString( "kodeunik" ), jsonObject.getString( "namaproject" ), jsonObject.getString( "durasi" ), jsonObject.getString( "startproject" ), jsonObject.getString( "jumlahsoal" ) );
                                // The array is parsed from the string value of result, so a result
                                // that is not array text throws JSONException.
                                JSONArray jsonArray = new JSONArray( jsonObject.getString( "result" ) );
                                int jsonLen = jsonArray.length();
                                int ttDownload = 0;
                                for( int i = 0; i < jsonLen; i++ ){
                                    // Integer division happens first, e.g. with 20 questions 100 /
                                    // 20 = 5, so question 3 shows 15 and question 20 shows 100;
                                    // with 30 questions each step is 3 and the last shows 90.
                                    int pro = 100 / Integer.parseInt( jsonObject.getString( "jumlahsoal" ) ) * (i + 1);
                                    progress.setProgress( pro );

                                    JSONObject obj = jsonArray.getJSONObject( i );
                                    String picurl = obj.getString( "picurl" );
                                    String kodesoal = obj.getString( "kodesoal" );
                                    // Both clauses are built with sqlEscapeString, which quotes
                                    // each value, so text from the server goes into the WHERE
                                    // clauses as literals.
                                    String wh = " WHERE kodesoal = " + DatabaseUtils.sqlEscapeString( obj.getString( "kodesoal" ) );
                                    // Matches a row only if every field equals the server copy, to
                                    // tell an unchanged question from one that was edited.
                                    String wh2 = " WHERE kodesoal = " + DatabaseUtils.sqlEscapeString( obj.getString( "kodesoal" ) ) + " and matapelajaran = " + DatabaseUtils.sqlEscapeString( obj.getString( "matapelajaran" ) ) + " and soal = " + DatabaseUtils.sqlEscapeString( obj.getString( "soal" ) ) + " and pila = " + DatabaseUtils.sqlEscapeString( obj.getString( "pila" ) ) + " and pilb = " + DatabaseUtils.sqlEscapeString( obj.getString( "pilb" ) ) + " and pilc = " + DatabaseUtils.sqlEscapeString( obj.getString( "pilc" ) ) + " and pild = " + DatabaseUtils.sqlEscapeString( obj.getString( "pild" ) ) + " and tipesoal = " + DatabaseUtils.sqlEscapeString( obj.getString( "tipesoal" ) ) + " and picurl = " + DatabaseUtils.sqlEscapeString( obj.getString( "picurl" ) ) + " and namaproject = " + DatabaseUtils.sqlEscapeString( jsonObject.getString( "namaproject" ) ) + " and durasi = " + DatabaseUtils.sqlEscapeString( jsonObject.getString( "durasi" ) ) + " and startproject = " + DatabaseUtils.sqlEscapeString( jsonObject.getString( "startproject" ) ) + " and jumlahsoal = " + DatabaseUtils.sqlEscapeString( jsonObject.getString( "jumlahsoal" ) ) + " and kodeunik = " + DatabaseUtils.sqlEscapeString( jsonObject.getString( "kodeunik" ) );

                                    // Zero rows for this kodesoal means the question is new and
                                    // gets inserted.
                                    int cek = dbHandler.cekUjianByKodeSoal( wh );
                                    if( cek == 0 ){
                                        // The question number is the array position plus one,
                                        // which the pager uses to map numbers to pages.
                                        um.setNo(String.valueOf( i + 1 ) );
                                        um.setKodesoal(kodesoal);
                                        um.setMatapelajaran(obj.getString("matapelajaran"));
                                        um.setSoal(obj.getString("soal"));
                                        um.setPila(obj.getString("pila"));
                                        um.setPilb(obj.getString("pilb"));
                                        um.setPilc(obj.getString("pilc"));
                                        um.setPild(obj.getString("pild"));
                                        um.setTipesoal(obj.getString("tipesoal"));
                                        um.setJawaban("");
                                        um.setPicurl(obj.getString("picurl"));
                                        um.setNamaproject(jsonObject.getString("namaproject"));
                                        um.setDurasi(jsonObject.getString("durasi"));
                                        um.setStartproject(jsonObject.getString("startproject"));
                                        um.setJumlahsoal(jsonObject.getString("jumlahsoal"));
                                        um.setKodeunik(jsonObject.getString("kodeunik"));
                                        um.setJwbragu("");
                                        dbHandler.addUjianOnline(um);
                                    }else{
                                        // An existing question is rewritten only if some field
                                        // differs; an exact match is left as stored.
                                        int ceksamadgstring = dbHandler.cekValidSoalByKodeSoal( wh2 );
                                        if( ceksamadgstring == 0 ){
                                            // This branch sets every field except the answer, and
                                            // um is the single object reused for all questions.
                                            um.setNo(String.valueOf( i + 1 ) );
                                            um.setKodesoal(kodesoal);
                                            um.setMatapelajaran(obj.getString("matapelajaran"));
                                            um.setSoal(obj.getString("soal"));
                                            um.setPila(obj.getString("pila"));
                                            um.setPilb(obj.getString("pilb"));
                                            um.setPilc(obj.getString("pilc"));
                                            um.setPild(obj.getString("pild"));
                                            um.setTipesoal(obj.getString("tipesoal"));
                                            um.setPicurl(obj.getString("picurl"));
                                            um.setNamaproject(jsonObject.getString("namaproject"));
                                            um.setDurasi(jsonObject.getString("durasi"));
                                            um.setStartproject(jsonObject.getString("startproject"));
                                            um.setJumlahsoal(jsonObject.getString("jumlahsoal"));
                                            um.setKodeunik(jsonObject.getString("kodeunik"));
                                            um.setJwbragu("");
                                            dbHandler.updateUjianOnline(um);
                                        }
                                    }
                                    // Counts the questions with an image, so the image progress
                                    // below divides by at least one.
                                    if( !picurl.equalsIgnoreCase( "" ) ){
                                        ttDownload += 1;
                                    }
                                }
                                // The same spinner moves to the image stage and restarts from
                                // zero.
                                progress.setMessage("Proses Download Gambar");
                                progress.setProgress( 0 );
                                // A second pass over the array starts one download thread per
                                // question that has an image.
                                for( int i = 0; i < jsonLen; i++ ){
                                    JSONObject obj = jsonArray.getJSONObject( i );
                                    String picurl = obj.getString( "picurl" );
                                    String kodesoal = obj.getString( "kodesoal" );



                                    if( !picurl.equalsIgnoreCase( "" ) ){
                                        // ttDownload is at least one here, because this branch
                                        // runs only for a question with an image.
                                        int pro = 100 / ttDownload * (i + 1);
                                        progress.setProgress( pro );
                                        File sdDir = Environment.getExternalStorageDirectory();
                                        File file = new File( sdDir.getAbsolutePath() + "/pustaka/Ujian" );
                                        if( !file.exists() || !file.isDirectory() ){
                                            file.mkdirs();
                                        }
                                        // Images are named "ft" plus the question code, one file
                                        // per question, so a new download replaces the old file.
                                        String imgName = "ft" + kodesoal;
                                        File imagePath = new File( file, imgName );
                                        String imageUrl = "https://www.exam-server.example/" + picurl;
                                        // The thread starts and the loop goes on without waiting
                                        // for it.
                                        downloadFile( imageUrl, imagePath );
                                    }
                                }
                                // sisawaktu must be present or getString throws, which the
                                // JSONException catch turns into a message.
                                setAdapterToListView( jsonObject.getString( "sisawaktu" ) );
                                keterangan.setText( "Complete" );
                            }else{
                                // On an error result the server's message is shown, and any
                                // answers already stored for the typed code are sent again.
                                keterangan.setText( jsonObject.getString( "msg" ) );
                                RegisterModel rm = dbHandler.getRegisterItem();
                                String answers = dbHandler.finishUjianOnline(kodeunik.getText().toString(),rm.getEmail());
                                // An empty list, "[]", means there is nothing to resend.
                                if(!answers.equalsIgnoreCase( "[]" )){
                                    progress.dismiss();
                                    String[] data = { kodeunik.getText().toString(),answers };
                                    // A null dialog goes with the "kirimulang" flag; the task
                                    // dismisses the dialog only when the flag is empty, so null is
                                    // never dismissed.
                                    suo = new selesaiUjianOnline(null,"kirimulang");
                                    suo.execute(data);
                                }
                            }
                        }
                        catch( JSONException e ){
                            keterangan.setText( e.toString() );
                        }
                    }
                    // Closes the spinner on every path, including the empty response and parse
                    // errors.
                    progress.dismiss();
                }
            });
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

    }



    @Override
    public void onDestroy(){
        super.onDestroy();
        // The countdown and running tasks end with the screen. A cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so none of its result handling runs.
        if (cDownTimer != null) cDownTimer.cancel();
        if( GtTask != null && GtTask.getStatus() == AsyncTask.Status.RUNNING ){
            GtTask.cancel( true );
        }
        if( suo != null && suo.getStatus() == AsyncTask.Status.RUNNING ){
            suo.cancel( true );
        }
    }

    /**
     * Posts the collected answers for a code; on success it clears everything stored for that code
     * and returns to code entry.
     */
    private class selesaiUjianOnline extends AsyncTask<String, Void, String>{
        Dialog dialog;
        String strkodeunik;
        String kirimulang;
        /**
         * dialog may be null only when kirimulang is not empty.
         */
        public selesaiUjianOnline(Dialog dialog,String kirimulang){
            this.dialog = dialog;
            this.kirimulang = kirimulang;
        }

        @Override
        protected String doInBackground(String... params){
            // The code is saved in a field so onPostExecute can clear the matching rows and
            // preferences.
            strkodeunik = params[0];
            String dataQ = "";
            try{
                HttpClient httpClient;
                httpClient = new HttpClient( "https://www.exam-server.example/Apiquiz/finishUjianDna" );
                httpClient.connectForMultipart();
                httpClient.addFormPart("kodeunik", params[0]);
                httpClient.addFormPart( "fin", params[1] );
                // Sends the resend flag, an empty string for a normal submission.
                httpClient.addFormPart("kirimulang",kirimulang);
                httpClient.finishMultipart();
                dataQ = httpClient.getResponse();
            }
            catch( Exception e ){
            }
            // Any exception is ignored and leaves the reply empty.
            return dataQ;
        }

        @Override
        protected void onPreExecute(){
            runOnUiThread( new Runnable() {
                public void run(){
                    progress1 = new ProgressDialog( act );
                    progress1.setMessage( "Proses..." );
                    progress1.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
                    progress1.setIndeterminate( true );
                    progress1.setMax( 100 );
                    progress1.setProgress( 0 );
                    progress1.show();
                }
            } );
        }

        @Override
        protected void onPostExecute( final String dataQ ){
            // Runs on the main thread already; runOnUiThread runs the block at once.
            runOnUiThread( new Runnable() {
                @Override
                public void run(){
                    // The spinner closes before any outcome is shown.
                    progress1.dismiss();
                    if( dataQ.equalsIgnoreCase( "" ) ){
                        keterangan.setText( "Cek Koneksi Internet" );
                    }else{
                        try{
                            JSONObject jsonObject = new JSONObject(dataQ);

                            // A non-error result carries the score in "nilai", which replaces the
                            // status text.
                            if(!jsonObject.getString("result").equalsIgnoreCase("error")){
                                keterangan.setText( jsonObject.getString("nilai") );
                                // The countdown stops, the stored questions and this code's
                                // preference store are cleared and the screen returns to code
                                // entry; commit writes synchronously.
                                if (cDownTimer != null) cDownTimer.cancel();
                                dbHandler.truncateUjianOnline(strkodeunik);
                                SharedPreferences sharedPreferences = getSharedPreferences( strkodeunik, 0 );
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.clear();
                                editor.commit();
                                layContentDna.setVisibility( View.GONE );
                                layMasukanKodeUnik.setVisibility( View.VISIBLE );
                                menuSelesai.setVisible( false );
                            }else{
                                Toast.makeText(getApplicationContext(),jsonObject.getString( "msg" ),Toast.LENGTH_LONG).show();
                                return;
                            }

                        }catch( JSONException e ){
                            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();

                        }
                    }
                    // Only normal submissions pass a dialog; a resend passes null with a non-empty
                    // flag, so this check keeps dismiss off null.
                    if(kirimulang.equalsIgnoreCase( "" )) {
                        dialog.dismiss();
                    }
                }
            } );
        }
    }
}
