/*
 * Connects editor events to a StickerOptionToolPanel while it is open: history changes redraw the
 * undo and redo items, a new selection re-reads the sticker, the sticker's own changes update its
 * items, and a change of the tool stack saves a step and shows or hides the quick options. The
 * calls act on views, so they run on the main thread; the init call brings a panel just opened up
 * to the history it finds.
 */
package ly.img.android.pesdk.ui.panels;

import events.OperationCalls;
import events.SaveLocation;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class StickerOptionToolPanelCalls implements OperationCalls {

  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();
  private static Call initCall;

  static {
    initCall = new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        onHistoryChanged(subjectOrigin, targetOrigin, logWasRestored);
      }
    };

    mainThreadCalls.put("HistoryState.HISTORY_CHANGED", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        onHistoryChanged(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        StickerOptionToolPanel panel = (StickerOptionToolPanel) targetOrigin;
        panel.refresh();
        panel.updateLockItem();
      }
    });

    Call stickerChanged = new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        StickerOptionToolPanel panel = (StickerOptionToolPanel) targetOrigin;
        panel.updateColorItems();
        panel.toggleOptions();
        panel.refreshToggleItem();
      }
    };
    mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR", stickerChanged);
    mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR", stickerChanged);
    mainThreadCalls.put("ImageStickerLayerSettings.BACKGROUND_REMOVAL", stickerChanged);

    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        onMenuChanged(subjectOrigin, targetOrigin, logWasRestored);
      }
    });
  }

  private static void onHistoryChanged(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    ((StickerOptionToolPanel) targetOrigin).updateUndoRedoItems(subjectOrigin.getState(HistoryState.class));
  }

  private static void onMenuChanged(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    StickerOptionToolPanel panel = (StickerOptionToolPanel) targetOrigin;
    UiStateMenu menu = subjectOrigin.getState(UiStateMenu.class);
    panel.onMenuStateChanged(menu);
    panel.updateVisibility(menu);
  }

  @Override
  public Call getInitCall() {
    return initCall;
  }

  @Override
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map<String, Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
