/*
 * Models the operations of a saved editing document and turns each raw map from the JSON tree into
 * its class. PESDKFileOperation.fromValue reads the map's "type" string and hands the whole map to
 * FileMapper's reader for the matching subclass. The focus operation's options are chosen the same
 * way by PESDKFileFocus.fromValue. Each subclass passes its own fixed type string to the base
 * constructor, whose property is Required, so FileMapper always writes it. An unknown type throws
 * IllegalArgumentException rather than giving null.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.Required

/** One edit of a document, told apart by its "type". */
abstract class PESDKFileOperation(@get:Required var type: String) {
  /**
   * For example, {"type": "trim", "options": {...}} goes to the reader of PESDKFileTrimOperation.
   * A map with no "type" key gives null, which matches no branch and also throws. A null result
   * can only come from readObjectMap.
   */
  companion object {
    @JvmStatic
    fun fromValue(value: MutableMap<String, Any?>): PESDKFileOperation? = when (value["type"]) {
      "transform" -> FileMapper.getReader(PESDKFileTransformOperation::class.java).readObjectMap(value)
      "orientation" -> FileMapper.getReader(PESDKFileOrientationOperation::class.java).readObjectMap(value)
      "adjustments" -> FileMapper.getReader(PESDKFileAdjustmentsOperation::class.java).readObjectMap(value)
      "filter" -> FileMapper.getReader(PESDKFileFilterOperation::class.java).readObjectMap(value)
      "audio" -> FileMapper.getReader(PESDKFileAudioOperation::class.java).readObjectMap(value)
      "trim" -> FileMapper.getReader(PESDKFileTrimOperation::class.java).readObjectMap(value)
      "backgroundRemoval" -> FileMapper.getReader(PESDKFileBackgroundRemovalOperation::class.java).readObjectMap(value)
      "focus" -> FileMapper.getReader(PESDKFileFocusOperation::class.java).readObjectMap(value)
      "sprite" -> FileMapper.getReader(PESDKFileSpriteOperation::class.java).readObjectMap(value)
      else -> throw IllegalArgumentException("Unknown operation type ${value["type"]}")
    }
  }
}

/** The crop: its corners relative to the image, the straighten angle in radians, the aspect id. */
class PESDKFileTransformOperation : PESDKFileOperation("transform") {
  /**
   * The crop starts as the whole image, from corner (0, 0) to (1, 1).
   */
  var options = Options()

  class Options {
    var start = PESDKFileVector2()
    // The end corner is (1, 1). For example, start (0.25, 0) with end (0.75, 1) keeps the middle
    // half of the width.
    var end = PESDKFileVector2().apply { x = 1.0; y = 1.0 }
    // Null means no straighten angle was given, which differs from an explicit 0.
    var rotation: Double? = null
    var identifier: String? = null
  }
}

/** Turn in degrees (a multiple of 90) and flips. */
class PESDKFileOrientationOperation : PESDKFileOperation("orientation") {
  var options = Options()

  class Options {
    var rotation: Int = 0
    // Both flips start off, and rotation starts at 0 degrees.
    var flipHorizontally = false
    var flipVertically = false
  }
}

/**
 * Every value is a nullable Float, so a value left out (null) can be told apart from one set to 0.
 */
class PESDKFileAdjustmentsOperation : PESDKFileOperation("adjustments") {
  var options = Options()

  class Options {
    var gamma: Float? = null
    var whites: Float? = null
    var blacks: Float? = null
    var temperature: Float? = null
    var clarity: Float? = null
    var shadows: Float? = null
    var contrast: Float? = null
    var exposure: Float? = null
    var highlights: Float? = null
    var saturation: Float? = null
    var brightness: Float? = null
    var sharpness: Float? = null
  }
}

class PESDKFileFilterOperation : PESDKFileOperation("filter") {
  var options = Options()

