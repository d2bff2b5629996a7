package com.bt.platform.services.process.config;

/**
 * Swim lane identified by the role that owns the states placed in it.
 */
public class SwimlaneDefinitionC implements SwimlaneDefinition {

	private static final long serialVersionUID = 1L;

	private String roleName;

	/**
	 * For filling from configuration; the role name stays null until set.
	 */
	public SwimlaneDefinitionC() {
	}

	/**
	 * The role name is taken as given, null included, just as the no-arg constructor leaves it.
	 */
	public SwimlaneDefinitionC(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
