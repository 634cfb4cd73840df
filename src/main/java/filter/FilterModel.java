package filter;

import android.os.Parcel;

import asset.Asset;

/** A colour filter the filter tool offers; its kind decides how the filter step applies it. */
public abstract class FilterModel extends Asset {

  /** No filter: the picture as it is, with no intensity to set. */
  public static final FilterModel NONE = new FilterModel("imgly_filter_none") {
    @Override
    public boolean hasIntensity() {
      return false;
    }
  };

  protected FilterModel(String id) {
    super(id);
  }

  protected FilterModel(Parcel parcel) {
    super(parcel);
  }

  /** The intensity a filter starts at when it is chosen. */
  public float getIntensity() {
    return 1f;
  }

  /** The slider value at which the filter has no effect. */
  public float getNeutralStartPoint() {
    return 0f;
  }

  public boolean hasIntensity() {
    return true;
  }

  @Override
  public Class<? extends Asset> getAssetClass() {
    return FilterModel.class;
  }
}
