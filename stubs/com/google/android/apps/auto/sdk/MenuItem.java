// Stand-in for the Android Auto SDK's MenuItem and its Builder: one row of the car menu, a plain
// value.
package com.google.android.apps.auto.sdk;

import android.graphics.Bitmap;

/**
 * One car menu row. Type 0 is a plain item, 1 a checkbox, 2 a submenu.
 */
public class MenuItem {
    private final CharSequence title;
    private final CharSequence subtitle;
    private final Bitmap iconBitmap;
    private final int type;
    private final boolean checked;

    MenuItem(Builder builder) {
        title = builder.title;
        subtitle = builder.subtitle;
        iconBitmap = builder.iconBitmap;
        type = builder.type;
        checked = builder.checked;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public static class Builder {
        private CharSequence title;
        private CharSequence subtitle;
        private Bitmap iconBitmap;
        private int type;
        private boolean checked;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setIconBitmap(Bitmap iconBitmap) {
            this.iconBitmap = iconBitmap;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
