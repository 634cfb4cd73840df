package ly.img.android.pesdk.utils

import android.animation.TypeEvaluator

/** Interpolates any two numbers (boxed Longs too) as Doubles. */
class DoubleEvaluator : TypeEvaluator<Number> {
  override fun evaluate(fraction: Float, startValue: Number, endValue: Number): Double =
    startValue.toDouble() + fraction * (endValue.toDouble() - startValue.toDouble())
}
