/*
 * An IconItem built from an id and a string resource name, with a null icon. It adds no fields, so
 * parcelling uses IconItem's layout, and its CREATOR rebuilds a StickerCanvasActionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

/** An action on the selected sticker or text on the canvas. */
public class StickerCanvasActionItem extends IconItem {

  public StickerCanvasActionItem(int id, @StringRes int name) {
    super(id, name, null);
  }

  protected StickerCanvasActionItem(Parcel in) {
    super(in);
  }

  public static final Creator<StickerCanvasActionItem> CREATOR = new Creator<StickerCanvasActionItem>() {
    @Override public StickerCanvasActionItem createFromParcel(Parcel in) { return new StickerCanvasActionItem(in); }
    @Override public StickerCanvasActionItem[] newArray(int size) { return new StickerCanvasActionItem[size]; }
  };
}
