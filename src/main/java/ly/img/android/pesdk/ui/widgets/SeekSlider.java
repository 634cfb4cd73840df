/*
 * Keeps a float value inside min and max, which in turn stay inside the absolute range. Touches go
 * through valueAt, which maps the x position across the padded width and then applies stepping and
 * snapping. setValue clamps the result and redraws, and the listener hears of each change. onDraw
 * paints a grey track, a white fill between the neutral point and the value, a thumb, and an
 * optional label from the label provider.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * A horizontal slider between min and max. The bar is filled from the neutral start point to the
 * value; values snap to the steps and, close by, to the snap value. A drag reports its start, each
 * change and its end to the listener.
 */
public class SeekSlider extends View {

  /**
   * The defaults chain the newer callbacks to the older ones: onSeekChanged calls
   * onProgressChanged and onSeekFinished calls onStopTrackingTouch, so a listener may override
   * either name.
   */
  public interface OnSeekBarChangeListener {
    default void onSeekStarted(SeekSlider bar, float value) {
    }

    default void onSeekChanged(SeekSlider bar, float value) {
      onProgressChanged(bar, value);
    }

    default void onSeekFinished(SeekSlider bar, float value) {
      onStopTrackingTouch(bar, value);
    }

    default void onProgressChanged(SeekSlider bar, float value) {
    }

    default void onStopTrackingTouch(SeekSlider bar, float value) {
    }
  }

  /**
   * Adds nothing to OnSeekBarChangeListener and can be passed wherever that type is taken.
   */
  public interface OnSeekListener extends OnSeekBarChangeListener {
  }

  private float min = 0f;
  private float max = 1f;
  private float absoluteMin = Float.NEGATIVE_INFINITY;
  private float absoluteMax = Float.POSITIVE_INFINITY;
  private float value = 0f;
  /**
   * NaN means there is no snap value, and valueAt checks for it with Float.isNaN before snapping.
   */
  private float snapValue = Float.NaN;
  private float neutralStartPoint = 0f;
  /**
   * 0 or less leaves touch values continuous, because valueAt steps only when steps is above 0.
   */
  private int steps = 0;
  private Function1<Float, String> labelTextProvider;
  private OnSeekBarChangeListener listener;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public SeekSlider(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setTextSize(12 * getResources().getDisplayMetrics().density);
  }

  public float getValue() {
    return value;
  }

  public void setValue(float value) {
    // The value is clamped here against the min and max current at the call. For example, with min
    // 0 and max 1, setValue(1.5f) stores 1.
    this.value = Math.max(min, Math.min(max, value));
    invalidate();
  }

  public float getSnapValue() {
    return snapValue;
  }

  public void setSnapValue(float snapValue) {
    // The snap value is stored as given, and passing Float.NaN turns snapping off.
    this.snapValue = snapValue;
  }

  public float getNeutralStartPoint() {
    return neutralStartPoint;
  }

  public void setNeutralStartPoint(float neutralStartPoint) {
    this.neutralStartPoint = neutralStartPoint;
    invalidate();
  }

  public float getMin() {
    return min;
  }

  public void setMin(float min) {
    // Raises the requested min to absoluteMin. For example, with absoluteMin -1, setMin(-5) stores
    // -1.
    this.min = Math.max(absoluteMin, min);
    invalidate();
  }

  public float getMax() {
    return max;
  }

  public void setMax(float max) {
    // Lowers the requested max to absoluteMax. Both bounds stay infinite until
    // setAbsoluteMinMaxValue is called.
    this.max = Math.min(absoluteMax, max);
    invalidate();
  }

  /** The outer range that min and max stay within (unbounded until set); sets both. */
  public void setAbsoluteMinMaxValue(float absoluteMin, float absoluteMax) {
    this.absoluteMin = absoluteMin;
    this.absoluteMax = absoluteMax;
    min = absoluteMin;
    max = absoluteMax;
    // Runs after min and max have taken the new bounds, so the current value is re-clamped into
    // them.
    setValue(value);
  }

  /** The number of steps between min and max; 0 for none. */
  public void setSteps(int steps) {
    this.steps = steps;
  }

  public void setLabelTextProvider(Function1<Float, String> labelTextProvider) {
    this.labelTextProvider = labelTextProvider;
  }

  public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
    this.listener = listener;
  }

  /** The value at a horizontal position, stepped and snapped. */
  private float valueAt(float x) {
    // Width is at least 1 pixel, so the division below never divides by zero before layout.
    float width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
    // Clamps to 0..1, so a touch in the padding or outside the view maps to min or max.
    float relative = Math.max(0f, Math.min(1f, (x - getPaddingLeft()) / width));
    float newValue = min + relative * (max - min);
    if (steps > 0) {
      float step = (max - min) / steps;
      // Rounds to the nearest step. For example, with min 0, max 1 and steps 4, the step is 0.25,
      // so 0.6 becomes round(2.4) = 2, and 2 × 0.25 = 0.5.
      newValue = min + Math.round((newValue - min) / step) * step;
    }
    // Snapping happens within 2% of the range and after stepping, so a snapped value need not lie
    // on a step. For example, with a range of -1..1 the window is 0.04, and with snapValue 0 a
    // value of 0.03 becomes 0.
    if (!Float.isNaN(snapValue) && Math.abs(newValue - snapValue) < (max - min) * 0.02f) newValue = snapValue;
    return newValue;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Reports the value as it was before the touch, then falls through so the thumb also moves
        // to the touch position.
        if (listener != null) listener.onSeekStarted(this, value);
        // falls through: the touch also moves the thumb
      case MotionEvent.ACTION_MOVE:
        // setValue clamps again and redraws, and the listener then hears the stored value.
        setValue(valueAt(event.getX()));
        if (listener != null) listener.onSeekChanged(this, value);
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Lift and cancel do not move the thumb; they report the last stored value.
        if (listener != null) listener.onSeekFinished(this, value);
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float left = getPaddingLeft();
    float width = getWidth() - left - getPaddingRight();
    float y = getHeight() / 2f;
    // When min equals max, the range is treated as 1, which avoids division by zero.
    float range = max - min == 0 ? 1 : max - min;
    // The neutral point is clamped into min..max, so the fill always starts on the track.
    float neutralX = left + width * (Math.max(min, Math.min(max, neutralStartPoint)) - min) / range;
    float valueX = left + width * (value - min) / range;
    paint.setColor(Color.GRAY);
    canvas.drawRect(left, y - 2, left + width, y + 2, paint);
    paint.setColor(Color.WHITE);
    // Taking the min and max of the two x positions lets the fill run either way from the neutral
    // point. For example, with a range of -1..1, neutral 0 and value -0.5, it spans from one
    // quarter to one half of the width.
    canvas.drawRect(Math.min(neutralX, valueX), y - 2, Math.max(neutralX, valueX), y + 2, paint);
    canvas.drawCircle(valueX, y, 8 * getResources().getDisplayMetrics().density, paint);
    // The label text is the provider's result for the current value. It is drawn at the thumb's x,
    // 12 dp above the track centre.
    if (labelTextProvider != null) canvas.drawText(labelTextProvider.invoke(value), valueX, y - 12 * getResources().getDisplayMetrics().density, paint);
  }
}
