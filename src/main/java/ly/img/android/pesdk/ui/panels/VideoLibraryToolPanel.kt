/*
 * Shows a panel where the user picks video clips and appends them to the video composition. Clips
 * come either from configured category lists or from the system picker. A horizontal category list
 * drives a second grid: tapping a category puts that category's items in the grid and stores the
 * selected index in the library state, so it can be restored on the next attach. The panel listens
 * to the configured lists and re-selects the stored category when its entry changes. Tapping a
 * video, or finishing a picker result, adds the clips to the composition settings and then closes
 * the menu.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.AppContext
import features.Feature
import core.MediaType
import core.StringRes
import ly.img.android.pesdk.ui.panels.item.VideoPickerItem
import picker.PickerIntents
import composition.VideoClip
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.adapter.ListItem
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.VideoItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.ItemList
import ly.img.android.pesdk.utils.SourceUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriUtils
import ly.img.android.pesdk.utils.ViewVisibilityListener

/**
 * Panel responsible for selecting video clips from the library to be combined on a [ly.img.android.pesdk.backend.model.state.VideoCompositionSettings].
 */
open class VideoLibraryToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.OnItemClickListener<PanelItem>,
    ItemList.Callback {

  /**
   * Category lists that feed the category adapter; the companion activates the panel only when
   * this holds at least one list.
   */
  private val config: UiConfigVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
  private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
  private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
  /**
   * Holds the selected category index so it survives detaching and reattaching the panel.
   */
  private val libraryState: UiStateVideoLibrary = stateHandler[UiStateVideoLibrary::class]

  /**
   * Nullable, so the show animator falls back to the video grid and expanding is skipped when the
   * layout has no draggable view.
   */
  private var expandView: DraggableExpandView? = null
  private lateinit var videoListView: RecyclerView
  private lateinit var categoryListView: RecyclerView
  private lateinit var categoryListAdapter: DataSourceListAdapter
  private lateinit var videoListAdapter: DataSourceListAdapter

  final override fun feature(): Feature = Feature.VIDEO_LIBRARY

  override fun getLayoutResource() = layoutRes

  /**
   * An empty array means no settings are recorded for undo while this panel is open.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> = emptyArray()

  override fun isCancelable(): Boolean = false

  /**
   * Views are looked up before attaching so the lateinit lists exist when onAttached wires their
   * adapters.
   */
  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    expandView = view.findViewById(R.id.draggable_expand)
    videoListView = view.findViewById(R.id.grid)
    categoryListView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    val lists = config.videoClipLists
    // Registering the panel as a callback is what routes list changes into onItemChanged and
    // onItemRangeChanged below.
    lists.addListener(this)

    categoryListAdapter = DataSourceListAdapter().apply {
      setDataSource(lists)
      setListener(this@VideoLibraryToolPanel)
    }
    categoryListView.adapter = categoryListAdapter

    // Gets no data source yet; it is filled only when a category is clicked.
    videoListAdapter = DataSourceListAdapter().apply {
      setListener(this@VideoLibraryToolPanel)
    }
    videoListView.adapter = videoListAdapter

    // Select the stored category, or the first category if the stored one is gone
    (categoryListAdapter.data.getOrNull(libraryState.selectedCategory)
        ?: categoryListAdapter.data.firstOrNull { it is CategoryItem })?.let { selected: ListItem ->
      categoryListAdapter.setSelectedItem(selected)
      // For example, if the stored index is 3 but only two lists exist, getOrNull gives null and
      // the first CategoryItem is selected instead.
      categoryListAdapter.notifySelectedItemChanged(selected)
    }

  }

  /** Releases what onAttached registered on the configured lists, so a closed panel hears no more of them. */
  override fun onDetached() {
    config.videoClipLists.removeListener(this)
    categoryListAdapter.setDataSource(emptyList())
    videoListAdapter.setDataSource(emptyList())
  }

  override fun onItemClick(item: PanelItem?) {
    when (item) {
      is CategoryItem -> {
        // The stored index is the category's position in the adapter, which refreshCategoryItem
        // later compares against changed list positions.
        libraryState.selectedCategory = categoryListAdapter.indexOf(item)
        // Reset to the top so a new category does not open at the previous category's scroll
        // offset.
        videoListView.scrollToPosition(0)
        videoListAdapter.setDataSource(item.items)
        // Posted to the view's queue, so expanding runs after the current click handling and the
        // data source swap.
        expandView?.post(::expandPanel)
      }
      is VideoItem -> {
        val id = "LoadVideoClip${System.identityHashCode(null)}"
        VideoClipLoader(id, this, item).start()
      }
      is VideoPickerItem -> {
        openSystemPicker()
      }
    }
  }

  override fun onItemAdded(data: MutableList<*>, index: Int) {
    // nothing to do
  }

  override fun onItemChanged(data: MutableList<*>, index: Int) {
    // Refreshes after a 100 ms delay rather than immediately; only a change at the selected
    // position has any effect.
    videoListView.postDelayed({ refreshCategoryItem(index) }, 100)
  }

  override fun onItemRemoved(data: MutableList<*>, index: Int) {
    // nothing to do
  }

  override fun onItemRangeChanged(data: MutableList<*>, start: Int, end: Int) {
    // The end index is exclusive, as refreshCategoryRange checks start until end - 1.
    videoListView.postDelayed({ refreshCategoryRange(start, end) }, 100)
  }

  override fun beforeItemChanged(data: MutableList<*>, index: Int) {
    // nothing to do
  }

  override fun onContentChanged(data: MutableList<*>) {
    // nothing to do
  }

  override fun onItemRangeAdded(data: MutableList<*>, start: Int, end: Int) {
    // nothing to do
  }

  override fun onItemRangeRemoved(data: MutableList<*>, start: Int, end: Int) {
    // nothing to do
  }

  /**
   * Refresh category item if it has been selected and its content has changed.
   */
  private fun refreshCategoryItem(position: Int) {
    if (libraryState.selectedCategory == position) {
      categoryListAdapter.apply {
        setSelectedIndex(position)
        notifyItemSelectionChanged(position)
      }
    }
  }

  /**
   * Refresh a range of categories if it contains the selected one and its content has changed.
   */
  private fun refreshCategoryRange(start: Int, end: Int) {
    // For example, with start 2 and end 5, categories 2, 3 and 4 are refreshed if selected, but
    // not 5.
    if (libraryState.selectedCategory in start..(end - 1)) {
      categoryListAdapter.apply {
        setSelectedIndex(libraryState.selectedCategory)
        notifyItemSelectionChanged(libraryState.selectedCategory)
      }
    }
  }

  override fun createShowAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    // Both the category list and the video area fade in together, and each slides up from an
    // offset. The category list starts one full height below its place, the video area half its
    // height below.
    val listView: View = expandView ?: videoListView
    val translation = listView.height / 2F
    set.playTogether(
        ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0f),
        ObjectAnimator.ofFloat(listView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(listView, "translationY", translation, 0f)
    )
    // Applies visibility changes to both animated views around the animation.
    set.addListener(ViewVisibilityListener(categoryListView, arrayOf(listView)))
    set.duration = 300
    return set
  }

  override fun createExitAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    set.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, videoListView.height.toFloat())
    )
    set.addListener(ViewVisibilityListener(panelView))
    set.duration = 300
    return set
  }

  fun closeMenu() {
    menuState.closeMenu()
  }

  protected fun openSystemPicker() {
    // Assumes the tool view's context is an ImgLyContext; the result callback is registered with
    // its activity.
    val activity = (toolView.context as ImgLyContext).activity
    val intent = PickerIntents.createVideoPickerIntent(true)
    try {
      activity.startActivityWithResult(intent) { resultCode: Int, data: Intent? ->
        onVideosPicked(this, resultCode, data)
      }
    } catch (ignored: ActivityNotFoundException) {
      // Without a matching picker app, the user gets a long toast and nothing else changes.
      Toast.makeText(AppContext.context, StringRes.noPickerApp, Toast.LENGTH_LONG).show()
    }
  }

  /**
   * Runs as a named ThreadUtils task. It builds a source for the item's URI; then, on the UI
   * thread, it appends one clip and closes the menu.
   */
  private class VideoClipLoader(name: String, private val panel: VideoLibraryToolPanel, private val item: VideoItem) : ThreadUtils.Task(name) {
    override fun run() {
      val source = SourceUtils.createVideoSource(panel.stateHandler, item.uri)
      ThreadUtils.runOnMainThread {
        panel.compositionSettings.addVideo(VideoClip(source))
        panel.closeMenu()
      }
    }
  }

  private fun expandPanel() {
    expandView?.expand()
  }

  companion object {
    private val layoutRes = R.layout.panel_tool_video_library

    /**
     * Activate this panel if [Feature.VIDEO_LIBRARY] is available and there is at least one video clip list in the category config.
     *
     * @return true if the panel has been activated.
     */
    fun activateIfAvailable(stateHandler: StateHandler): Boolean {
      // Both conditions must hold: the feature is enabled and at least one clip list is
      // configured. Otherwise nothing is selected and false is returned.
      if (stateHandler.hasFeature(Feature.VIDEO_LIBRARY)) {
        val config = stateHandler[UiConfigVideoLibrary::class]
        if (config.videoClipLists.size > 0) {
          val menuState = stateHandler[UiStateMenu::class]
          menuState.selectTool("imgly_tool_video_library")
          return true
        }
      }
      return false
    }

    private fun onVideosPicked(panel: VideoLibraryToolPanel, resultCode: Int, data: Intent?) {
      // A cancelled or empty result carries no intent, so nothing is added and the menu stays
      // open.
      if (data == null) {
        return
      }
      if (resultCode == Activity.RESULT_OK) {
        val loadedClips = ArrayList<VideoClip>()
        val clipData = data.clipData
        // A multi-selection arrives as clipData. Each URI is resolved, and items that are not
        // videos or do not resolve are skipped without a message.
        if (clipData != null) {
          for (i in 0 until clipData.itemCount) {
            val uri = clipData.getItemAt(i).uri?.let {
              UriUtils.resolveUri(panel.stateHandler, it)
            }
            if (uri != null && MediaType.fromUri(uri) == MediaType.VIDEO) {
              loadedClips.add(VideoClip(uri))
            }
          }
        } else {
          // A single selection arrives as data; only in this branch does an unsupported item show
          // a toast.
          val uri = data.data?.let {
            UriUtils.resolveUri(panel.stateHandler, it)
          }
          if (uri != null && MediaType.fromUri(uri) == MediaType.VIDEO) {
            loadedClips.add(VideoClip(uri))
          } else {
            Toast.makeText(AppContext.context, StringRes.unsupportedVideo, Toast.LENGTH_LONG).show()
          }
        }
        // Clips are added and the menu closed on the UI thread, even when no clip passed the video
        // check.
        ThreadUtils.runOnMainThread {
          for (clip in loadedClips) {
            panel.compositionSettings.addVideo(clip)
          }
          panel.closeMenu()
        }
      }
    }
  }
}
