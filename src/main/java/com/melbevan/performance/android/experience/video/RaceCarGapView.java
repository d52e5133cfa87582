/*
 * Draws two car icons over a PositionSliderView: the current car at the base class's A position
 * and a ghost at the B position, mirrored horizontally. onSizeChanged recomputes the positions and
 * sizes from the view size and redraws, and setALeadsB also forces a redraw.
 */
package com.melbevan.performance.android.experience.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.geometry.PositionSliderView;

public class RaceCarGapView extends PositionSliderView {

	private Drawable car,ghost;
	private int carWidth, carHeight;
	private int carHalfHeight, carHalfWidth;
    private int ghostHeight;
	private int ghostHalfHeight;
	private int viewWidth, viewHeight;
	private int carCenterX,carCenterY;


    public RaceCarGapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadDrawables();
	}
	public RaceCarGapView(Context context) {
		super(context);
		loadDrawables();
	}


	public RaceCarGapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDrawables();
	}


	/**
	 * In the layout editor the drawables are not loaded; outside it, a failed load is logged and
	 * the fields keep whatever values they already had.
	 */
	private void loadDrawables() {
		if ( this.isInEditMode() )
			return;
		try {
			car = this.getResources().getDrawable(R.drawable.hmi_car_current, null);
			ghost = this.getResources().getDrawable(R.drawable.hmi_car_ghost, null);
			// Bitmap filtering smooths the icons when they are scaled to the computed bounds.
			car.setFilterBitmap(true);
			ghost.setFilterBitmap(true);
		} catch (Exception e) {
			Log.e("RaceCarGapView", "Error inflating drawables", e);
		}

	}

	private void computeDimensions() {
		// Both icon heights are 35% of the view height. For a 400x200 view: 200*0.7*0.5 = 70 px
		// tall with a half height of 35, and 400*0.2 = 80 px wide with a half width of 40.
		carHeight = (int) (viewHeight * 0.7f * 0.5);
		carHalfHeight = carHeight/2;
		ghostHeight = (int) (viewHeight * 0.7f * 0.5);
		ghostHalfHeight = ghostHeight/2;
		carWidth = (int) (viewWidth * 0.2f);
		carHalfWidth = carWidth / 2;
		invalidate();
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The car is centred at carCenterX across and at position A down. For a 400 px wide view
		// that is x from 60 to 140.
		car.setBounds(carCenterX - carHalfWidth, this.getPositionAPixels() - carHalfHeight, carCenterX + carHalfWidth,
				this.getPositionAPixels() + carHalfHeight);
		car.draw(canvas);
		// The ghost is mirrored to viewWidth - carCenterX, so for 400 px it is centred at 300 (x
		// from 260 to 340). It uses the car's half width and its own half height.
		ghost.setBounds(viewWidth - carCenterX - carHalfWidth, this.getPositionBPixels() - ghostHalfHeight, viewWidth
				- carCenterX + carHalfWidth, this.getPositionBPixels() + ghostHalfHeight);
		ghost.draw(canvas);
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// The car sits at a quarter of the width, and the ghost at three quarters through the
		// mirroring in onDraw.
		carCenterX = viewWidth / 4;
		carCenterY = viewHeight / 4;
		computeDimensions();
	}
	@Override public void setALeadsB(float newValue) {
		super.setALeadsB(newValue);
		invalidate();
	}
}
