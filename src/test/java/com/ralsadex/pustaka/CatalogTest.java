/*
 * Drives the catalog screens against the stub server. chooseLevel opens LevelActivity and taps a
 * level, row and card reach into each category's horizontal list, and book taps a card to capture
 * the DetailBookActivity intent. The tests cover first pages, paging, taps interrupted by a data
 * change, load and download failures, downloads that land on the shelf, and both catalog parsers.
 * Tests that replace server routes restore them in finally, because the server instance is shared
 * through ensureStarted.
 */
package com.ralsadex.pustaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.CatalogModel;
import com.ralsadex.pustaka.model.CategoryModel;
import com.ralsadex.pustaka.model.GalleryModel;
import com.ralsadex.pustaka.parser.CatalogJsonParser;
import com.ralsadex.pustaka.parser.CatalogParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.StubServer;

public class CatalogTest extends AppTest {

    /**
     * Waits for either outcome of the level load, an adapter on the list or a visible status, so
     * the same helper also serves the failure test; runClock then lets posted layout work run.
     */
    private LevelActivity chooseLevel(int levelButton) throws Exception {
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        level.findViewById(levelButton).performClick();
        RecyclerView rows = level.findViewById(R.id.levelList);
        TextView status = level.findViewById(R.id.levelStatus);
        waitFor(() -> rows.getAdapter() != null || status.getVisibility() == View.VISIBLE);
        runClock(100);
        return level;
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition only finds holders that are laid out;
     * returns the inner horizontal list of that category's cards.
     */
    private static RecyclerView row(LevelActivity level, int position) {
        RecyclerView rows = level.findViewById(R.id.levelList);
        rows.scrollToPosition(position);
        runClock(100);
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recycler_view_list);
    }

