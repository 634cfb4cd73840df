package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.net.Uri;

/** Helpers for the sources the decoders read. */
public final class Decoder {
  private Decoder() {}

  /** The android.resource Uri of a resource: android.resource://package/type/name. */
  public static Uri resourceToUri(Resources resources, int resourceId) {
    return new Uri.Builder()
      .scheme("android.resource")
      .authority(resources.getResourcePackageName(resourceId))
      .appendPath(resources.getResourceTypeName(resourceId))
      .appendPath(resources.getResourceEntryName(resourceId))
      .build();
  }
}
