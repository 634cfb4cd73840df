package ly.img.android.pesdk.ui.model.state;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import features.Feature;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.*;

/**
 * The editor's menu state: the tool selected by the main menu and the stack of open tools. Opening
 * a tool makes the panel class registered under its id, puts its view into the tool container and
 * registers it for its events; closing takes the top one off again.
 */
public class UiStateMenu extends ImglyState {

  /** An open tool: its id, its panel and the panel's view. */
  public static class ToolEntry {
    private final String id;
    private final AbstractToolPanel panel;
    private final View view;

    ToolEntry(String id, AbstractToolPanel panel, View view) {
      this.id = id;
      this.panel = panel;
      this.view = view;
    }

    public String getId() {
      return id;
    }

    public Class<? extends AbstractToolPanel> getPanelClass() {
      return panel.getClass();
    }
  }

  /** The panel class of each tool id. */
  private static final Map<String, Class<? extends AbstractToolPanel>> PANELS = new HashMap<>();

  static {
    PANELS.put("imgly_tool_transform", TransformToolPanel.class);
    PANELS.put("imgly_tool_filter", FilterToolPanel.class);
    PANELS.put("imgly_tool_adjustment", AdjustmentToolPanel.class);
    PANELS.put("imgly_tool_focus", FocusToolPanel.class);
    PANELS.put("imgly_tool_sticker_selection", StickerToolPanel.class);
    PANELS.put("imgly_tool_text", TextToolPanel.class);
    PANELS.put("imgly_tool_text_design", TextDesignToolPanel.class);
    PANELS.put("imgly_tool_text_design_options", TextDesignOptionToolPanel.class);
    PANELS.put("imgly_tool_text_font", TextFontToolPanel.class);
    PANELS.put("imgly_tool_sprite_duration", SpriteDurationToolPanel.class);
    PANELS.put("imgly_tool_overlay", OverlayToolPanel.class);
    PANELS.put("imgly_tool_frame", FrameOptionToolPanel.class);
    PANELS.put("imgly_tool_brush", BrushToolPanel.class);
    PANELS.put("imgly_tool_sticker_options", StickerOptionToolPanel.class);
    PANELS.put("imgly_tool_sticker_ink_color", ColorOptionStickerInkToolPanel.class);
    PANELS.put("imgly_tool_sticker_tint_color", ColorOptionStickerTintToolPanel.class);
    PANELS.put("imgly_tool_text_options", TextOptionToolPanel.class);
    PANELS.put("imgly_tool_text_foreground_color", ColorOptionTextForegroundToolPanel.class);
    PANELS.put("imgly_tool_text_background_color", ColorOptionTextBackgroundToolPanel.class);
    PANELS.put("imgly_tool_composition", VideoCompositionToolPanel.class);
    PANELS.put("imgly_tool_composition_trim", VideoCompositionTrimToolPanel.class);
    PANELS.put("imgly_tool_trim", VideoTrimToolPanel.class);
    PANELS.put("imgly_tool_audio_overlay_options", AudioOverlayOptionsToolPanel.class);
    PANELS.put("imgly_tool_audio_gallery", AudioGalleryToolPanel.class);
    PANELS.put("imgly_tool_video_library", VideoLibraryToolPanel.class);
  }

  private String selectedTool;
  private ViewGroup toolContainer;
  private final ArrayList<ToolEntry> tools = new ArrayList<>();

  public String getSelectedTool() {
    return selectedTool;
  }

  public void setSelectedTool(String selectedTool) {
    this.selectedTool = selectedTool;
  }

  /** The view the panels are shown in; set by the editor screen. */
  public void setToolContainer(ViewGroup toolContainer) {
    this.toolContainer = toolContainer;
  }

  /** The panel class registered under this tool id, or null when there is none in the build. */
  public static Class<? extends AbstractToolPanel> panelClassOf(String id) {
    return PANELS.get(id);
  }

  /** Opens the tool on top of the open ones; a tool without panel or without its licence feature is not opened. */
  public void openTool(String id) {
    Class<? extends AbstractToolPanel> panelClass = panelClassOf(id);
    StateHandler stateHandler = getStateHandler();
    if (panelClass == null || stateHandler == null || toolContainer == null) return;
    AbstractToolPanel panel;
    try {
      panel = panelClass.getConstructor(StateHandler.class).newInstance(stateHandler);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
    Feature feature = panel.feature();
    if (feature != null && !stateHandler.hasFeature(feature)) return;

    // A tool opened from the main menu starts its own steps; a tool opened on top shares them.
    if (tools.isEmpty()) stateHandler.getStateModel(HistoryState.class).clear(panel.getHistoryLevel());
    Context context = toolContainer.getContext();
    View view = LayoutInflater.from(context).inflate(panel.getLayoutResource(), toolContainer, false);
    panel.preAttach(context, view);
    toolContainer.addView(view);
    tools.add(new ToolEntry(id, panel, view));
    panel.onAttached(context, view);
    Animator animator = panel.createShowAnimator(view);
    if (animator != null) animator.start();
    dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED");
    // Registered after the event, so the panel hears of the tools opened and closed above it only.
    stateHandler.register(panel);
  }

  public void openMenu(String id) {
    openTool(id);
  }

  public void openToolPanel(String id) {
    openTool(id);
  }

  /** Makes this the selected tool and opens it. */
  public void selectTool(String id) {
    selectedTool = id;
    openTool(id);
  }

  /** Closes all open tools, then opens this one. */
  public void setMenu(String id) {
    closeMenu();
    openTool(id);
  }

  /** Closes the top tool, keeping its changes; returns false when the panel refused. */
  public boolean closeCurrentTool() {
    return closeTool(false);
  }

  public boolean closeToolPanel() {
    return closeCurrentTool();
  }

  /** Closes the top tool; with revert its changes are put back. */
  public boolean closeTool(boolean revert) {
    if (tools.isEmpty()) return false;
    final ToolEntry entry = tools.get(tools.size() - 1);
    if (!entry.panel.canDetach()) {
      entry.panel.onDetachPrevented(revert);
      return false;
    }
    int duration = entry.panel.onBeforeDetach(entry.view, revert);
    entry.panel.onDetach();
    getStateHandler().unregister(entry.panel);
    tools.remove(entry);
    final ViewGroup container = toolContainer;
    container.postDelayed(new Runnable() {
      @Override
      public void run() {
        container.removeView(entry.view);
        entry.panel.onDetached();
      }
    }, duration);
    dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED");
    return true;
  }

  /** Closes every open tool, back to the main menu. */
  public void closeMenu() {
    while (!tools.isEmpty() && closeCurrentTool()) {
    }
  }

  /** A panel refused to close. */
  public void notifyDetachPrevented() {
    dispatchEvent("UiStateMenu.DETACH_PREVENTED");
  }

  public void onToolDetachPrevented() {
    notifyDetachPrevented();
  }

  public ToolEntry getCurrentTool() {
    return tools.isEmpty() ? null : tools.get(tools.size() - 1);
  }

  public ToolEntry getCurrentEntry() {
    return getCurrentTool();
  }

  public AbstractToolPanel getCurrentPanel() {
    ToolEntry entry = getCurrentTool();
    return entry == null ? null : entry.panel;
  }

  public AbstractToolPanel getActivePanel() {
    return getCurrentPanel();
  }

  public String getCurrentToolId() {
    ToolEntry entry = getCurrentTool();
    return entry == null ? null : entry.id;
  }
}
