/*
 * Loads a level's categories and a first page of books for each, then shows them in one list. Each
 * level button starts a LoadLevelTask with its URL; the task clears the list, fetches categories
 * through CategoryJsonParser, then fetches each category's first page through firstPage,
 * collecting all books into one flat list. onPostExecute hands categories and books together to
 * RecyclerViewDataAdapter, or shows a status text when loading failed or found nothing.
 */
package com.ralsadex.pustaka;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsadex.pustaka.adapter.RecyclerViewDataAdapter;
import com.ralsadex.pustaka.model.CatalogModel;
import com.ralsadex.pustaka.model.CategoryModel;
import com.ralsadex.pustaka.model.GalleryModel;
import com.ralsadex.pustaka.parser.CatalogJsonParser;
import com.ralsadex.pustaka.parser.CatalogParser;
import com.ralsadex.pustaka.parser.CategoryJsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * "Cari Buku": choose a level (SD, SMP, SMA, SMK); its categories are listed, one row each with
 * the first page of that category's books.
 */
public class LevelActivity extends BaseActivity {

    /**
     * Index-aligned with LEVEL_IDS: the i-th button loads the i-th URL.
     */
    private static final String[] LEVEL_URLS = {Globals.LEVEL_SD_URL, Globals.LEVEL_SMP_URL,
            Globals.LEVEL_SMU_URL, Globals.LEVEL_SMK_URL};
    private static final int[] LEVEL_IDS = {R.id.levelSd, R.id.levelSmp, R.id.levelSma, R.id.levelSmk};

    private RecyclerView levelList;
    private TextView levelStatus;
    private ProgressBar levelProgress;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_level;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        levelList = (RecyclerView) findViewById(R.id.levelList);
        levelList.setLayoutManager(new LinearLayoutManager(this));
        levelStatus = (TextView) findViewById(R.id.levelStatus);
        levelProgress = (ProgressBar) findViewById(R.id.levelProgress);
        for (int i = 0; i < LEVEL_IDS.length; i++) {
            // Copied into a final local so each listener keeps its own URL.
            final String url = LEVEL_URLS[i];
            findViewById(LEVEL_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new LoadLevelTask().execute(url);
                }
            });
        }
    }

    /** The first page of a category, parsed by the URL rule of SectionListDataAdapter. */
    static GalleryModel firstPage(android.content.Context context, CategoryModel category) {
        // Categories on this host are HTML pages and go to CatalogParser; any other URL is read as
        // JSON.
        if (category.getUrl().startsWith("http://bse.kemdikbud.go.id/"))
            return CatalogParser.getItemList(context, category);
        return CatalogJsonParser.getItemList(context, category);
    }

    private class LoadLevelTask extends AsyncTask<String, Void, List<CategoryModel>> {
        /**
         * A new task is made per click, so each load starts from an empty list instead of adding
         * to the last level's books.
         */
        private final List<CatalogModel> books = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            levelProgress.setVisibility(View.VISIBLE);
            levelStatus.setVisibility(View.GONE);
            levelList.setAdapter(null);
        }

        @Override
        protected List<CategoryModel> doInBackground(String... urls) {
            List<CategoryModel> categories = CategoryJsonParser.getItemList(getApplicationContext(), urls[0]);
            // null signals a failed category request, kept apart from an empty list so
            // onPostExecute can show a different message.
            if (categories == null)
                return null;
            for (CategoryModel category : categories) {
                GalleryModel gallery = firstPage(getApplicationContext(), category);
                // A category whose first page fails adds no books but stays in the category list.
                if (gallery != null)
                    books.addAll(gallery.getCatalogs());
            }
            return categories;
        }

        @Override
        protected void onPostExecute(List<CategoryModel> categories) {
            levelProgress.setVisibility(View.GONE);
            if (categories == null || categories.isEmpty()) {
                levelStatus.setText(categories == null ? "Gagal memuat katalog" : "Belum ada buku");
                levelStatus.setVisibility(View.VISIBLE);
                return;
            }
            // A quarter of the screen width, e.g. 270 px on a 1080 px wide display.
            int thumbSize = getResources().getDisplayMetrics().widthPixels / 4;
            levelList.setAdapter(new RecyclerViewDataAdapter(LevelActivity.this, categories, books, thumbSize, false));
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
