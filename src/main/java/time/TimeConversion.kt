package time

/** Conversions between the time units of documents and of the models. */
object TimeConversion {
  @JvmStatic
  fun secondsToNanoseconds(seconds: Double): Long = Math.round(seconds * 1_000_000_000.0)
}
