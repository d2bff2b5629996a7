/*
 * Stand-in for the maker's domain library (not served by any registry): an object that records when and by whom it
 * was created and last modified.
 */
package com.bt.platform.domain.model;

import java.util.Calendar;

public interface Auditable {
	Calendar getCreationTimestamp();

	void setCreationTimestamp(Calendar creationTimestamp);

	Calendar getLastModifiedTimestamp();

	void setLastModifiedTimestamp(Calendar lastModifiedTimestamp);

	User getCreatedByUser();

	void setCreatedByUser(User user);

	User getLastModifiedByUser();

	void setLastModifiedByUser(User user);
}
