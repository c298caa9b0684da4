/*
 * Exposes a zone's id and child zones so callers can walk the tree.
 */
package com.seldevan.cm.zone;

import java.util.List;

public interface IZone {
	Long getId();

	List<BeanZone> getListZone();
}
