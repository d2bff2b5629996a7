/*
 * Stand-in for the maker's domain library (not served by any registry): a file attached to an email, given as a
 * javax.activation data source (whose name is the file name).
 */
package com.bt.platform.domain.comm.mail;

import javax.activation.DataSource;

public class Attachment {
	private final DataSource dataSource;

	public Attachment(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}
}
