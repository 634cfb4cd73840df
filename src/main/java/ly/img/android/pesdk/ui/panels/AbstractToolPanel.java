package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import features.Feature;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.ViewVisibilityListener;

/**
 * Base of the tool panels. UiStateMenu makes a panel with its StateHandler, inflates its layout,
 * calls preAttach before the view is added and onAttached after, and plays the show animator. On
 * close it asks canDetach, then onBeforeDetach (which reverts or saves the history and plays the
 * exit animator), onDetach, and onDetached once the exit animation is over.
 * The history covers the settings the panel names: local steps at its history level, one end step
 * at the editor level 0, and the state at attach, which a cancel puts back.
 */
public abstract class AbstractToolPanel {

  private final StateHandler stateHandler;
  private View toolView;
  private boolean attached;
  private final Map<Settings<?>, Settings.SaveState> attachState = new HashMap<>();

  public AbstractToolPanel(StateHandler stateHandler) {
    this.stateHandler = stateHandler;
  }

  protected StateHandler getStateHandler() {
    return stateHandler;
  }

  public View getToolView() {
    return toolView;
  }

  public boolean isAttached() {
    return attached;
  }

  public abstract int getLayoutResource();

  /** The settings whose changes this panel keeps in the history; null for none. */
  @SuppressWarnings("rawtypes")
  public Class<? extends Settings>[] getHistorySettings() {
    return null;
  }

  public int getHistoryLevel() {
    return 1;
  }

  public boolean isCancelable() {
    return true;
  }

  /** The licence feature the panel needs; null when it needs none. */
  public Feature feature() {
    return null;
  }

  public boolean canDetach() {
    return true;
  }

  public void onDetachPrevented(Boolean isCancel) {
  }

  public void preAttach(Context context, View toolView) {
    this.toolView = toolView;
  }

  /** Takes the state at attach, which a cancel puts back, and starts the local history with it. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void onAttached(Context context, View toolView) {
    attached = true;
    Class<? extends Settings>[] history = getHistorySettings();
    if (history != null) {
      for (Class<? extends Settings> type : history) {
        Settings<?> settings = (Settings<?>) stateHandler.getStateModel((Class) type);
        attachState.put(settings, settings.createSaveState());
      }
      saveLocalState();
    }
  }

  /** Called once the exit animation is over. */
  public void onDetached() {
  }

  public void onDetach() {
    attached = false;
  }

  /** Reverts to the state at attach or saves the end state, then plays the exit animation; returns its length in ms. */
  public int onBeforeDetach(View panelView, boolean revertChanges) {
    if (revertChanges) {
      for (Map.Entry<Settings<?>, Settings.SaveState> entry : attachState.entrySet()) {
        entry.getKey().restoreSaveState(entry.getValue());
      }
    } else if (getHistorySettings() != null) {
      saveEndState();
    }
    attachState.clear();
    Animator animator = createExitAnimator(panelView);
    if (animator == null) return 0;
    animator.start();
    return (int) animator.getDuration();
  }

  public void refresh() {
  }

  /** Fades the panel in while it slides up by its height. */
  public Animator createShowAnimator(View panelView) {
    return slide(panelView, 0f, 1f, panelView.getHeight(), 0f);
  }

  /** Fades the panel out while it slides down by its height. */
  public Animator createExitAnimator(View panelView) {
    return slide(panelView, 1f, 0f, 0f, panelView.getHeight());
  }

  private static Animator slide(View panelView, float fromAlpha, float toAlpha, float fromY, float toY) {
    AnimatorSet set = new AnimatorSet();
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", fromAlpha, toAlpha), ObjectAnimator.ofFloat(panelView, "translationY", fromY, toY));
    set.addListener(new ViewVisibilityListener(panelView));
    set.setDuration(300);
    return set;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private void saveState(int level) {
    Class<? extends Settings>[] history = getHistorySettings();
    if (history != null) stateHandler.getStateModel(HistoryState.class).saveState(level, (Class[]) history);
  }

  public void saveLocalState() {
    saveState(getHistoryLevel());
  }

  /** Commits the panel's changes as one step of the editor history. */
  public void saveEndState() {
    saveState(0);
  }

  public void undoLocalState() {
    stateHandler.getStateModel(HistoryState.class).undo(getHistoryLevel());
  }

  public void redoLocalState() {
    stateHandler.getStateModel(HistoryState.class).redo(getHistoryLevel());
  }

  /** Tells the stage that the panel's controls now cover the screen from screenY down (-1: nothing covered). */
  protected void updateStageOverlapping(int screenY) {
    stateHandler.getStateModel(EditorShowState.class).dispatchEvent("EditorShowState.STAGE_OVERLAP");
  }
}
