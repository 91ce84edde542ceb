/*
 * Lists one folder at a time. show() rebuilds the entries list and the shown labels in step, so a
 * tapped position picks the matching File from entries. A tapped folder is shown in place of the
 * current one, and a tapped file opens in ZoomablePDFActivityPhotoView with its absolute path as
 * "linkpath". current holds the folder on screen, which back uses to climb one level per press
 * until the storage root, where the activity closes as usual.
 */
package com.ralsadex.pustaka.mupdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.pustaka.BaseActivity;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.ZoomablePDFActivityPhotoView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File Manager: browses the folders of the external storage, showing folders and PDF files; a
 * chosen PDF opens in the reader.
 */
public class ChoosePDFActivity extends BaseActivity {

    /**
     * The lower bound of browsing: in this folder show adds no parent entry, and back leaves the
     * activity.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private File current;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvPath;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_choose_pdf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvPath = (TextView) findViewById(R.id.choosePath);
        ListView list = (ListView) findViewById(R.id.chooseList);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    Intent intent = new Intent(ChoosePDFActivity.this, ZoomablePDFActivityPhotoView.class);
                    intent.putExtra("linkpath", file.getAbsolutePath());
                    startActivity(intent);
                }
            }
        });
        show(root);
    }

    private void show(File dir) {
        current = dir;
        tvPath.setText(dir.getAbsolutePath());
        entries.clear();
        if (!dir.equals(root)) {
            entries.add(dir.getParentFile());
        }
        // Keeps folders that are not hidden and any name ending in .pdf in any letter case, for
        // example "Notes.PDF".
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return (f.isDirectory() && !f.isHidden()) || f.getName().toLowerCase().endsWith(".pdf");
            }
        });
        // listFiles gives null when the folder cannot be read; the list then holds only the parent
        // entry, if there is one.
        if (files != null) {
            // File sorts by path name, so folders and PDFs share one order rather than folders
            // coming first.
            Arrays.sort(files);
            entries.addAll(Arrays.asList(files));
        }
        adapter.clear();
        for (File f : entries) {
            // The parent becomes "..", a folder gets a trailing slash such as "Download/", and a
            // file keeps its name.
            adapter.add(f.equals(dir.getParentFile()) ? ".." : f.isDirectory() ? f.getName() + "/" : f.getName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (current.equals(root)) {
            super.onBackPressed();
        } else {
            show(current.getParentFile());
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
