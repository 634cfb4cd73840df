package events;

import java.util.Map;

/**
 * The event table of one kind of listener: the calls to run for each event name, by the thread they
 * run on, and the call that a newly registered listener gets with the events held so far.
 */
public interface OperationCalls {

  interface Call {
    void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored);
  }

  Call getInitCall();

  Map<String, Call> getSynchronyCalls();

  Map<String, Call> getMainThreadCalls();

  Map<String, Call> getWorkerThreadCalls();
}
