package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.adapter.ListItem;

/** A RecyclerView that lays its rows out in one horizontal line. */
public class HorizontalListView extends RecyclerView {

  private StateHandler stateHandler;

  public HorizontalListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
  }

  /** The editor's handler, found through the Context; null outside an editor, as in ImgLyUIView. */
  public StateHandler getStateHandler() {
    if (stateHandler == null) {
      try {
        stateHandler = StateHandler.fromContext(getContext());
      } catch (StateHandler.StateHandlerException e) {
        e.printStackTrace();
      }
    }
    return stateHandler;
  }

  /** Called when the list is attached to a window, with its editor's handler. */
  protected void onStateHandlerAttached(StateHandler stateHandler) {
  }

  /** Called when the list is detached from its window. */
  protected void onStateHandlerDetached(StateHandler stateHandler) {
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    onStateHandlerAttached(getStateHandler());
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    onStateHandlerDetached(getStateHandler());
  }

  /** The item holder that binds the row (null for rows of plain items). */
  public Object unwrapViewHolder(ViewHolder holder) {
    return holder instanceof DataSourceListAdapter.ViewHolder ? ((DataSourceListAdapter.ViewHolder) holder).itemHolder : null;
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
