package ly.img.android.pesdk.ui.panels;

import java.util.List;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/** A colour of the selected sprite layer (sticker or text), picked from the sticker config's colour list. */
public abstract class AbstractSpriteColorOptionToolPanel extends AbstractColorOptionToolPanel {

  public AbstractSpriteColorOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
  }

  /** The selected layer when it is a sprite, else null. */
  protected SpriteLayerSettings getCurrentSpriteLayerSettings() {
    AbsLayerSettings layer = getStateHandler().getStateModel(LayerListSettings.class).getSelectedLayer();
    return layer instanceof SpriteLayerSettings ? (SpriteLayerSettings) layer : null;
  }

  @Override
  public List<ColorItem> getColorList() {
    return getStateHandler().getStateModel(UiConfigSticker.class).getColorList();
  }
}
