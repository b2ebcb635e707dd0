/*
 * A serializable record of a date, file name and size whose compareTo sorts later dates first;
 * comparing it with any other type throws ClassCastException.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

public final class HistoryEntry implements Serializable, Comparable {
	private static final long serialVersionUID = 1L;
	public Date date;
	public String fileName;
	public String size;

	// Newest entries first
	@Override
	public final int compareTo(Object another) {
		HistoryEntry e = (HistoryEntry) another;
		return e.date.compareTo(date);
	}
}
