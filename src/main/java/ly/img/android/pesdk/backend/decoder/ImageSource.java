package ly.img.android.pesdk.backend.decoder;

import app.AppContext;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import geometry.ImageSize;

/**
 * An image from a Uri or a drawable resource. Its size and format are read from the file's header
 * through Android's decoder, once, without decoding the pixels; the bitmap is decoded on request.
 * File Uris are read directly; resources and content Uris through the context given by setContext, else the app's (AppContext).
 */
public class ImageSource implements Parcelable {
  private final Uri uri;
  private final int resourceId;
  private Context context = AppContext.getContext();
  private ImageSize size;
  private ImageFileFormat imageFormat;

  private ImageSource(Uri uri, int resourceId) {
    this.uri = uri;
    this.resourceId = resourceId;
  }

  /** The source of the Uri, or null for a null Uri. */
  public static ImageSource create(Uri uri) {
    return uri == null ? null : new ImageSource(uri, 0);
  }

  public static ImageSource create(int resourceId) {
    return new ImageSource(null, resourceId);
  }

  public void setContext(Context context) {
    this.context = context;
  }

  /** True when the decoder can read the image's size. */
  public boolean isSupportedImage() {
    ImageSize size = getSize();
    return size.getWidth() > 0 && size.getHeight() > 0;
  }

  public synchronized ImageSize getSize() {
    if (size == null) readInfo();
    return size;
  }

  public synchronized ImageFileFormat getImageFormat() {
    if (imageFormat == null) readInfo();
    return imageFormat;
  }

  /** The decoded image, or null when it cannot be read. */
  public Bitmap getBitmap() {
    Drawable drawable = getDrawable();
    if (drawable != null) {
      Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
      drawable.draw(new Canvas(bitmap));
      return bitmap;
    }
    try (InputStream stream = openStream()) {
      return stream == null ? null : BitmapFactory.decodeStream(stream);
    } catch (IOException e) {
      return null;
    }
  }

  private void readInfo() {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    try (InputStream stream = openStream()) {
      if (stream != null) BitmapFactory.decodeStream(stream, null, options);
    } catch (IOException ignored) {
      // An unreadable source has no size.
    }
    imageFormat = ImageFileFormat.fromMimeType(options.outMimeType);
    Drawable drawable = imageFormat == ImageFileFormat.UNSUPPORTED ? getDrawable() : null;
    if (drawable != null) {
      size = new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    } else if (options.outWidth > 0 && options.outHeight > 0) {
      size = new ImageSize(options.outWidth, options.outHeight);
    } else {
      size = ImageSize.ZERO;
    }
  }

  /** A resource that the bitmap decoder cannot read (a vector or shape drawable) is drawn instead. */
  private Drawable getDrawable() {
    if (resourceId == 0 || context == null) return null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    if (options.outWidth > 0) return null;
    Drawable drawable = context.getDrawable(resourceId);
    return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 ? drawable : null;
  }

  private InputStream openStream() throws IOException {
    if (resourceId != 0) {
      return context == null ? null : context.getResources().openRawResource(resourceId);
    }
    String scheme = uri.getScheme();
    if (scheme == null || "file".equals(scheme)) {
      return new FileInputStream(uri.getPath());
    }
    return context == null ? null : context.getContentResolver().openInputStream(uri);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(uri, flags);
    dest.writeInt(resourceId);
  }

  public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
    @Override
    public ImageSource createFromParcel(Parcel source) {
      return new ImageSource(source.readParcelable(Uri.class.getClassLoader()), source.readInt());
    }

    @Override
    public ImageSource[] newArray(int size) {
      return new ImageSource[size];
    }
  };
}
