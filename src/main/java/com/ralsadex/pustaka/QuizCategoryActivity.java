/*
 * Menu of five quiz categories. Tapping an image opens LatihanActivity with that category's name
 * in the "kategori" extra and closes this screen. On creation it also asks SendData to send the
 * score data.
 */
package com.ralsadex.pustaka;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

public class QuizCategoryActivity extends BaseActivity {

    public static final String TAG=QuizCategoryActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The score send starts each time this screen is created, before any category is chosen.
        new SendData().Send_Skor(this);
        // One intent is shared by all five listeners; each tap overwrites the same "kategori" key,
        // so only the tapped category is passed on.
        final Intent intent = new Intent(getApplicationContext(), LatihanActivity.class);

        ImageView img1 = (ImageView) findViewById(R.id.img1);
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("kategori", "Flora dan Fauna");
                startActivity(intent);
                // Finishing here means Back from the quiz does not return to this menu.
                finish();
            }
        });

        ImageView img2 = (ImageView) findViewById(R.id.img2);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("kategori", "Sejarah");
                startActivity(intent);
                finish();
            }
        });

        ImageView img3 = (ImageView) findViewById(R.id.img3);
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("kategori", "Seputar Indonesia");
                startActivity(intent);
                finish();
            }
        });

        ImageView img4 = (ImageView) findViewById(R.id.img4);
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("kategori", "Olahraga");
                startActivity(intent);
                finish();
            }
        });

        ImageView img5 = (ImageView) findViewById(R.id.img5);
        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("kategori","Teknologi");
                startActivity(intent);
                finish();
            }
        });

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
    protected int getLayoutResource() {
        return R.layout.activity_quiz_category;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
