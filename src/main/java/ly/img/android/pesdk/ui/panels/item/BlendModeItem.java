/*
 * Holds one BlendMode for a list row; it is not Parcelable, so it carries no CREATOR.
 */
package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.ui.adapter.ListItem;

/** An entry of the blend mode list. */
public class BlendModeItem implements ListItem {
  private final BlendMode mode;

  public BlendModeItem(BlendMode mode) {
    this.mode = mode;
  }

  public BlendMode getMode() {
    return mode;
  }
}
