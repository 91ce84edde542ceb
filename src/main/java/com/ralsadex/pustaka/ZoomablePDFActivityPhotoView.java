/*
 * Shows a PDF file as pages in a PDFViewPager with a linked ScrollBar, taking the file path from
 * the "linkpath" extra that open() supplies. If any step of building the adapter and views throws,
 * a toast is shown and the activity finishes. onDestroy closes the pager's adapter when one was
 * set.
 */
package com.ralsadex.pustaka;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewpager.PDFViewPager;
import com.github.barteksc.pdfviewpager.adapter.PDFPagerAdapter;
import com.github.barteksc.pdfviewpager.view.ScrollBar;

public class ZoomablePDFActivityPhotoView extends AppCompatActivity {
    PDFViewPager pdfViewPager;
    PDFPagerAdapter adapter;
    ScrollBar scrollBar;

    /**
     * Starts the viewer on the PDF at that path, passed as the "linkpath" extra.
     */
    public static void open(Context context, String link) {
        Intent i = new Intent(context, ZoomablePDFActivityPhotoView.class);
        i.putExtra("linkpath", link);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Title");
        setContentView(R.layout.activity_zoomable_pdf_xml_photoview);
        String link = getIntent().getStringExtra("linkpath");
        try {
            pdfViewPager = (PDFViewPager) findViewById(R.id.pdfViewPagerZoom);
            // Any exception in this block, for example from creating the adapter for the given
            // path, ends the activity after the toast below.
            adapter = new PDFPagerAdapter(this, link);

            pdfViewPager.setAdapter(adapter);
            scrollBar = (ScrollBar) this.findViewById(R.id.scrollBar);

            // Links the scroll bar to the pager, so the bar follows the pages as they are
            // scrolled.
            scrollBar.setVerticalViewPager(pdfViewPager);


        } catch (Exception ex) {
            Toast.makeText(this, "Maaf Document Ini Tidak Dapat Dibuka Dengan ECbook", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is read back from the pager rather than from the field, and it is null when
        // setAdapter never ran.
        PDFPagerAdapter adapter = (PDFPagerAdapter) pdfViewPager.getAdapter();
        if (adapter != null) {
            adapter.close();
        }
    }
}
