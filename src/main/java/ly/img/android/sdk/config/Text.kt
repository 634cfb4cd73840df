/*
 * Copies a parsed text-tool configuration into the UiConfigText model taken from the SettingsList.
 * Each non-null field replaces the matching list or value, and a null field leaves it unchanged.
 * applyOn works in a fixed order: options, canvas actions, fonts, default color, text colors,
 * background colors and then the emoji flag, so an exception in one step skips all later ones.
 * Fonts are looked up in the bundled packs first and only otherwise registered from a URI.
 */
package ly.img.android.sdk.config

import android.graphics.Paint
import android.util.Log
import asset.ColorSource
import assets.FontFileSource
import datasource.DataSourceList
import defaultfonts.DefaultFontPack
import extrafonts.ExtraFontPack
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.AlignmentActionItem
import ly.img.android.pesdk.ui.panels.item.ButtonItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPreviewActionItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.ItemPanelBuilder
import ly.img.android.pesdk.ui.panels.item.StickerCanvasActionItem
import resources.DrawableResources
import resources.StringResources

/**
 * Configuration of the text tool: the action menu, the canvas actions, the fonts,
 * the default text color and the colors offered for text and background.
 */
class Text {
  var allowEmojis = false

  var actions: Array<TextAction>? = null
  var canvasActions: Array<StickerCanvasAction>? = null
  var defaultTextColor: Color? = null
  var textColors: Array<ColorPalette>? = null
  var backgroundColors: Array<ColorPalette>? = null
  var fonts: Array<FontElement>? = null

  /**
   * @hide
   */
  fun applyOn(settingsList: SettingsList) {
    // Only NoClassDefFoundError is caught, which ends the apply silently; the RuntimeExceptions
    // for a font without an identifier or a palette without a color leave applyOn.
    try {
      // Lookup pool for font ids; each pack has its own try, so one missing pack still lets the
      // other be added.
      val allFontItems =
          DataSourceList<FontItem>().apply {
            // The font packs are optional dependencies.
            try {
              addAll(DefaultFontPack.getFontPack())
            } catch (e: NoClassDefFoundError) {
            }
            try {
              addAll(ExtraFontPack.getFontPack())
            } catch (e: NoClassDefFoundError) {
            }
          }

      val config = settingsList.config
      val textConfig = settingsList.getSettingsModel<UiConfigText>()

      actions?.let {
        val optionItems = textConfig.optionList
        // Replaces the options completely, in the given order; a repeated action gives a repeated
        // item.
        optionItems.clear()
        it.mapTo(optionItems) {
          when (it) {
            TextAction.ALIGNMENT -> AlignmentActionItem(5, R.string.option_alignment, Paint.Align.CENTER)
            TextAction.COLOR -> ColorPreviewActionItem(3, 0)
            TextAction.FONT -> ActionItem(2, StringResources.pesdk_text_fontSelection_title_name)
            TextAction.BACKGROUNDCOLOR -> ColorPreviewActionItem(4, 0)
            TextAction.DURATION -> ActionItem(13, R.string.option_duration)
          }
        }
      }

      // Three groups are built: add/delete, bring to front, and undo/redo. An absent action drops
      // its item, and a group left with no items stays as an empty list.
      canvasActions?.let { actions ->
        ItemPanelBuilder.textCanvasActions(
            list = textConfig.quickOptionsList,
            groups = listOfNotNull(
                listOfNotNull(
                    StickerCanvasActionItem(0, StringResources.titleAdd).takeIf { StickerCanvasAction.ADD in actions },
                    StickerCanvasActionItem(9, StringResources.titleDelete).takeIf { StickerCanvasAction.DELETE in actions },
                ),
                listOfNotNull(
                    StickerCanvasActionItem(8, StringResources.titleToFront).takeIf { StickerCanvasAction.BRINGTOFRONT in actions },
                ),
                listOfNotNull(
                    ButtonItem(11, DrawableResources.undoIcon, false).takeIf { StickerCanvasAction.UNDO in actions },
                    ButtonItem(12, DrawableResources.redoIcon, false).takeIf { StickerCanvasAction.REDO in actions },
                ),
            ),
        )
      }

      fonts?.let {
        val fontListItems = textConfig.fontList
        fontListItems.clear()

        it.mapNotNullTo(fontListItems) {
          val fontId = it.identifier ?: throw RuntimeException("Font identifier needs to be not null")

          // A pack font wins over a URI; its name is overridden only when the config gives one.
          var fontItem = allFontItems.findById(fontId)
          if (fontItem != null) {
            val name = it.name
            if (name != null) {
              fontItem.name = name
            }
          }

          // An unknown id needs a URI, which is registered as a font asset under that id, the same
          // id given to the new FontItem.
          if (fontItem == null) {
            fontItem = it.let {
              val fontURI = it.fontURI?.uri
              if (fontURI != null) {
                config.putAssets(true, FontFileSource(fontId, fontURI))
                FontItem(fontId, it.name)
              } else {
                null
              }
            }
          }

          if (fontItem != null) {
            fontItem
          } else {
            // Fonts resolved neither way are logged and dropped, since mapNotNullTo skips nulls.
            Log.e("ConfigLoader", "Cant find font with id $fontId")
            null
          }
        }
      }

      // Only a null array falls back to the default pack; an empty array leaves fontList empty.
      if (fonts == null) {
        textConfig.setFontList(DefaultFontPack.getFontPack())
      }

      defaultTextColor?.let {
        textConfig.setDefaultTextColor(it.value)
      }

      textColors?.let {
        val colorListItems = textConfig.textColorList
        colorListItems.clear()
        // The header comes first, so n palettes give n + 1 entries.
        colorListItems.add(ColorHeaderItem(StringResources.colorHeaderTitle))

        it.mapTo(colorListItems) { palette ->
          val colorRGBA = palette.color?.value ?: throw RuntimeException("Text color value is not defined")

          ColorItem(palette.name, ColorSource(colorRGBA))
        }
      }

      backgroundColors?.let {
        val colorListItems = textConfig.textBackgroundColorList
        colorListItems.clear()
        colorListItems.add(ColorHeaderItem(StringResources.colorHeaderTitle))

        it.mapTo(colorListItems) { palette ->
          val colorRGBA = palette.color?.value ?: throw RuntimeException("Text background color value is not defined")

          ColorItem(palette.name, ColorSource(colorRGBA))
        }
      }

      // Reached only when no earlier step threw; the filter is on unless the config sets
      // allowEmojis, whose default is false.
      TextLayerSettings.isEmojiFilterEnabled = !allowEmojis
    } catch (e: NoClassDefFoundError) {
    }
  }
}
