package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

/** An entry of the audio track list. */
public class AudioTrackItem implements Parcelable {

  public AudioTrackItem() {
  }

  protected AudioTrackItem(Parcel in) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public static final Creator<AudioTrackItem> CREATOR = new Creator<AudioTrackItem>() {
    @Override public AudioTrackItem createFromParcel(Parcel in) { return new AudioTrackItem(in); }
    @Override public AudioTrackItem[] newArray(int size) { return new AudioTrackItem[size]; }
  };
}