    private static String card(RecyclerView row, int position, int id) {
        return ((TextView) row.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * A down and an up at the same point inside the card count as a tap; the started intent must
     * target DetailBookActivity and carries the book under "catalog_model".
     */
    private static CatalogModel book(LevelActivity level, RecyclerView row, int position) throws Exception {
        View card = row.findViewHolderForAdapterPosition(position).itemView;
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent detail = shadowOf(level).getNextStartedActivity();
        assertEquals(DetailBookActivity.class, shadowOf(detail).getIntentClass());
        return detail.getParcelableExtra("catalog_model");
    }

    @Test
    public void levelShowsItsCategoriesWithTheirFirstPage() throws Exception {
        LevelActivity level = chooseLevel(R.id.levelSd);
        RecyclerView rows = level.findViewById(R.id.levelList);
        // The stub data gives this level two categories, the first with four books on its first
        // page.
        assertEquals(2, rows.getAdapter().getItemCount());
        RecyclerView matematika = row(level, 0);
        assertEquals(4, matematika.getAdapter().getItemCount());
        assertEquals("Senang Belajar Matematika 1", card(matematika, 0, R.id.textTitle));
        assertEquals("Dwi Sartini", card(matematika, 0, R.id.textAuthor));
        assertEquals("Gratis", card(matematika, 0, R.id.textPrice));
        RecyclerView bahasa = row(level, 1);
        assertEquals("Bahasa Indonesia Kelas 2", card(bahasa, 0, R.id.textTitle));

        // Rebinding every row must not stack decorations: after the refresh the first row still
        // has exactly one.
        rows.getAdapter().notifyDataSetChanged();
        runClock(100);
        assertEquals(1, row(level, 0).getItemDecorationCount());
    }

    @Test
    public void aTouchLiftedWhileTheRowChangesOpensNothing() throws Exception {
        LevelActivity level = chooseLevel(R.id.levelSd);
        RecyclerView row = row(level, 0);
        View card = row.findViewHolderForAdapterPosition(0).itemView;
        // The data change between press and release must cancel the tap, so no activity is
        // started.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.getAdapter().notifyDataSetChanged();
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(shadowOf(level).getNextStartedActivity());
    }

    @Test
    public void failedLevelLoadShowsSo() throws Exception {
        // Every call under this path now gets a 404, so the level shows its failure text instead
        // of rows.
        server.route("/api/book/", r -> StubServer.Reply.notFound());
        try {
            LevelActivity level = chooseLevel(R.id.levelSmp);
            assertEquals("Gagal memuat katalog", ((TextView) level.findViewById(R.id.levelStatus)).getText().toString());
        } finally {
            // Restores the default routes even when the assertion fails, so later tests on the
            // shared server see the normal catalog.
            server.resetRoutes();
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        LevelActivity level = chooseLevel(R.id.levelSma);
        for (int position = 0; position < 2; position++) {
            RecyclerView row = row(level, position);
            assertEquals(4, row.getAdapter().getItemCount());
            // Scrolls right 40 px at a time until the row grows past its four books, giving up
            // after 20 steps (800 px).
            for (int step = 0; step < 20 && row.getAdapter().getItemCount() == 4; step++) {
                row.scrollBy(40, 0);
                runClock(50);
            }
            // The appended entry must be of view type 1 before its card texts are read.
            waitFor(() -> row.getAdapter().getItemCount() == 5 && row.getAdapter().getItemViewType(4) == 1);
            row.scrollToPosition(4);
            runClock(100);
            assertEquals(position == 0 ? "Soal Fisika SMA" : "Tokoh Pergerakan Nasional", card(row, 4, R.id.textTitle));
            assertEquals(position == 0 ? "Gratis" : "Rp25000", card(row, 4, R.id.textPrice));
            // Scrolling on after the last page must append nothing; the sleep gives any background
            // load time to finish before the count is checked.
            for (int step = 0; step < 10; step++) {
                row.scrollBy(40, 0);
                runClock(50);
            }
            Thread.sleep(300);
            runClock(100);
            assertEquals(5, row.getAdapter().getItemCount());
        }
    }

    @Test
    public void detailsThenDownloadPutsTheBookOnTheShelf() throws Exception {
        LevelActivity level = chooseLevel(R.id.levelSmk);
        for (int position = 0; position < 2; position++) {
            // Takes the second book of each of the two rows.
            CatalogModel book = book(level, row(level, position), 1);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailBookActivity.class).putExtra("catalog_model", book);
            DetailBookActivity detail = Robolectric.buildActivity(DetailBookActivity.class, intent).setup().get();
            assertEquals(book.getTitle(), ((TextView) detail.findViewById(R.id.detailTitle)).getText().toString());
            assertEquals("Pusat Kurikulum dan Perbukuan", ((TextView) detail.findViewById(R.id.detailPublisher)).getText().toString());
            TextView action = detail.findViewById(R.id.detailAction);
            action.performClick();
            // The action text turns to "Buka" once the download has finished.
            waitFor(() -> "Buka".equals(action.getText().toString()));

            String id = position == 0 ? "smk-sim-11" : "smk-pkk-11";
            // The download is saved as pustaka/<id>.pdf under external storage.
            File pdf = new File(Environment.getExternalStorageDirectory(), "pustaka/" + id + ".pdf");
            assertTrue(pdf.length() > 0);
            // The stored row is looked up by the PDF's absolute path and must be marked installed,
            // keep its category and point to a cover file on disk.
            CatalogModel stored = new DatabaseHandler(detail).getCatalogItem(pdf.getAbsolutePath());
            assertEquals(1, stored.getInstalled());
            assertEquals(position == 0 ? "Simulasi Digital" : "Kewirausahaan", stored.getCategory());
            assertTrue(new File(stored.getCover()).exists());
            Intent shelved = new Intent(detail, DetailBookActivity.class).putExtra("catalog_model", stored);
            // A detail screen opened from the stored book must show the cover decoded from that
            // local file.
            waitForPicture(Robolectric.buildActivity(DetailBookActivity.class, shelved).setup().get().findViewById(R.id.detailCover));

            // Now that the book is installed, the same button opens the reader with the PDF's path
            // as "linkpath".
            action.performClick();
            Intent reader = shadowOf(detail).getNextStartedActivity();
            assertEquals(pdf.getAbsolutePath(), reader.getStringExtra("linkpath"));
        }
        // A fresh level screen must show both installed books as "Buka", and the database must
        // hold exactly those two.
        LevelActivity again = chooseLevel(R.id.levelSmk);
        assertEquals("Buka", card(row(again, 0), 1, R.id.textPrice));
        assertEquals("Buka", card(row(again, 1), 1, R.id.textPrice));
        waitForPicture(row(again, 1).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView));
        assertEquals(2, new DatabaseHandler(again).getAllCatalog(null, 0).size());
    }

    @Test
    public void failedDownloadStoresNothing() throws Exception {
        // A book the stub server does not have, so its download fails.
        CatalogModel missing = new CatalogModel();
        missing.setId("tidak-ada");
        missing.setTitle("Buku Hilang");
        missing.setUrl("https://www.bookstore.example/books/tidak-ada.pdf");
        missing.setCover("https://www.bookstore.example/covers/tidak-ada.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailBookActivity.class).putExtra("catalog_model", missing);
        DetailBookActivity detail = Robolectric.buildActivity(DetailBookActivity.class, intent).setup().get();
        detail.findViewById(R.id.detailAction).performClick();
        waitFor(() -> "Download gagal".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the catalog query must return null, and no PDF file may remain.
        assertNull(new DatabaseHandler(detail).getAllCatalog(null, 0));
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "pustaka/tidak-ada.pdf").exists());
    }

    private static CategoryModel category(String title, String url) {
        CategoryModel category = new CategoryModel();
        category.setTitle(title);
        category.setUrl(url);
        return category;
    }

    @Test
    public void parsersReadPagesTheNextUrlAndTheLastPage() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // HTML page 1 gives four books and points to page 2; page 2 gives one book and no next
        // URL, marking the last page.
        GalleryModel html = CatalogParser.getItemList(ctx, category("IPA", "http://bse.kemdikbud.go.id/buku/smp/ipa?page=1"));
        assertEquals(4, html.getCatalogs().size());
        CatalogModel first = html.getCatalogs().get(0);
        assertEquals("Siti Zubaidah", first.getAuthor());
        assertEquals("http://bse.kemdikbud.go.id/download/fullbook/smp-ipa-7", first.getUrl());
        assertEquals("IPA", first.getCategory());
        assertEquals("http://bse.kemdikbud.go.id/buku/smp/ipa?page=2", html.getUrlMore());
        GalleryModel htmlLast = CatalogParser.getItemList(ctx, category("IPA", html.getUrlMore()));
        assertEquals(1, htmlLast.getCatalogs().size());
        assertNull(htmlLast.getUrlMore());

        GalleryModel json = CatalogJsonParser.getItemList(ctx, category("Bahasa Inggris", "https://www.bookstore.example/catalog/smp/bahasa-inggris?page=1"));
        assertEquals("smp-big-7", json.getCatalogs().get(0).getId());
        // The JSON parser also copies the page's next URL into each book.
        assertEquals(json.getUrlMore(), json.getCatalogs().get(0).getUrlMore());
        GalleryModel jsonLast = CatalogJsonParser.getItemList(ctx, category("Bahasa Inggris", json.getUrlMore()));
        // The price arrives as a number, here 25000.
        assertEquals(25000, jsonLast.getCatalogs().get(0).getPrice());
        assertNull(jsonLast.getUrlMore());

        // An unknown category yields null from both parsers, not an empty page.
        assertNull(CatalogJsonParser.getItemList(ctx, category("X", "https://www.bookstore.example/catalog/smp/tidak-ada?page=1")));
        assertNull(CatalogParser.getItemList(ctx, category("X", "http://bse.kemdikbud.go.id/buku/smp/tidak-ada?page=1")));
    }

