/*
 * Loads the info animator set, aims it at the given view and starts it from inside the
 * constructor, so creating an instance is what plays the animation. The view is made visible when
 * the animation starts and INVISIBLE when it ends. It is hidden rather than GONE, so it keeps its
 * space in the layout.
 */
package com.ralsadex.pustaka.mupdf;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.View;

import com.ralsadex.pustaka.R;

public class SafeAnimatorInflater {
    private View mView;

    public SafeAnimatorInflater (Activity activity, int target, View view) {
        // The cast requires the info resource to inflate to an AnimatorSet. Any other root element
        // throws ClassCastException here, before the view is stored.
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.info);
        mView = view;
        animatorSet.setTarget(mView);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also ends up in onAnimationEnd, so a cancelled animation hides
                // the view as well, even though the cancel callback is empty.
                mView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

}
