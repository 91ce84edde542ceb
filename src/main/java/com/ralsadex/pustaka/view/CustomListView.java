package com.ralsadex.pustaka.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView { 
 
	public CustomListView(Context context) {
        super(context);
    }
 
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    /**
     * The height spec is capped at Integer.MAX_VALUE >> 2 so the size stays clear of the
     * MeasureSpec mode bits. The measured height then becomes the layout height, so a parent
     * scroll view sees every row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// MEASURE WITH AN UNBOUNDED HEIGHT SO EVERY ROW IS LAID OUT.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
 
        // SETTING THE LAYOUT PARAMETERS OF LISTVIEW.
        getLayoutParams().height = getMeasuredHeight();
    }
 
    @Override
    public boolean dispatchTouchEvent (MotionEvent ev){
        // SWALLOW MOVE EVENTS SO THE LIST ITSELF DOES NOT SCROLL.
        if(ev.getAction()==MotionEvent.ACTION_MOVE){
            // Child rows never receive drag events either.
            return true; 
        }else {
            // Down, up and cancel still pass through, so taps and clicks keep working.
            return super.dispatchTouchEvent(ev); 
        }
    }
}
