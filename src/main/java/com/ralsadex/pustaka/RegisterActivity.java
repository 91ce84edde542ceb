/*
 * Hosts a two-tab sign-up pager, with a login tab and a profile tab. When it is launched for the
 * quiz, it opens on the tab whose data the stored profile still lacks. onCreate reads the "quiz"
 * extra and the saved registration row from DatabaseHandler. The profile, the pager and the
 * selected-region strings are public static fields, so they can be reached without an instance. On
 * back, the region strings are cleared, and if the stored profile has both an email and a school
 * and the launch was for the quiz, the quiz category screen is started before the activity
 * finishes.
 */
package com.ralsadex.pustaka;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.ralsadex.pustaka.adapter.TabsPagerAdapterRegister;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.RegisterModel;

public class RegisterActivity extends BaseActivity {
    public static RegisterModel profile;
    public static ProgressDialog progressDialog;
    public static ViewPager viewPager;
    public static final String TAG = RegisterActivity.class.getName();
    public static String[] tabs = {"LogIn", "Profile"};
    private DatabaseHandler dbHandler;
    private String quiz;
    public static String StrPropinsi = "", StrKota = "", StrKecamatan = "", StrJenjang = "", StrSekolah = "";
    public static int dbUpdate = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dbHandler = new DatabaseHandler(this);
        // The launching intent must carry a "quiz" string extra; the extras bundle is read without
        // a check.
        quiz = getIntent().getExtras().getString("quiz");
        viewPager = (ViewPager) findViewById(R.id.pager);

        TabsPagerAdapterRegister tabsPagerAdapter = new TabsPagerAdapterRegister(getSupportFragmentManager(), tabs.length);
        viewPager.setAdapter(tabsPagerAdapter);
        profile = dbHandler.getRegisterItem();
        // Only a "quiz" launch picks the tab: an empty email selects tab 0 (login), otherwise an
        // empty school selects tab 1 (profile); with both filled, the pager stays on its default
        // page.
        if (quiz.equalsIgnoreCase("quiz")) {
            if (profile != null) {
                if (profile.getEmail ().equalsIgnoreCase("")) {
                    viewPager.setCurrentItem(0);
                } else if (profile.getSekolah().equalsIgnoreCase("")) {
                    viewPager.setCurrentItem(1);
                }
            }

        }
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // These static region picks are reset before the profile is read again, so a later sign-up
        // starts with empty selections.
        RegisterActivity.StrPropinsi = "";
        RegisterActivity.StrKota = "";
        RegisterActivity.StrKecamatan = "";
        RegisterActivity.StrJenjang = "";
        RegisterActivity.StrSekolah = "";
        RegisterModel registerModel = dbHandler.getRegisterItem();
        if (registerModel != null) {
            // Continuing to the quiz needs both an email and a school saved; for example, an email
            // with a school of "" just finishes.
            if (!registerModel.getEmail().equalsIgnoreCase("") && !registerModel.getSekolah().equalsIgnoreCase("")) {
                if (quiz.equalsIgnoreCase("quiz")) {
                    Intent intent = new Intent(getApplicationContext(), QuizCategoryActivity.class);
                    startActivity(intent);
                }
            }
        }
        finish();
    }

}
