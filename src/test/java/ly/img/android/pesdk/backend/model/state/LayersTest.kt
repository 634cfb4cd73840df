/*
 * Tests layer-related models held by one StateHandler built without a context: brush parameters
 * and reset, the lazily rebuilt sprite colour matrix, text design sizing and placement, and layer
 * order with undo and redo. After each change, the tests check handler.contains for the named
 * entries the change should leave.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import brush.BrushParameters
import brush.PaintChunk
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.Edition

@RunWith(RobolectricTestRunner::class)
class LayersTest {

  /**
   * JUnit 4 creates a new instance for each test, so each test gets its own handler and layer
   * list.
   */
  private val handler = StateHandler(null, SettingsList(Edition.PESDK))
  private val layerList = handler.getStateModel(LayerListSettings::class.java)

  @Test
  fun brushParametersColourAndReset() {
    val brush = handler.getStateModel(BrushSettings::class.java)
    assertEquals(BrushSettings.noColorValue, brush.getBrushColor())
    assertFalse(brush.hasBrushColor())
    brush.brushSize = 0.2f
    brush.brushHardness = 0.9f
    brush.setBrushColor(Color.RED)
    val params = brush.getBrushParameters()
    assertEquals(0.2f, params.size)
    assertEquals(0.9f, params.hardness)
    assertEquals(Color.RED, params.color)
    assertTrue(handler.contains("BrushSettings.COLOR"))

    // canReset ignores the size, hardness and colour just set; it turns true only once the
    // painting holds a chunk.
    assertFalse(brush.canReset())
    brush.painting.paintChunks.add(PaintChunk(params, floatArrayOf(0f, 0f, 1f, 1f)))
    assertTrue(brush.canReset())
  }

  @Test
  fun spriteColourMatrixIsRebuiltLazilyAndEventsArePaired() {
    val sticker = ImageStickerLayerSettings()
    layerList.addLayer(sticker)
    val matrix = sticker.colorMatrix
    val neutral = matrix.array.clone()
    assertTrue(handler.contains("ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER"))
    // The neutral matrix is the 4 by 5 identity: 1 at indexes 0, 6, 12 and 18, and zero offsets at
    // 4, 9, 14 and 19.
    assertEquals(listOf(1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f), neutral.toList())

    sticker.saturation = -1f
    sticker.contrast = 0.5f
    sticker.brightness = 0.1f
    sticker.opacity = 0.5f
    // Not rebuilt until read: the shared matrix still holds the last built values.
    assertEquals(neutral.toList(), matrix.array.toList())
    val m = sticker.colorMatrix.array
    assertEquals(m[0], m[5], 1e-5f) // grey: red and green come from the channels alike
    assertEquals(0.5f, m[18], 1e-5f) // alpha halved
    // The expected offset is -63.75 from contrast 0.5 plus 25.5, that is 0.1 × 255, from
    // brightness 0.1.
    assertEquals(-63.75f + 25.5f, m[4], 1e-3f) // contrast, then brightness offset

    sticker.rotation = 90f
    // A rotation change leaves the position entry under both the plain SpriteLayer name and the
    // class-prefixed one.
    assertTrue(handler.contains("SpriteLayer.POSITION"))
    assertTrue(handler.contains("ImageStickerLayerSettings.SpriteLayer.POSITION"))
  }

  @Test
  fun textDesignSizeRatioPaddingAndPlacement() {
    val design = TextDesignLayerSettings(TextDesign())
    layerList.addLayer(design)
    design.size = 0.8
    // The ratio scales a kept base size rather than the current one: 0.8 × 0.5 = 0.4, and ratio
    // 1.0 then gives 0.8 again, not 0.4.
    design.setSizeRatio(0.5)
    assertEquals(0.4, design.size, 1e-9)
    design.setSizeRatio(1.0)
    assertEquals(0.8, design.size, 1e-9)
    // Scaled padding 0.2 is stored as padding 0.25, and scaledPadding reads 0.2 back.
    design.setScaledPadding(0.2)
    assertEquals(0.25, design.padding, 1e-9)
    assertEquals(0.2, design.scaledPadding, 1e-9)
    design.size = 3.0
    assertEquals(2.5, design.getClampedSize(), 1e-9)

    design.placeSticker(0.3, 0.4, 45f, 0.5)
    assertEquals(0.3, design.normalizedX, 1e-9)
    assertTrue(design.isPositionInitialized)
    assertTrue(handler.contains("TextDesignLayerSettings.SpriteLayer.POSITION"))
    assertTrue(handler.contains("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID"))
  }

  @Test
  fun layerOrderUndoAndRedo() {
    val first = ImageStickerLayerSettings()
    val second = ImageStickerLayerSettings()
    layerList.addLayer(first)
    layerList.addLayer(second)
    // Adding first a second time keeps one entry, and bringToFront moves it to the end of the
    // list, the position isTopLayer treats as top.
    layerList.addLayer(first)
    layerList.bringToFront(first)
    assertEquals(listOf(second, first), layerList.layerSettingsList)
    assertTrue(layerList.isTopLayer(first))

    val history = handler.getStateModel(HistoryState::class.java)
    // The first save only sets a baseline, so there is nothing to undo yet.
    history.saveState(1, LayerListSettings::class.java)
    assertFalse(history.canUndo(1))
    first.opacity = 0.3f
    layerList.selectLayer(first)
    layerList.removeLayer(first)
    assertEquals(null, layerList.getSelectedLayer())
    history.saveState(1, LayerListSettings::class.java)

    // Undo brings back both the list and first's opacity of 1 from before the 0.3 change, so the
    // snapshot covers the layers' own settings too.
    history.undo(1)
    assertEquals(listOf(second, first), layerList.layerSettingsList)
    assertEquals(1f, first.opacity)
    assertTrue(history.canRedo(1))
    history.redo(1)
    assertEquals(listOf(second), layerList.layerSettingsList)
    assertFalse(history.canRedo(1))
    assertTrue(handler.contains("LayerListSettings.LAYER_LIST"))
  }
}
