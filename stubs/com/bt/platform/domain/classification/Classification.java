/*
 * Stand-in for the maker's domain library (not served by any registry): marks a kind of classification (of
 * services, of transactions); the kinds themselves are string constants of the sub-interfaces.
 */
package com.bt.platform.domain.classification;

import java.io.Serializable;

public interface Classification extends Serializable {
}
