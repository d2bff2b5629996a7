/*
 * Stand-in for the maker's domain library (not served by any registry): a user's password, in plain text as typed
 * and in the encrypted form that is stored.
 */
package com.bt.platform.domain.model;

import java.io.Serializable;

public class PasswordCredential implements Serializable {
	private String password;
	private String encryptedPassword;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}
}
