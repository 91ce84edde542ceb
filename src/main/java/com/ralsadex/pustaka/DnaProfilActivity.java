/*
 * Reads the single registration record once in onCreate and shows name and school on two lines, or
 * a placeholder text when none is stored; the up button closes the screen.
 */
package com.ralsadex.pustaka;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.RegisterModel;

/**
 * The stored profile of the DNA Initiative participant: name and school.
 */
public class DnaProfilActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_dna_profil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on the main thread and not refreshed later, so a profile saved elsewhere appears
        // only when the screen is created again.
        RegisterModel rm = new DatabaseHandler(this).getRegisterItem();
        TextView tvProfil = (TextView) findViewById(R.id.dnaProfil);
        tvProfil.setText(rm == null ? "Belum ada profil" : rm.getNama() + "\n" + rm.getSekolah());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
