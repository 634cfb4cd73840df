/*
 * Events to the trim slider: a change of the composition's clips drops unused frames and refocuses
 * it, the play time, the trim range and its limits redraw it.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import events.OperationCalls;

public class TrimSliderCalls implements OperationCalls {
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<>();

  private static final Call redraw = (subject, target, restored) -> ((TrimSlider) target).redraw();

  static {
    for (String event : new String[] {"VideoState.PRESENTATION_TIME", "TrimSettings.START_TIME", "TrimSettings.END_TIME", "TrimSettings.MIN_TIME", "TrimSettings.MAX_TIME"}) {
      mainThreadCalls.put(event, redraw);
    }
    mainThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (subject, target, restored) -> ((TrimSlider) target).releaseUnusedFrames());
  }

  @Override
  public Call getInitCall() {
    return null;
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
