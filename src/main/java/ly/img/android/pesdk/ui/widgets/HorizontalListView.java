package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.adapter.ListItem;

/** A RecyclerView that lays its rows out in one horizontal line. */
public class HorizontalListView extends RecyclerView {

  public HorizontalListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
  }

  /** Scrolls so that the row of this item is shown. */
  public void scrollItemToVisibleArea(ListItem item) {
    if (getAdapter() instanceof DataSourceListAdapter) {
      int index = ((DataSourceListAdapter) getAdapter()).indexOf(item);
      if (index >= 0) smoothScrollToPosition(index);
    }
  }

  public void smoothScrollToPosition(int position, boolean animated) {
    if (position < 0) return;
    if (animated) {
      smoothScrollToPosition(position);
    } else {
      scrollToPosition(position);
    }
  }

  /** Turns the row change animations on or off. */
  public void setAnimated(boolean animated) {
    setItemAnimator(animated ? new DefaultItemAnimator() : null);
  }
}