    @Test
    public void aBadBookLeavesOnlyItselfOutOfThePage() throws Exception {
        // Template for one JSON book; only the id, title and price vary.
        String item = "{\"id\":\"%s\",\"title\":\"%s\",\"author\":\"A\",\"publisher\":\"P\",\"release\":\"2020\","
                + "\"price\":\"%s\",\"url\":\"u\",\"cover\":\"c\"}";
        // The first book's price "gratis" is not a number while the second's "0" is; the page must
        // drop the first and keep the second.
        server.route("/catalog/", r -> StubServer.Reply.json("{\"result\":[" + String.format(item, "rusak", "Harga Rusak", "gratis")
                + "," + String.format(item, "baik", "Buku Baik", "0") + "]}"));
        // The first HTML entry has no img_buku cover image and the second is complete; only the
        // second must come through.
        String html = "<html><body><table class=\"buku\"><tr><td><div id=\"BukuJudul\"><a href=\"/buku/unduh/rusak\">Tanpa Sampul</a>"
                + "</div></td></tr></table><table class=\"buku\"><tr><td><img class=\"img_buku\" src=\"c.png\"></td><td>"
                + "<div id=\"BukuJudul\"><a href=\"/buku/unduh/baik\">Buku Baik</a></div><table><tr><td>Judul</td><td>Buku Baik</td>"
                + "</tr><tr><td>Pengarang</td><td>A</td></tr><tr><td>Penerbit</td><td>P</td></tr><tr><td>Tahun</td><td>2020</td>"
                + "</tr></table></td></tr></table></body></html>";
        server.route("/buku/", r -> StubServer.Reply.file("text/html; charset=UTF-8", html.getBytes()));
        try {
            android.content.Context ctx = RuntimeEnvironment.getApplication();
            GalleryModel json = CatalogJsonParser.getItemList(ctx, category("X", "https://www.bookstore.example/catalog/sd/x?page=1"));
            assertEquals(1, json.getCatalogs().size());
            assertEquals("baik", json.getCatalogs().get(0).getId());
            GalleryModel page = CatalogParser.getItemList(ctx, category("X", "http://bse.kemdikbud.go.id/buku/sd/x?page=1"));
            assertEquals(1, page.getCatalogs().size());
            assertEquals("Buku Baik", page.getCatalogs().get(0).getTitle());
        } finally {
            // Puts the default routes back for the other tests.
            server.resetRoutes();
        }
    }
}
