/*
 * Exercises the shelf of downloaded books. install writes a PDF taken from the stub server's data
 * into the app folder on external storage and adds an installed catalogue row. openShelf waits,
 * stepping the clock, until the swipe refresh stops. The tests cover grouping into one grid per
 * category with a "more" link, the full category list, opening a book (which logs it to the server
 * and pages it in the reader), a reader closing on an unreadable file, the per-book menu for
 * details, removal and deletion, and the folder-browsing chooser.
 */
package com.ralsadex.pustaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.barteksc.pdfviewpager.PDFViewPager;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.CatalogModel;
import com.ralsadex.pustaka.mupdf.ChoosePDFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class ShelfTest extends AppTest {

    /** Stores a book as the catalogue's download does: the PDF under pustaka/ and an installed row. */
    private CatalogModel install(String id, String title, String category) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Globals.APP_DIR);
        dir.mkdirs();
        File pdf = new File(dir, id + ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(server.dataFile("books/" + id + ".pdf"));
        }
        CatalogModel book = new CatalogModel();
        book.setTitle(title);
        book.setAuthor("Penulis " + title);
        book.setCategory(category);
        // The PDF's absolute path becomes the url, which later serves as the key for
        // getCatalogItem.
        book.setUrl(pdf.getAbsolutePath());
        book.setCover(new File(dir, id + "_cover").getAbsolutePath());
        book.setInstalled(1);
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addCatalog(book);
        return book;
    }

    /**
     * Five books in two categories: four Matematika and one Fisika. The shelf tests expect Fisika
     * as the first row and Matematika as the second.
     */
    private void fillShelf() throws Exception {
        install("sd-mat-1", "Senang Belajar Matematika 1", "Matematika");
        install("sd-mat-4", "Senang Belajar Matematika 4", "Matematika");
        install("sd-mat-6", "Senang Belajar Matematika 6", "Matematika");
        install("sd-mat-2", "Senang Belajar Matematika 2", "Matematika");
        install("sma-fis-10", "Fisika SMA Kelas X", "Fisika");
    }

    private CollectionActivity openShelf() throws Exception {
        CollectionActivity shelf = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        SwipeRefreshLayout swipe = shelf.findViewById(R.id.swipeContainer);
        // Each check advances the clock 500 ms so that delayed UI work can run before the refresh
        // state is read.
        waitFor(() -> {
            runClock(500);
            return !swipe.isRefreshing();
        });
        return shelf;
    }

    private static GridView grid(CollectionActivity shelf, int row) {
        LinearLayout rows = shelf.findViewById(R.id.layContent);
        // Each child of layContent is one category row holding its own grid.
        return rows.getChildAt(row).findViewById(R.id.gridGallery);
    }

    /**
     * Opens a book's popup through its more icon, then calls the popup's listener directly with
     * the chosen menu item.
     */
    private static void menu(GridView grid, int position, int item) {
        grid.getChildAt(position).findViewById(R.id.imageMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void shelfGroupsBooksByCategoryAndRefreshes() throws Exception {
        CollectionActivity empty = openShelf();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layEmpty).getVisibility());

        fillShelf();
        SwipeRefreshLayout swipe = empty.findViewById(R.id.swipeContainer);
        // Reads SwipeRefreshLayout's private mListener by reflection so a refresh can be triggered
        // as a pull would do it; this depends on that field name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> {
            runClock(500);
            return ((LinearLayout) empty.findViewById(R.id.layContent)).getChildCount() == 2;
        });
        assertEquals(View.GONE, empty.findViewById(R.id.layEmpty).getVisibility());

        CollectionActivity shelf = openShelf();
        LinearLayout rows = shelf.findViewById(R.id.layContent);
        // The Fisika row holds one book and hides its more link. The Matematika grid shows 3 of
        // its 4 books and shows the link.
        assertEquals(1, grid(shelf, 0).getAdapter().getCount());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.textGalleryMore).getVisibility());
        assertEquals(3, grid(shelf, 1).getAdapter().getCount());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.textGalleryMore).getVisibility());
    }

    @Test
    public void moreListsTheWholeCategory() throws Exception {
        fillShelf();
        CollectionActivity shelf = openShelf();
        ((LinearLayout) shelf.findViewById(R.id.layContent)).getChildAt(1).findViewById(R.id.textGalleryMore).performClick();
        Intent more = shadowOf(shelf).getNextStartedActivity();
        assertEquals("Matematika", more.getStringExtra("category"));
        MoreBookActivity list = Robolectric.buildActivity(MoreBookActivity.class, more).setup().get();
        ListView books = list.findViewById(R.id.listView);
        waitFor(() -> {
            runClock(500);
            // The full list holds all four Matematika books, against three in the shelf grid.
            return books.getAdapter().getCount() == 4;
        });
    }

    @Test
    public void readingABookLogsItAndShowsItsPages() throws Exception {
        fillShelf();
        CollectionActivity shelf = openShelf();
        GridView grid = grid(shelf, 0);
        final int logged = server.openBooks.size();
        // Position 0 of the first grid is the only Fisika book.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertTrue(reader.getStringExtra("linkpath").endsWith("pustaka/sma-fis-10.pdf"));
        // Opening a book also posts a reading-log entry, checked by its id and title.
        waitFor(() -> server.openBooks.size() > logged);
        assertEquals("sma-fis-10", server.openBooks.get(logged).get("idbook"));
        assertEquals("Fisika SMA Kelas X", server.openBooks.get(logged).get("nmbook"));

        ZoomablePDFActivityPhotoView.open(shelf, reader.getStringExtra("linkpath"));
        Intent opened = shadowOf(shelf).getNextStartedActivity();
        ZoomablePDFActivityPhotoView view = Robolectric.buildActivity(ZoomablePDFActivityPhotoView.class, opened).setup().get();
        PDFViewPager pager = view.findViewById(R.id.pdfViewPagerZoom);
        // The sample sma-fis-10 file yields 2 pages in the pager.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertFalse(view.isFinishing());
    }

    @Test
    public void aFileThatCannotBeOpenedClosesTheReader() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rusak.pdf");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("bukan pdf".getBytes());
        }
        Intent reader = new Intent(RuntimeEnvironment.getApplication(), ZoomablePDFActivityPhotoView.class)
                .putExtra("linkpath", broken.getAbsolutePath());
        // Only create() runs, because the reader shows the toast and finishes during creation when
        // the file cannot be read.
        ZoomablePDFActivityPhotoView view = Robolectric.buildActivity(ZoomablePDFActivityPhotoView.class, reader).create().get();
        assertEquals("Maaf Document Ini Tidak Dapat Dibuka Dengan ECbook", ShadowToast.getTextOfLatestToast());
        assertTrue(view.isFinishing());
    }

    @Test
    public void bookMenuShowsDetailsRemovesAndDeletes() throws Exception {
        fillShelf();
        CollectionActivity shelf = openShelf();
        DatabaseHandler db = new DatabaseHandler(shelf);

        menu(grid(shelf, 0), 0, R.id.menuAboutBook);
        Intent detail = shadowOf(shelf).getNextStartedActivity();
        assertEquals(DetailBookActivity.class, shadowOf(detail).getIntentClass());
        assertEquals("Fisika SMA Kelas X", ((CatalogModel) detail.getParcelableExtra("catalog_model")).getTitle());

        File fisika = new File(Environment.getExternalStorageDirectory(), "pustaka/sma-fis-10.pdf");
        // Removing the bookmark sets installed to 0 but keeps the file; the shelf then drops to
        // one row.
        menu(grid(shelf, 0), 0, R.id.menuRemoveBookmark);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertEquals(0, db.getCatalogItem(fisika.getAbsolutePath()).getInstalled());
        assertTrue(fisika.exists());
        waitFor(() -> {
            runClock(500);
            return ((LinearLayout) shelf.findViewById(R.id.layContent)).getChildCount() == 1;
        });

        File first = new File(Environment.getExternalStorageDirectory(), "pustaka/sd-mat-1.pdf");
        // Once the Fisika row is gone, row 0 is Matematika, and its position 0 is sd-mat-1.
        // Deleting removes the file and also clears installed.
        menu(grid(shelf, 0), 0, R.id.menuRemoveBook);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertFalse(first.exists());
        assertEquals(0, db.getCatalogItem(first.getAbsolutePath()).getInstalled());
    }

    @Test
    public void fileManagerBrowsesFoldersAndOpensAPdf() throws Exception {
        fillShelf();
        // A non-PDF file at the storage root; the chooser's root listing still holds only
        // "pustaka/".
        new File(Environment.getExternalStorageDirectory(), "catatan.txt").createNewFile();
        ChoosePDFActivity files = Robolectric.buildActivity(ChoosePDFActivity.class).setup().get();
        ListView list = files.findViewById(R.id.chooseList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("pustaka/", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("..", list.getAdapter().getItem(0));
        // Inside pustaka, the list holds ".." plus the five PDFs, giving 6.
        assertEquals(6, list.getAdapter().getCount());
        // Position 1 is the first PDF after "..", which starts the reader.
        list.performItemClick(null, 1, 1);
        Intent reader = shadowOf(files).getNextStartedActivity();
        assertEquals(ZoomablePDFActivityPhotoView.class, shadowOf(reader).getIntentClass());
        assertTrue(reader.getStringExtra("linkpath").endsWith(".pdf"));
        // Back goes up one folder instead of leaving, so the root listing returns.
        files.onBackPressed();
        assertEquals("pustaka/", list.getAdapter().getItem(0));
    }
}
