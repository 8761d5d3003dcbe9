package galrivio.qtypes;

import galrivio.control.ResultObserver;

/** Shows a result and follows its changes until it is deregistered. */
public interface ResultPanel extends ResultObserver {
  void display(Result result);

  /**
   * After this, the panel is no longer notified of changes.
   */
  void deregisterFromResult();
}
