/*
 * Copies a parsed editor configuration onto a SettingsList and onto static fields of several
 * editor classes. Configuration holds nullable sections, and applyOn visits them in a fixed order:
 * it rebuilds the tool list and canvas action groups, forces the crop tool, clears a zoom bit, and
 * writes rotation and position snap values into three parallel targets (a1_2, y0_2, z0_2). A
 * section left null is skipped, so whatever values were already there stay. Each access to a class
 * that may be absent sits in its own try that swallows NoClassDefFoundError, so one missing class
 * skips only that step. The forceCrop step must run before transform is applied, because it can
 * change transform.
 */
package ly.img.android.sdk.config

import android.util.Log
import features.Feature as b_2
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.a1_2
import ly.img.android.pesdk.backend.layer.y0_2
import ly.img.android.pesdk.backend.layer.z0_2
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.ItemPanelBuilder
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.panels.item.ButtonItem
import resources.ColorIds
import resources.DrawableResources
import sdk.Edition
import adjustment.StringResources as AdjustmentStrings
import audio.StringResources as AudioStrings
import brush.StringResources as BrushStrings
import composition.StringResources as CompositionStrings
import filter.StringResources as FilterStrings
import focus.StringResources as FocusStrings
import frame.StringResources as FrameStrings
import overlay.StringResources as OverlayStrings
import sticker.StringResources as StickerStrings
import text.StringResources as TextStrings
import textdesign.StringResources as TextdesignStrings
import transform.StringResources as TransformStrings
import trim.StringResources as TrimStrings

/**
 * A null field means "not configured". Filter, sticker, overlay, frame and text start as empty
 * instances, so they are applied even when the input leaves them out, unless they are set to null.
 */
internal class Configuration {
  /**
   * Null leaves the menu's toolList untouched, while an empty array clears it and adds nothing.
   * Tools keep their order, and a tool listed twice is added twice.
   */
  var tools: Array<Tool>? = null

  var transform: Transform? = null

  /** [true]    Allow tp zoom in the editor
   * [false]   Disable zoom feature */
  var enableZoom: Boolean? = null

  /**
   * Only an explicit false has an effect: it sets singleToolUse of UiConfigMainMenu to false. Null
   * and true leave that setting as it is.
   */
  var singleToolUse: Boolean? = null

  /**
   * When true, this also defaults transform.allowFreeCrop to false if it is still null, before
   * transform is applied.
   */
  var forceCrop: Boolean? = null

  var export: Export? = null

  var adjustment: Adjustment? = null
  var filter: FilterClass? = FilterClass()
  var sticker: StickerClass? = StickerClass()
  var brush: Brush? = null
  var overlay: OverlayClass? = OverlayClass()
  var trim: TrimClass? = null
  var frame: FrameClass? = FrameClass()
  var text: Text? = Text()
  var textdesign: Textdesign? = null
  var audio: AudioClass?= null
  var composition: CompositionClass?= null
  var watermark: WatermarkClass? = null
  var custom: Custom? = null
  var focus: Focus? = null

  /**
   * Each listed action adds its item to one of three groups, and unlisted actions are left out of
   * their group.
   */
  var mainCanvasActions: Array<MainCanvasAction>? = null
  var snapping: Snapping? = null

  /**
   * Read only to log that it is not supported; nothing is applied from it.
   */
  var theme: String? = null



  /* trim additionally requires the VESDK edition */
  private fun hasFeature(settingsList: SettingsList, feature: b_2): Boolean {
    // Both checks must pass. For example, TRIM with t0 true but K0() returning anything other than
    // dx.d_2.VESDK gives false. Every other b_2 value depends on t0 alone.
    return settingsList.hasFeature(feature)
        && !(feature == b_2.TRIM && settingsList.edition != Edition.VESDK)
  }



  /**
   * Mutates settingsList and the static fields it writes, so calling it again with another
   * Configuration overwrites only what that one sets. Export is always applied, using a default
   * Export() when the section is null. Only NoClassDefFoundError is caught; any other exception
   * from a step stops the rest.
   */
  @Suppress("LongMethod")

