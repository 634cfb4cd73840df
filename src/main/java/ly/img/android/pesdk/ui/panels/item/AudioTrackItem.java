/*
 * Holds one AudioTrackAsset, and parcelling writes only that asset, read back in the Parcel
 * constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import assets.AudioTrackAsset;

/** An entry of the audio track lists: the track it stands for. */
public class AudioTrackItem extends PanelItem {
  private final AudioTrackAsset track;

  public AudioTrackItem(AudioTrackAsset track) {
    this.track = track;
  }

  protected AudioTrackItem(Parcel in) {
    // Uses the asset class's loader so the parcelled track can be rebuilt as an AudioTrackAsset.
    track = in.readParcelable(AudioTrackAsset.class.getClassLoader());
  }

  public AudioTrackAsset getTrack() {
    return track;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the track alone, matching what the Parcel constructor reads.
    dest.writeParcelable(track, flags);
  }

  public static final Creator<AudioTrackItem> CREATOR = new Creator<AudioTrackItem>() {
    @Override public AudioTrackItem createFromParcel(Parcel in) { return new AudioTrackItem(in); }
    @Override public AudioTrackItem[] newArray(int size) { return new AudioTrackItem[size]; }
  };
}
