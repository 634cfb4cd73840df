/*
 * Adds a Paint.Align to an action option, parcelled after the parent's fields as the enum's name.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.graphics.Paint;

import androidx.annotation.StringRes;

/** An option that shows the text alignment it toggles. */
public class AlignmentActionItem extends ActionItem {
  private Paint.Align alignment;

  public AlignmentActionItem(int id, @StringRes int name, Paint.Align alignment) {
    super(id, name);
    this.alignment = alignment;
  }

  protected AlignmentActionItem(Parcel in) {
    super(in);
    // Must be read after super(in), in the order writeToParcel writes; valueOf turns the written
    // name back into the constant.
    alignment = Paint.Align.valueOf(in.readString());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Calls name() on the alignment, so the alignment must be set before parcelling.
    dest.writeString(alignment.name());
  }

  /**
   * Lets the panel change the shown alignment without creating a new item.
   */
  public void setAlignment(Paint.Align alignment) {
    this.alignment = alignment;
  }

  public static final Creator<AlignmentActionItem> CREATOR = new Creator<AlignmentActionItem>() {
    @Override public AlignmentActionItem createFromParcel(Parcel in) { return new AlignmentActionItem(in); }
    @Override public AlignmentActionItem[] newArray(int size) { return new AlignmentActionItem[size]; }
  };
}
