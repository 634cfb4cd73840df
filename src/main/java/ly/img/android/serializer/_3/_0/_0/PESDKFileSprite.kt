/*
 * Models the layers of a sprite operation and turns each raw map into one of six classes.
 * PESDKFileSprite.fromValue reads the map's "type" string and hands the map to FileMapper's reader
 * for that class; any other type throws IllegalArgumentException. Every subclass's options starts
 * as null. Inside Options, identifiers and texts are lateinit, so they throw if read before being
 * set. Colours use PESDKFileColor, which wraps PESDKFileRGBA, and positions use PESDKFileVector2.
 */
package ly.img.android.serializer._3._0._0

import android.graphics.Paint
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.Required
import ly.img.android.serializer._3.type.WriteAsString

/**
 * A layer, told apart by its "type". Positions are relative to the crop, rotations in radians,
 * times in seconds.
 */
abstract class PESDKFileSprite(@get:Required var type: String) {
  /**
   * For example, {"type": "text", "options": {...}} becomes a PESDKFileTextSprite. A null result
   * can only come from readObjectMap.
   */
  companion object {
    @JvmStatic
    fun fromValue(value: MutableMap<String, Any?>): PESDKFileSprite? = when (value["type"]) {
      "sticker" -> FileMapper.getReader(PESDKFileStickerSprite::class.java).readObjectMap(value)
      "text" -> FileMapper.getReader(PESDKFileTextSprite::class.java).readObjectMap(value)
      "textDesign" -> FileMapper.getReader(PESDKFileTextDesignSprite::class.java).readObjectMap(value)
      "brush" -> FileMapper.getReader(PESDKFileBrushSprite::class.java).readObjectMap(value)
      "frame" -> FileMapper.getReader(PESDKFileFrameSprite::class.java).readObjectMap(value)
      "overlay" -> FileMapper.getReader(PESDKFileOverlaySprite::class.java).readObjectMap(value)
      else -> throw IllegalArgumentException("Unknown sprite type ${value["type"]}")
    }
  }
}

class PESDKFileStickerSprite : PESDKFileSprite("sticker") {
  var options: Options? = null

  class Options {
    lateinit var identifier: String
    var position = PESDKFileVector2()
    var dimensions = PESDKFileVector2()
    /**
     * Radians, for example about 1.5708 for a quarter turn.
     */
    var rotation = 0.0
    var flipHorizontally = false
    var flipVertically = false
    /**
     * The tint mode is kept as a raw string, and its colour is nullable.
     */
    var tintMode: String? = null
    var tintColor: PESDKFileColor? = null
    var alpha: Float? = null
    /**
     * Null start or end times mean none was given; values are in seconds.
     */
    var startTime: Double? = null
    var endTime: Double? = null
    var backgroundRemoval = false
    var adjustments: Adjustments? = null
  }

  /**
   * Each adjustment starts at 0.
   */
  class Adjustments {
    var brightness = 0f
    var contrast = 0f
    var saturation = 0f
  }
}

/**
 * FileMapper writes this enum as its toString(), which for an enum is its name, such as "CENTER".
 */
@WriteAsString
enum class PESDKFileTextAlignment(val value: Paint.Align) {
  /**
   * Each constant carries the Paint.Align used to draw it.
   */
  LEFT(Paint.Align.LEFT), CENTER(Paint.Align.CENTER), RIGHT(Paint.Align.RIGHT)
}

class PESDKFileTextSprite : PESDKFileSprite("text") {
  var options: Options? = null

  class Options {
    lateinit var text: String
    lateinit var fontIdentifier: String
    var fontSize = 0.0
    var maxWidth = 0.0
    /**
     * Text is centred unless the document says otherwise.
     */
    var alignment = PESDKFileTextAlignment.CENTER
    var color = PESDKFileColor()
    var backgroundColor = PESDKFileColor()
    var position = PESDKFileVector2()
    var rotation = 0.0
    var flipHorizontally = false
    var flipVertically = false
    var startTime: Double? = null
    var endTime: Double? = null
  }
}

class PESDKFileTextDesignSprite : PESDKFileSprite("textDesign") {
  var options: Options? = null

  class Options {
    lateinit var identifier: String
    var position = PESDKFileVector2()
    var rotation = 0.0
    var width = 0.0
    var flipHorizontally = false
    var flipVertically = false
    var inverted = false
    lateinit var text: String
    /**
     * The seed is a Long and starts at 0.
     */
    var seed: Long = 0
    var color = PESDKFileColor()
    /**
     * Null padding means none was given.
     */
    var padding: Double? = null
    var startTime: Double? = null
    var endTime: Double? = null
  }
}

class PESDKFileBrushSprite : PESDKFileSprite("brush") {
  var options: Options? = null

  class Options {
    var paths: Array<Path> = arrayOf()
  }

  /** One stroke: its points and its brush (size relative to the crop). */
  class Path {
    /**
     * A path starts with no points.
     */
    var points: Array<PESDKFileVector2> = arrayOf()
    var brush = Brush()
  }

  class Brush {
    /**
     * The brush size is relative to the crop and starts at 0, like the hardness.
     */
    var size = 0.0
    var hardness = 0f
    var color = PESDKFileColor()
  }
}

class PESDKFileFrameSprite : PESDKFileSprite("frame") {
  var options: Options? = null

  class Options {
    lateinit var identifier: String
    /**
     * Size and alpha are nullable, so "not given" differs from 0.
     */
    var size: Float? = null
    var alpha: Float? = null
  }
}

/** An overlay image, its intensity and the id of its blend mode. */
class PESDKFileOverlaySprite : PESDKFileSprite("overlay") {
  var options: Options? = null

  class Options {
    lateinit var identifier: String
    var intensity = 1f
    /**
     * The blend mode is a lateinit string id, and intensity starts at 1.
     */
    lateinit var blendMode: String
  }
}
