/*
 * Holds an id string, a string resource id for its title and a preview ImageSource, and carries
 * all three through an Android parcel. writeToParcel writes id, name and thumb in that order, and
 * the Parcel constructor reads them back in the same order, so the two must change together.
 * CREATOR rebuilds an item through that constructor. Only id and thumb have getters.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ListItem;

/** An entry that names an existing item (such as a text design) by id, with a title and a preview. */
public class ExistingItemHolder implements Parcelable, ListItem {
  private final String id;
  @StringRes
  private final int name;
  private final ImageSource thumb;

  public ExistingItemHolder(String id, @StringRes int name, ImageSource thumb) {
    this.id = id;
    this.name = name;
    this.thumb = thumb;
  }

  protected ExistingItemHolder(Parcel in) {
    id = in.readString();
    name = in.readInt();
    // The ImageSource class loader lets readParcelable find the thumb's class, and a null thumb
    // written by writeParcelable reads back as null.
    thumb = in.readParcelable(ImageSource.class.getClassLoader());
  }

  public String getId() {
    return id;
  }

  public ImageSource getThumb() {
    return thumb;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeInt(name);
    dest.writeParcelable(thumb, flags);
  }

  public static final Creator<ExistingItemHolder> CREATOR = new Creator<ExistingItemHolder>() {
    @Override public ExistingItemHolder createFromParcel(Parcel in) { return new ExistingItemHolder(in); }
    @Override public ExistingItemHolder[] newArray(int size) { return new ExistingItemHolder[size]; }
  };
}
