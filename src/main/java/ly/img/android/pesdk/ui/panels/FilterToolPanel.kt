/*
 * The filter tool: the rows of UiConfigFilter's list, each drawn by a FilterPreviewView with its
 * filter; a tap sets the filter in FilterSettings at its own intensity, and the slider sets the
 * intensity of a filter that has one.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import features.Feature
import filter.FilterModel
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider

open class FilterToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), SeekSlider.OnSeekBarChangeListener {
  private val filterSettings: FilterSettings = stateHandler[FilterSettings::class]
  private val filters = stateHandler[AssetConfig::class].getAssetList(FilterModel::class.java)
  private val filterList = stateHandler[UiConfigFilter::class].filterList
  private var seekSlider: SeekSlider? = null

  override fun getLayoutResource() = R.layout.imgly_panel_tool_filter

  override fun getHistorySettings(): Array<Class<out Settings<*>>>? = arrayOf(FilterSettings::class.java)

  override fun feature() = Feature.FILTER

  override fun onSeekChanged(bar: SeekSlider, value: Float) {
    filterSettings.setIntensity(value)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    seekSlider = panelView.findViewById<SeekSlider>(R.id.filterSeekSlider).apply {
      setAbsoluteMinMaxValue(0f, 1f)
      setSteps(255)
      setOnSeekBarChangeListener(this@FilterToolPanel)
    }
    syncSlider()
    panelView.findViewById<HorizontalListView>(R.id.filterList).adapter = object : DataSourceListAdapter() {
      // Each row is a preview of the picture with the row's filter.
      override fun getItemViewType(position: Int) = R.layout.imgly_list_item_filter

      override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItemAt(position) as AssetItem
        item.getFilter(filters)?.let { holder.itemView.findViewById<FilterPreviewView>(R.id.filterPreview).setFilter(it) }
      }
    }.apply {
      setData(filterList)
      setOnItemClickListener { item ->
        (item as AssetItem).getFilter(filters)?.let {
          filterSettings.setFilter(it)
          filterSettings.setIntensity(it.getIntensity())
          syncSlider()
        }
      }
      selectItem(filterList.findById(filterSettings.getFilterOrNone().id))
    }
  }

  /** Shows the stored intensity, from the neutral point of the stored filter; hidden for a filter without intensity. */
  private fun syncSlider() {
    seekSlider?.apply {
      val filter = filterSettings.getFilterOrNone()
      value = filterSettings.getIntensity()
      snapValue = filter.getIntensity()
      neutralStartPoint = filter.getNeutralStartPoint()
      visibility = if (filter.hasIntensity()) View.VISIBLE else View.INVISIBLE
    }
  }
}
