package mathutils

/** The value, kept within min..max. */
fun clamp(value: Double, min: Double, max: Double): Double = if (value < min) min else if (value > max) max else value
