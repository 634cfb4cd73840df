/*
 * The sticker tool: UiConfigSticker's categories in one list, the stickers of the chosen category
 * in another. A sticker tap adds an image sticker layer of that sticker's asset, selects it and
 * opens the sticker options on top. A category whose stickers come from a custom sticker screen
 * shows that screen in the panel instead of the sticker list, and the sticker the screen hands back
 * is registered as an asset and added the same way, as is an image that the user picks in the
 * system picker from the personal category. Cancel puts the layer list back as it was.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.widget.Toast
import android.view.View
import androidx.fragment.app.FragmentManager
import app.AppContext
import assets.StickerConfig
import core.StringRes
import features.Feature
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.CustomStickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.PersonalStickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ViewVisibilityListener

/** Panel that adds stickers from the configured categories, or from a category's custom sticker screen. */
open class StickerToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
  private val uiConfigSticker: UiConfigSticker = stateHandler[UiConfigSticker::class]
  private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
  private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]

  private lateinit var categoryListView: HorizontalListView
  private lateinit var stickerListView: HorizontalListView
  private lateinit var stickerListAdapter: DataSourceListAdapter
  private lateinit var customStickerContainer: View
  private lateinit var fragmentManager: FragmentManager
  private var customStickersFragment: CustomStickersFragment? = null

  final override fun feature(): Feature = Feature.STICKER

  override fun getLayoutResource() = R.layout.imgly_panel_tool_sticker

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    fragmentManager = (panelView.context as ImgLyContext).activity.supportFragmentManager
    customStickerContainer = panelView.findViewById(R.id.customStickerContainer)
    // Its own id, so that a screen goes into this panel even when another sticker panel lies below.
    customStickerContainer.id = View.generateViewId()
    stickerListView = panelView.findViewById(R.id.stickerList)
    stickerListAdapter = DataSourceListAdapter().apply {
      setOnItemClickListener { addSticker(it as StickerItem) }
    }
    stickerListView.adapter = stickerListAdapter
    categoryListView = panelView.findViewById(R.id.stickerCategoryList)
    categoryListView.adapter = DataSourceListAdapter().apply {
      setData(uiConfigSticker.categoryList)
      setOnItemClickListener {
        when (it) {
          is StickerItem -> addSticker(it)
          is CustomStickerCategoryItem -> showCustomStickers(it)
          is StickerCategoryItem -> showStickers(it.stickers)
          is PersonalStickerCategoryItem -> pickPersonalSticker()
        }
      }
    }
  }

  override fun onDetach() {
    super.onDetach()
    removeCustomStickers()
  }

  private fun showStickers(stickers: List<StickerItem>) {
    removeCustomStickers()
    customStickerContainer.visibility = View.GONE
    stickerListAdapter.setData(stickers)
    stickerListView.visibility = View.VISIBLE
  }

  private fun showCustomStickers(category: CustomStickerCategoryItem) {
    removeCustomStickers()
    stickerListView.visibility = View.GONE
    customStickerContainer.visibility = View.VISIBLE
    val fragment = category.fragmentClass.getDeclaredConstructor().newInstance()
    fragment.setStickerSelectListener { image -> addImageSticker(image.toString()) }
    fragmentManager.beginTransaction().replace(customStickerContainer.id, fragment).commitNow()
    customStickersFragment = fragment
  }

  /** Lets the user pick an image of their own in the system picker; it becomes a sticker. */
  private fun pickPersonalSticker() {
    val intent = Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
    try {
      (toolView.context as ImgLyContext).activity.startActivityWithResult(intent) { resultCode, data ->
        val image = data?.data
        if (resultCode == Activity.RESULT_OK && image != null) addImageSticker(image.toString())
      }
    } catch (ignored: ActivityNotFoundException) {
      Toast.makeText(AppContext.context, StringRes.noPickerApp, Toast.LENGTH_LONG).show()
    }
  }

  /** Registers the image as a sticker asset, with the tint options of the stickers the user adds, and adds it. */
  private fun addImageSticker(image: String) {
    val config = StickerConfig.create(image, image)
    assetConfig.addAssets(config)
    addSticker(config)
  }

  private fun removeCustomStickers() {
    customStickersFragment?.let { fragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
    customStickersFragment = null
  }

  private fun addSticker(item: StickerItem) {
    assetConfig.findAsset(StickerConfig::class.java, item.id)?.let { addSticker(it) }
  }

  /** Adds a layer of the sticker on top, selects it and opens its options. */
  private fun addSticker(config: StickerConfig) {
    val layer = ImageStickerLayerSettings(config)
    layerListSettings.addLayer(layer)
    layerListSettings.selectLayer(layer)
    menuState.openTool("imgly_tool_sticker_options")
  }

  override fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
    playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(panelView, "translationY", categoryListView.height.toFloat(), 0f)
    )
    addListener(ViewVisibilityListener(panelView))
    duration = 300
  }

  override fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
    playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, categoryListView.height.toFloat())
    )
    addListener(ViewVisibilityListener(panelView))
    duration = 300
  }
}
