/*
 * On click, zooms the review map to one route polyline: routePolyline when runMode is 1 and
 * compareRoutePolyline for any other mode. It then stamps lastTickTime with the current time.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.google.android.gms.maps.model.Polyline;

class RunReviewPolylineToggleListener implements View.OnClickListener
{
    final RunReviewMapFragment runReviewFragment;

    RunReviewPolylineToggleListener(RunReviewMapFragment fragment)
    {
        this.runReviewFragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        Polyline newPolyline;
        if (this.runReviewFragment.runMode == 1)
        {
            newPolyline = this.runReviewFragment.routePolyline;
        }
        else
        {
            newPolyline = this.runReviewFragment.compareRoutePolyline;
        }

        this.runReviewFragment.zoomToRoute(newPolyline);
        this.runReviewFragment.lastTickTime = System.currentTimeMillis();
    }
}
