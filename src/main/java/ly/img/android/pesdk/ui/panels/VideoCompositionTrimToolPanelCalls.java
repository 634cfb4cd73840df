/*
 * Events to the composition trim panel: playback updates its play option, the play time and the
 * trim range its time labels.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import events.OperationCalls;
import ly.img.android.pesdk.backend.model.state.HistoryState;

public class VideoCompositionTrimToolPanelCalls implements OperationCalls {
  /**
   * Shared by every trim panel instance; filled once when the class loads.
   */
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<>();

  /**
   * Takes HistoryState from the panel's state handler rather than from the event, so it fits the
   * playback events too.
   */
  private static final Call quickOptions = (subject, target, restored) -> {
    VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) target;
    panel.updateQuickOptionStates(panel.getStateHandler().get(HistoryState.class));
  };
  private static final Call labels = (subject, target, restored) -> ((VideoCompositionTrimToolPanel) target).updateTimeLabels();

  static {
    for (String event : new String[] {"HistoryState.HISTORY_CHANGED", "VideoState.VIDEO_START", "VideoState.VIDEO_STOP"}) {
      mainThreadCalls.put(event, quickOptions);
    }
    // The play time and either trim bound all move the labels, so they share one call.
    for (String event : new String[] {"VideoState.PRESENTATION_TIME", "TrimSettings.START_TIME", "TrimSettings.END_TIME"}) {
      mainThreadCalls.put(event, labels);
    }
  }

  @Override
  public Call getInitCall() {
    // Applies the option and label updates at once, so an opened panel starts in step with the
    // video.
    return (subject, target, restored) -> {
      quickOptions.react(subject, target, restored);
      labels.react(subject, target, restored);
    };
  }

  @Override
  public Map<String, Call> getSynchronyCalls() {
    // Only main thread calls are used, since each update changes views.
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
