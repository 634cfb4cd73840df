/*
 * A colour kept as one ARGB int that can travel in a Parcel; the parcel holds only that int, so
 * the Parcel constructor reads back exactly what writeToParcel wrote.
 */
package asset;

import android.os.Parcel;
import android.os.Parcelable;

/** A colour as one ARGB int. */
public class ColorSource implements Parcelable {
  private final int color;

  public ColorSource(int color) {
    this.color = color;
  }

  protected ColorSource(Parcel in) {
    color = in.readInt();
  }

  public int getColor() {
    return color;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(color);
  }

  /**
   * Rebuilds a colour through the Parcel constructor.
   */
  public static final Creator<ColorSource> CREATOR = new Creator<ColorSource>() {
    @Override public ColorSource createFromParcel(Parcel in) { return new ColorSource(in); }
    @Override public ColorSource[] newArray(int size) { return new ColorSource[size]; }
  };
}
