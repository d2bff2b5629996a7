/*
 * Stand-in for the maker's utilities library (not served by any registry): the checked exception of a failed
 * script execution.
 */
package com.bt.platform.utils.script;

public class ScriptException extends Exception {
	public ScriptException(String message, Throwable cause) {
		super(message, cause);
	}
}
