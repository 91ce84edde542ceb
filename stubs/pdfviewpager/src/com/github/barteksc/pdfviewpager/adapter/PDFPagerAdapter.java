/*
 * Stand-in for the PDF pager library's adapter: one page of the PDF file per pager page, drawn
 * by Apache PDFBox (Android's PdfRenderer does not run under Robolectric, the host here).
 */
package com.github.barteksc.pdfviewpager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class PDFPagerAdapter extends PagerAdapter {

    private static final float SCALE = 1.0f;
    private final Context context;
    private final PDDocument document;
    private final PDFRenderer renderer;

    public PDFPagerAdapter(Context context, String pdfPath) throws IOException {
        this.context = context;
        this.document = PDDocument.load(new File(pdfPath));
        this.renderer = new PDFRenderer(document);
    }

    @Override
    public int getCount() {
        return document.getNumberOfPages();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setAdjustViewBounds(true);
        page.setBackgroundColor(0xFFFFFFFF);
        try {
            BufferedImage image = renderer.renderImage(position, SCALE);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            page.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        } catch (IOException e) {
            page.setContentDescription(e.toString());
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void close() {
        try {
            document.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
