/*
 * Subclasses supply the colour list and the colour's getter and setter. onAttached fills the
 * adapter from getColorList, preselects the colour equal to getColor() and scrolls to it.
 * onItemClick writes the picked colour and saves a local step. Because getHistorySettings names
 * LayerListSettings, the base class's snapshot at attach, the revert on cancel and the end step on
 * close all cover these colour changes. Both animators are 300 ms alpha fades, replacing the base
 * class's slide.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import java.util.List;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ViewVisibilityListener;

/**
 * A colour list for one colour of the selected layer: the current colour is preselected, a pick
 * sets it and saves a step of the layer history.
 */
public abstract class AbstractColorOptionToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<ColorItem> {

  public AbstractColorOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
  }

  public abstract List<ColorItem> getColorList();

  public abstract int getColor();

  public abstract void setColor(int color);

  @Override
  public int getLayoutResource() {
    return R.layout.imgly_panel_tool_color_option;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{LayerListSettings.class};
  }

  @Override
  public void onAttached(Context context, View toolView) {
    super.onAttached(context, toolView);
    DataSourceListAdapter adapter = new DataSourceListAdapter();
    List<ColorItem> colors = getColorList();
    adapter.setData(colors);
    adapter.setOnItemClickListener(this);
    int color = getColor();
    for (ColorItem item : colors) {
      // Header items are skipped. The loop stops at the first match, so with duplicate colours the
      // earliest is selected; with no match nothing is selected.
      if (!(item instanceof ColorHeaderItem) && item.getColorSource().getColor() == color) {
        adapter.selectItem(item);
        break;
      }
    }
    HorizontalListView listView = toolView.findViewById(R.id.colorList);
    listView.setAdapter(adapter);
    // Math.max turns a negative position into 0, so with no selection the list starts at its first
    // item.
    listView.scrollToPosition(Math.max(adapter.getSelectedPosition(), 0));
  }

  @Override
  public void onItemClick(ColorItem item) {
    // A header tap changes nothing and saves no step.
    if (item instanceof ColorHeaderItem) return;
    setColor(item.getColorSource().getColor());
    // Each pick saves one step at getHistoryLevel; the level 0 end step comes from onBeforeDetach
    // when the panel closes without reverting.
    saveLocalState();
  }

  @Override
  public Animator createShowAnimator(View panelView) {
    Animator animator = ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f).setDuration(300);
    animator.addListener(new ViewVisibilityListener(panelView));
    return animator;
  }

  @Override
  public Animator createExitAnimator(View panelView) {
    Animator animator = ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f).setDuration(300);
    animator.addListener(new ViewVisibilityListener(panelView));
    return animator;
  }

  @Override
  public void onDetached() {
  }
}
