/*
 * Converts pixel rects into fractions of a reference rect with setFromPixelRect, and back into a
 * pooled pixel rect with multiply. All five doubles go through the parcel in field order. The
 * aspect travels with the fractions but plays no part in either conversion.
 */
package geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rect in fractions of a reference rect (x of its width, y of its height), with the aspect
 * (width by height) of that reference.
 */
public class RelativeRectFast implements Cloneable, Parcelable {
  private double left, top, right, bottom, aspect;

  public RelativeRectFast(double left, double top, double right, double bottom, double aspect) {
    set(left, top, right, bottom);
    this.aspect = aspect;
  }

  /**
   * Reads the doubles in the order writeToParcel writes them (left, top, right, bottom, aspect),
   * which is also the order of the public constructor's parameters.
   */
  protected RelativeRectFast(Parcel parcel) {
    this(parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble());
  }

  public void set(double left, double top, double right, double bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /**
   * Compares the four edges exactly; the aspect is left out.
   */
  public boolean isFull(double left, double top, double right, double bottom) {
    return this.left == left && this.top == top && this.right == right && this.bottom == bottom;
  }

  /** Sets this to the pixel rect relative to the reference. */
  public void setFromPixelRect(Rect reference, RectF pixelRect) {
    // Example: reference (100,50)-(300,150) is 200 by 100, so a pixel left of 150 becomes
    // (150-100)/200 = 0.25 and the aspect becomes 2. A reference of zero width or height gives
    // infinite or NaN fractions.
    double width = reference.width(), height = reference.height();
    set((pixelRect.left - reference.left) / width, (pixelRect.top - reference.top) / height,
      (pixelRect.right - reference.left) / width, (pixelRect.bottom - reference.top) / height);
    aspect = width / height;
  }

  /** Writes this rect scaled to the reference into out and returns out. */
  public PooledRectF multiply(PooledRectF out, Rect reference) {
    // Inverse of setFromPixelRect: with the same reference, 0.25 maps back to 100 + 0.25·200 =
    // 150. Results are narrowed to float.
    double width = reference.width(), height = reference.height();
    out.set((float) (reference.left + left * width), (float) (reference.top + top * height),
      (float) (reference.left + right * width), (float) (reference.top + bottom * height));
    return out;
  }

  public double left() {
    return left;
  }

  public double top() {
    return top;
  }

  public double right() {
    return right;
  }

  public double bottom() {
    return bottom;
  }

  public double width() {
    return right - left;
  }

  public double height() {
    return bottom - top;
  }

  public double centerX() {
    return (left + right) / 2.0;
  }

  public double centerY() {
    return (top + bottom) / 2.0;
  }

  @Override
  public RelativeRectFast clone() {
    try {
      // Every field is a primitive, so this shallow copy shares no state with the original.
      return (RelativeRectFast) super.clone();
    } catch (CloneNotSupportedException e) {
      // Unreachable, because the class implements Cloneable.
      throw new AssertionError(e);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The constructor that reads the parcel expects exactly this order.
    dest.writeDouble(left);
    dest.writeDouble(top);
    dest.writeDouble(right);
    dest.writeDouble(bottom);
    dest.writeDouble(aspect);
  }

  public static final Creator<RelativeRectFast> CREATOR = new Creator<RelativeRectFast>() {
    @Override
    public RelativeRectFast createFromParcel(Parcel source) {
      return new RelativeRectFast(source);
    }

    @Override
    public RelativeRectFast[] newArray(int size) {
      return new RelativeRectFast[size];
    }
  };
}
