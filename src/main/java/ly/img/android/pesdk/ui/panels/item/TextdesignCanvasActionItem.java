/*
 * An IconItem built from an id and a string resource name, with a null icon. It adds no fields, so
 * its parcel holds IconItem's layout, and its CREATOR rebuilds a TextdesignCanvasActionItem from a
 * parcel.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

/** An action on the selected text design on the canvas. */
public class TextdesignCanvasActionItem extends IconItem {

  public TextdesignCanvasActionItem(int id, @StringRes int name) {
    super(id, name, null);
  }

  protected TextdesignCanvasActionItem(Parcel in) {
    super(in);
  }

  public static final Creator<TextdesignCanvasActionItem> CREATOR = new Creator<TextdesignCanvasActionItem>() {
    @Override public TextdesignCanvasActionItem createFromParcel(Parcel in) { return new TextdesignCanvasActionItem(in); }
    @Override public TextdesignCanvasActionItem[] newArray(int size) { return new TextdesignCanvasActionItem[size]; }
  };
}
