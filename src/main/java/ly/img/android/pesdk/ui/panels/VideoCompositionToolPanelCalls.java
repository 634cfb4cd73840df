/*
 * Events to the composition panel: history and playback update its quick options, the play time and
 * the trim range its time labels, an added or moved clip saves a history step, a change of the tool
 * stack shows or hides it.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import events.OperationCalls;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class VideoCompositionToolPanelCalls implements OperationCalls {
  /**
   * Filled once in the static block and shared by every panel instance; keys are the event names,
   * so several events can map to one call.
   */
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<>();

  /**
   * Reads HistoryState from the panel's own state handler, not from the event, so one call can
   * serve history and playback events alike.
   */
  private static final Call quickOptions = (subject, target, restored) -> {
    VideoCompositionToolPanel panel = (VideoCompositionToolPanel) target;
    panel.updateQuickOptionStates(panel.getStateHandler().get(HistoryState.class));
  };
  private static final Call labels = (subject, target, restored) -> ((VideoCompositionToolPanel) target).updateTimeLabels();

  static {
    // Undo, redo and play options all depend on history and on whether the video is playing, so
    // these three events share one call.
    for (String event : new String[] {"HistoryState.HISTORY_CHANGED", "VideoState.VIDEO_START", "VideoState.VIDEO_STOP"}) {
      mainThreadCalls.put(event, quickOptions);
    }
    for (String event : new String[] {"VideoState.PRESENTATION_TIME", "TrimSettings.START_TIME", "TrimSettings.END_TIME"}) {
      mainThreadCalls.put(event, labels);
    }
    // Adding or moving a clip changes the video list; saving here makes the change an undo step.
    mainThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (subject, target, restored) -> ((VideoCompositionToolPanel) target).saveState());
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (subject, target, restored) -> {
      VideoCompositionToolPanel panel = (VideoCompositionToolPanel) target;
      panel.animateToolVisibility(panel.getStateHandler().get(UiStateMenu.class));
    });
  }

  @Override
  public Call getInitCall() {
    // Runs both updates so that a panel just opened shows the current options and times before any
    // event arrives.
    return (subject, target, restored) -> {
      quickOptions.react(subject, target, restored);
      labels.react(subject, target, restored);
    };
  }

  @Override
  public Map<String, Call> getSynchronyCalls() {
    // No calls run synchronously or on a worker thread; every reaction touches views.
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
