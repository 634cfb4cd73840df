package ly.img.android.pesdk.ui.panels.item;

import assets.AssetList;
import assets.BlendModeNone;
import ly.img.android.pesdk.ui.adapter.ListItem;

/** An entry of the overlay list, naming its overlay asset. */
public class OverlayItemEntity implements ListItem {
  private final String identifier;

  public OverlayItemEntity(String identifier) {
    this.identifier = identifier;
  }

  public String getIdentifier() {
    return identifier;
  }

  /** The overlay asset of this entry in the list, or null when the list does not hold it. */
  public BlendModeNone getAsset(AssetList<BlendModeNone> assets) {
    return assets.get(identifier);
  }
}
