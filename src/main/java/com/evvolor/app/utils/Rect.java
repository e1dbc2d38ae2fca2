/*
 * Immutable rectangle of four float edges with value equality.
 */
package com.evvolor.app.utils;

import android.graphics.RectF;

public class Rect {

	  public final float left, top, right, bottom;

	  public Rect(float left, float top, float right, float bottom) {
	    super();
	    this.left = left;
	    this.top = top;
	    this.right = right;
	    this.bottom = bottom;
	  }

	  /**
	   * Each edge is truncated toward zero, so 2.9 becomes 2.0 and -2.9 becomes -2.0.
	   */
	  public Rect(RectF rect) {
	    this.left = (int) rect.left;
	    this.top = (int) rect.top;
	    this.right = (int) rect.right;
	    this.bottom = (int) rect.bottom;
	  }

	  @Override
	  public boolean equals(Object o) {
	    if (this == o)
	      return true;
	    if (o == null || getClass() != o.getClass())
	      return false;

	    Rect rect = (Rect) o;

	    if (left != rect.left)
	      return false;
	    if (top != rect.top)
	      return false;
	    if (right != rect.right)
	      return false;
	    return bottom == rect.bottom;

	  }

	  /**
	   * Truncates the edges to whole numbers, so rectangles differing only in fractions can share
	   * a hash.
	   */
	  @Override
	  public int hashCode() {
	    int result = (int) left;
	    result = (int) (31 * result + top);
	    result = (int) (31 * result + right);
	    result = (int) (31 * result + bottom);
	    return result;
	  }

	  /**
	   * Multiplies each edge and truncates it: (3,5,7,9) scaled by 1.5 gives (4,7,10,13).
	   */
	  public Rect scale(float factor) {
	    return new Rect((int) (left * factor), (int) (top * factor), (int) (right * factor), (int) (bottom * factor));
	  }

	  @Override
	  public String toString() {
	    return String.format("[(%s,%s)(%s,%s)]", left, top, right, bottom);
	  }
	}
