/*
 * Lets a user send a multiple-choice question to the quiz server, with four answers, the correct
 * choice, a category and a contributor name. Tapping the category label fetches the category list
 * on a worker thread, hands the reply back to the main thread through a Handler, and shows it as a
 * pick list. The parsed reply is kept in strKategori, so later taps skip the request. The submit
 * button checks every field, posts the form on another worker thread and, on an "ok" reply, clears
 * the form and shows a thank-you dialog. Both requests write their reply into the shared dataZ
 * field, which each Handler callback reads after its thread has posted.
 */
package com.ralsadex.pustaka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SumbangSoalActivity extends BaseActivity {
    public final static String TAG = SumbangSoalActivity.class.getName();
    private TextView tvKategori;
    private Button btSumbang;
    private EditText edSoal, edA, edB, edC, edD, edSumbang;
    /**
     * Holds the last category reply that parsed fully; "" means no list has been kept yet, so the
     * next tap goes to the server.
     */
    private String strKategori = "";
    /**
     * Category names in reply order; the pick dialog lists them and writes the chosen one into
     * tvKategori.
     */
    private String[] KategoriArr;
    private ProgressBar proKategori;
    /**
     * Reply text from whichever request ran last; it is set to "" when a request throws, and both
     * callbacks treat "" as a failure.
     */
    private String dataZ = "";
    private Typeface tf, tfbold;
    private RadioGroup rdGJawab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.createFromAsset(getAssets(), Globals.fontPath);
        tfbold = Typeface.createFromAsset(getAssets(), Globals.fontPathBold);
        tvKategori = (TextView) findViewById(R.id.ViewTextKategori);
        proKategori = (ProgressBar) findViewById(R.id.proKategori);
        edSoal = (EditText) findViewById(R.id.editSumbangSoal);
        edA = (EditText) findViewById(R.id.editJawabanA);
        edB = (EditText) findViewById(R.id.editJawabanB);
        edC = (EditText) findViewById(R.id.editJawabanC);
        edD = (EditText) findViewById(R.id.editJawabanD);
        edSumbang = (EditText) findViewById(R.id.editNamaSumbang);
        rdGJawab = (RadioGroup) findViewById(R.id.radioJawaban);
        btSumbang = (Button) findViewById(R.id.buttonSumbang);

        tvKategori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing cached, the list is fetched; otherwise the stored reply is parsed
                // again and shown without a request.
                if (strKategori.equalsIgnoreCase("")) {
                    proKategori.setVisibility(View.VISIBLE);
                    // The Handler is created inside the click callback, on the main thread, so the
                    // posted runnable updates the progress bar and opens dialogs on that thread.
                    final Handler handler = new Handler();
                    final Runnable handlerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            proKategori.setVisibility(View.INVISIBLE);
                            if (dataZ.equalsIgnoreCase(null))
                                Toast.makeText(getApplicationContext(), "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                            else {
                                // An empty reply, as set when the request throws, shows the
                                // lost-connection toast; any other text goes to the parser, which
                                // opens the dialog only if it finds the "result" list.
                                if (dataZ.equalsIgnoreCase("")) {
                                    Toast.makeText(getApplicationContext(), "Koneksi Terputus", Toast.LENGTH_SHORT).show();


                                } else {
                                    showSelectDialogPro(0, "Kategori", dataZ);

                                }
                            }
                        }
                    };

                    Thread thread = new Thread(new Runnable() {
                        public void run() {

                            try {
                                HttpClient client = new HttpClient("https://www.quiz-portal.example/Apiquiz/getKategoriSoal");
                                client.connectForMultipart();
                                client.finishMultipart();
                                dataZ = client.getResponse();
                            } catch (Exception e) {
                                // A failed fetch leaves dataZ as "", which the callback above
                                // reports as a lost connection.
                                dataZ = "";
                            }
                            // The post comes after dataZ is written, so the runnable reads this
                            // thread's reply.
                            handler.post(handlerRunnable);
                        }
                    });
                    thread.start();
                } else {
                    showSelectDialogPro(0, "Kategori", strKategori);
                }
            }
        });

        btSumbang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no answer checked, the id is -1 and the lookup below returns null, which
                // falls through to the last else branch.
                int selectedId = rdGJawab.getCheckedRadioButtonId();
                final RadioButton rdSel = (RadioButton) findViewById(selectedId);
                if (rdSel != null) {
                    // "Pilih" is the label's unpicked text, and it is restored after a successful
                    // send; a category must have been chosen, compared ignoring case.
                    if (!tvKategori.getText().toString().equalsIgnoreCase("Pilih")) {
                        // All four answer fields must be non-empty; nothing is trimmed, so text
                        // made only of spaces passes.
                        if (!edA.getText().toString().equalsIgnoreCase("") && !edB.getText().toString().equalsIgnoreCase("") &&
                                !edC.getText().toString().equalsIgnoreCase("") && !edD.getText().toString().equalsIgnoreCase("")) {
                            // The question and the contributor name are also required; every
                            // failed check shows the same toast.
                            if (!edSoal.getText().toString().equalsIgnoreCase("") && !edSumbang.getText().toString().equalsIgnoreCase("")) {
                                final Handler handler = new Handler();
                                final Runnable handlerRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a reply equal to "ok", ignoring case and untrimmed,
                                        // counts as accepted; the whole form is then reset,
                                        // including the category label back to "Pilih".
                                        if (dataZ.equalsIgnoreCase("ok")) {
                                            rdGJawab.clearCheck();
                                            tvKategori.setText("Pilih");
                                            edA.setText("");
                                            edB.setText("");
                                            edC.setText("");
                                            edD.setText("");
                                            edSoal.setText("");
                                            edSumbang.setText("");
                                            showDialogSumbang();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Gagal Kirim, " +
                                                    "Periksa Jaringan Internet!!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                };
                                // The form parts take the field texts at the moment the thread
                                // runs; the correct answer is sent as the checked radio button's
                                // label, not as its index.
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {

                                        try {
                                            HttpClient client = new HttpClient("https://www.quiz-portal.example/Apiquiz/addQuizExternal");
                                            client.connectForMultipart();
                                            client.addFormPart("kategori", tvKategori.getText().toString());
                                            client.addFormPart("soal", edSoal.getText().toString());
                                            client.addFormPart("pilihana", edA.getText().toString());
                                            client.addFormPart("pilihanb", edB.getText().toString());
                                            client.addFormPart("pilihanc", edC.getText().toString());
                                            client.addFormPart("pilihand", edD.getText().toString());
                                            client.addFormPart("jawaban", rdSel.getText().toString());
                                            client.addFormPart("creator", edSumbang.getText().toString());
                                            client.finishMultipart();
                                            dataZ = client.getResponse();
                                        } catch (Exception e) {
                                            // A thrown request leaves dataZ as "", so the callback
                                            // shows the send-failed toast.
                                            dataZ = "";
                                            Log.d(TAG, e.toString());
                                        }
                                        handler.post(handlerRunnable);
                                    }
                                });
                                thread.start();
                            } else {
                                Toast.makeText(getApplicationContext(), "Lengkapi Data Sumbang Soal", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Lengkapi Data Sumbang Soal", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Lengkapi Data Sumbang Soal", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Lengkapi Data Sumbang Soal", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Shows a thank-you message in the shared confirmation layout. Both buttons are set to GONE,
     * so the yes listener cannot be reached from the screen, and the dialog closes through the
     * standard back cancel.
     */
    private void showDialogSumbang() {
        final Dialog dialog = new Dialog(SumbangSoalActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
        textInfo.setText("Terima Kasih Anda Telah Menyumbang Soal Bagi ECbook");
        TextView buttonYes = (TextView) dialog.findViewById(R.id.buttonYes);
        buttonYes.setText(R.string.oke);
        buttonYes.setVisibility(View.GONE);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView buttonCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setVisibility(View.GONE);
        textInfo.setTypeface(tf);
        buttonYes.setTypeface(tf);
        buttonCancel.setTypeface(tf);

        dialog.show();
    }

    /**
     * Parses a reply shaped as {"result":[{"kategori":...},...]} into KategoriArr and shows the
     * names as a list dialog; for example, a result array of two objects gives a two-entry list.
     * The id and title parameters are not used.
     */
    private void showSelectDialogPro(int id, final String title, String item) {
        try {
            JSONObject obj = new JSONObject(item);
            JSONArray jsonArr = obj.getJSONArray("result");
            KategoriArr = new String[jsonArr.length()];
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject value = jsonArr.getJSONObject(i);
                KategoriArr[i] = value.getString("kategori");
            }
            // Stored once parsed, so later taps on the category reuse this reply without another
            // request.
            strKategori = item;
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without a full category list opens no dialog.
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select)
                .setItems(KategoriArr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // Choosing entry i writes KategoriArr[i] into the label, and the submit
                        // handler later sends that text as "kategori".
                        tvKategori.setText(KategoriArr[i]);
                    }
                });
        builder.create().show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sumbang_soal;
    }

}
