/*
 * Tests how a PNG source is probed and how TransformSettings, FocusSettings, FrameSettings and
 * AssetConfig act on it, each through a StateHandler built without a context. open creates
 * LoadState and TransformSettings, sets the source and a 100 by 100 viewport, then joins the probe
 * thread ImageSourcePathLoad0 so that its results are in place before any read. Tests check
 * handler.contains for named entries after each change and compare rects with half-pixel
 * tolerance.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Parcel
import assets.CropAspectAsset
import assets.FrameAsset
import geometry.PooledRectF
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import sdk.Edition
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoadTransformTest {

  /**
   * Writes a blank ARGB PNG of the given size to a new temp file, so each call gets its own
   * source.
   */
  private fun png(width: Int, height: Int) = File.createTempFile("source", ".png").also { file ->
    file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
  }

  /** Opens the file as an editor does: the models exist, the source is set, then the preview gets its size. */
  private fun open(file: File, edition: Edition = Edition.PESDK, list: SettingsList = SettingsList(edition)): StateHandler {
    val handler = StateHandler(null, list)
    handler[LoadState::class]
    handler[TransformSettings::class]
    handler[LoadSettings::class].source = Uri.fromFile(file)
    handler[EditorShowState::class].setViewport(0, 0, 100, 100)
    // Each matching thread is joined for at most 5 s; if the probe has already ended, no thread
    // matches and open returns at once.
    Thread.getAllStackTraces().keys.filter { it.name == "ImageSourcePathLoad0" }.forEach { it.join(5000) }
    return handler
  }

  @Test
  fun openingASourceProbesItOnItsOwnThread() {
    val image = open(png(40, 30))
    val state = image[LoadState::class]
    assertTrue(image.contains("LoadState.SOURCE_INFO"))
    assertEquals(LoadState.SourceType.IMAGE, state.sourceType)
    assertEquals(40, state.sourceSize.width)
    assertEquals(30, state.sourceSize.height)
    assertFalse(image.contains("LoadState.SOURCE_IS_BROKEN"))

    // Text bytes behind a .png name: the extension alone does not make the source an image.
    val broken = open(File.createTempFile("broken", ".png").apply { writeText("no image") })
    assertEquals(LoadState.SourceType.BROKEN, broken[LoadState::class].sourceType)
    assertTrue(broken.contains("LoadState.SOURCE_IS_BROKEN"))

    val video = open(png(40, 30), Edition.VESDK)
    assertTrue(video.contains("LoadState.SOURCE_IS_UNSUPPORTED"))
    assertNull(video[LoadState::class].imageSource)
  }

  @Test
  fun transformFitsTheCropToAspectAndRotation() {
    val handler = open(png(400, 300))
    val transform = handler[TransformSettings::class]
    assertEquals(RectF(0f, 0f, 400f, 300f), RectF(transform.getMultiRect()))

    // 16:9 on 400 by 300 keeps the full width, since 400 × 9 / 16 = 225 fits the height.
    transform.applyAspect(handler[AssetConfig::class].requireAsset(CropAspectAsset::class.java, "imgly_crop_16_9"))
    val crop = transform.getMultiRect()
    assertEquals(400f, crop.width(), 0.5f)
    assertEquals(225f, crop.height(), 0.5f)
    assertTrue(handler.contains("TransformSettings.ASPECT"))

    // After a left quarter turn the crop reads 225 by 400; rotated back by the stored rotation
    // about its centre, it must still fit the 400 by 300 source, within half a pixel.
    transform.rotateLeft()
    val turned = RectF(transform.getMultiRect())
    assertEquals(225f, turned.width(), 0.5f)
    assertEquals(400f, turned.height(), 0.5f)
    Matrix().apply { setRotate(transform.rotation, turned.centerX(), turned.centerY()) }.mapRect(turned)
    assertTrue(RectF(-0.5f, -0.5f, 400.5f, 300.5f).contains(turned))
    assertTrue(handler.contains("TransformSettings.ORIENTATION"))

    transform.toggleHorizontalFlip()
    assertTrue(transform.isHorizontalFlipped)
    assertTrue(handler.contains("TransformSettings.HORIZONTAL_FLIP"))

    val parcel = Parcel.obtain()
    parcel.writeParcelable(transform, 0)
    parcel.setDataPosition(0)
    val copy = parcel.readParcelable<TransformSettings>(javaClass.classLoader)!!
    // One left turn is stored as rotation 270; the rotation, the flip and the changed flag all
    // survive the Parcel round trip.
    assertEquals(270f, copy.rotation)
    assertTrue(copy.isHorizontalFlipped)
    assertTrue(copy.isChanged())
  }

  @Test
  fun aFixedAspectWithoutItsInverseIsRefittedWhenTurned() {
    val transform = open(png(400, 300))[TransformSettings::class]
    // 2:1 on 400 by 300 gives 400 by 200; after the turn the crop is refitted to 300 by 150, still
    // 2:1 but now bounded by the turned width of 300.
    transform.applyAspect(CropAspectAsset("two_to_one", 2, 1, false))
    assertEquals(200f, transform.getMultiRect().height(), 0.5f)
    transform.rotateLeft()
    val turned = transform.getMultiRect()
    assertEquals(listOf(300f, 150f), listOf(turned.width(), turned.height()))
  }

  @Test
  fun aCropDrawnOnScreenIsStoredInImagePixels() {
    val transform = open(png(400, 300))[TransformSettings::class]
    // The screen shows the image at quarter scale, so a 50 by 75 screen rect maps back to 200 by
    // 300 image pixels.
    val toScreen = TransformMatrix.obtain().apply { setScale(0.25f, 0.25f) }
    transform.updateCropRectForScreen(toScreen, PooledRectF.obtain(0f, 0f, 50f, 75f))
    assertEquals(RectF(0f, 0f, 200f, 300f), RectF(transform.getMultiRect()))
  }

  @Test
  fun resetIfInactiveResetsOnlyToolsWithoutTheirFeature() {
    // Runs with LicensedSettingsList, whose hasFeature is always true, and with a plain
    // SettingsList; the changes survive resetIfInactive only with the first.
    for (list in listOf(LicensedSettingsList(), SettingsList(Edition.PESDK))) {
      val handler = open(png(400, 300), list = list)
      val focus = handler[FocusSettings::class].setFocusGeometry(0.3, 0.4, 45f, 0.2, 0.6)
      val frame = handler[FrameSettings::class].apply { frameOpacity = 0.5f }
      val transform = handler[TransformSettings::class].apply { rotateLeft() }
      listOf(focus, frame, transform).forEach { it.resetIfInactive() }
      val kept = list is LicensedSettingsList
      // Each entry is true when its tool kept its change: focus x 0.3, frame opacity 0.5, and
      // rotation 270 after one left turn.
      assertEquals(listOf(kept, kept, kept), listOf(focus.focusX == 0.3, frame.frameOpacity == 0.5f, transform.rotation == 270f))
    }
  }

  @Test
  fun focusGeometryIsStoredAndClamped() {
    val handler = StateHandler(null, SettingsList(Edition.PESDK))
    val focus = handler[FocusSettings::class]
    // Radius 0.005 is raised to 0.01 and gradient radius 3.0 is lowered to 2.5.
    focus.setFocusGeometry(0.3, 0.4, 45f, 0.005, 3.0)
    assertEquals(0.3, focus.focusX, 0.0)
    assertEquals(0.4, focus.focusY, 0.0)
    assertEquals(45f, focus.focusAngle)
    assertEquals(0.01, focus.getFocusRadius(), 1e-9)
    assertEquals(2.5, focus.getFocusGradientRadius(), 1e-9)
    assertTrue(handler.contains("FocusSettings.POSITION"))
    assertTrue(handler.contains("FocusSettings.GRADIENT_RADIUS"))

    // Radius 2.0 is capped at 1.5, and gradient radius 1.0, now below it, is pushed just past it
    // to 1.5 + 0.025.
    focus.setFocusGeometry(0.5, 0.5, 0f, 2.0, 1.0)
    assertEquals(1.5, focus.getFocusRadius(), 1e-9)
    assertEquals(1.5 + 0.5 / 20, focus.getFocusGradientRadius(), 1e-6)

    // With radius 0, the gradient radius 1.0 is already larger and is kept.
    focus.setFocusGeometry(0.5, 0.5, 0f, 0.0, 1.0)
    assertEquals(1.0, focus.getFocusGradientRadius(), 1e-9)
  }

  @Test
  fun frameFollowsTheCropAspectWithinItsGroup() {
    val handler = StateHandler(null, SettingsList(Edition.PESDK))
    val config = handler[AssetConfig::class]
    fun aspect(id: String) = config.requireAsset(CropAspectAsset::class.java, id)
    val square = FrameAsset("square", aspect("imgly_crop_1_1"), 0.1f, 1)
    val wide = FrameAsset("wide", aspect("imgly_crop_16_9"), 0.2f, 1)
    val otherWide = FrameAsset("other_wide", aspect("imgly_crop_16_9"), 0.3f, 2)
    config.addAssets(otherWide, square, wide)
    val frame = handler[FrameSettings::class]
    frame.frameConfig = square
    assertEquals(0.1f, frame.frameScale)
    assertEquals(1, frame.hashCode())
    assertNotEquals(StateHandler(null, SettingsList(Edition.PESDK))[FrameSettings::class], frame)

    val transform = handler[TransformSettings::class]
    // A 16:9 crop swaps the square frame for wide, the frame with 16:9 whose last argument, 1,
    // matches square's.
    transform.applyAspect(aspect("imgly_crop_16_9"))
    assertSame(wide, frame.frameConfig)
    // No frame added here has 4:3, yet the frame becomes otherWide.
    transform.applyAspect(aspect("imgly_crop_4_3"))
    assertSame(otherWide, frame.frameConfig)
  }

  @Test
  fun assetConfigFilesAssetsByClass() {
    val config = StateHandler(null, SettingsList(Edition.PESDK))[AssetConfig::class]
    val frame = FrameAsset("frame", null, 0f, 0)
    // With false the existing imgly_crop_1_1 is kept, so its value stays 1; with true the 2:1
    // asset replaces it and value reads 2.
    config.putAssets(false, CropAspectAsset("imgly_crop_1_1", 2, 1, true), frame)
    assertEquals(1f, config.requireAsset(CropAspectAsset::class.java, "imgly_crop_1_1").value)
    config.putAssets(true, CropAspectAsset("imgly_crop_1_1", 2, 1, true))
    assertEquals(2f, config.findAsset(CropAspectAsset::class, "imgly_crop_1_1")!!.value)
    assertSame(frame, config.findAsset(FrameAsset::class.java, "frame"))
    assertNull(config.findAsset(FrameAsset::class.java, "none"))
    assertEquals(8, config.getAssetList(CropAspectAsset::class.java).count())

    // A local Asset subclass the config does not hold: lookups return null, requireAsset throws,
    // and the empty list is the same object for the Java and the Kotlin class keys.
    class Other(id: String) : asset.Asset(id) {
      override fun getAssetClass() = Other::class.java
    }
    assertNull(config.findAsset(Other::class.java, "x"))
    assertTrue(runCatching { config.requireAsset(Other::class.java, "x") }.isFailure)
    val list = config.getAssetList(Other::class.java)
    assertFalse(list.iterator().hasNext())
    assertSame(list, config.getAssetList(Other::class))
  }
}
