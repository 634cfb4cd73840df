/*
 * Connects editor events to a TextOptionToolPanel while it is open: history changes enable undo
 * and redo, a new selection re-reads the text layer, its text and attributes update the option
 * rows, layer list changes the to-front option, and a change of the tool stack saves a step and
 * shows or hides the quick options. The calls act on views, so they run on the main thread; the
 * init call brings a panel just opened up to the state it finds.
 */
package ly.img.android.pesdk.ui.panels;

import events.OperationCalls;
import events.SaveLocation;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class TextOptionToolPanelCalls implements OperationCalls {

  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();
  private static Call initCall;

  static {
    initCall = new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        onHistoryChanged(subjectOrigin, targetOrigin, logWasRestored);
        ((TextOptionToolPanel) targetOrigin).updateQuickOptionStates();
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
        TextOptionToolPanel panel = (TextOptionToolPanel) targetOrigin;
        panel.refresh();
        panel.updateQuickOptionStates();
      }
    });

    mainThreadCalls.put("LayerListSettings.LAYER_LIST", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        ((TextOptionToolPanel) targetOrigin).updateQuickOptionStates();
      }
    });

    Call textChanged = new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        ((TextOptionToolPanel) targetOrigin).updateOptionValues();
      }
    };
    mainThreadCalls.put("TextLayerSettings.TEXT", textChanged);
    mainThreadCalls.put("TextLayerSettings.TEXT_ATTRIBUTES", textChanged);

    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        onMenuChanged(subjectOrigin, targetOrigin, logWasRestored);
      }
    });
  }

  private static void onHistoryChanged(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    ((TextOptionToolPanel) targetOrigin).updateHistoryButtons(subjectOrigin.getState(HistoryState.class));
  }

  private static void onMenuChanged(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    TextOptionToolPanel panel = (TextOptionToolPanel) targetOrigin;
    UiStateMenu menu = subjectOrigin.getState(UiStateMenu.class);
    panel.onMenuChanged(menu);
    panel.updateQuickOptionVisibility(menu);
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
