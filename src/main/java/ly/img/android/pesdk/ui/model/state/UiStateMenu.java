package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import panels.Panel;

/** The editor's menu state: the tool selected by the main menu and the panel shown now. */
public class UiStateMenu extends ImglyState {
  private String selectedTool;
  private Panel currentPanel;

  public String getSelectedTool() {
    return selectedTool;
  }

  public void setSelectedTool(String selectedTool) {
    this.selectedTool = selectedTool;
  }

  public Panel getCurrentPanel() {
    return currentPanel;
  }

  /** Shows the panel registered under the given tool id. */
  public void openToolPanel(String id) {
    currentPanel = UiState.Companion.findPanel(id);
  }
}
