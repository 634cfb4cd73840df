package filter;

import android.os.Parcel;

import asset.Asset;

/** A colour filter the filter tool offers; its kind decides how the filter step applies it. */
public abstract class FilterModel extends Asset {

  protected FilterModel(String id) {
    super(id);
  }

  protected FilterModel(Parcel parcel) {
    super(parcel);
  }

  @Override
  public Class<? extends Asset> getAssetClass() {
    return FilterModel.class;
  }
}
