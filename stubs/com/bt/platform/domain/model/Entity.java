/*
 * Stand-in for the maker's domain library (not served by any registry): a persistent domain object.
 */
package com.bt.platform.domain.model;

import java.io.Serializable;

public interface Entity extends Serializable {
}
