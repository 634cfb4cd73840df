/*
 * Events to the trim panel: the play time and the trim range update its labels, playback its play
 * toggle, a newly selected video refocuses its slider.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import events.OperationCalls;

public class VideoTrimToolPanelCalls implements OperationCalls {
  /**
   * Filled once in the static block; every trim panel instance reads the same map.
   */
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<>();

  private static final Call labels = (subject, target, restored) -> ((VideoTrimToolPanel) target).updateTimeLabels();
  private static final Call toggle = (subject, target, restored) -> ((VideoTrimToolPanel) target).updateToggle();

  static {
    for (String event : new String[] {"VideoState.PRESENTATION_TIME", "TrimSettings.START_TIME", "TrimSettings.END_TIME"}) {
      mainThreadCalls.put(event, labels);
    }
    // Starting and stopping playback both call for the play toggle to be redrawn.
    mainThreadCalls.put("VideoState.VIDEO_START", toggle);
    mainThreadCalls.put("VideoState.VIDEO_STOP", toggle);
    // A different video needs the slider set up again for its length.
    mainThreadCalls.put("VideoState.VIDEO_SELECTED", (subject, target, restored) -> ((VideoTrimToolPanel) target).resetSlider());
  }

  @Override
  public Call getInitCall() {
    // Brings a panel just opened up to date: its labels first, then its play toggle.
    return (subject, target, restored) -> {
      labels.react(subject, target, restored);
      toggle.react(subject, target, restored);
    };
  }

  @Override
  public Map<String, Call> getSynchronyCalls() {
    // There is nothing to run synchronously or off the main thread.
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
