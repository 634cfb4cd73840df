package events;

/** The events fired so far and the state models they came from, as the event tables see them. */
public interface SaveLocation {

  boolean contains(String event);

  <T> T getState(Class<T> type);
}
