/*
 * Host screen for the "Prestasi" tabs. onCreate loads the registered profile from the local
 * database into public static fields and then attaches a two-page tab adapter to the ViewPager.
 * When no profile is stored, every profile field is set to an empty string, so readers of these
 * fields never see null after onCreate has run.
 */
package com.ralsadex.pustaka;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.ralsadex.pustaka.adapter.TabsPagerAdapterPrestasi;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.RegisterModel;

public class PrestasiActivity extends BaseActivity {
    public static final String TAG=PrestasiActivity.class.getName();

    private ViewPager viewPager;

    /**
     * Public static so other classes can read the database handle and profile values without
     * holding a reference to this activity; they stay set until the next onCreate overwrites them.
     */
    public static DatabaseHandler dbHandler;
    public static RegisterModel profile;
    public static String email;
    public static String sekolah;
    public static String idSekolah;
    public static String jenjang;
    public static String gender;

    /**
     * Tab labels; their count sets how many pages the adapter is told to create.
     */
    public static String [] tabs = {"Semua","Sekolah"};

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_prestasi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHandler=new DatabaseHandler(this);
        profile=dbHandler.getRegisterItem();
        if(profile!=null) {
            email = profile.getEmail();
            sekolah = profile.getSekolah();
            idSekolah = profile.getSekolah_id();
            jenjang = profile.getJenjang();
            gender = profile.getGender();
        }else{
            email="";
            sekolah="";
            idSekolah="";
            jenjang="";
            gender="";
        }


        viewPager= (ViewPager) findViewById(R.id.pager);
        TabsPagerAdapterPrestasi tabsAdapter= new TabsPagerAdapterPrestasi(getSupportFragmentManager(),tabs.length);
        viewPager.setAdapter(tabsAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
