/*
 * Stand-in for the maker's domain library (not served by any registry): a user of the application, an entity with
 * a user name and a password credential.
 */
package com.bt.platform.domain.model;

public class User extends EntityC {
	private String userName;
	private PasswordCredential credential;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public PasswordCredential getCredential() {
		return credential;
	}

	public void setCredential(PasswordCredential credential) {
		this.credential = credential;
	}
}
