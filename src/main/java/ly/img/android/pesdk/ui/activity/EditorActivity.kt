package ly.img.android.pesdk.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import result.EditorResult

/**
 * The editor screen: the preview of the image in its settings, the main menu's tools, the tool
 * container into which UiStateMenu opens the panel of a tapped tool, and the accept and close actions. While a tool is open,
 * accept closes it keeping its changes and close (or back) cancels it. Otherwise accept exports the image and returns an
 * EditorResult with RESULT_OK; close returns RESULT_CANCELED.
 */
open class EditorActivity : ImgLyActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.imgly_activity_editor)
    val uiStateMenu = stateHandler[UiStateMenu::class]
    uiStateMenu.setToolContainer(findViewById<ViewGroup>(R.id.toolContainer))
    findViewById<HorizontalListView>(R.id.toolList).adapter = DataSourceListAdapter().apply {
      setData(stateHandler[UiConfigMainMenu::class].toolList)
      // A tool from the main menu starts afresh: it edits no layer that an earlier tool selected.
      setOnItemClickListener {
        stateHandler[LayerListSettings::class].selectLayer(null)
        uiStateMenu.setMenu((it as ToolItem).id)
      }
    }
    uiStateMenu.selectedTool?.let { uiStateMenu.openTool(it) }
    // A forced crop shows the transform tool first, on top of the selected one.
    if (stateHandler[UiConfigAspect::class].forceCropMode == UiConfigAspect.ForceCrop.SHOW_TOOL_ALWAYS && uiStateMenu.currentToolId != "imgly_tool_transform") {
      uiStateMenu.openTool("imgly_tool_transform")
    }
    findViewById<View>(R.id.acceptButton).setOnClickListener { if (uiStateMenu.currentTool != null) uiStateMenu.closeCurrentTool() else accept() }
    findViewById<View>(R.id.closeButton).setOnClickListener { close() }
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() = close()

  /** Cancels the open tool or, with none open, leaves the editor. */
  private fun close() {
    val uiStateMenu = stateHandler[UiStateMenu::class]
    if (uiStateMenu.currentTool != null) {
      uiStateMenu.closeTool(true)
    } else {
      setResult(RESULT_CANCELED)
      finish()
    }
  }

  override fun onResume() {
    super.onResume()
    stateHandler[EditorShowState::class].dispatchEvent("EditorShowState.RESUME")
  }

  override fun onPause() {
    stateHandler[EditorShowState::class].dispatchEvent("EditorShowState.PAUSE")
    super.onPause()
  }

  /** Exports through EditorSaveState and returns the result to the caller. */
  protected open fun accept() {
    val saveState = stateHandler[EditorSaveState::class]
    saveState.exportToFile(this, {}) {
      saveState.exportWithCallback(this) { handler, sourceUri, resultUri ->
        val result = EditorResult.Builder(EditorResult.Status.EXPORT_DONE)
        result.setProduct(handler.edition)
        result.setSettingsList(handler.createSettingsListDump())
        result.setSourceUri(sourceUri)
        result.setResultUri(resultUri)
        setResult(RESULT_OK, result.buildIntent())
        finish()
      }
    }
  }
}
