package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import assets.AssetList;
import datasource.DataSourceIdItemList;
import filter.FilterModel;
import ly.img.android.pesdk.ui.adapter.ListItem;

/** An entry of the filter list: the filter asset of its id. */
public class a_2 implements ListItem, DataSourceIdItemList.IdItem, Parcelable {
  private final String filterId;

  public a_2(String filterId) {
    this.filterId = filterId;
  }

  protected a_2(Parcel in) {
    filterId = in.readString();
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
  }

  public static final Creator<a_2> CREATOR = new Creator<a_2>() {
    @Override public a_2 createFromParcel(Parcel in) { return new a_2(in); }
    @Override public a_2[] newArray(int size) { return new a_2[size]; }
  };
}
