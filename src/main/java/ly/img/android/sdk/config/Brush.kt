/*
 * Configuration of the brush tool: its default colour and its colour list.
 */
package ly.img.android.sdk.config

import asset.ColorSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import resources.StringResources

/**
 * @hide
 */
class Brush {
  /**
   * Null leaves the brush's default colour as it is; otherwise the ARGB value parsed by Color is
   * passed to withDefaultBrushColor.
   */
  var defaultColor: Color? = null
  var colors: Array<ColorPalette>? = null

  fun applyOn(settingsList: SettingsList) {
    val brushConfig = settingsList.getSettingsModel<UiConfigBrush>()
    defaultColor?.let { brushConfig.withDefaultBrushColor(it.value) }
    // A non-null array replaces the whole colour list: a header item comes first, then one
    // ColorItem per palette in array order. An empty array leaves only the header, and a palette
    // without a colour throws.
    colors?.let {
      brushConfig.colors.clear()
      brushConfig.colors.add(ColorHeaderItem(StringResources.colorHeaderTitle))
      it.mapTo(brushConfig.colors) { palette ->
        ColorItem(palette.name, ColorSource(palette.color?.value ?: throw RuntimeException("Brush color value is not defined")))
      }
    }
  }
}
