/*
 * Binds MainActivity by resolving a color resource against the given context's theme and storing
 * it in the activity's dodgerBlueColorId. unbind only drops the activity reference and throws if
 * it is called twice.
 */
package com.melbevan.performance.android.experience;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    public MainActivity_ViewBinding(T target, Context context) {
        this.target = target;

        target.dodgerBlueColorId = Utils.getColor(context.getResources(), context.getTheme(), R.color.dodger_blue_100);
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
    }

    /**
     * @deprecated call {@link #MainActivity_ViewBinding(MainActivity, Context)} instead.
     */
    @Deprecated
    public MainActivity_ViewBinding(T target, View source) {
        // Uses the view's context for the same color lookup.
        this(target, source.getContext());
    }
}
