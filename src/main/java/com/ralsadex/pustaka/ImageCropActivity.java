/*
 * Turns a picture file into a 300-pixel square profile photo and uploads it. onCreate decodes and
 * crops before any upload can start, keeping the result in cropped. The save button runs
 * UploadTask, which reads the stored profile, JPEG-encodes and Base64-encodes the bitmap, and
 * posts email and image as multipart fields through HttpClient. Only a reply of ok closes the
 * screen.
 */
package com.ralsadex.pustaka;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.RegisterModel;

import java.io.ByteArrayOutputStream;

/**
 * Crops the picture at the extra "image" (a file path) to a centred square and stores it on the
 * server as the profile picture of the stored profile (shown from profile/<email>.jpg).
 */
public class ImageCropActivity extends BaseActivity {

    private static final int SIZE = 300;
    private Bitmap cropped;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_image_crop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // decodeFile gives null for a missing path or undecodable data, which ends the screen
        // before any view is used.
        Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("image"));
        if (source == null) {
            Toast.makeText(this, "Gambar tidak dapat dibuka", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Example: 800x600 gives side 600 and offsets (100, 0), the middle 600x600 region, which
        // is then scaled with filtering to 300x300.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        cropped = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        ((ImageView) findViewById(R.id.cropImage)).setImageBitmap(cropped);

        findViewById(R.id.cropSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UploadTask().execute();
            }
        });
    }

    private class UploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            RegisterModel rm = new DatabaseHandler(ImageCropActivity.this).getRegisterItem();
            // No stored profile means no email to attach, so nothing is sent and the empty reply
            // is reported as failure.
            if (rm == null)
                return "";
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            try {
                HttpClient client = new HttpClient("https://www.bookapp.example/Apiquiz/uploadImageProfile");
                client.connectForMultipart();
                client.addFormPart("email", rm.getEmail());
                // NO_WRAP keeps the Base64 text on one line inside the form value.
                client.addFormPart("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
                client.finishMultipart();
                return client.getResponse();
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // Trimmed and case-insensitive; any other reply, including the empty string from a
            // missing profile or an exception, keeps the screen open for another try.
            if (response.trim().equalsIgnoreCase("ok")) {
                Toast.makeText(ImageCropActivity.this, "Foto profil tersimpan", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(ImageCropActivity.this, "Gagal menyimpan foto", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
