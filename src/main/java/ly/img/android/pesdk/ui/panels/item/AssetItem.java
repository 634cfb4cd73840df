package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import assets.AssetList;
import datasource.DataSourceIdItemList;
import datasource.IdItem;
import filter.FilterModel;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ListItem;

/**
 * An entry of the filter and sticker lists: the asset of its id (a filter, a sticker or a sticker
 * category), with the name and thumbnail it is shown with.
 */
public class AssetItem extends IdItem implements ListItem, DataSourceIdItemList.IdItem, Parcelable {
  private final String id;
  private String name;
  private ImageSource thumbnailSource;

  public AssetItem(String id) {
    this(id, null, null);
  }

  public AssetItem(String id, String name, ImageSource thumbnailSource) {
    this.id = id;
    this.name = name;
    this.thumbnailSource = thumbnailSource;
  }

  protected AssetItem(Parcel in) {
    id = in.readString();
    name = in.readString();
    thumbnailSource = in.readParcelable(ImageSource.class.getClassLoader());
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ImageSource getThumbnailSource() {
    return thumbnailSource;
  }

  public void setThumbnailSource(ImageSource thumbnailSource) {
    this.thumbnailSource = thumbnailSource;
  }

  @Override
  public String getId() {
    return id;
  }

  /** The filter of this entry in the asset list, or null when the list lacks it. */
  public FilterModel getFilter(AssetList<FilterModel> filters) {
    return filters.get(id);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeParcelable(thumbnailSource, flags);
  }

  public static final Creator<AssetItem> CREATOR = new Creator<AssetItem>() {
    @Override public AssetItem createFromParcel(Parcel in) { return new AssetItem(in); }
    @Override public AssetItem[] newArray(int size) { return new AssetItem[size]; }
  };
}
