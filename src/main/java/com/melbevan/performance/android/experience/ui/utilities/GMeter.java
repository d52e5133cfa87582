/*
 * Custom view that draws one marker bitmap displaced from its center by the difference between a
 * position and a reference point, each axis clamped to plus or minus 2000 units. Setting the
 * reference or the position recomputes the offsets and invalidates the view. onSizeChanged
 * supplies the center and scale that onDraw uses, and onMeasure keeps the view square whenever
 * either dimension is exact.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.melbevan.performance.android.experience.R;

public class GMeter extends View {
    private BitmapDrawable marker;
    private int referenceX;
    private int referenceY;
    private int positionX;
    private int positionY;
    private int offsetX;
    private int offsetY;
    private float scaleX;
    private float scaleY;
    private float centerX;
    private float centerY;

    public GMeter(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get information from the attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.GMeter,
                0, 0);

        try {
            // Get marker
            marker = (BitmapDrawable) a.getDrawable(0);
        } finally {
            // Running in finally returns the TypedArray even when the cast throws.
            a.recycle();
        }

        referenceX = 0;
        referenceY = 0;
    }

    private void updateOffsets() {
        // Clamping example: position 2500 with reference 0 gives 2000, and position -300 with
        // reference 200 gives -500.
        offsetX = Math.max(Math.min(this.positionX - referenceX, 2000), -2000);
        offsetY = Math.max(Math.min(this.positionY - referenceY, 2000), -2000);
        this.invalidate();
    }

    public void setReferenceX(int referenceX) {
        this.referenceX = referenceX;
        updateOffsets();
    }

    public void setReferenceY(int referenceY) {
        this.referenceY = referenceY;
        updateOffsets();
    }

    public void setPosition(int x, int y) {
        this.positionX = x;
        this.positionY = y;
        updateOffsets();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An offset of 1000 reaches the view's edge: width 400 gives scaleX 0.2, so offset 500
        // centers the marker at 200 + 100 = 300, minus half the bitmap width.
        int posX = (int) (centerX + scaleX * offsetX) - marker.getBitmap().getWidth() / 2;
        int posY = (int) (centerY + scaleY * offsetY) - marker.getBitmap().getHeight() / 2;
        canvas.drawBitmap(marker.getBitmap(), posX, posY, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //bind square dimensions
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        boolean square = true;
        // Width wins when both specs are exact; if neither is exact the specs pass through
        // unchanged and the view may not be square.
        if(widthMode == MeasureSpec.EXACTLY) {
            h = w;
        }else if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            w = h;
        }else{
            square = false;
        }
        if(square) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w / 2.0f;
        centerY = h / 2.0f;
        float widthToUse = 1000;
        scaleX = (float) (w / 2.0 / widthToUse);
        scaleY = (float) (h / 2.0 / widthToUse);
    }
}
