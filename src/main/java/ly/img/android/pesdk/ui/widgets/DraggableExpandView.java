package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A panel container that opens to show its content. */
public class DraggableExpandView extends FrameLayout {

  public DraggableExpandView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Opens the panel: its content shows at full height. */
  public void expand() {
    setVisibility(VISIBLE);
    animate().translationY(0f);
  }
}
