/*
 * Shows a one-entry menu list and, when that entry is tapped, reads the stored registration record
 * through DatabaseHandler to decide the next screen. A complete record opens UjianOnlineActivity.
 * A missing or incomplete one shows a dialog whose confirm button opens RegisterActivity. onCreate
 * sets the shared fields (database handler and both typefaces), which the click listener and the
 * dialog later rely on.
 */
package com.ralsadex.pustaka;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.ralsadex.pustaka.adapter.HomeListAdapter;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.HomeModel;
import com.ralsadex.pustaka.model.RegisterModel;

import java.util.ArrayList;

public class DnaActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = DnaActivity.class.getName();
    private DatabaseHandler dbHandler;
    private ListView LvHome;
    private Typeface tf, tfbold;
    public static final int PERMISSION_CODE = 1204;
    public static String model = "";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_dna;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHandler = new DatabaseHandler(this);
        // Both typefaces are loaded once here from the asset names in Globals; showRegDialog
        // applies tf, so these must be set before any list click.
        tf = Typeface.createFromAsset(getAssets(), Globals.fontPath);
        tfbold = Typeface.createFromAsset(getAssets(), Globals.fontPathBold);

        String[] titlemenu = {
                "Ujian Online"
        };
        Integer[] imgid = {
                R.drawable.soal_latihan
        };
        // Create a list to put all the data
        ArrayList<HomeModel> listHomedata = new ArrayList<HomeModel>();

        for (int i = 0; i < titlemenu.length; i++) {
            HomeModel listHome = new HomeModel(imgid[i], titlemenu[i]);
            listHomedata.add(listHome);
        }

        LvHome = (ListView) findViewById(R.id.listHome);

        HomeListAdapter adapter = new HomeListAdapter(this, R.layout.item_home, listHomedata);
        LvHome.setAdapter(adapter);
        LvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // The clicked position equals the index into titlemenu, so position 0 is the
                // "Ujian Online" entry.
                if (position == 0) {
                    // A null record, or one whose email or school equals "" (ignoring case), goes
                    // to the dialog; the return skips startActivity below, so no screen opens
                    // until the user confirms.
                    RegisterModel rm = dbHandler.getRegisterItem();
                    if (rm == null) {
                        showRegDialog("dna");
                        return;
                    } else if (rm.getEmail().equalsIgnoreCase("") ||
                            rm.getSekolah().equalsIgnoreCase("")) {
                        showRegDialog("dna");
                        return;
                    } else {
                        intent = new Intent(getApplicationContext(), UjianOnlineActivity.class);
                    }
                } else if (position == 1) {
                    intent = new Intent(getApplicationContext(), DnaProfilActivity.class);
                }


                startActivity(intent);
            }
        });


    }

    /**
     * Reuses the dialog_confirmation layout with its title bar removed; the quiz tag is captured
     * by the confirm listener and forwarded to Register.
     */
    private void showRegDialog(String quiz) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);

        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        TextView message = (TextView) dialog.findViewById(R.id.textInfo);
        message.setText("Lengkapi Profil Anda Sebelum Mulai Permainan");
        TextView buttonYes = (TextView) dialog.findViewById(R.id.buttonYes);
        buttonYes.setText(R.string.oke);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Register starts the next activity before the dialog is dismissed, so the dialog
                // does not stay over the new screen.
                Register(quiz);
                dialog.dismiss();
            }
        });
        TextView buttonNo = (TextView) dialog.findViewById(R.id.buttonCancel);
        buttonNo.setText(R.string.tidak);
        // Hiding the cancel button leaves confirm as the only on-screen action.
        buttonNo.setVisibility(View.GONE);

        message.setTypeface(tf);
        buttonYes.setTypeface(tf);
        buttonNo.setTypeface(tf);

        dialog.show();
    }

    /**
     * The quiz value travels as the "quiz" extra, so RegisterActivity can tell which flow sent the
     * user; from this class it is always "dna".
     */
    private void Register(String quiz) {
        Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
        intent.putExtra("quiz", quiz);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up/home item closes this activity; the call still falls through to
            // super.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
