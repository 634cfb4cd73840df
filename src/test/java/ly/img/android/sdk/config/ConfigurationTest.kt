package ly.img.android.sdk.config

import android.net.Uri
import assets.FontFileSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.PanelItem2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.Edition
import textdesigns.TextDesignFour
import textdesigns.TextDesignOne

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {
  private fun palette(name: String, color: String) =
    ColorPalette().also { it.name = name; it.color = Color().apply { parseRaw(color) } }

  private fun font(id: String, name: String? = null, uri: String? = null) = FontElement().also {
    it.identifier = id
    it.name = name
    it.fontURI = uri?.let { u -> ConfigUri().apply { this.uri = Uri.parse(u) } }
  }

  private fun kinds(list: List<PanelItem2>) = list.map { "${it.javaClass.simpleName}:${it.getId()}" }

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
    assertEquals(listOf("imgly_font_serif"), settingsList.getSettingsModel<UiConfigText>().fontList.map(FontItem::getFontId))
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
