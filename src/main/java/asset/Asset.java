package asset;

import android.os.Parcel;
import android.os.Parcelable;

/** An editor asset, found by its id in the list of its asset class (see assets.AssetList). */
public abstract class Asset implements Parcelable {
  private final String id;

  protected Asset(String id) {
    this.id = id;
  }

  protected Asset(Parcel parcel) {
    this.id = parcel.readString();
  }

  public String getId() {
    return id;
  }

  /** The class this asset is filed under. */
  public abstract Class<? extends Asset> getAssetClass();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
  }
}
