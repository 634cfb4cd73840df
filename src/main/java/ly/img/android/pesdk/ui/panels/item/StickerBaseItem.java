package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ListItem;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * A list entry with a thumbnail and a name. Its row is inflated from {@link #getLayout()} and bound
 * by an instance of {@link #getViewHolderClass()}.
 */
public abstract class StickerBaseItem implements ListItem, Parcelable {
  private final String name;
  private final ImageSource thumbnailSource;

  public StickerBaseItem(String name, ImageSource thumbnailSource) {
    this.name = name;
    this.thumbnailSource = thumbnailSource;
  }

  public StickerBaseItem(String name) {
    this(name, null);
  }

  public String getName() {
    return name;
  }

  public ImageSource getThumbnailSource() {
    return thumbnailSource;
  }

  public abstract int getLayout();

  public abstract Class<? extends DefaultViewHolder> getViewHolderClass();

  public abstract boolean isSelectable();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeParcelable(thumbnailSource, flags);
  }
}
