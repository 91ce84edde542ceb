/*
 * Shows the user's book collection grouped by category. A worker thread reads the category list
 * from the database, then a delayed main-thread runnable builds one row per category, each with a
 * grid of catalog items and a "more" link. Swipe-to-refresh, the first load after onCreate and
 * each confirmed removal all rerun loadItem, which clears and rebuilds every row. Tapping a grid
 * item records an open-book entry and opens the PDF viewer. The item popup menu leads to the
 * detail screen, to removing the book from the collection, or to deleting its file.
 */
package com.ralsadex.pustaka;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsadex.pustaka.adapter.CatalogGridAdapter;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.listener.CatalogClickListener;
import com.ralsadex.pustaka.model.CatalogModel;
import com.ralsadex.pustaka.model.OpenBookModel;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.utils.MUtils;
import com.ralsadex.pustaka.view.CustomGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CollectionActivity extends BaseActivity {
    public static final String TAG = CollectionActivity.class.getName();

    private DatabaseHandler dbHandler;
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    private LinearLayout layContent;
    private LinearLayout layEmpty;

    private SwipeRefreshLayout swipeContainer;
    /**
     * Written by the worker thread in loadItem and read by the runnable it posts afterward, so the
     * read always follows the write.
     */
    private List<String> itemsCategory;
    private int mImageThumbSize = 0;
    private int mImageThumbSpacing = 0;
    private int colNum;
    /**
     * Overwritten by defineThumbWidth: 3 on phones, 4 on tablets.
     */
    private int displayNum = 3;
    /**
     * Twice the vertical margin, covering both sides of the screen width.
     */
    private int mPadding;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_collections_backup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHandler = new DatabaseHandler(getApplicationContext());
        regularTypeface = Typeface.createFromAsset(getAssets(), Globals.fontPath);
        boldTypeface = Typeface.createFromAsset(getAssets(), Globals.fontPathBold);

        layContent = (LinearLayout) findViewById(R.id.layContent);
        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItem();
            }
        });

        swipeContainer.setColorSchemeResources(R.color.blue_light, R.color.green_light, R.color.orange_light, R.color.red_light);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.small_padding);
        mPadding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin) * 2;
        // Must run after spacing and padding are set, because defineThumbWidth reads both.
        mImageThumbSize = defineThumbWidth();

        // Posting to the view's queue starts the spinner and the first load once the swipe
        // container is attached.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
                loadItem();
            }
        });
    }


    /**
     * Hides the empty view, queries the categories off the main thread, then posts the rebuild
     * with a 500 ms delay. The Handler binds to the calling thread's looper, so callers must be on
     * the main thread for the rebuild to touch views.
     */
    private void loadItem() {

        layEmpty.setVisibility(View.GONE);
        final Handler handler = new Handler();

        final Runnable handlerRunnable = new Runnable() {
            @Override
            public void run() {
                // Clears the old rows first so repeated refreshes don't stack duplicates.
                layContent.removeAllViews();
                if (itemsCategory == null || itemsCategory.size() <= 0) {
                    layEmpty.setVisibility(View.VISIBLE);
                } else {
                    addItemsLayout();
                }
                // The spinner is stopped in both branches, including the empty one.
                swipeContainer.setRefreshing(false);
                swipeContainer.setEnabled(true);
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // TIME CONSUMING
                itemsCategory = dbHandler.getCollectionCategory();
                handler.postDelayed(handlerRunnable, 500);
            }
        });

        thread.start();

    }

    /**
     * Sets colNum and displayNum, then splits the screen width among the columns. For example, a
     * 1080 px screen with 8 px spacing, 32 px padding and 3 columns gives (1080 - 16 - 32) / 3 =
     * 344 px. Integer division drops any remainder.
     */
    private int defineThumbWidth() {
        colNum = 3;
        displayNum = 3;
        if (getResources().getBoolean(R.bool.isTablet)) {
            displayNum = 4;
            colNum = 4;
        }
        int sWidth = MUtils.getScreenWidth(getApplicationContext());
        return (sWidth - ((colNum - 1) * mImageThumbSpacing) - mPadding) / colNum;
    }

    private void addItemsLayout() {
        // Runs on the main thread and makes two database queries per category.
        for (final String categoryExtra : itemsCategory) {

            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_category_thumb, layContent, false);
            TextView textTitle = (TextView) view.findViewById(R.id.textGalleryTitle);
            textTitle.setText(categoryExtra);

            TextView textDesc = (TextView) view.findViewById(R.id.textGalleryDesc);
            textDesc.setVisibility(View.GONE);

            TextView textMore = (TextView) view.findViewById(R.id.textGalleryMore);
            textMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), MoreBookActivity.class);
                    intent.putExtra("category", categoryExtra);
                    // The "installed" flag tells MoreBookActivity to list collection books for
                    // this category.
                    intent.putExtra("installed", true);
                    startActivity(intent);

                }
            });

            int count = dbHandler.getCollectionNumber(categoryExtra);
            // The link shows only when the category holds more books than one row shows. On a
            // phone, 5 books shows it and exactly 3 hides it.
            if (count > displayNum) {
                textMore.setVisibility(View.VISIBLE);
            } else {
                textMore.setVisibility(View.GONE);
            }

            textDesc.setTypeface(regularTypeface);
            textTitle.setTypeface(boldTypeface);
            textMore.setTypeface(regularTypeface);

            // Fetched with the same displayNum used for the "more" check above.
            final List<CatalogModel> items = dbHandler.getAllCatalog(categoryExtra, displayNum);
            CatalogGridAdapter adapter = new CatalogGridAdapter(getApplicationContext(), mImageThumbSize, true);
            adapter.setListener(new CatalogClickListener() {
                @Override
                public void onClick(View view, CatalogModel model, int index) {
                    popupMenuClicked(model, index);
                }
            });

            CustomGridView gView = (CustomGridView) view.findViewById(R.id.gridGallery);
            // Small sets get as many columns as items: 1 item on a phone, or up to 2 on a tablet.
            // Larger sets use colNum.
            int cDisplayNum = 1;
            if (getResources().getBoolean(R.bool.isTablet)) {
                cDisplayNum = 2;
            }
            if (items != null && items.size() <= cDisplayNum) {
                gView.setNumColumns(items.size());
            } else {
                gView.setNumColumns(colNum);
            }
            gView.setAdapter(adapter);
            gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                    // Uses the same list given to the adapter, so a grid position maps to the
                    // tapped item.
                    gridItemClicked(items.get(position));
                }
            });

            adapter.updateAdapter(items);
            adapter.notifyDataSetChanged();

            // Categories with no items add no row.
            if (items.size() > 0) {
                layContent.addView(view);
            }
        }
    }

    /**
     * Index is the chosen popup menu entry: 0 opens details, 1 does nothing, 2 removes the book
     * from the collection, 3 deletes its file. Other values are ignored.
     */
    private void popupMenuClicked(final CatalogModel model, final int index) {
        switch (index) {
            case 0:
                Intent intent = new Intent(getApplicationContext(), DetailBookActivity.class);
                intent.putExtra("catalog_model", model);
                startActivity(intent);
                break;
            case 1:
                break;
            case 2:
                removeBookmark(model);
                break;
            case 3:
                removeBook(model);
                break;
        }
    }

    /**
     * Asks for confirmation, then deletes the book file at the model's URL, marks it not installed
     * in the database and reloads the rows.
     */
    private void removeBook(final CatalogModel model) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.confirmation);

        TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
        textInfo.setText("Apakah anda yakin ingin menghapusnya buku ini ?");

        TextView btnYes = (TextView) dialog.findViewById(R.id.buttonYes);
        btnYes.setText(R.string.ya);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                File file = new File(model.getUrl());
                // Fails only if the delete failed and the file is still there. A file that is
                // already gone counts as removed, so the database is still updated.
                if (!file.delete() && file.exists()) {
                    Toast.makeText(getApplicationContext(), "Gagal menghapus buku", Toast.LENGTH_SHORT).show();
                    return;
                }
                model.setInstalled(0);
                dbHandler.updateCatalog(model);
                Toast.makeText(getApplicationContext(), "Berhasil menghapus buku", Toast.LENGTH_SHORT).show();
                loadItem();
            }
        });

        TextView btnCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
        btnCancel.setText(R.string.tidak);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Same confirmation dialog as removeBook, but it only clears the installed flag and leaves the
     * file on disk.
     */
    private void removeBookmark(final CatalogModel model) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.confirmation);

        TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
        textInfo.setText("Apakah anda yakin ingin menghapusnya dari daftar koleksi ?");

        TextView btnYes = (TextView) dialog.findViewById(R.id.buttonYes);
        btnYes.setText(R.string.ya);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                model.setInstalled(0);
                dbHandler.updateCatalog(model);
                Toast.makeText(getApplicationContext(), "Berhasil menghapus dari daftar koleksi", Toast.LENGTH_SHORT).show();
                loadItem();
            }
        });

        TextView btnCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
        btnCancel.setText(R.string.tidak);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Logs an open-book record (email, IMEI, book id, title, timestamp), asks SendData to send it,
     * and then opens the PDF viewer on the book's path.
     */
    private void gridItemClicked(CatalogModel model) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        Date date = new Date();
        String timestamp = dateFormat.format(date);
        String email = "";
        String iDBook = "";
        RegisterModel registerModel = dbHandler.getRegisterItem();
        // Without a registered user, the email stays empty.
        if (registerModel != null) {
            email = registerModel.getEmail();
        }
        try {
            // The book id is the file name before its first dot. For example, "/books/12345.pdf"
            // gives "12345.pdf", then "12345". An empty URL or one without "/" leaves the id
            // empty.
            if (!model.getUrl().equalsIgnoreCase("") && model.getUrl().contains("/")) {
                String[] partPath = model.getUrl().split("/");
                String fileName = partPath[partPath.length - 1];
                String[] partName = fileName.split("\\.");
                iDBook = partName[0];
            }
        } catch (Exception ex) {
            // A parse failure is only logged. The record is still saved, with an empty id.
            Log.d(TAG, ex.toString());
        }

        OpenBookModel newObm = new OpenBookModel();
        newObm.setEmail(email);
        newObm.setImei(MainActivity.Imei1);
        newObm.setIdbook(iDBook);
        newObm.setNmbook(model.getTitle());
        newObm.setTimestamp(timestamp);
        // The record is stored locally before Send_OpenBook runs.
        dbHandler.addOpenBook(newObm);

        SendData SD = new SendData();
        SD.Send_OpenBook(CollectionActivity.this);
        Uri URL = Uri.parse(model.getUrl());
        Intent newIntent = new Intent(this, ZoomablePDFActivityPhotoView.class);
        // The viewer receives the path as a plain string under "linkpath".
        newIntent.putExtra("linkpath", URL.toString());
        startActivity(newIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
