/*
 * Lists the book catalog entries stored for one category and lets the user open, inspect,
 * unbookmark or uninstall each one. The category comes from the launching intent, and every reload
 * runs loadItem, which queries the local database on a worker thread and posts the result back to
 * refresh the adapter and the empty-state layout. Row taps go to gridItemClicked, which records an
 * open event and starts the PDF reader. Each row's popup menu goes to popupMenuClicked, whose
 * removal paths show a confirmation dialog, update the database row and then call loadItem again.
 */
package com.ralsadex.pustaka;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsadex.pustaka.adapter.CatalogListAdapter;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.listener.CatalogClickListener;
import com.ralsadex.pustaka.model.CatalogModel;
import com.ralsadex.pustaka.model.OpenBookModel;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.view.CustomListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MoreBookActivity extends BaseActivity {
    public static final String TAG=MoreBookActivity.class.getName();

    private Typeface typeface;
    private Typeface typefaceBold;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout layEmpty;
    private LinearLayout layContent;
    /**
     * Category name from the "category" intent extra; it is used in the page titles and as the
     * filter for every catalog query.
     */
    private String category;

    private DatabaseHandler dbHandler;
    /**
     * Written by the worker thread in loadItem and read on the main thread by the list click
     * handler and the posted UI update; it is null until the first load finishes.
     */
    private List<CatalogModel> mItems;
    private CatalogListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras with a "category" string, because getExtras is dereferenced
        // without a check.
        Bundle extras = getIntent().getExtras();
        category = extras.getString("category");

        typeface=Typeface.createFromAsset(getAssets(),Globals.fontPath);
        typefaceBold=Typeface.createFromAsset(getAssets(),Globals.fontPathBold);

        layContent= (LinearLayout) findViewById(R.id.layContent);
        layEmpty= (LinearLayout) findViewById(R.id.layEmpty);

        TextView pageTitle= (TextView) findViewById(R.id.pageTitle);
        pageTitle.setText("Kategory "+category);
        TextView pageSubTitle= (TextView) findViewById(R.id.pageSubTitle);
        pageSubTitle.setText("Daftar buku yang ada di kategory "+category);

        pageTitle.setTypeface(typefaceBold);
        pageSubTitle.setTypeface(typeface);


        swipeContainer= (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Pulling down reloads from the database; the spinner is stopped by the runnable that
        // loadItem posts.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItem();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.blue_light,
                R.color.green_light,
                R.color.orange_light,
                R.color.red_light);

        dbHandler=new DatabaseHandler(getApplicationContext());

        // Each row's popup choice reports its menu position, which popupMenuClicked maps to an
        // action.
        mAdapter= new CatalogListAdapter(getApplicationContext(),true);
        mAdapter.setListener(new CatalogClickListener() {
            @Override
            public void onClick(View view, CatalogModel item, int index) {
                popupMenuClicked(item,index);
            }
        });

        CustomListView lvItem = (CustomListView) findViewById(R.id.listView);
        lvItem.setAdapter(mAdapter);
        // The row position indexes straight into mItems, so the adapter must show the same list in
        // the same order that loadItem stored.
        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                gridItemClicked(mItems.get(i));
            }
        });

        // The first load is posted to the refresh layout so the spinner can be shown after the
        // view is attached, and the same completion path that ends a pull-to-refresh also hides
        // it.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
                loadItem();
            }
        });
    }

    /**
     * Maps a popup menu position to an action: 0 opens the detail screen, 2 removes the bookmark,
     * 3 deletes the book, and 1 or any other index does nothing.
     */
    private void popupMenuClicked(final CatalogModel model,int index){

        switch (index){
            case 0: //view detail
                Intent intent = new Intent(getApplicationContext(), DetailBookActivity.class);
                intent.putExtra("catalog_model", model);
                startActivity(intent);
                break;
            case 1:
                break;
            case 2: // bookmark off
                removeBookmark(model);
                break;
            case 3: //hapus buku
                removeBook(model);
                break;
        }

    }

    /**
     * Asks for confirmation before deleting the book's local file and marking its catalog row as
     * no longer installed.
     */
    private void removeBook(final CatalogModel model){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);

        Toolbar toolbar= (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.confirmation);

        TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
        textInfo.setText("Apakah anda yakin ingin menghapusnya buku ini ?");

        TextView buttonYes = (TextView) dialog.findViewById(R.id.buttonYes);
        buttonYes.setText(R.string.ya);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, then the file at the model's URL path is removed, the
                // row is saved with installed set to 0, and the list is reloaded so the entry's
                // new state is shown.
                dialog.dismiss();
                File file = new File(model.getUrl());
                file.delete();

                model.setInstalled(0);
                dbHandler.updateCatalog(model);

                Toast.makeText(getApplicationContext(),"Berhasil menghapus buku",Toast.LENGTH_SHORT).show();
                loadItem();
            }
        });

        TextView buttonCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setText(R.string.tidak);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        textInfo.setTypeface(typeface);
        buttonYes.setTypeface(typeface);
        buttonCancel.setTypeface(typeface);

        dialog.show();
    }

    /**
     * Same confirmation flow as removeBook, but it only clears the installed flag and leaves the
     * file on disk.
     */
    private void removeBookmark(final CatalogModel model){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);

        Toolbar toolbar= (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.confirmation);

        TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
        textInfo.setText("Apakah anda yakin ingin menghapusnya dari daftar koleksi ?");

        TextView buttonYes = (TextView) dialog.findViewById(R.id.buttonYes);
        buttonYes.setText(R.string.ya);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                model.setInstalled(0);
                dbHandler.updateCatalog(model);

                Toast.makeText(getApplicationContext(),"Berhasil menghapus dari daftar koleksi",Toast.LENGTH_SHORT).show();
                loadItem();
            }
        });

        TextView buttonCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setText(R.string.tidak);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        textInfo.setTypeface(typeface);
        buttonYes.setTypeface(typeface);
        buttonCancel.setTypeface(typeface);

        dialog.show();
    }

    /**
     * Opens the detail screen and also passes a "fromActivity" extra with the fixed value
     * "MoreBookOnlineActivity", so the detail screen can tell where it was opened from.
     */
    private void openAboutBook(CatalogModel model){
        Intent intent = new Intent(getApplicationContext(), DetailBookActivity.class);
        intent.putExtra("catalog_model", model);
        intent.putExtra("fromActivity","MoreBookOnlineActivity");
        startActivity(intent);
    }

    /**
     * Logs an "open book" event locally, asks SendData to send the open events, and then launches
     * the PDF reader on the book's URL.
     */
    private void gridItemClicked(CatalogModel item){
        // The timestamp uses local time in the form year-month-day, an underscore, then
        // hours:minutes:seconds.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date());
        RegisterModel registerModel = dbHandler.getRegisterItem();

        String idBook="";
        String mEmail="";
        // With no registration row the event is stored with an empty email.
        if(registerModel!=null){
            mEmail=registerModel.getEmail();
        }

        try{
            // The book id is the last path segment up to its first dot: for a URL of
            // "/books/123.pdf" the segment is "123.pdf" and the id is "123". A URL with no slash,
            // or an empty one, leaves the id empty.
            if(!item.getUrl().equalsIgnoreCase("")){
                if(item.getUrl().contains("/")){
                    String [] pathParts=item.getUrl().split("/");
                    String [] nameParts = pathParts[pathParts.length-1].split("\\.");
                    idBook=nameParts[0];
                }
            }
        }catch (Exception e){
            // A failure while parsing the id is only logged, so the open event is still saved with
            // an empty id.
            Log.d(TAG, e.toString());
        }

        OpenBookModel openBook = new OpenBookModel();
        openBook.setEmail(mEmail);
        openBook.setImei(MainActivity.Imei1);
        openBook.setIdbook(idBook);
        openBook.setNmbook(item.getTitle());
        openBook.setTimestamp(timeStamp);

        dbHandler.addOpenBook(openBook);

        // The event is written to the database before this call, so the send step can read it from
        // there.
        new SendData().Send_OpenBook(this);

        // The URL is parsed and turned back into a string, and the reader receives it as the
        // "linkpath" extra.
        Uri myUri = Uri.parse(item.getUrl());

        Intent readerIntent = new Intent(this, ZoomablePDFActivityPhotoView.class);
        readerIntent.putExtra("linkpath", myUri.toString());
        startActivity(readerIntent);
    }

    /**
     * Must be called on the main thread: the Handler created here binds to the calling thread's
     * looper, and the posted runnable touches views.
     */
    private void loadItem(){
        final Handler handler = new Handler();
        final Runnable handlerRunnable =new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after the query, so the adapter and the visibility
                // changes always see the list the worker just assigned.
                mAdapter.updateAdapter(mItems);

                // A null or empty result shows the empty layout instead of the list.
                if(mItems!=null && mItems.size()>0){
                    layContent.setVisibility(View.VISIBLE);
                    layEmpty.setVisibility(View.GONE);
                }else{
                    layContent.setVisibility(View.GONE);
                    layEmpty.setVisibility(View.VISIBLE);
                }

                // Stops the spinner for both the initial load and pull-to-refresh, and keeps the
                // gesture available for the next reload.
                swipeContainer.setRefreshing(false);
                swipeContainer.setEnabled(true);
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument 0 is passed on unchanged to the database query together with
                // the category.
                mItems=dbHandler.getAllCatalog(category,0);
                handler.post(handlerRunnable);
            }
        });

        thread.start();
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
        return R.layout.activity_more;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
