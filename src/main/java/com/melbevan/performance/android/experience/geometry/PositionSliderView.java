/*
 * Maps two cursor values, A and B, from an abstract range of minus to plus halfGapMax onto
 * vertical pixel offsets across the view's height. setALeadsB places A and B symmetrically around
 * zero, and clamp keeps both inside the range. computePixels then turns them into offsets using
 * the scale that computeScale derives from the laid-out height. Only halfGapMax and aLeadsB are
 * saved with the view state.
 */
package com.melbevan.performance.android.experience.geometry;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

public class PositionSliderView
    extends View
{

  private float aLeadsB = 0.0f;
  private float halfGapMax = 1.0f; // abstract distance from middle
  private float pixelsPerUnit;

  private float positionA = 0.0f; // abstract cursor points
  private float positionB = 0.0f;
  private int positionAPixels; // drawing points
  private int positionBPixels;


  public PositionSliderView(Context context)
  {
    super(context);
    clamp();
  }

  public PositionSliderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    clamp();
  }

  public PositionSliderView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }


  private void clamp()
  {
    positionA = Math.max(-halfGapMax, positionA);
    positionA = Math.min(halfGapMax, positionA);

    positionB = Math.max(-halfGapMax, positionB);
    positionB = Math.min(halfGapMax, positionB);
  }

  private void computePixels()
  {
    // An offset of zero stands for -halfGapMax and the full height for +halfGapMax. For example,
    // height 200 and halfGapMax 1 give 100 pixels per unit, so position 0.5 maps to round(100 *
    // 1.5) = 150.
    positionAPixels = Math.round(pixelsPerUnit * (halfGapMax + positionA));
    positionBPixels = Math.round(pixelsPerUnit * (halfGapMax + positionB));
  }

  private void computeScale()
  {
    int h = getHeight();
    // Before the first layout getHeight is zero, so the scale and every pixel value stay zero
    // until onLayout reports a change.
    pixelsPerUnit = h / (2.0f * halfGapMax);
    computePixels();
  }


  public float getPositionA()
  {
    return positionA;
  }

  public int getPositionAPixels()
  {
    return positionAPixels;
  }

  public float getPositionB()
  {
    return positionB;
  }

  public int getPositionBPixels()
  {
    return positionBPixels;
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);

    if (changed) {
      computeScale();
    }
  }

  @Override public void onRestoreInstanceState(Parcelable state)
  {
    Parcelable superState = state;

    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      // halfGapMax is restored before aLeadsB so the cursors are clamped against the restored
      // range rather than the default one.
      setHalfGapMax(bundle.getFloat("half_gap_max"));
      setALeadsB(bundle.getFloat("a_leads_b"));
      superState = bundle.getParcelable("superState");
    }

    super.onRestoreInstanceState(superState);
  }

  @Override public Parcelable onSaveInstanceState()
  {
    Bundle bundle = new Bundle();
    bundle.putParcelable("superState", super.onSaveInstanceState());
    bundle.putFloat("half_gap_max", halfGapMax);
    bundle.putFloat("a_leads_b", aLeadsB);
    return bundle;
  }

  public void setALeadsB(float relativePosition)
  {
    aLeadsB = relativePosition;
    // Splits the lead evenly: 0.6 gives A = 0.3 and B = -0.3, which clamp then limits to plus or
    // minus halfGapMax.
    positionA = aLeadsB / 2.0f;
    positionB = -aLeadsB / 2.0f;
    clamp();
    computePixels();
  }


  public void setHalfGapMax(float maxBelowTarget)
  {
    halfGapMax = maxBelowTarget;
    clamp();
    computeScale();
  }

}
