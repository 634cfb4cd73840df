/*
 * Runs IMGLYFileReader.readJson on a StateHandler and checks what lands in each settings class.
 * Each document is built by doc from an operations list plus optional top-level entries. The
 * source is either a temporary PNG passed in or a video named by image.data. The cases cover where
 * each operation lands after crop and orientation, the trim of a video source, an audio start kept
 * across a FileMapper write and read, and the plain RuntimeException thrown for a bad document.
 */
package ly.img.android.serializer._3

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Base64
import assets.FontFileSource
import assets.FrameAsset
import filters.DuoToneFilter
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonReader
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import sdk.Edition
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IMGLYFileReaderTest {

  /**
   * Writes a blank bitmap of the given size to a new temporary PNG and returns its file URI for
   * use as the source image.
   */
  private fun png(width: Int, height: Int) = Uri.fromFile(File.createTempFile("source", ".png").also { file ->
    file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
  })

  /**
   * Registers assets under the ids duo, fr, ft and td, which the documents below name by
   * identifier; the sticker st comes from the document's own asset library instead.
   */
  private fun handler() = StateHandler(null, LicensedSettingsList()).apply {
    this[AssetConfig::class].addAssets(
      DuoToneFilter("duo", 0, -1), FrameAsset("fr", null, 0.1f, 1), FontFileSource("ft", Uri.parse("file:///f.ttf")), TextDesign("td")
    )
  }

  /**
   * The extra entries are placed right after the version entry, so any non-empty extra must begin
   * with a comma.
   */
  private fun doc(operations: String, extra: String = "") = """{"version":"3.5.0"$extra,"operations":[$operations]}"""

  /**
   * A blank PNG as a base64 data URL; NO_WRAP keeps line breaks out so the result fits inside a
   * JSON string.
   */
  private fun dataUrl(width: Int, height: Int) = "data:image/png;base64," + Base64.encodeToString(
    ByteArrayOutputStream().also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
      .toByteArray(), Base64.NO_WRAP
  )

  /** Crop: the right half of a 200×100 image, turned by 180° and mirrored, so crop (u, v) lies at image (0.5 + u / 2, 1 - v). */
  @Test
  fun readJsonPutsTheDocumentOntoTheState() {
    val state = handler()
    IMGLYFileReader(state).readJson(doc("""
      {"type":"orientation","options":{"rotation":180,"flipHorizontally":true}},
      {"type":"transform","options":{"start":{"x":0.5,"y":0},"end":{"x":1,"y":1}}},
      {"type":"adjustments","options":{"gamma":0.4,"contrast":0.3,"brightness":0.2}},
      {"type":"filter","options":{"identifier":"duo","intensity":0.5}},
      {"type":"focus","options":{"type":"radial","options":{"start":{"x":0.5,"y":0.25},"end":{"x":0.6,"y":0.25},"gradientRadius":0.1,"blurRadius":0.5}}},
      {"type":"backgroundRemoval","options":{}},
      {"type":"sprite","options":{"sprites":[
        {"type":"sticker","options":{"identifier":"st","position":{"x":0.25,"y":0.25},"dimensions":{"x":0.2,"y":0.3},"tintMode":"solid","tintColor":{"rgba":[1,0,0,1]}}},
        {"type":"text","options":{"text":"Hi","fontIdentifier":"ft","fontSize":0.1,"maxWidth":0.5,"position":{"x":0.5,"y":0.5}}},
        {"type":"brush","options":{"paths":[{"points":[{"x":0,"y":0}],"brush":{"size":0.04,"hardness":1,"color":{"rgba":[0,0,1,1]}}}]}},
        {"type":"frame","options":{"identifier":"fr","size":0.2}},
        {"type":"textDesign","options":{"identifier":"td","text":"T","width":0.5,"color":{"rgba":[1,1,1,1]}}}]}}""",
      ""","assetLibrary":{"assets":{"stickers":[{"identifier":"st","raster":{"data":"${dataUrl(3, 2)}"}}]}}"""), png(200, 100), false)

    val transform = state[TransformSettings::class]
    assertTrue(transform.isHorizontalFlipped)
    assertEquals(180, transform.getOrientationRotation())
    // Start x 0.5 and end x 1 select the right half, so left and width are both 100 pixels of the
    // 200-wide image.
    transform.getMultiRect().let { assertEquals(100f, it.left, 0.5f); assertEquals(100f, it.width(), 0.5f) }
    // The document's 0.4, 0.3 and 0.2 are expected back as gamma 1.4, contrast 0.6 and brightness
    // 0.2.
    state[ColorAdjustmentSettings::class].let { assertArrayEquals(floatArrayOf(1.4f, 0.6f, 0.2f), floatArrayOf(it.gamma, it.contrast, it.brightness), 1e-5f) }
    assertEquals("duo", state[FilterSettings::class].getFilter()?.id)
    assertEquals(0.5f, state[FilterSettings::class].getIntensity())
    state[FocusSettings::class].let {
      assertEquals(FocusSettings.FocusMode.RADIAL, it.focusMode)
      // Start (0.5, 0.25) maps to image (0.5 + 0.25 / 2, 1 - 0.25), which is (0.75, 0.75). The
      // blurRadius of 0.5 is expected as intensity 10.
      assertArrayEquals(doubleArrayOf(0.75, 0.75), doubleArrayOf(it.focusX, it.focusY), 1e-5)
      assertEquals(10f, it.intensity)
    }
    assertTrue(state[BackgroundRemovalSettings::class].removeBackground)

    val layers = state[LayerListSettings::class].layerSettingsList
    // The layers keep the order of the sprites in the document: sticker, text, brush, frame, then
    // text design.
    val sticker = layers[0] as ImageStickerLayerSettings
    // Position (0.25, 0.25) maps to (0.625, 0.75). The 180° turn with the mirror shows as a
    // rotation of -180 and a horizontal mirror, and the solid tint rgba [1,0,0,1] becomes opaque
    // red.
    assertArrayEquals(doubleArrayOf(0.625, 0.75), doubleArrayOf(sticker.normalizedX, sticker.normalizedY), 1e-5)
    assertEquals(-180f, sticker.rotation)
    assertTrue(sticker.isHorizontalMirrored)
    assertEquals(0xFFFF0000.toInt(), sticker.solidColor)
    // Width 3 is that of the data-URL image in the asset library, and a category with id st is
    // appended last.
    assertEquals(3, sticker.getStickerConfig()!!.source.size.width)
    assertEquals("st", state[UiConfigSticker::class].categoryList.last().id)
    val text = layers[1] as TextLayerSettings
    assertArrayEquals(doubleArrayOf(0.75, 0.5), doubleArrayOf(text.normalizedX, text.normalizedY), 1e-5)
    val brush = state[BrushSettings::class]
    // Brush and frame are single settings objects that also sit in the layer list at their sprite
    // positions.
    assertEquals(brush, layers[2])
    // Point (0, 0) maps to (0.5, 1), and brush size 0.04 is expected as 0.02.
    assertArrayEquals(floatArrayOf(0.5f, 1f), brush.painting.paintChunks[0].points, 1e-5f)
    assertEquals(0.02f, brush.painting.paintChunks[0].params.size, 1e-5f)
    val frame = state[FrameSettings::class]
    assertEquals(frame, layers[3])
    assertEquals("fr", frame.frameConfig.id)
    assertEquals(0.2f, frame.frameScale)
    assertEquals("T", (layers[4] as TextDesignLayerSettings).text)
  }

  /** The source of a document is a video of 10 s, so that its trim applies. */
  @Test
  fun readJsonTakesTheSourceFromTheDocument() {
    // Robolectric's retriever reports a duration of 10000 ms for this path, so the video counts as
    // long enough for the trim.
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("/v/ten.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
    val state = StateHandler(null, LicensedSettingsList(Edition.VESDK))
    IMGLYFileReader(state).readJson(
      doc("""{"type":"trim","options":{"startTime":1,"endTime":3.5}}""", ""","image":{"data":"file:///v/ten.mp4"}"""), true
    )
    // With no source argument, the source is taken from image.data. Trim seconds become
    // nanoseconds, so 1 s is 1_000_000_000.
    assertEquals(Uri.parse("file:///v/ten.mp4"), state[LoadSettings::class].source)
    state[TrimSettings::class].let { assertArrayEquals(longArrayOf(1_000_000_000L, 3_500_000_000L), longArrayOf(it.startTimeInNanoseconds, it.endTimeInNanoseconds)) }
  }

  /** A document written by the writer and read back starts its audio at the saved 2.5 s. */
  @Test
  fun audioStartInSecondsSurvivesAWriteAndARead() {
    val json = doc("""{"type":"audio","options":{"clips":[{"type":"audioOverlay","options":{"identifier":"none","startTime":2.5}}]}}""")
    // The document goes through readFrom, writeFrom and JSONObject before the reader sees it, so
    // the written form is what gets tested.
    val written = JSONObject(FileMapper.writeFrom(FileMapper.readFrom(IMGLYJsonReader.readJson(json, false)!!))).toString()
    val state = StateHandler(null, LicensedSettingsList(Edition.VESDK))
    IMGLYFileReader(state).readJson(written, png(4, 4), false)
    assertEquals(2_500_000_000L, state[AudioOverlaySettings::class].startInNanoseconds)
  }

  @Test
  fun unknownOperationsAndWrongTypesFailInTheReader() {
    // Three faults: an unknown operation type, operations given as a single object by stripping
    // the array brackets, and a string where transform start needs a point.
    listOf(
      doc("""{"type":"sharpen","options":{}}"""),
      doc("""{"type":"filter","options":{"identifier":"duo","intensity":0.5}}""").replace("[{", "{").replace("}]", "}"),
      doc("""{"type":"transform","options":{"start":"top"}}""")
    ).forEach { json ->
      try {
        IMGLYFileReader(handler()).readJson(json, png(4, 4), false)
        fail(json)
      } catch (e: RuntimeException) {
        // The exact class is compared, so a subclass such as IllegalArgumentException or
        // NullPointerException fails the test.
        assertEquals(RuntimeException::class.java, e.javaClass)
      }
    }
  }
}
