package composition;

import android.net.Uri;

import ly.img.android.pesdk.backend.decoder.VideoSource;

/**
 * A video to append to a composition, where it becomes a part of its own.
 */
public class VideoClip extends VideoPart {

  public VideoClip(VideoSource videoSource) {
    super(videoSource);
  }

  public VideoClip(Uri uri) {
    super(VideoSource.create(uri));
  }
}
