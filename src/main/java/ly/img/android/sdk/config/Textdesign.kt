/*
 * Applies a parsed text-design configuration to the UiConfigTextDesign model from the
 * SettingsList. Each non-null field changes one part of it, in order: canvas actions, then colors,
 * then removal of listed designs; a null field leaves that part as it was. A missing class ends
 * applyOn silently, while a palette without a color throws out of it.
 */
package ly.img.android.sdk.config

import asset.ColorSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.panels.item.ButtonItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.InvertActionItem
import ly.img.android.pesdk.ui.panels.item.ItemPanelBuilder
import ly.img.android.pesdk.ui.panels.item.TextdesignCanvasActionItem
import ly.img.android.pesdk.ui.panels.item.TextdesignColorItem
import resources.DrawableResources
import resources.StringResources

/**
 * Configuration of the text design tool: the canvas actions, the colors
 * and the text designs to remove from the asset list.
 */
class Textdesign {
  var items: Array<ExistingItem>? = null

  var canvasActions: Array<TextdesignCanvasAction>? = null
  var colors: Array<ColorPalette>? = null

  /**
   * @hide
   */
  fun applyOn(settingsList: SettingsList) {
    try {
      val designConfig = settingsList.getSettingsModel<UiConfigTextDesign>()

      // Three groups are built: add/delete, invert/bring to front, and undo/redo. Actions absent
      // from the array drop their item, which can leave a group empty.
      canvasActions?.let { actions ->
        ItemPanelBuilder.textCanvasActions(
            list = designConfig.quickOptionList,
            groups = listOfNotNull(
                listOfNotNull(
                    TextdesignCanvasActionItem(5, StringResources.titleAdd).takeIf { TextdesignCanvasAction.ADD in actions },
                    TextdesignCanvasActionItem(2, StringResources.titleDelete).takeIf { TextdesignCanvasAction.DELETE in actions },
                ),
                listOfNotNull(
                    InvertActionItem(0, R.string.option_invert).takeIf { TextdesignCanvasAction.INVERT in actions },
                    TextdesignCanvasActionItem(1, StringResources.titleToFront).takeIf { TextdesignCanvasAction.BRINGTOFRONT in actions },
                ),
                listOfNotNull(
                    ButtonItem(3, DrawableResources.undoIcon, false).takeIf { TextdesignCanvasAction.UNDO in actions },
                    ButtonItem(4, DrawableResources.redoIcon, false).takeIf { TextdesignCanvasAction.REDO in actions },
                ),
              ),
        )
      }

      colors?.let {
        val colorListItems = designConfig.getColorList()
        colorListItems.clear()
        // Header first, then one color item per palette in order; a palette lacking a color throws
        // after the list was already cleared.
        colorListItems.add(ColorHeaderItem(StringResources.colorHeaderTitle))

        it.mapTo(colorListItems) { palette ->
          val colorRGBA = palette.color?.value ?: throw RuntimeException("TextDesign color value is not defined")

          TextdesignColorItem(palette.name, ColorSource(colorRGBA))
        }
      }

      // Matching is by equal identifier; an empty items array removes nothing, and ids not present
      // in the list are ignored.
      items?.let { existingItems ->
        // Removes every text design whose identifier is listed in the items.
        designConfig.textDesignList.removeAll { designItem ->
          existingItems.any { designItem.id == it.identifier }
        }
      }
    } catch (e: NoClassDefFoundError) {
    }
  }
}