  class Options {
    // The identifier is lateinit, so reading it before it is set throws
    // UninitializedPropertyAccessException.
    lateinit var identifier: String
    // Intensity starts at 1.
    var intensity: Float = 1f
  }
}

class PESDKFileAudioOperation : PESDKFileOperation("audio") {
  var options = Options()

  class Options {
    // An audio operation starts with no clips and a volume balance of 0.
    var clips: Array<Clip> = arrayOf()
    var volumeBalance: Float = 0f
  }

  class Clip {
    /**
     * The clip's type is a string of its own, separate from the operation's "audio" type.
     */
    lateinit var type: String
    var options = ClipOptions()
  }

  /** The audio track's id and its start in seconds. */
  class ClipOptions {
    lateinit var identifier: String
    /**
     * Seconds; the start time defaults to 0.
     */
    var startTime: Double = 0.0
  }
}

/** Trim start and end in seconds. */
class PESDKFileTrimOperation : PESDKFileOperation("trim") {
  var options = Options()

  class Options {
    // Both ends are nullable and in seconds. For example, a start of 2.0 and an end of 5.0 keeps 3
    // seconds.
    var startTime: Double? = null
    var endTime: Double? = null
  }
}

/** Its presence turns background removal on. */
class PESDKFileBackgroundRemovalOperation : PESDKFileOperation("backgroundRemoval") {
  /**
   * The Options class carries no fields, so only the presence of this operation carries meaning.
   */
  var options: Options? = null

  class Options
}

class PESDKFileFocusOperation : PESDKFileOperation("focus") {
  /**
   * Holds whichever PESDKFileFocus subclass PESDKFileFocus.fromValue picks by the focus map's own
   * "type".
   */
  lateinit var options: PESDKFileFocus
}

class PESDKFileSpriteOperation : PESDKFileOperation("sprite") {
  var options = Options()

  class Options {
    var sprites: Array<PESDKFileSprite> = arrayOf()
  }
}

/** A focus kind, told apart by its "type"; points are relative to the crop. */
abstract class PESDKFileFocus(@get:Required var type: String) {
  /**
   * Dispatches like PESDKFileOperation.fromValue, over four focus kinds. Any other type, or a
   * missing one, throws IllegalArgumentException.
   */
  companion object {
    @JvmStatic
    fun fromValue(value: MutableMap<String, Any?>): PESDKFileFocus? = when (value["type"]) {
      "radial" -> FileMapper.getReader(PESDKFileRadialFocus::class.java).readObjectMap(value)
      "linear" -> FileMapper.getReader(PESDKFileLinearFocus::class.java).readObjectMap(value)
      "mirrored" -> FileMapper.getReader(PESDKFileMirroredFocus::class.java).readObjectMap(value)
      "gaussian" -> FileMapper.getReader(PESDKFileGaussianFocus::class.java).readObjectMap(value)
      else -> throw IllegalArgumentException("Unknown focus type ${value["type"]}")
    }
  }
}

class PESDKFileRadialFocus : PESDKFileFocus("radial") {
  var options = Options()

  class Options {
    // All points and radii start at 0.
    var start = PESDKFileVector2()
    var end = PESDKFileVector2()
    var gradientRadius = 0.0
    var blurRadius = 0.0
  }
}

class PESDKFileLinearFocus : PESDKFileFocus("linear") {
  var options = Options()

  class Options {
    var start = PESDKFileVector2()
    var end = PESDKFileVector2()
    var blurRadius = 0.0
  }
}

class PESDKFileMirroredFocus : PESDKFileFocus("mirrored") {
  var options = Options()

  class Options {
    var start = PESDKFileVector2()
    var end = PESDKFileVector2()
    var size = 0.0
    var gradientSize = 0.0
    var blurRadius = 0.0
  }
}

class PESDKFileGaussianFocus : PESDKFileFocus("gaussian") {
  var options = Options()

  class Options {
    // The gaussian kind has no points, only a blur radius starting at 0.
    var blurRadius = 0.0
  }
}
