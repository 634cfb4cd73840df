/*
 * Names the image formats a source can have and maps an exact MIME type to one; anything else,
 * null included, is UNSUPPORTED.
 */
package ly.img.android.pesdk.backend.decoder;

/** The file format of an image source. */
public enum ImageFileFormat {
  PNG, GIF, JPEG, UNSUPPORTED;

  static ImageFileFormat fromMimeType(String mimeType) {
    if ("image/png".equals(mimeType)) return PNG;
    if ("image/gif".equals(mimeType)) return GIF;
    if ("image/jpeg".equals(mimeType)) return JPEG;
    return UNSUPPORTED;
  }
}
