/*
 * Snapping of sprites while they are rotated (to angles) and moved (to edges and centres).
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
class Snapping {
  var rotation: RotationSnapping? = null
  var position: PositionSnapping? = null

  class RotationSnapping {
    var enabled: Boolean? = null
    /** Angles in degrees. */
    var snapToAngles: FloatArray? = null
    /** In dp. */
    var threshold: Double? = null
  }

  class PositionSnapping {
    var enabled: Boolean? = null
    /** Relative positions 0..1 from their edge. */
    var snapToTop: Float? = null
    var snapToLeft: Float? = null
    var snapToRight: Float? = null
    var snapToBottom: Float? = null
    var snapToHorizontalCenter: Boolean? = null
    var snapToVerticalCenter: Boolean? = null
    /** In dp. */
    var threshold: Double? = null
  }
}
