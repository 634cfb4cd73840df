/*
 * Shows the audio tracks to pick an audio overlay from, built like the video library: a category
 * list from UiConfigAudio.audioTrackLists drives a second list with the chosen category's tracks.
 * The chosen category is kept in UiStateAudio and chosen again on the next attach. Tapping a track
 * makes it the audio overlay and closes the gallery, which brings back the overlay options panel.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import features.Feature
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.PanelItem

/**
 * Panel to choose the [AudioOverlaySettings.audioOverlay] from the configured audio track lists.
 */
open class AudioGalleryToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.OnItemClickListener<PanelItem> {

  private val config: UiConfigAudio = stateHandler[UiConfigAudio::class]
  private val audioState: UiStateAudio = stateHandler[UiStateAudio::class]
  private val audioOverlaySettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
  private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]

  private lateinit var trackListView: RecyclerView
  private lateinit var categoryListView: RecyclerView
  private val categoryListAdapter = DataSourceListAdapter()
  private val trackListAdapter = DataSourceListAdapter()

  final override fun feature(): Feature = Feature.AUDIO

  override fun getLayoutResource() = R.layout.panel_tool_audio_gallery

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(AudioOverlaySettings::class.java)

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    trackListView = view.findViewById(R.id.grid)
    categoryListView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    trackListAdapter.setListener(this)
    trackListView.adapter = trackListAdapter
    categoryListAdapter.setDataSource(config.audioTrackLists)
    categoryListAdapter.setListener(this)
    categoryListView.adapter = categoryListAdapter

    // The stored category, or the first one if the stored one is gone; selecting it shows its tracks.
    (config.audioTrackLists.getOrNull(audioState.selectedCategoryIndex) ?: config.audioTrackLists.firstOrNull())
        ?.let { categoryListAdapter.setSelectedItem(it) }
  }

  override fun onItemClick(item: PanelItem?) {
    when (item) {
      is CategoryItem -> {
        audioState.category = item
        audioState.selectedCategoryIndex = categoryListAdapter.indexOf(item)
        trackListView.scrollToPosition(0)
        trackListAdapter.setDataSource(item.items)
      }
      is AudioTrackItem -> {
        audioOverlaySettings.audioOverlay = item.track
        menuState.closeCurrentTool()
      }
    }
  }
}
