package datasource;

import android.os.Parcel;

import java.util.List;

import ly.img.android.pesdk.utils.DataSourceArrayList;

/** An observable list of id items whose contents can be swapped while the instance stays. */
public class DataSourceIdItemList<T> extends DataSourceArrayList<T> {

  public DataSourceIdItemList() {
    super();
  }

  protected DataSourceIdItemList(Parcel in) {
    super(in);
  }

  /** Replaces all items by the given ones, then tells the callbacks that the whole list changed. */
  public void setItems(List<T> items) {
    clear();
    addAll(items);
    notifyListChanged();
  }

  public static final Creator<DataSourceIdItemList> CREATOR = new Creator<DataSourceIdItemList>() {
    @Override public DataSourceIdItemList createFromParcel(Parcel in) { return new DataSourceIdItemList(in); }
    @Override public DataSourceIdItemList[] newArray(int size) { return new DataSourceIdItemList[size]; }
  };
}
