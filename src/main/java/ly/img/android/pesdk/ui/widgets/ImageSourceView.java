package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/** An ImageView that shows an ImageSource. */
public class ImageSourceView extends ImageView {

  public ImageSourceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Shows the source's image; a null source clears the view. */
  public void setImageSource(ImageSource source) {
    if (source == null) {
      setImageBitmap(null);
      return;
    }
    source.setContext(getContext());
    setImageBitmap(source.getBitmap());
  }
}
