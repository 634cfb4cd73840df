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
public class a_2 extends IdItem implements ListItem, DataSourceIdItemList.IdItem, Parcelable {
  private final String filterId;
  private String name;
  private ImageSource thumbnailSource;

  public a_2(String filterId) {
    this(filterId, null, null);
  }

  public a_2(String id, String name, ImageSource thumbnailSource) {
    this.filterId = id;
    this.name = name;
    this.thumbnailSource = thumbnailSource;
  }

  protected a_2(Parcel in) {
    filterId = in.readString();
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
    return filterId;
  }

  /** The filter of this entry in the asset list, or null when the list lacks it. */
  public FilterModel b(AssetList<FilterModel> filters) {
    return filters.get(filterId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(filterId);
    dest.writeString(name);
    dest.writeParcelable(thumbnailSource, flags);
  }

  public static final Creator<a_2> CREATOR = new Creator<a_2>() {
    @Override public a_2 createFromParcel(Parcel in) { return new a_2(in); }
    @Override public a_2[] newArray(int size) { return new a_2[size]; }
  };
}
