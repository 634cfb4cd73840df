/*
 * Events to the audio overlay options panel: playback and history update its play option, a newly
 * chosen overlay its title, a change of the tool stack shows or hides it.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import events.OperationCalls;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class AudioOverlayOptionsToolPanelCalls implements OperationCalls {
  /**
   * Maps each event name to its handler. Every handler here runs on the main thread, because the
   * synchronous and worker maps are empty.
   */
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<>();

  /**
   * This one handler serves the three history and video events below and is also the init call, so
   * the quick options are set before any of those events arrives.
   */
  private static final Call quickOptions = (subject, target, restored) -> {
    AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) target;
    panel.updateQuickOptionStates(panel.getStateHandler().get(HistoryState.class));
  };

  static {
    for (String event : new String[] {"HistoryState.HISTORY_CHANGED", "VideoState.VIDEO_START", "VideoState.VIDEO_STOP"}) {
      mainThreadCalls.put(event, quickOptions);
    }
    mainThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (subject, target, restored) -> ((AudioOverlayOptionsToolPanel) target).updateTitleText());
    // UiStateMenu registers a panel only after dispatching its own TOOL_STACK_CHANGED, so this
    // handler runs only for tools opened or closed while this panel is registered, such as the
    // audio gallery on top of it.
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (subject, target, restored) -> {
      AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) target;
      panel.animateForMenu(panel.getStateHandler().get(UiStateMenu.class));
    });
  }

  @Override
  public Call getInitCall() {
    return quickOptions;
  }

  @Override
  public Map<String, Call> getSynchronyCalls() {
    return Collections.emptyMap();
  }

  @Override
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return Collections.emptyMap();
  }
}
