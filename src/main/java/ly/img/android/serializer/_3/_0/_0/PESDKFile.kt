package ly.img.android.serializer._3._0._0

import android.graphics.Color
import assets.SemVersion
import ly.img.android.serializer._3.type.WriteAsString
import kotlin.math.roundToInt
import kotlin.reflect.KClass

/** A saved editing document: its version, where it was made, its image and its operations. */
class PESDKFile {
  @get:WriteAsString
  lateinit var version: SemVersion
  var meta: PESDKFileMeta? = null
  var image: Image? = null
  var operations: Array<PESDKFileOperation> = arrayOf()
  var assetLibrary: AssetLibrary? = null

  /** The first operation of that class, or null. */
  @Suppress("UNCHECKED_CAST")
  fun <T : PESDKFileOperation> getOperation(kClass: KClass<T>): T? = operations.firstOrNull { kClass.java.isInstance(it) } as T?

  /** The source image, as a URI or data URL. */
  class Image {
    var data: String? = null
  }

  class AssetLibrary {
    var assets: Assets? = null
  }

  class Assets {
    var stickers: Array<StickerAsset>? = null
  }

  /** A custom sticker carried in the document. */
  class StickerAsset {
    lateinit var identifier: String
    var raster: Raster? = null
  }

  /** Image data: a data URL or a URL. */
  class Raster {
    lateinit var data: String
  }
}

class PESDKFileMeta {
  @get:WriteAsString
  var platform: Platform? = null

  enum class Platform { ANDROID, IOS, HTML5 }
}

/** A point or size in relative units. */
class PESDKFileVector2 {
  var x: Double = 0.0
  var y: Double = 0.0

  /** A new array on every read, so that it can be mapped in place. */
  val value: FloatArray
    get() = floatArrayOf(x.toFloat(), y.toFloat())

  val max: Double
    get() = maxOf(x, y)
}

class PESDKFileColor {
  var rgba = PESDKFileRGBA()
}

/** An ARGB colour, written as [r, g, b, a] in 0..1. */
class PESDKFileRGBA {
  var value: Int = 0

  fun parseRaw(raw: Any?) {
    val channels = (raw as List<*>).map { ((it as Number).toFloat() * 255).roundToInt() }
    value = Color.argb(channels[3], channels[0], channels[1], channels[2])
  }

  fun writeRaw(): List<Float> = listOf(Color.red(value), Color.green(value), Color.blue(value), Color.alpha(value)).map { it / 255f }
}
