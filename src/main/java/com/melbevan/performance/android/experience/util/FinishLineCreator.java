/*
 * Rebuilds a FinishLine from a Parcel through its package-private constructor, and allocates typed
 * FinishLine arrays on request.
 */
package com.melbevan.performance.android.experience.util;

import android.os.Parcel;
import android.os.Parcelable;

class FinishLineCreator implements Parcelable.Creator<FinishLine> {
    @Override
    public FinishLine createFromParcel(Parcel source) {
        return new FinishLine(source);
    }

    @Override
    public FinishLine[] newArray(int size) {
        return new FinishLine[size];
    }
}
