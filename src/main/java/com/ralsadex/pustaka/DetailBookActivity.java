/*
 * Shows one catalogue book and turns it into a shelf book. onCreate fills the views from the
 * parcelled CatalogModel and wires a single button whose branch is decided by model.getInstalled()
 * at click time. DownloadTask fetches the PDF and then the cover on a background thread, records
 * the book through DatabaseHandler keyed by the PDF's absolute path, and rewrites the shared model
 * to point at the local files. onPostExecute then relabels the button, so the next click on the
 * same listener opens the reader.
 */
package com.ralsadex.pustaka;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.CatalogModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One book of the catalogue (extra "catalog_model"): cover, title, author, publisher, year and
 * price. A book not on the shelf is downloaded to <external storage>/pustaka/<id>.pdf with its
 * cover and stored as installed; a book on the shelf opens in the reader.
 */
public class DetailBookActivity extends BaseActivity {

    private CatalogModel model;
    private DatabaseHandler dbHandler;
    private Button btAction;
    private ProgressBar progress;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_detail_book;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = new DatabaseHandler(this);
        model = getIntent().getParcelableExtra("catalog_model");

        ((TextView) findViewById(R.id.detailTitle)).setText(model.getTitle());
        ((TextView) findViewById(R.id.detailAuthor)).setText(model.getAuthor());
        ((TextView) findViewById(R.id.detailPublisher)).setText(model.getPublisher());
        ((TextView) findViewById(R.id.detailYear)).setText(model.getDate());
        ((TextView) findViewById(R.id.detailPrice)).setText(model.getPrice() != 0 ? "Rp" + model.getPrice() : "Gratis");
        ImageView cover = (ImageView) findViewById(R.id.detailCover);
        // An installed book's cover holds a local file path, written by DownloadTask, so it is
        // loaded as a File; otherwise it is a remote URL string. A failed load shows
        // not_available.
        if (model.getInstalled() == 1) {
            Glide.with(this).load(new File(model.getCover())).error(R.drawable.not_available).into(cover);
        } else {
            Glide.with(this).load(model.getCover()).error(R.drawable.not_available).into(cover);
        }

        progress = (ProgressBar) findViewById(R.id.detailProgress);
        btAction = (Button) findViewById(R.id.detailAction);
        btAction.setText(model.getInstalled() == 1 ? "Buka" : "Download");
        btAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every click rather than captured once, so after a successful
                // DownloadTask sets installed to 1 the same listener opens the reader.
                if (model.getInstalled() == 1) {
                    Intent intent = new Intent(DetailBookActivity.this, ZoomablePDFActivityPhotoView.class);
                    // For an installed book the url field is the local PDF path, not the remote
                    // link.
                    intent.putExtra("linkpath", model.getUrl());
                    startActivity(intent);
                } else {
                    new DownloadTask().execute();
                }
            }
        });
    }

    /** The book id: the JSON id, or the last segment of the download URL for HTML entries. */
    private String bookId() {
        if (model.getId() != null && !model.getId().equals(""))
            return model.getId();
        String[] parts = model.getUrl().split("/");
        return parts[parts.length - 1];
    }

    private static void download(String url, File file) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Only 200 counts as success; any other status, redirects included, throws with the URL
        // and code in the message.
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new Exception(url + " >> " + con.getResponseCode());
        InputStream is = con.getInputStream();
        OutputStream os = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
        os.close();
        is.close();
    }

    private class DownloadTask extends AsyncTask<Void, Void, CatalogModel> {

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            btAction.setEnabled(false);
        }

        @Override
        protected CatalogModel doInBackground(Void... voids) {
            File directory = new File(Environment.getExternalStorageDirectory(), Globals.APP_DIR);
            directory.mkdirs();
            File pdf = new File(directory, bookId() + ".pdf");
            File cover = new File(directory, bookId() + "_cover");
            // The PDF is fetched first; if either download fails both files are deleted and null
            // is returned, so no book is left half saved.
            try {
                download(model.getUrl(), pdf);
                download(model.getCover(), cover);
            } catch (Exception e) {
                pdf.delete();
                cover.delete();
                return null;
            }
            // A row already stored under this PDF path, as after downloading the same book again,
            // is updated rather than duplicated: the row read back is given installed 1 and the
            // new cover path before updateCatalog.
            CatalogModel book = dbHandler.getCatalogItem(pdf.getAbsolutePath());
            // Changing the shared model flips the button's click branch and gives the reader the
            // local PDF path.
            model.setInstalled(1);
            model.setUrl(pdf.getAbsolutePath());
            model.setCover(cover.getAbsolutePath());
            if (book == null) {
                dbHandler.addCatalog(model);
            } else {
                book.setInstalled(1);
                book.setCover(model.getCover());
                dbHandler.updateCatalog(book);
            }
            return model;
        }

        @Override
        protected void onPostExecute(CatalogModel book) {
            progress.setVisibility(View.GONE);
            // Re-enabled in both outcomes, so a failed download can be retried.
            btAction.setEnabled(true);
            if (book == null) {
                Toast.makeText(DetailBookActivity.this, "Download gagal", Toast.LENGTH_SHORT).show();
                return;
            }
            btAction.setText("Buka");
            Toast.makeText(DetailBookActivity.this, "Buku tersimpan di Rak Buku", Toast.LENGTH_SHORT).show();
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
