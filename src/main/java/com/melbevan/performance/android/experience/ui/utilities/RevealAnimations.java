/*
 * Runs a 250 ms circular reveal on a view, centred on an anchor, that either grows the view into
 * sight or shrinks it away. Listeners handle visibility, showing the view at the start or hiding
 * it at the end.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
* Delete represents the direction of the animation. If the View should be
 * disappearing, set delete to true, otherwise set delete to false.
*/

public class RevealAnimations {

   public static void animateCircularReveal(View view, View anchor, boolean delete) {
        // Nothing happens for a null or detached view, since a circular reveal cannot start on a
        // view that is not attached to a window.
        if (view != null && view.isAttachedToWindow()) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            // The x of the centre comes from the anchor's on-screen position plus half its width;
            // the y is only half the anchor's height.
            int center_x = location[0] + anchor.getWidth()/2; //Buttons x position
            int center_y = anchor.getHeight()/2; //Buttons y position

            Animator revealAnimator;
            AnimatorListenerAdapter animationListener;
            // The radius is the view's diagonal, e.g. 300 by 400 gives 500, which reaches every
            // corner from any centre inside the view.
            int radius = (int) Math.sqrt(Math.pow(view.getHeight(), 2) + Math.pow(view.getWidth(), 2));
            if (delete) {
                revealAnimator = ViewAnimationUtils.createCircularReveal(view, center_x, center_y, radius, 0);
                revealAnimator.setDuration(250);
                animationListener = new HideAfterAnimator(view);
            } else {
                revealAnimator = ViewAnimationUtils.createCircularReveal(view, center_x, center_y, 0, radius);
                revealAnimator.setDuration(250);
                animationListener = new ShowOnAnimationStart(view);
            }
            revealAnimator.addListener(animationListener);
            revealAnimator.start();
        }
    }
}
