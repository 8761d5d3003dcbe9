/*
 * Called with a result each time that result changes.
 */
package galrivio.control;

import galrivio.qtypes.Result;

public interface ResultObserver {
	void resultChanged(Result result);
}
