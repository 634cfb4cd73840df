/*
 * The transform tool: the crop aspects of AssetConfig as rows, a tap applying the aspect through
 * TransformSettings, and the rotate and flip actions.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import assets.CropAspectAsset
import features.Feature
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView

/**
 * The aspect rows and the rotate and flip actions are built each time the panel attaches; both
 * lists share this panel's TransformSettings, so a tap changes the crop state straight away.
 */
open class TransformToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
  private val transformSettings: TransformSettings = stateHandler[TransformSettings::class]
  /**
   * Keeps every crop aspect, hidden ones too; the row ids are looked up in this list when a row is
   * tapped.
   */
  private val aspects = stateHandler[AssetConfig::class].getAssetList(CropAspectAsset::class.java)

  override fun getLayoutResource() = R.layout.imgly_panel_tool_transform

  override fun getHistorySettings(): Array<Class<out Settings<*>>>? = arrayOf(TransformSettings::class.java)

  override fun feature() = Feature.TRANSFORM

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // One row for each aspect that is not hidden: its id, with its ratio (or the word for free) as its name.
    val aspectItems = aspects.filter { !it.isHidden }.map {
      // For example, an aspect 16 wide and 9 high is named "16:9", and the free aspect is named by
      // its string; no thumbnail is given.
      AssetItem(it.id, if (it.isFreeAspect) context.getString(R.string.transform_crop_free) else "${it.width}:${it.height}", null)
    }
    panelView.findViewById<HorizontalListView>(R.id.aspectList).adapter = DataSourceListAdapter().apply {
      setData(aspectItems)
      // The tapped row's id is looked up again in the aspect list; an id the list lacks leaves the
      // transform unchanged.
      setOnItemClickListener { aspects[(it as AssetItem).id]?.let { aspect -> transformSettings.applyAspect(aspect) } }
      // Marks the row of the aspect now in use; if that aspect is hidden, no row matches and null
      // is passed.
      selectItem(aspectItems.firstOrNull { it.id == transformSettings.resolveAspect.id })
    }
    panelView.findViewById<HorizontalListView>(R.id.transformActionList).adapter = DataSourceListAdapter().apply {
      setData(listOf(
        QuickOptionItem(ROTATE, R.string.transform_rotate, null),
        QuickOptionItem(FLIP, R.string.transform_flip, null)
      ))
      setOnItemClickListener {
        // The option id decides the action; any other id does nothing.
        when ((it as QuickOptionItem).id) {
          ROTATE -> transformSettings.rotateLeft()
          FLIP -> transformSettings.toggleHorizontalFlip()
        }
      }
    }
  }

  companion object {
    /**
     * These ids only need to differ, as the click listener matches on them.
     */
    private const val ROTATE = 0
    private const val FLIP = 1
  }
}
