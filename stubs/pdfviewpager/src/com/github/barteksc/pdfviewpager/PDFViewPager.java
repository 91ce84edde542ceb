/*
 * Stand-in for the PDF pager library (com.github.barteksc:pdfviewpager, on JitPack), which the
 * registries here do not serve: a ViewPager that shows the pages of a PDFPagerAdapter. Only what
 * ZoomablePDFActivityPhotoView calls.
 */
package com.github.barteksc.pdfviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
