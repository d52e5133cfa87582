/*
 * Binds GaugeLevelLayout's frame and two images by id, and reads height and increment from
 * dimension resources for setPercentage. unbind clears the three view fields and leaves the two
 * ints as they are.
 */
package com.melbevan.performance.android.experience.ui.gauges;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class GaugeLevelLayout_ViewBinding<T extends GaugeLevelLayout> implements Unbinder {
    protected T target;

    public GaugeLevelLayout_ViewBinding(T target, View view) {
        this.target = target;
        target.onFrame = Utils.findRequiredViewAsType(view, R.id.on_frame, "field 'onFrame'", FrameLayout.class);
        target.onImage = Utils.findRequiredViewAsType(view, R.id.on_image, "field 'onImage'", ImageView.class);
        target.offImage = Utils.findRequiredViewAsType(view, R.id.off_image, "field 'offImage'", ImageView.class);
        Resources res = view.getResources();
        // getDimensionPixelSize rounds to whole pixels and keeps any non-zero size at least one
        // pixel, so increment is non-zero whenever its resource is.
        target.height = res.getDimensionPixelSize(R.dimen.throttle_image_height);
        target.increment = res.getDimensionPixelSize(R.dimen.throttle_image_increment);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.onFrame = null;
        target.onImage = null;
        target.offImage = null;
        this.target = null;
    }
}