  fun applyOn(settingsList: SettingsList) {

    @Suppress("SwallowedException")
    try {
      // The list is cleared before the loop, so an error thrown partway leaves only the items
      // added so far.
      tools?.also {

      val uiConfigMainMenu = settingsList.getSettingsModel(UiConfigMainMenu::class.java)

      val toolItemList = uiConfigMainMenu.toolList
      toolItemList.clear()

      for (tool in it) {
        // The when covers every Tool value. takeIf turns the item into null when hasFeature
        // rejects it, and that tool is then silently dropped.
        val toolItem: ToolItem? = when (tool) {
        Tool.ADJUSTMENT -> ToolItem("imgly_tool_adjustment", AdjustmentStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_adjustment))
          .takeIf {
            hasFeature(
              settingsList,
              b_2.ADJUSTMENTS
            )
          }
        Tool.FILTER -> ToolItem("imgly_tool_filter", FilterStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_filter)).takeIf { hasFeature(settingsList, b_2.FILTER) }
        Tool.STICKER -> ToolItem("imgly_tool_sticker_selection", StickerStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_sticker)).takeIf { hasFeature(settingsList, b_2.STICKER) }
        Tool.TEXT -> ToolItem("imgly_tool_text", TextStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_text)).takeIf { hasFeature(settingsList, b_2.TEXT) }
        Tool.FRAME -> ToolItem("imgly_tool_frame", FrameStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_frame)).takeIf { hasFeature(settingsList, b_2.FRAME) }
        Tool.BRUSH -> ToolItem("imgly_tool_brush", BrushStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_brush)).takeIf { hasFeature(settingsList, b_2.BRUSH) }
        Tool.FOCUS -> ToolItem("imgly_tool_focus", FocusStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_focus)).takeIf { hasFeature(settingsList, b_2.FOCUS) }
        Tool.TRANSFORM -> ToolItem("imgly_tool_transform", TransformStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_transform)).takeIf { hasFeature(settingsList, b_2.TRANSFORM) }
        Tool.OVERLAY -> ToolItem("imgly_tool_overlay", OverlayStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_overlay)).takeIf { hasFeature(settingsList, b_2.OVERLAY) }
        Tool.TRIM -> ToolItem("imgly_tool_trim", TrimStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_trim)).takeIf { hasFeature(settingsList, b_2.TRIM) }
        Tool.TEXTDESIGN -> ToolItem("imgly_tool_text_design", TextdesignStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_text_design)).takeIf { hasFeature(settingsList, b_2.TEXT_DESIGN) }
        Tool.AUDIO -> ToolItem("imgly_tool_audio_overlay_options", AudioStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_audio)).takeIf { hasFeature(settingsList, b_2.AUDIO) }
        Tool.COMPOSITION -> ToolItem("imgly_tool_composition", CompositionStrings.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_composition)).takeIf { hasFeature(settingsList, b_2.COMPOSITION) }
        }

        toolItem?.also { toolItemList.add(it) }
      }
    }

    }
    catch (e: NoClassDefFoundError) {
      // class not available
    }



    /* if set the crop tool is always shown */
    if (forceCrop == true) {

      @Suppress("SwallowedException")
      try {
        settingsList.getSettingsModel(UiConfigAspect::class.java).forceCropMode =
          UiConfigAspect.ForceCrop.SHOW_TOOL_ALWAYS

        // Only an existing transform section is changed; with transform null, nothing is
        // defaulted. An explicit true or false in allowFreeCrop is kept.
        transform?.also {
          if (it.allowFreeCrop == null) {
            /* we will disable free crop if force crop is set and allowFreeCrop is not explicitly set */
            it.allowFreeCrop = false
          }
        }

      }
      catch (e: NoClassDefFoundError) {
        // class not available
      }
    }



    // Runs after the forceCrop block, so it sees the defaulted allowFreeCrop.
    transform?.applyOn(settingsList)

    adjustment?.applyOn(settingsList)
    brush?.applyOn(settingsList)


    // Only an explicit false clears the bit; null or true leave allowedGestures unchanged. Nothing
    // here ever sets the bit.
    @Suppress("SwallowedException")
    if (enableZoom == false) {
      try {
        /* clear the zoom flag */
        val enableZoomBits = EditorShowState.allowedGestures
        // zoomBit is 2 (binary 10). If allowedGestures is 7 (111), the bit is set and xor gives 5
        // (101). If it is 5, the bit is clear and it is left alone, so the xor can never set it.
        val zoomBit = 1.shl(1)
        if (enableZoomBits.and(zoomBit) == zoomBit) {
          EditorShowState.allowedGestures = enableZoomBits.xor(zoomBit)
        }

      }
      catch (e: NoClassDefFoundError) {
        // class not available
      }
    }



    @Suppress("SwallowedException")
    if (singleToolUse == false) {

      try {
        settingsList.getSettingsModel(UiConfigMainMenu::class.java).singleToolUse = false

      }
      catch (e: NoClassDefFoundError) {
        // class not available
      }
    }



    (export ?: Export()).applyOn(settingsList)
    filter?.applyOn(settingsList)
    focus?.applyOn(settingsList)
    frame?.applyOn(settingsList)
    audio?.applyOn(settingsList)
    composition?.applyOn(settingsList)



    @Suppress("SwallowedException")
    mainCanvasActions?.also { mainCanvasActions ->

      try {

        // The groups are passed to ItemPanelBuilder.build together with the menu's
        // quickOptionsList. For example, listing only UNDO and PLAY_PAUSE gives groups [],
        // [QuickOptionItem for PLAY_PAUSE] and [ButtonItem for UNDO]. An empty group still stays
        // in the outer list.
        val uiConfigMainMenu = settingsList.getSettingsModel(UiConfigMainMenu::class.java)

      ItemPanelBuilder.build(
        uiConfigMainMenu.quickOptionsList,
        listOf(
          // Background removal and mute
          listOfNotNull(
            QuickOptionItem(4, ColorIds.imgly_button_bgremoval, ImageSource.create(DrawableResources.imgly_icon_bgremoval)).takeIf { mainCanvasActions.contains(MainCanvasAction.REMOVE_BACKGROUND) },
            QuickOptionItem(3, ColorIds.imgly_button_toggle, ImageSource.create(DrawableResources.imgly_icon_mute_unmute)).takeIf { mainCanvasActions.contains(MainCanvasAction.SOUND_ON_OFF) }),
          // Play Pause
          listOfNotNull(
            QuickOptionItem(2, ColorIds.imgly_button_toggle, ImageSource.create(DrawableResources.imgly_icon_play_pause_option)).takeIf { mainCanvasActions.contains(MainCanvasAction.PLAY_PAUSE) }
          ),
          // Undo Redo
          listOfNotNull(
            ButtonItem(0, DrawableResources.imgly_icon_undo, false).takeIf { mainCanvasActions.contains(MainCanvasAction.UNDO) },
            ButtonItem(1, DrawableResources.imgly_icon_redo, false).takeIf { mainCanvasActions.contains(MainCanvasAction.REDO) }
          )
        )
      )

      } catch (e: NoClassDefFoundError) {
        // class not available
      }
    }

    overlay?.applyOn(settingsList)


    // Rotation and position values go to the same three targets, a1_2, y0_2 and z0_2. Each
    // write has its own try, so a missing class skips only that target.
    snapping?.apply {

      rotation?.apply {
        if (enabled == false) {
          // Disabled rotation stores an empty array in all three targets. The rotation threshold
          // is not written in this case.
          val snapToAngles = FloatArray(0)

          @Suppress("SwallowedException")
          try {
            a1_2.snapAngles = snapToAngles
          }
          catch (e: NoClassDefFoundError) {
            // class not available
          }

          @Suppress("SwallowedException")
          try {
            y0_2.snapAngles = snapToAngles
          }
          catch (e: NoClassDefFoundError) {
            // class not available
          }

          @Suppress("SwallowedException")
          try {
            z0_2.setSnapAngles(snapToAngles)
          }
          catch (e: NoClassDefFoundError) {
            // class not available
          }


        } else {
          // This snapToAngles is rotation's field, not the local above. Its values are copied into
          // a new FloatArray, so all three targets hold that same new array rather than the
          // configuration's own. Null writes nothing.
          snapToAngles?.also {

            val snapToAnglesArray = FloatArray(it.size)
            for (index in snapToAnglesArray.indices) {
              snapToAnglesArray[index] = it[index]
            }

            @Suppress("SwallowedException")
            try {
              a1_2.snapAngles = snapToAnglesArray
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              y0_2.snapAngles = snapToAnglesArray
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              z0_2.setSnapAngles(snapToAnglesArray)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

          }

          // The threshold is converted with toFloat and written to all three targets. It applies
          // even when snapToAngles is null.
          threshold?.also {

            @Suppress("SwallowedException")
            try {
              a1_2.snapRangeInDp = it.toFloat()
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              y0_2.snapRangeInDp = it.toFloat()
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              z0_2.snapRangeInDp = it.toFloat()
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }
          }
        }
      }
      // Disabled position snapping writes NaN to all four edges in every target. The center flags
      // and threshold are left unchanged.
      position?.also {
        @Suppress("ComplexCondition")
        if (it.enabled == false) {
          @Suppress("SwallowedException")
          try {
            a1_2.snapToTop = Float.NaN
            a1_2.snapToLeft = Float.NaN
            a1_2.snapToRight = Float.NaN
            a1_2.snapToBottom = Float.NaN
          }
          catch (e: NoClassDefFoundError) {
            // class not available
          }

          @Suppress("SwallowedException")
          try {
            y0_2.setSnapToTop(Float.NaN)
            y0_2.setSnapToLeft(Float.NaN)
            y0_2.setSnapToRight(Float.NaN)
            y0_2.setSnapToBottom(Float.NaN)
          }
          catch (e: NoClassDefFoundError) {
            // class not available
          }

          @Suppress("SwallowedException")
          try {
            z0_2.setSnapToTop(Float.NaN)
            z0_2.setSnapToLeft(Float.NaN)
            z0_2.setSnapToRight(Float.NaN)
            z0_2.setSnapToBottom(Float.NaN)
          }
          catch (e: NoClassDefFoundError) {
            // class not available
          }

        } else {

          // Each edge has three cases: null writes NaN, an explicit NaN writes nothing so the
          // target keeps its value, and any other number is written. For example, snapToTop = 0.25
          // sets snapToTop of a1_2, y0_2 and z0_2 to 0.25. The other three edges follow the same
          // rule.
          @Suppress("SwallowedException", "ComplexCondition")
          if (it.snapToTop == null || !it.snapToTop!!.isNaN()) {
            val snapToTop = it.snapToTop ?: Float.NaN

            @Suppress("SwallowedException")
            try {
              a1_2.snapToTop = snapToTop
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              y0_2.setSnapToTop(snapToTop)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              z0_2.setSnapToTop(snapToTop)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

          }

          @Suppress("SwallowedException", "ComplexCondition")
          if (it.snapToLeft == null || !it.snapToLeft!!.isNaN()) {
            val snapToLeft = it.snapToLeft ?: Float.NaN

            @Suppress("SwallowedException")
            try {
              a1_2.snapToLeft = snapToLeft
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              y0_2.setSnapToLeft(snapToLeft)
            } catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              z0_2.setSnapToLeft(snapToLeft)
            } catch (e: NoClassDefFoundError) {
              // class not available
            }
          }

          @Suppress("SwallowedException", "ComplexCondition")
          if (it.snapToRight == null || !it.snapToRight!!.isNaN()) {
            val snapToRight = (it.snapToRight ?: Float.NaN)

            @Suppress("SwallowedException")
            try {
              a1_2.snapToRight = snapToRight
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              y0_2.setSnapToRight(snapToRight)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              z0_2.setSnapToRight(snapToRight)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

          }

          @Suppress("SwallowedException", "ComplexCondition")
          if (it.snapToBottom == null || !it.snapToBottom!!.isNaN()) {
            val snapToBottom = (it.snapToBottom ?: Float.NaN)

            @Suppress("SwallowedException")
            try {
              a1_2.snapToBottom = snapToBottom
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              y0_2.setSnapToBottom(snapToBottom)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              z0_2.setSnapToBottom(snapToBottom)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

          }

          // The center flags are written only when set; null leaves the targets as they are.
          it.snapToHorizontalCenter?.also { snapToHorizontalCenter ->

            @Suppress("SwallowedException")
            try {
              a1_2.snapToHorizontalCenter = snapToHorizontalCenter
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              y0_2.setSnapToHorizontalCenter(snapToHorizontalCenter)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              z0_2.setSnapToHorizontalCenter(snapToHorizontalCenter)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

          }

          it.snapToVerticalCenter?.also { snapToVerticalCenter ->

            @Suppress("SwallowedException")
            try {
              a1_2.snapToVerticalCenter = snapToVerticalCenter
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              y0_2.setSnapToVerticalCenter(snapToVerticalCenter)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              z0_2.setSnapToVerticalCenter(snapToVerticalCenter)
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

          }

          // Here it is the position's threshold. It uses the same conversion and targets as the
          // rotation threshold, so when both sections set one, this later value is the one kept.
          it.threshold?.also {

            @Suppress("SwallowedException")
            try {
              a1_2.snapRangeInDp = it.toFloat()
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              y0_2.snapRangeInDp = it.toFloat()
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

            @Suppress("SwallowedException")
            try {
              z0_2.snapRangeInDp = it.toFloat()
            }
            catch (e: NoClassDefFoundError) {
              // class not available
            }

          }

        }
      }
    }

    // These sections are applied last. A NoClassDefFoundError in the steps above does not stop
    // them, but any other exception thrown earlier does.
    sticker?.applyOn(settingsList)
    text?.applyOn(settingsList)
    trim?.applyOn(settingsList)
    textdesign?.applyOn(settingsList)
    watermark?.applyOn(settingsList)

    theme?.apply {
      Log.i("ConfigLoader", "Runtime Themes not supported in the Android SDK")
    }
  }

}
