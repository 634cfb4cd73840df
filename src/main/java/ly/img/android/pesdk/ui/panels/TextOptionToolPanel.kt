/*
 * Drives the text option panel. On attach it reads the selected text layer's alignment and colors,
 * writes them into the option items, and binds two horizontal lists (options and quick options) to
 * adapters that send clicks back to onItemClick. Clicks are dispatched by item id either to edits
 * on the selected TextLayerSettings or to openTool calls on UiStateMenu, and most are preceded by
 * saveLocalState so the history over LayerListSettings records a step. The cached alignment and
 * color rows are what refresh and cycleAlignment update and invalidate in place. textLayerSettings
 * is set on attach and refresh and cleared on detach, so every edit is skipped while no text layer
 * is selected.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.view.View
import resources.PanelIds
import resources.PanelLayouts
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.AlignmentActionItem
import ly.img.android.pesdk.ui.panels.item.ColorPreviewActionItem
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ViewVisibilityListener
import uiresources.ListIds

open class TextOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), DataSourceListAdapter.OnItemClickListener<AbstractOptionItem> {

  private lateinit var optionsListView: HorizontalListView
  private lateinit var quickOptionListView: HorizontalListView
  private lateinit var listAdapter: DataSourceListAdapter
  private lateinit var quickListAdapter: DataSourceListAdapter

  /**
   * Holds the selected layer only when it is a text layer, otherwise null; it is re-read on attach
   * and refresh and cleared in onDetached.
   */
  private var textLayerSettings: TextLayerSettings? = null

  private val layerListSettings: LayerListSettings = stateHandler.getSettings(LayerListSettings::class.java)
  private val uiConfigText: UiConfigText = stateHandler.getSettings(UiConfigText::class.java)
  private val uiStateText: UiStateText = stateHandler.getStateModel(UiStateText::class.java)
  /**
   * These are start values until onAttached reads the selected layer, and they stay as fallbacks
   * when there is no text layer or no attributes.
   */
  private var alignment: Paint.Align = Paint.Align.LEFT
  private var foregroundColor: Int = uiConfigText.resolveTextColor()
  private var backgroundColor: Int = uiConfigText.resolveTextBackgroundColor()

  /**
   * These are cached from the option list so later color and alignment changes can update and
   * invalidate just that row.
   */
  private var alignmentItem: AlignmentActionItem? = null
  private var foregroundColorItem: ColorPreviewActionItem? = null
  private var backgroundColorItem: ColorPreviewActionItem? = null

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // Must run before prepareOptionItems, which seeds the item colors and alignment from the
    // fields set just below.
    textLayerSettings = getCurrentTextLayerSettings()

    val textAttributes = textLayerSettings?.getAttributes()

    alignment = textAttributes?.getAlignment() ?: Paint.Align.LEFT
    foregroundColor = textAttributes?.getForegroundColor() ?: uiConfigText.resolveTextColor()
    backgroundColor = textAttributes?.getBackgroundColor() ?: uiConfigText.resolveTextBackgroundColor()

    val optionList = prepareOptionItems()

    // Picks out rows by id: 3 and 4 must be ColorPreviewActionItem and 5 an AlignmentActionItem. A row
    // of another type leaves its reference null, so later updates skip that row.
    optionList.forEach {
      when (it) {
        is ActionItem -> {
          when (it.getId()) {
            3 -> {
              foregroundColorItem = it as? ColorPreviewActionItem
            }
            4 -> {
              backgroundColorItem = it as? ColorPreviewActionItem
            }
            5 -> {
              alignmentItem = it as? AlignmentActionItem
            }
          }
        }
      }
    }

    listAdapter = DataSourceListAdapter()
    listAdapter.setData(optionList)
    listAdapter.setOnItemClickListener(this)
    optionsListView = panelView.findViewById(ListIds.optionList)
    optionsListView.setAdapter(listAdapter)


    quickOptionListView = panelView.findViewById(PanelIds.quickOptionList)
    quickListAdapter = DataSourceListAdapter()
    // Kept as a field because updateHistoryButtons and updateQuickOptionStates walk it; being
    // lateinit, it must be set here before either of them runs.
    quickOptionList = createQuickOptionList()
    quickListAdapter.setData(quickOptionList)
    quickListAdapter.setOnItemClickListener(this)
    quickOptionListView.setAdapter(quickListAdapter)


  }

  private lateinit var quickOptionList: ArrayList<AbstractOptionItem>

  override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
    // Takes the layer out of edit mode before the base detach logic runs, whether or not changes
    // are reverted.
    textLayerSettings?.setInEditMode(false)
    return super.onBeforeDetach(panelView, revertChanges)
  }

  override fun onDetached() {
    textLayerSettings = null
  }

  /**
   * Re-reads the selection, which may have changed while the panel was shown, then syncs the
   * cached rows with its attributes.
   */
  override fun refresh() {
    textLayerSettings = getCurrentTextLayerSettings()
    updateOptionValues()
  }

  override fun onItemClick(entity: AbstractOptionItem) {
    // Each id maps to one action and an unknown id does nothing; 6 passes false (horizontal flip)
    // and 7 passes true (vertical flip) to setSpriteFlipped.
    when (entity.getId()) {
      0 -> addText()
      1 -> openTextMenu()

      2 -> openFontMenu()
      3 -> openForegroundColorMenu()
      4 -> openBackgroundColorMenu()
      5 -> cycleAlignment()
      6 -> setSpriteFlipped(false)
      7 -> setSpriteFlipped(true)
      11 -> undoLocalState()
      12 -> redoLocalState()

      8 -> bringToFront()
      9 -> removeTextLayer()

      13 -> openSpriteDurationMenu()

      10 -> flipSprite()
    }
  }

  /**
   * The history will be tracking all setting instances of [LayerListSettings]
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    return arrayOf(LayerListSettings::class.java)
  }

  override fun getLayoutResource(): Int {
    return layoutResourceId
  }

  /**
   * Takes the configured option list and writes the current fields into items 3, 4 and 5, leaving
   * items of another type unchanged; the same list is returned and handed to the adapter.
   */
  protected open fun prepareOptionItems(): ArrayList<AbstractOptionItem> {
    val optionList = uiConfigText.optionList
    optionList.forEach {
      when (it.getId()) {
        3 -> {
          (it as? ColorPreviewActionItem)?.setColor(foregroundColor)
        }
        4 -> {
          (it as? ColorPreviewActionItem)?.setColor(backgroundColor)
        }
        5 -> {
          (it as? AlignmentActionItem)?.setAlignment(alignment)
        }
      }
    }
    return optionList
  }

  private fun getCurrentTextLayerSettings(): TextLayerSettings? {
    // Returns null when nothing is selected or when the selection is not a text layer.
    return layerListSettings.getSelectedLayer() as? TextLayerSettings
  }

  protected open fun getMenuState(): UiStateMenu {
    return stateHandler.getStateModel(UiStateMenu::class.java)
  }

  protected open fun addText() {
    // Records a step, then clears the selection before switching to the text tool.
    saveLocalState()
    layerListSettings.selectLayer(null)
    getMenuState().openTool("imgly_tool_text")
  }

  protected open fun openTextMenu() {
    getMenuState().openTool("imgly_tool_text")
  }

  open fun onMenuChanged(menuState: UiStateMenu) {
    // Saves a history step when the current tool's panel class equals this instance's runtime
    // class, so a subclass compares against its own class.
    if (menuState.getCurrentTool().panelClass == this::class.java) {
      saveLocalState()
    }
  }

  protected open fun openBackgroundColorMenu() {
    getMenuState().openTool("imgly_tool_text_background_color")
  }

  protected open fun openForegroundColorMenu() {
    saveLocalState()
    getMenuState().openTool("imgly_tool_text_foreground_color")
  }

  protected open fun openSpriteDurationMenu() {
    saveLocalState()
    getMenuState().openTool("imgly_tool_sprite_duration")
  }

  protected open fun openFontMenu() {
    saveLocalState()
    getMenuState().openTool("imgly_tool_text_font")
  }

  open fun applyAlignment(align: Paint.Align) {
    textLayerSettings?.getAttributes()?.setAlignment(align)
    // Runs after the attribute change so listeners see the new alignment; with no text layer both
    // calls are skipped.
    textLayerSettings?.notifyTextChanged()
  }

  open fun flipSprite() {
    // Sets the layer rotation to the negated TransformSettings rotation, e.g. an image rotation of
    // 90 gives the layer -90, then records the step.
    textLayerSettings?.rotation = -stateHandler.getSettings(TransformSettings::class.java).rotation
    saveLocalState()
  }

  protected open fun cycleAlignment() {
    // Cycles LEFT to CENTER to RIGHT and back to LEFT; the new value then goes to the row, the
    // layer attributes and the shared UiStateText, in that order.
    alignment = when (alignment) {
      Paint.Align.LEFT -> Paint.Align.CENTER
      Paint.Align.CENTER -> Paint.Align.RIGHT
      Paint.Align.RIGHT -> Paint.Align.LEFT
    }
    alignmentItem?.let {
      it.setAlignment(alignment)
      listAdapter.invalidateItem(it)
    }
    applyAlignment(alignment)
    uiStateText.setAlignment(alignment)
  }

  open fun updateOptionValues() {
    // Runs only with a selected text layer that has attributes; each cached row takes its value
    // from the layer and is invalidated, and so does the alignment field that cycling starts from.
    textLayerSettings?.let {

      val textAttributes = it.getAttributes()

      if (textAttributes != null) {
        alignment = textAttributes.getAlignment()
        foregroundColorItem?.let {
          it.setColor(textAttributes.getForegroundColor())
          listAdapter.invalidateItem(it)
        }

        backgroundColorItem?.let {
          it.setColor(textAttributes.getBackgroundColor())
          listAdapter.invalidateItem(it)
        }

        alignmentItem?.let {
          it.setAlignment(textAttributes.getAlignment())
          listAdapter.invalidateItem(it)
        }
      }
    }
  }

  /**
   * Fades both lists in while sliding each up from its own height to 0 over 300 ms; heights are
   * read at call time, so a list not yet laid out gets no slide.
   */
  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0f),
      ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height.toFloat(), 0f)
    )
    animatorSet.addListener(ViewVisibilityListener(optionsListView, quickOptionListView))
    animatorSet.duration = 300
    return animatorSet
  }


  /**
   * Fades the whole panel out while sliding it down by the options list height.
   */
  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat())
    )
    animatorSet.addListener(ViewVisibilityListener(panelView))
    animatorSet.duration = 300
    return animatorSet
  }

  open fun bringToFront() {
    // Moves the selected text layer to the top of the layer list and records a step;
    // updateQuickOptionStates disables item 8 once the selection is on top.
    textLayerSettings?.let {
      layerListSettings.bringToFront(it)
      saveLocalState()
    }
  }

  open fun removeTextLayer() {
    textLayerSettings?.let {
      layerListSettings.removeLayer(it)
      saveEndState()
    }
  }

  open fun updateHistoryButtons(historyState: HistoryState) {
    // Enables redo (12) and undo (11) from a one-step check on the history; every QuickOptionItem
    // is invalidated, changed or not.
    quickOptionList.forEach {
      if (it is QuickOptionItem) {
        if (it.getId() == 12 || it.getId() == 11) {
          if (it.getId() == 12) {
            it.setEnabled(historyState.canRedo(1))
          } else if (it.getId() == 11) {
            it.setEnabled(historyState.canUndo(1))
          }
        }
        quickListAdapter.invalidateItem(it)
      }
    }
  }

  open fun updateQuickOptionStates() {
    quickOptionList.forEach {
      if (it is QuickOptionItem) {
        if (it.getId() == 8) {
          // Item 8 is enabled only while the selected layer is not already the top layer.
          it.setEnabled(!layerListSettings.isTopLayer(layerListSettings.getSelectedLayer()))
        }
        quickListAdapter.invalidateItem(it)
      }
    }
  }

  open fun updateQuickOptionVisibility(menuState: UiStateMenu) {
    // Uses an identity check: quick options show only while this instance is the current panel,
    // and INVISIBLE keeps their layout space.
    quickOptionListView.visibility = if (menuState.getCurrentPanel() === this) View.VISIBLE else View.INVISIBLE
  }

  protected open fun createQuickOptionList(): ArrayList<AbstractOptionItem> = uiConfigText.quickOptionsList

  open fun setSpriteFlipped(vertical: Boolean) {
    // true flips vertically and false horizontally; either way a history step is saved.
    if (vertical) textLayerSettings?.flipVertical()
    else textLayerSettings?.flipHorizontal()
    saveLocalState()
  }

  open fun finishEditing() {
    // Does nothing once detached; otherwise it stores an end state and returns to the text tool.
    if (isAttached) {
      saveEndState()
      openTextMenu()
    }
  }
  companion object {
    private val layoutResourceId = PanelLayouts.textOptionToolPanel
  }
}
