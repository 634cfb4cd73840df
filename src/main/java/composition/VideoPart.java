package composition;

import java.util.concurrent.CopyOnWriteArrayList;

import ly.img.android.pesdk.backend.decoder.VideoSource;
import media.VideoPartListener;

/**
 * One video in a composition: its source, its trim range in the source's own (local) time, and its
 * place on the composition's (global) time line. Parts lie end to end, so a part's global start is
 * the sum of the trimmed lengths before it; the composition sets it. A trim change is told to the
 * listeners.
 */
public class VideoPart {

  private final VideoSource videoSource;
  private long trimStartInNanoseconds = 0;
  private long trimEndInNanoseconds = -1;
  private long globalStartInNanoseconds = 0;
  private final CopyOnWriteArrayList<VideoPartListener> listeners = new CopyOnWriteArrayList<>();

  public VideoPart(VideoSource videoSource) {
    this.videoSource = videoSource;
  }

  public VideoSource getVideoSource() {
    return videoSource;
  }

  /** The full length of the source. */
  public long getDurationInNanoseconds() {
    VideoSource.FormatInfo info = videoSource.fetchFormatInfo();
    return info != null ? info.getDurationInNano() : 0;
  }

  public long getTrimStartInNanoseconds() {
    return trimStartInNanoseconds;
  }

  public void setTrimStartInNanoseconds(long value) {
    trimStartInNanoseconds = value;
    notifyChanged();
  }

  /** The trim end in local time; a negative value means unset, which reads as the full length. */
  public long getTrimEndInNanoseconds() {
    return trimEndInNanoseconds >= 0 ? trimEndInNanoseconds : getDurationInNanoseconds();
  }

  public void setTrimEndInNanoseconds(long value) {
    trimEndInNanoseconds = value;
    notifyChanged();
  }

  public long getGlobalStartInNanoseconds() {
    return globalStartInNanoseconds;
  }

  public long getGlobalEndInNanoseconds() {
    return globalStartInNanoseconds + getTrimEndInNanoseconds() - trimStartInNanoseconds;
  }

  /** Places the part on the composition's time line. */
  public void setGlobalStartInNanoseconds(long value) {
    if (globalStartInNanoseconds != value) {
      globalStartInNanoseconds = value;
      notifyChanged();
    }
  }

  /** The part's start on the composition's time line. */
  public long getStartTimeInNano() {
    return getGlobalStartInNanoseconds();
  }

  /** The part's end on the composition's time line. */
  public long getEndTimeInNano() {
    return getGlobalEndInNanoseconds();
  }

  public long toLocalTime(long globalTime) {
    return globalTime - globalStartInNanoseconds + trimStartInNanoseconds;
  }

  public long toGlobalTime(long localTime) {
    return localTime - trimStartInNanoseconds + globalStartInNanoseconds;
  }

  /** Bounds a composition time to this part's stretch of it. */
  public long convertToVideoTime(long globalTime) {
    return Math.max(getStartTimeInNano(), Math.min(globalTime, getEndTimeInNano()));
  }

  public void addListener(VideoPartListener listener) {
    listeners.addIfAbsent(listener);
  }

  public void removeListener(VideoPartListener listener) {
    listeners.remove(listener);
  }

  private void notifyChanged() {
    for (VideoPartListener listener : listeners) {
      listener.onVideoPartChanged(this);
    }
  }
}
