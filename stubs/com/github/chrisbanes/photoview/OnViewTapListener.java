package com.github.chrisbanes.photoview;

import android.view.View;

/**
 * Stand-in for PhotoView 2 (not served by any registry here): told of a tap on the view and where.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
