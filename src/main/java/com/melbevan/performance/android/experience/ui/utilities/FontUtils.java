/*
 * Applies typefaces bundled in the app's assets to views. styleDialog restyles an alert dialog's
 * message, title and three standard buttons, and applyFont walks a view tree and sets one typeface
 * on every text view in it. Each call loads its typefaces from assets again.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;

/**
 * United Sans font utility.
 */
public class FontUtils {

    /**
     * Views are looked up on the dialog, so they must already exist, for instance after the dialog
     * is shown; any view not found is skipped. The message gets the medium face, and the title and
     * buttons get the bold face; the buttons also share one color resource.
     */
    public static void styleDialog(Context context, AlertDialog alertDialog, boolean alignStart) {
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/UnitedSansReg-Medium_TAB.otf");
        Typeface bold = Typeface.createFromAsset(context.getAssets(), "fonts/UnitedSansReg-Bold_TAB.otf");

        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        if (messageText != null) {
            messageText.setTypeface(face);
        }

        TextView titleText = (TextView) alertDialog.findViewById(R.id.alertTitle);
        if (titleText != null) {
            titleText.setTypeface(bold);
        }

        Button positiveButton = (Button) alertDialog.findViewById(android.R.id.button1);
        Button negativeButton = (Button) alertDialog.findViewById(android.R.id.button2);
        Button neutralButton = (Button) alertDialog.findViewById(android.R.id.button3);

        int textColor = ContextCompat.getColor(context, R.color.dodger_blue_100);

        if (positiveButton != null) {
            positiveButton.setTypeface(bold);
            positiveButton.setTextColor(textColor);
        }
        if (negativeButton != null) {
            negativeButton.setTypeface(bold);
            negativeButton.setTextColor(textColor);
        }
        if (neutralButton != null) {
            neutralButton.setTypeface(bold);
            neutralButton.setTextColor(textColor);
        }
        // With alignStart, each found button's text gravity is set to the start edge.
        if (alignStart) {
            if (positiveButton != null) {
                positiveButton.setGravity(Gravity.START);
            }
            if (negativeButton != null) {
                negativeButton.setGravity(Gravity.START);
            }
            if (neutralButton != null) {
                neutralButton.setGravity(Gravity.START);
            }
        }
    }

    public static void applyFont(final Context context, final View view, final String assetFontPath) {
        applyTypeface(view, Typeface.createFromAsset(context.getAssets(), assetFontPath));
    }

    private static void applyTypeface(final View view, final Typeface typeface) {
        // TextView is checked first, so buttons and edit fields, which extend it, get the face; a
        // ViewGroup recurses into every child, and any other view is left untouched.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int index = 0; index < parent.getChildCount(); ++index) {
                applyTypeface(parent.getChildAt(index), typeface);
            }
        }
    }
}
