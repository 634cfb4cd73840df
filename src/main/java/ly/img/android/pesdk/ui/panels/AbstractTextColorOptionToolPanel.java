package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;

/** A colour of the selected text layer, picked from a list of the text config. */
public abstract class AbstractTextColorOptionToolPanel extends AbstractColorOptionToolPanel {

  public AbstractTextColorOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
  }

  protected UiConfigText getTextConfig() {
    return getStateHandler().getStateModel(UiConfigText.class);
  }

  protected UiStateText getUiStateText() {
    return getStateHandler().getStateModel(UiStateText.class);
  }

  /** The selected layer when it is a text layer, else null. */
  protected TextLayerSettings getCurrentTextLayerSettings() {
    AbsLayerSettings layer = getStateHandler().getStateModel(LayerListSettings.class).getSelectedLayer();
    return layer instanceof TextLayerSettings ? (TextLayerSettings) layer : null;
  }
}
