package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import api.GiphyService
import assets.StickerConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.feed.GiphyStickerFragment
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.CustomStickerCategoryItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import firststickerpack.FirstStickerPackProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ly.img.android.sdk.config.Configuration
import ly.img.android.sdk.config.StickerClass
import ly.img.android.sdk.config.TintMode
import sdk.Edition
import java.time.Duration

/** The sticker tool in the running editor. */
@RunWith(RobolectricTestRunner::class)
class StickerToolPanelTest {

  @After
  fun reset() {
    GiphyService.issuedKeys.clear()
    StickerConfig.defaultTintOption = StickerConfig.TintOptions.NO_OPTIONS
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

  private fun editor(settings: SettingsList = LicensedSettingsList()): EditorActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    return Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
  }

  private fun open(activity: EditorActivity): View {
    activity.stateHandler[UiStateMenu::class].openTool("imgly_tool_sticker_selection")
    idle()
    return activity.stateHandler[UiStateMenu::class].getCurrentPanel()!!.toolView
  }

  private fun tap(panel: View, listId: Int, position: Int) {
    val list = panel.findViewById<RecyclerView>(listId)
    list.measure(2000, 200)
    list.layout(0, 0, 2000, 200)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
  }

  @Test
  fun stickerTapAddsTheSelectedLayerAndOpensItsOptionsAndCancelTakesItBack() {
    val activity = editor()
    val handler = activity.stateHandler
    // A bundled pack, as the configuration offers it: its stickers' assets are there by default.
    handler[UiConfigSticker::class].categoryList.add(FirstStickerPackProvider.getStickerCategory())
    val panel = open(activity)
    assertEquals(View.GONE, panel.findViewById<View>(R.id.stickerList).visibility)
    tap(panel, R.id.stickerCategoryList, 0)
    tap(panel, R.id.stickerList, 0)

    val layers = handler[LayerListSettings::class]
    val layer = layers.layerSettingsList.single() as ImageStickerLayerSettings
    assertEquals("imgly_sticker_first", layer.getStickerConfig()!!.id)
    assertSame(layer, layers.getSelectedLayer())
    val menu = handler[UiStateMenu::class]
    assertEquals("imgly_tool_sticker_options", menu.currentToolId)

    menu.closeTool(true)
    assertTrue(menu.currentPanel is StickerToolPanel)
    menu.closeTool(true)
    idle()
    assertTrue(layers.layerSettingsList.isEmpty())
    assertNull(layers.getSelectedLayer())
  }

  @Test
  fun giphyCategoryShowsTheSearchScreenInThePanelAndAPickBecomesALayer() {
    val activity = editor()
    val handler = activity.stateHandler
    GiphyService.issuedKeys += "app-key"
    handler[GiphySettings::class].apiKey = "app-key"
    handler[UiConfigSticker::class].categoryList.add(CustomStickerCategoryItem("giphy", "GIPHY", null, GiphyStickerFragment::class.java))
    val panel = open(activity)
    tap(panel, R.id.stickerCategoryList, 0)

    val fragment = activity.supportFragmentManager.fragments.single() as GiphyStickerFragment
    assertSame(panel, fragment.requireView().parent.parent)
    val grid = fragment.requireView().findViewById<RecyclerView>(giphy.R.id.recycler_view)
    assertEquals(60, fragment.adapter.itemCount)
    grid.getChildAt(1).performClick()
    idle()

    val url = "https://stickers.example/happy-dog.gif"
    val layers = handler[LayerListSettings::class]
    val layer = layers.layerSettingsList.single() as ImageStickerLayerSettings
    assertSame(handler[AssetConfig::class].findAsset(StickerConfig::class.java, url), layer.getStickerConfig())
    assertSame(layer, layers.getSelectedLayer())
    val menu = handler[UiStateMenu::class]
    assertEquals("imgly_tool_sticker_options", menu.currentToolId)
    menu.closeMenu()
    assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    assertEquals(1, layers.layerSettingsList.size)
  }

  @Test
  fun personalCategoryPicksAnImageThatBecomesAStickerLayer() {
    val settings = LicensedSettingsList()
    Configuration().apply { sticker = StickerClass().apply { personalStickers = true; defaultPersonalStickerTintMode = TintMode.SOLID } }.applyOn(settings)
    val activity = editor(settings)
    tap(open(activity), R.id.stickerCategoryList, 0)
    val picker = shadowOf(activity).nextStartedActivityForResult
    assertEquals(listOf(Intent.ACTION_PICK, "image/*"), listOf(picker.intent.action, picker.intent.type))
    val image = Uri.parse("file:///photos/me.png")
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
    idle()
    val layer = activity.stateHandler[LayerListSettings::class].getSelectedLayer() as ImageStickerLayerSettings
    assertSame(activity.stateHandler[AssetConfig::class].findAsset(StickerConfig::class.java, image.toString()), layer.getStickerConfig())
    assertEquals(StickerConfig.TintOptions.SOLID_STICKER, layer.getStickerConfig()!!.tintOptions)
    assertEquals("imgly_tool_sticker_options", activity.stateHandler[UiStateMenu::class].currentToolId)
  }

  @Test
  fun durationOptionOnlyForVideos() {
    for ((edition, offered) in listOf(Edition.PESDK to false, Edition.VESDK to true)) {
      val options = editor(LicensedSettingsList(edition)).stateHandler[UiConfigSticker::class].getOptions()
      assertEquals(offered, options.any { it.id == 16 })
    }
  }

  @Test
  fun withoutLicenceTheToolDoesNotOpen() {
    val activity = editor(SettingsList(Edition.PESDK))
    activity.stateHandler[UiStateMenu::class].openTool("imgly_tool_sticker_selection")
    idle()
    assertNull(activity.stateHandler[UiStateMenu::class].currentPanel)
    assertEquals(0, activity.findViewById<ViewGroup>(R.id.toolContainer).childCount)
  }
}
