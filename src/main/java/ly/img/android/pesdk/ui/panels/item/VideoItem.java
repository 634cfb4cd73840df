package ly.img.android.pesdk.ui.panels.item;

import android.net.Uri;

/** A video of the library lists. */
public class VideoItem extends PanelItem {
  private final Uri uri;

  public VideoItem(Uri uri) {
    this.uri = uri;
  }

  public Uri getUri() {
    return uri;
  }
}
