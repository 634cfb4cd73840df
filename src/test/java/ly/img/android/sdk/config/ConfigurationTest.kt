package ly.img.android.sdk.config

import android.net.Uri
import assets.CropAspectAsset
import assets.FontFileSource
import assets.StickerConfig
import ly.img.android.pesdk.backend.layer.a1_2
import ly.img.android.pesdk.backend.layer.y0_2
import ly.img.android.pesdk.backend.layer.z0_2
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonReader
import sdk.Edition
import textdesigns.TextDesignFour
import textdesigns.TextDesignOne

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {
  private fun read(json: String) =
    FileMapper.getReader(Configuration::class.java).readObjectMap(IMGLYJsonReader.readJson(json, false)!!)!!

  @Test fun toolListFollowsTheConfigurationAndTheLicence() {
    fun tools(settingsList: SettingsList) = settingsList.also { read("""{"tools":["text","trim","transform","sticker"]}""").applyOn(it) }
      .getSettingsModel<UiConfigMainMenu>().toolList.map { it.id }
    assertEquals(listOf("imgly_tool_text", "imgly_tool_transform", "imgly_tool_sticker_selection"), tools(LicensedSettingsList()))
    assertEquals(
      listOf("imgly_tool_text", "imgly_tool_trim", "imgly_tool_transform", "imgly_tool_sticker_selection"),
      tools(LicensedSettingsList(Edition.VESDK))
    )
    assertEquals(emptyList<String>(), tools(SettingsList(Edition.VESDK)))
  }

  @Test fun forceCropZoomAndSnapping() {
    EditorShowState.allowedGestures = 7
    val settingsList = SettingsList(Edition.PESDK)
    read("""{"forceCrop":true,"transform":{},"enableZoom":false,"snapping":{
      "rotation":{"snapToAngles":[0,90],"threshold":5},
      "position":{"snapToTop":0.25,"snapToVerticalCenter":false,"threshold":8}}}""").applyOn(settingsList)

    assertEquals(UiConfigAspect.ForceCrop.SHOW_TOOL_ALWAYS, settingsList.getSettingsModel<UiConfigAspect>().forceCropMode)
    assertTrue(settingsList.config.getAssetList(CropAspectAsset::class.java).none { it.isFreeAspect })
    assertEquals(5, EditorShowState.allowedGestures)
    listOf(a1_2.snapAngles, y0_2.snapAngles, z0_2.snapAngles).forEach { assertArrayEquals(floatArrayOf(0f, 90f), it, 0f) }
    assertEquals(listOf(8f, 8f, 8f), listOf(a1_2.snapRangeInDp, y0_2.snapRangeInDp, z0_2.snapRangeInDp))
    assertEquals(listOf(0.25f, 0.25f, 0.25f), listOf(a1_2.snapToTop, y0_2.snapToTop, z0_2.snapToTop))
    assertTrue(listOf(a1_2.snapToLeft, y0_2.snapToLeft, z0_2.snapToLeft).all { it.isNaN() })
    assertFalse(a1_2.snapToVerticalCenter || y0_2.snapToVerticalCenter || z0_2.snapToVerticalCenter)
  }

  private fun palette(name: String, color: String) =
    ColorPalette().also { it.name = name; it.color = Color().apply { parseRaw(color) } }

  private fun font(id: String, name: String? = null, uri: String? = null) = FontElement().also {
    it.identifier = id
    it.name = name
    it.fontURI = uri?.let(::configUri)
  }

  private fun configUri(value: String) = ConfigUri().apply { uri = Uri.parse(value) }

  private fun kinds(list: List<AbstractOptionItem>) = list.map { "${it.javaClass.simpleName}:${it.getId()}" }

  @Test fun textFontsAndColours() {
    val settingsList = SettingsList(Edition.PESDK)
    Text().apply {
      fonts = arrayOf(font("imgly_font_mono", "Code"), font("my_font", "Mine", "file:///sdcard/a.ttf"), font("lost"))
      textColors = arrayOf(palette("Red", "#FF0000"))
      backgroundColors = arrayOf(palette("Clear", "#00000000"), palette("Blue", "#0000FF"))
    }.applyOn(settingsList)

    val textConfig = StateHandler(null, settingsList)[UiConfigText::class]
    assertEquals(listOf("imgly_font_mono" to "Code", "my_font" to "Mine"), textConfig.fontList.map { it.fontId to it.name })
    assertEquals(Uri.parse("file:///sdcard/a.ttf"), settingsList.config.findAsset(FontFileSource::class.java, "my_font")!!.uri)
    assertTrue(textConfig.textColorList[0] is ColorHeaderItem)
    assertEquals(listOf(0xFFFF0000.toInt()), textConfig.textColorList.drop(1).map { it.colorSource.color })
    assertTrue(textConfig.textBackgroundColorList[0] is ColorHeaderItem)
    assertEquals(listOf(0, 0xFF0000FF.toInt()), textConfig.textBackgroundColorList.drop(1).map { it.colorSource.color })

    // Without a font list, the default pack is taken.
    Text().applyOn(settingsList)
    // Emojis are not allowed by default, so the text layers' emoji filter is on.
    assertTrue(TextLayerSettings.isEmojiFilterEnabled)
    assertEquals(listOf("imgly_font_serif"), settingsList.getSettingsModel<UiConfigText>().fontList.map(FontItem::getFontId))
  }

  @Test fun stickerCategoriesFromPacksAndNewStickers() {
    val settingsList = SettingsList(Edition.PESDK)
    fun category(id: String, name: String? = null, vararg items: StickerItemClass) = StickerCategoryClass().also {
      it.identifier = id
      it.name = name
      it.items = if (items.isEmpty()) null else arrayOf(*items)
    }
    fun item(id: String, image: String? = null) = StickerItemClass().also {
      it.identifier = id
      it.stickerURI = image?.let(::configUri)
      it.tintMode = TintMode.COLORIZED
    }
    StickerClass().apply {
      personalStickers = true
      categories = arrayOf(
        category("imgly_sticker_category_second", "Renamed"),
        category("mine", null, item("imgly_sticker_first"), item("new_sticker", "file:///s.png")),
        category("nowhere")
      )
    }.applyOn(settingsList)

    val categories = settingsList.getSettingsModel<UiConfigSticker>().categoryList
    assertEquals(listOf("imgly_sticker_category_personal", "imgly_sticker_category_second", "mine"), categories.map { it.id })
    assertEquals("Renamed", categories[1].name)
    assertEquals(listOf("imgly_sticker_first", "new_sticker"), (categories[2] as StickerCategoryItem).stickers.map { it.id })
    val newSticker = settingsList.config.findAsset(StickerConfig::class.java, "new_sticker")!!
    assertEquals(StickerConfig.TintOptions.COLORIZED_STICKER, newSticker.tintOptions)

    // Without configured categories the packs are shown; the third one only in the video edition.
    StickerClass().applyOn(settingsList)
    assertEquals(listOf("imgly_sticker_category_first", "imgly_sticker_category_second"), categories.map { it.id })
  }

  @Test fun textDesignRemovesDesignsAndGroupsCanvasActions() {
    val settingsList = SettingsList(Edition.PESDK)
    Textdesign().apply {
      items = arrayOf(ExistingItem().also { it.identifier = TextDesignOne.ID }, ExistingItem().also { it.identifier = "unknown" })
      canvasActions = arrayOf(TextdesignCanvasAction.UNDO, TextdesignCanvasAction.DELETE, TextdesignCanvasAction.INVERT)
      colors = arrayOf(palette("Green", "#00FF00"))
    }.applyOn(settingsList)

    val designConfig = settingsList.getSettingsModel<UiConfigTextDesign>()
    val ids = designConfig.textDesignList.map { it.id }
    assertEquals(15, ids.size)
    assertTrue(TextDesignOne.ID !in ids && TextDesignFour.ID in ids)
    assertEquals(
      listOf("TextdesignCanvasActionItem:2", "SeparatorItem:1", "InvertActionItem:0", "SeparatorItem:1", "ButtonItem:3"),
      kinds(designConfig.quickOptionList)
    )
    assertTrue(designConfig.getColorList()[0] is ColorHeaderItem)
    assertEquals(0xFF00FF00.toInt(), designConfig.getColorList()[1].colorSource.color)
  }
}
