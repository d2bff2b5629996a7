/*
 * Stand-in for the maker's utilities library (not served by any registry): runs a script file through
 * BeanShell (bsh.Interpreter), with its arguments in the variable "bsh.args"; BeanShell is the only script type.
 */
package com.bt.platform.utils.script;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ScriptExecutor {
	private static final ScriptExecutor BEANSHELL = new ScriptExecutor();

	private ScriptExecutor() {
	}

	/**
	 * @param type "bsh" or "beanshell" (any case)
	 * @throws IllegalArgumentException for any other script type
	 */
	public static ScriptExecutor getInstance(String type) {
		if ("bsh".equalsIgnoreCase(type) || "beanshell".equalsIgnoreCase(type)) {
			return BEANSHELL;
		}
		throw new IllegalArgumentException("Unsupported script type: " + type);
	}

	/**
	 * Runs the script at the location, a URL or a file path.
	 *
	 * @return the value of the script's last statement
	 */
	public Object execute(String scriptLocation, String[] args) throws ScriptException {
		if (scriptLocation == null) {
			throw new ScriptException("No script given", null);
		}
		try {
			URL url = new URL(scriptLocation);
			if (url.getProtocol().length() > 1) {
				return execute(url, args);
			}
		} catch (MalformedURLException e) {
			// not a URL: a file path
		}
		return execute(new File(scriptLocation), args);
	}

	public Object execute(File script, String[] args) throws ScriptException {
		if (script == null) {
			throw new ScriptException("No script given", null);
		}
		try {
			return run(new FileInputStream(script), script.getPath(), args);
		} catch (IOException e) {
			throw new ScriptException("Unable to read script " + script, e);
		}
	}

	public Object execute(URL script, String[] args) throws ScriptException {
		if (script == null) {
			throw new ScriptException("No script given", null);
		}
		try {
			return run(script.openStream(), script.toString(), args);
		} catch (IOException e) {
			throw new ScriptException("Unable to read script " + script, e);
		}
	}

	private Object run(InputStream in, String name, String[] args) throws IOException, ScriptException {
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Interpreter interpreter = new Interpreter();
			interpreter.set("bsh.args", args != null ? args : new String[0]);
			return interpreter.eval(reader, interpreter.getNameSpace(), name);
		} catch (TargetError e) {
			throw new ScriptException("Script " + name + " failed: " + e.getMessage(), e.getTarget());
		} catch (EvalError e) {
			throw new ScriptException("Script " + name + " failed: " + e.getMessage(), e);
		}
	}
}
