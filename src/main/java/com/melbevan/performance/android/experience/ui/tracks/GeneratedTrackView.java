/*
 * Draws a recorded track into a pair of off-screen bitmaps, paints the result with a blurred halo,
 * and overlays rotated start-line, finish-line, car and ghost markers. Callers pass points in
 * track coordinates. toScreenX and toScreenY shift them past the padding and half the car bitmap,
 * and flip Y so it grows upward; getAvailableWidth and getAvailableHeight give the range that
 * keeps the car inside the view. Segments are drawn onto the drawing buffer, and flipBuffers swaps
 * it with the displayed one and copies the shown image back, so the track accumulates. Resources
 * are built on attach and on setIsImported, released on detach, and the buffers exist only once
 * the view has a non-zero size.
 */
package com.melbevan.performance.android.experience.ui.tracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.melbevan.performance.android.experience.R;

public class GeneratedTrackView
extends View {
    /**
     * Marker positions below are in screen pixels, already converted by toScreenX and toScreenY. A
     * negative X or Y, as set by resetPositions, hides that marker in onDraw, and bearings and
     * rotations are degrees in [0, 360).
     */
    private float carBearing;
    private Bitmap carBitmap;
    private float carHalfHeight;
    private float carHalfWidth;
    private float carX;
    private float carY;
    private Paint trackPaint;
    private int trackColor;
    private int glowColor;
    private Paint glowPaint;
    private Paint bitmapPaint;
    /**
     * Points at drawingBitmap; flipBuffers and onSizeChanged rebind it whenever the roles or the
     * bitmaps change.
     */
    private Canvas canvas;
    /**
     * Two same-sized ARGB_8888 buffers. After createBuffers and after each flip, displayedBitmap
     * and drawingBitmap refer to different ones of the two.
     */
    private Bitmap bufferA;
    private Bitmap bufferB;
    private Bitmap displayedBitmap;
    private Bitmap drawingBitmap;
    private float ghostBearing;
    private Bitmap ghostBitmap;
    private float ghostHalfHeight;
    private float ghostHalfWidth;
    private float ghostX;
    private float ghostY;
    private float startLineRotation;
    private Bitmap startLineBitmap;
    private float startLineHalfWidth;
    private float startLineHalfHeight;
    private float startLineX;
    private float startLineY;
    private float finishLineRotation;
    private Bitmap finishLineBitmap;
    private float finishLineHalfWidth;
    private float finishLineHalfHeight;
    private float finishLineX;
    private float finishLineY;
    /**
     * When true, the track stroke is 5 dp scaled to the display density instead of 5 raw pixels.
     */
    private boolean isImported;
    private Path path = new Path();
    /**
     * Filled by extractAlpha in onDraw with the position of the glow bitmap relative to the track
     * bitmap.
     */
    int[] mapOffset = new int[2];
    /**
     * Reused every frame so that onDraw allocates no matrix per marker.
     */
    Matrix carMatrix = new Matrix();
    Matrix ghostMatrix = new Matrix();
    Matrix startLineMatrix = new Matrix();
    Matrix finishLineMatrix = new Matrix();

    public GeneratedTrackView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.trackColor = ContextCompat.getColor(this.getContext(), R.color.white);
        this.glowColor = ContextCompat.getColor(this.getContext(), R.color.dodger_blue_38);
    }

    private void createBuffers(int n, int n2) {
        // A view that has not been laid out yet reports 0x0; the buffers are then created later by
        // onSizeChanged.
        if (n > 0 && n2 > 0) {
            this.bufferA = Bitmap.createBitmap(n, n2, Bitmap.Config.ARGB_8888);
            this.bufferB = Bitmap.createBitmap(n, n2, Bitmap.Config.ARGB_8888);
            this.displayedBitmap = this.bufferA;
            this.drawingBitmap = this.bufferB;
            this.canvas = new Canvas(this.drawingBitmap);
        }
    }

    private void initResources() {
        this.trackPaint = new Paint();
        this.trackPaint.setColor(this.trackColor);
        this.trackPaint.setAntiAlias(true);
        float f = 5.0f;
        if (this.isImported) {
            f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, this.getResources().getDisplayMetrics());
        }
        this.trackPaint.setStrokeWidth(f);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeJoin(Paint.Join.ROUND);
        this.trackPaint.setStrokeCap(Paint.Cap.ROUND);
        this.glowPaint = new Paint();
        // Copies stroke width, joins, caps and anti-aliasing so the halo follows the exact line
        // shape; only the colour and an outer blur of radius 15 differ.
        this.glowPaint.set(this.trackPaint);
        this.glowPaint.setColor(this.glowColor);
        this.glowPaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.OUTER));

        this.carBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.hmi_current_mini);
        this.carHalfWidth = (float)this.carBitmap.getWidth() / 2.0f;
        this.carHalfHeight = (float)this.carBitmap.getHeight() / 2.0f;

        this.ghostBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.hmi_marker_ghost);
        this.ghostHalfWidth = (float)this.ghostBitmap.getWidth() / 2.0f;
        this.ghostHalfHeight = (float)this.ghostBitmap.getHeight() / 2.0f;

        this.startLineBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.hmi_drag_startline);
        this.startLineHalfWidth = (float)this.startLineBitmap.getWidth() / 2.0f;
        this.startLineHalfHeight = (float)this.startLineBitmap.getHeight() / 2.0f;

        this.finishLineBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.hmi_drag_finishline);
        this.finishLineHalfWidth = (float)this.finishLineBitmap.getWidth() / 2.0f;
        this.finishLineHalfHeight = (float)this.finishLineBitmap.getHeight() / 2.0f;

        // Every marker starts hidden.
        this.resetPositions();
        this.bitmapPaint = new Paint(4);
        // When the view already has a size, any existing buffers are replaced by blank ones, so
        // reaching this through setIsImported discards the drawn track.
        this.createBuffers(this.getWidth(), this.getHeight());
    }

    private void releaseResources() {
        this.trackPaint = null;
        this.glowPaint = null;
        this.bitmapPaint = null;
        // The canvas is detached before the buffers are recycled, so it no longer refers to a
        // recycled bitmap.
        if (this.canvas != null) {
            this.canvas.setBitmap(null);
            this.canvas = null;
        }
        if (this.bufferA != null) {
            this.bufferA.recycle();
            this.bufferA = null;
        }
        if (this.bufferB != null) {
            this.bufferB.recycle();
            this.bufferB = null;
        }
        this.displayedBitmap = null;
        this.carBitmap = null;
        this.ghostBitmap = null;
        this.startLineBitmap = null;
        this.finishLineBitmap = null;
    }

    private float toScreenX(float x) {
        // Example: carHalfWidth 12 and paddingLeft 8 map x = 0 to 20, where a car drawn centred
        // just touches the padding.
        return x + this.carHalfWidth + (float)this.getPaddingLeft();
    }

    private float toScreenY(float y) {
        // Example: height 400, carHalfHeight 10 and paddingBottom 5 map y = 0 to 385 and y = 100
        // to 285.
        return -1.0f * (y + this.carHalfHeight + (float)this.getPaddingBottom()) + (float)this.getHeight();
    }

    /**
     * Wipes only the drawing buffer. After the next flipBuffers that empty buffer is the one
     * shown, and it is then copied into the new drawing buffer, so the track starts over.
     */
    public void clearTrack() {
        if (this.canvas != null) {
            synchronized (this) {
                  this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            }
        }
    }

    public void drawTrackSegment(float x1, float y1, float x2, float y2) {
        try {
            // The shared path is reset after each draw so that successive segments never chain
            // together.
            this.path.moveTo(this.toScreenX(x1), toScreenY(y1));
            this.path.lineTo(toScreenX(x2), toScreenY(y2));
            synchronized (this) {
                  this.canvas.drawPath(this.path, this.trackPaint);
            }
            this.path.reset();
        } catch (Exception exception) {
            Log.e("GeneratedTrackView", "drawPath ", (Throwable)exception);
        }
        // Runs even when drawing failed, and returns at once if no buffers exist. Because it
        // passes true, this method calls invalidate() and must run on the UI thread.
        this.flipBuffers(true);
    }

    /**
     * Draws onto the hidden buffer only, so a caller can add many segments and show them all with
     * one flipBuffers call.
     */
    public void drawTrackSegmentWithoutRefresh(float x1, float y1, float x2, float y2) {
        try {
          this.path.moveTo(this.toScreenX(x1), this.toScreenY(y1));
          this.path.lineTo(this.toScreenX(x2), this.toScreenY(y2));
          canvas.drawPath(this.path, this.trackPaint);
          this.path.reset(); }
        catch (Exception exception) {
          Log.e("GeneratedTrackView", "drawPath ", (Throwable)exception);
        }
    }

    /**
     * Swaps the roles, then rebuilds the new drawing buffer as a copy of what is now shown, so
     * later segments add to the full track. With invalidate false it uses postInvalidate, which
     * can be called from a non-UI thread.
     */
    public void flipBuffers(boolean invalidate) {
        if (this.bufferA == null) {
            return;
        }
        synchronized (this) {
            if (this.displayedBitmap == this.bufferA) {
                this.displayedBitmap = this.bufferB;
                this.drawingBitmap = this.bufferA;
            } else {
                this.displayedBitmap = this.bufferA;
                this.drawingBitmap = this.bufferB;
            }
            this.canvas.setBitmap(this.drawingBitmap);
            // The reused buffer still holds the previous frame. Clearing it first makes the copy
            // below an exact duplicate, including after clearTrack has emptied the shown image.
            this.clearTrack();
            this.canvas.drawBitmap(this.displayedBitmap, 0.0f, 0.0f, null);
        }
        if (invalidate) {
            this.invalidate();
        } else {
            this.postInvalidate();
        }
    }

    public Bitmap getMapBitmap() {
        // Returns the live displayed buffer itself, which flipBuffers swaps out and onSizeChanged
        // or detaching may recycle.
        return this.displayedBitmap;
    }

    public float getAvailableHeight() {
        // Range of track Y values that keeps the car bitmap inside the padding. Example: height
        // 400, carHalfHeight 10 and paddings of 5 and 5 give 370.
        return (float)this.getHeight() - this.carHalfHeight - this.carHalfHeight - (float)this.getPaddingTop() - (float)this.getPaddingBottom();
    }

    public float getAvailableWidth() {
        // Example: width 300, carHalfWidth 12 and paddings of 8 and 8 give 260.
        return (float)this.getWidth() - this.carHalfWidth - this.carHalfWidth - (float)this.getPaddingLeft() - (float)this.getPaddingRight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.initResources();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.releaseResources();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.displayedBitmap != null) {
            // extractAlpha with the blur paint returns a separate alpha bitmap and writes its
            // drawing offset into mapOffset, so the halo lines up with the track drawn next.
            Bitmap bitmap = this.displayedBitmap.extractAlpha(this.glowPaint, this.mapOffset);
            canvas.drawBitmap(bitmap, (float)this.mapOffset[0], (float)this.mapOffset[1], this.glowPaint);
            // The temporary glow bitmap is freed on every frame.
            bitmap.recycle();
            canvas.drawBitmap(this.displayedBitmap, 0.0f, 0.0f, this.bitmapPaint);
        }
        // Markers are painted in the order start line, finish line, car, ghost, so the ghost ends
        // up on top. Each one is rotated about its own centre, then translated so that centre
        // lands on its stored point.
        if (this.startLineX >= 0.0f && this.startLineY >= 0.0f) {
            this.startLineMatrix.reset();
            this.startLineMatrix.postRotate(this.startLineRotation, this.startLineHalfWidth, this.startLineHalfHeight);
            this.startLineMatrix.postTranslate(this.startLineX - this.startLineHalfWidth, this.startLineY - this.startLineHalfHeight);
            canvas.drawBitmap(this.startLineBitmap, this.startLineMatrix, null);
        }
        if (this.finishLineX >= 0.0f && this.finishLineY >= 0.0f) {
            this.finishLineMatrix.reset();
            this.finishLineMatrix.postRotate(this.finishLineRotation, this.finishLineHalfWidth, this.finishLineHalfHeight);
            this.finishLineMatrix.postTranslate(this.finishLineX - this.finishLineHalfWidth, this.finishLineY - this.finishLineHalfHeight);
            canvas.drawBitmap(this.finishLineBitmap, this.finishLineMatrix, null);
        }
        if (this.carX >= 0.0f && this.carY >= 0.0f) {
            this.carMatrix.reset();
            this.carMatrix.postRotate(this.carBearing, this.carHalfWidth, this.carHalfHeight);
            this.carMatrix.postTranslate(this.carX - this.carHalfWidth, this.carY - this.carHalfHeight);
            canvas.drawBitmap(this.carBitmap, this.carMatrix, null);
        }
        if (this.ghostX >= 0.0f && this.ghostY >= 0.0f) {
            this.ghostMatrix.reset();
            this.ghostMatrix.postRotate(this.ghostBearing, this.ghostHalfWidth, this.ghostHalfHeight);
            this.ghostMatrix.postTranslate(this.ghostX - this.ghostHalfWidth, this.ghostY - this.ghostHalfHeight);
            canvas.drawBitmap(this.ghostBitmap, this.ghostMatrix, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // A zero size cannot back a bitmap, so the current buffers are kept.
        if (w == 0 || h == 0) {
            return;
        }
        if (w == oldW && h == oldH) {
            return;
        }
        if (this.bufferA != null) {
            if (w == this.bufferA.getWidth() && h == this.bufferA.getHeight()) {
                return;
            }
            // Growth on either side cannot be served by cropping, so both buffers are dropped and
            // recreated blank further down, and the drawn track is lost. Example: 400x300 buffers
            // and a new size of 450x300 take this branch.
            if (w > this.bufferA.getWidth() || h > this.bufferA.getHeight()) {
                this.canvas.setBitmap(null);

                this.bufferA.recycle();
                this.bufferA = null;
                this.bufferB.recycle();
                this.bufferB = null;
            } else {

                // Shrinking on both sides cuts each buffer to its top-left w x h area and keeps
                // the drawn track. createBitmap may return its source unchanged, hence the
                // identity check before recycling.
                boolean showingA = this.displayedBitmap == this.bufferA;
                Bitmap bitmap1 = this.bufferA;
                this.bufferA = Bitmap.createBitmap(this.bufferA, 0, 0, w, h);
                if (bitmap1 != this.bufferA) {
                    bitmap1.recycle();
                }
                bitmap1 = this.bufferB;
                this.bufferB = Bitmap.createBitmap(this.bufferB, 0, 0, w, h);
                if (bitmap1 != this.bufferB) {
                    bitmap1.recycle();
                }
                // The shown and drawing buffers are the cut copies now, in the same roles.
                this.displayedBitmap = showingA ? this.bufferA : this.bufferB;
                this.drawingBitmap = showingA ? this.bufferB : this.bufferA;
                this.canvas.setBitmap(this.drawingBitmap);
                this.invalidate();
                return;
            }
        }
        this.createBuffers(w, h);
    }

    public boolean updateCarBearing(float carBearing) {
        // Rejects values outside [0, 360) and returns true only when the bearing actually changed,
        // so setCarBearing redraws only then. Callers that use the update methods directly must
        // invalidate themselves.
        if (carBearing >= 360.0f || carBearing < 0.0f) {
            Log.i("GeneratedTrackView", "Invalid heading supplied to setCarbearing");
            return false;
        }
        if (this.carBearing != carBearing) {
            this.carBearing = carBearing;
            return true;
        }
        return false;
    }

    public void setCarBearing(float carBearing) {
        if (this.updateCarBearing(carBearing)) {
            this.invalidate();
        }
    }

    public boolean updateCarPosition(float x, float y) {
        // Compares and stores in screen pixels after conversion, and requests no redraw.
        float screenX = this.toScreenX(x);
        float screenY = this.toScreenY(y);
        if (screenX != this.carX || screenY != this.carY) {
            this.carX = screenX;
            this.carY = screenY;
            return true;
        }
        return false;
    }

    public boolean updateFinishLineRotation(float angle) {
        // Unlike the other rotation updates, this returns true for any valid angle, even one that
        // has not changed.
        if (angle >= 360.0f || angle < 0.0f) {
            Log.e("GeneratedTrackView", "Invalid heading supplied to setCarbearing");
            return false;
        }
        this.finishLineRotation = angle;
        return true;
    }

    public boolean updateGhostBearing(float ghostBearing) {
        if (ghostBearing >= 360.0f || ghostBearing < 0.0f) {
            Log.i("GeneratedTrackView", "Invalid heading supplied to setCarbearing");
            return false;
        }
        if (this.ghostBearing != ghostBearing) {
            this.ghostBearing = ghostBearing;
            return true;
        }
        return false;
    }

    public boolean updateGhostPosition(float ghostX, float ghostY) {
        float screenX = this.toScreenX(ghostX);
        float screenY = this.toScreenY(ghostY);
        if (screenX != this.ghostX || screenY != this.ghostY) {
            this.ghostX = screenX;
            this.ghostY = screenY;
            return true;
        }
        return false;
    }

    public boolean updateStartLineRotation(float startLineRotation) {
        if (startLineRotation >= 360.0f || startLineRotation < 0.0f) {
            Log.e("GeneratedTrackView", "Invalid heading supplied to setCarbearing");
            return false;
        }
        if (startLineRotation != this.startLineRotation) {
            this.startLineRotation = startLineRotation;
            return true;
        }
        return false;
    }

    public boolean updateStartLinePosition(float startLineX, float startLineY) {
        float screenX = this.toScreenX(startLineX);
        float screenY = this.toScreenY(startLineY);
        if (screenX != this.startLineX || screenY != this.startLineY) {
            this.startLineX = screenX;
            this.startLineY = screenY;
            return true;
        }
        return false;
    }

    public void resetPositions() {
        // The value -1 fails the non-negative test in onDraw, which hides each marker until its
        // position is set.
        this.carX = -1.0f;
        this.carY = -1.0f;
        this.carBearing = 0.0f;
        this.ghostX = -1.0f;
        this.ghostY = -1.0f;
        this.ghostBearing = 0.0f;
        this.startLineX = -1.0f;
        this.startLineY = -1.0f;
        this.startLineRotation = 0.0f;
        this.finishLineX = -1.0f;
        this.finishLineY = -1.0f;
        this.finishLineRotation = 0.0f;
    }

    public void setFinishLinePosition(float x, float y) {
        // Stores the position with no change test and no redraw request; the marker shows on the
        // next draw.
        float screenX = this.toScreenX(x);
        float screenY = this.toScreenY(y);
        this.finishLineX = screenX;
        this.finishLineY = screenY;
    }

    public void setFinishLineRotationAngle(float angle) {
        if (this.updateFinishLineRotation(angle)) {
            this.invalidate();
        }
    }

    public void setGhostCarBearing(float ghostBearing) {
        if (this.updateGhostBearing(ghostBearing)) {
            this.invalidate();
        }
    }

    public void setIsImported(boolean bl) {
        // Rebuilds the paints, the marker bitmaps, the positions and, if the view is sized, the
        // buffers, so this also clears the drawn track.
        this.isImported = bl;
        this.initResources();
    }

    public void setStartLineRotationAngle(float angle) {
        if (this.updateStartLineRotation(angle)) {
            this.invalidate();
        }
    }
}
