/*
 * Holds the settings for one data source: name, connection URL, credentials and free-form
 * properties. setConnectionUrl is the only place the scheme and the two data grid flags are
 * derived. Boolean options are read from the properties map with defaults.
 */
package com.bt.platform.services.persistence.graph.config;

import java.io.Serializable;
import java.util.Map;

public final class DataSourceConfiguration implements Serializable {
	
	public static final String DATAGRID_STORAGE_SCHEME = "plocaldg";
	public static final String DATAGRID_STORAGE_CLIENT_SCHEME = "dg-client";
	
	private String name;
	private String connectionUrl;
	private String scheme;
	private String userName;
	private String password;
	private boolean isDataGridStorage;
	private boolean isDataGridStorageClient;
	
	private Map<String, String> properties;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScheme() {
		return scheme;
	}
	
	public String getConnectionUrl(){
		return connectionUrl;
	}
	
	public String getUser(){
		return userName;
	}
	
	public String getPassword(){
		return password;
	}
	
	public boolean isDataGridStorage(){
		return isDataGridStorage;
	}
	
	public boolean isDataGridStorageClient(){
		return isDataGridStorageClient;
	}
	
	/**
	 * True when the map is null, the key is missing or the value is empty. Otherwise
	 * Boolean.valueOf decides, so "yes" gives false.
	 */
	public boolean isEnableLocalTxCache(){
		return getPropertyValueAsBoolean("EnableLocalTxCache", true);
	}
	
	public Map<String, String> getProperties(){
		return properties;
	}

	public void setProperties(Map<String, String> properties){
		this.properties = properties;
	}

	private boolean getPropertyValueAsBoolean(String propName, boolean defVal){
		String val = (properties != null)?properties.get(propName):null;
		// An empty string counts as unset rather than false.
		return (val != null && val.length() > 0)?Boolean.valueOf(val):defVal;
	}
	
	public void setConnectionUrl(String connectionUrl){
		this.connectionUrl = connectionUrl;
		if(connectionUrl != null){
			// The scheme is the text before the first colon. For example, "plocaldg:db1" gives
			// scheme "plocaldg" and sets isDataGridStorage. A URL without a colon is rejected.
			int index = connectionUrl.indexOf(":");
			if(index < 0){
				throw new IllegalArgumentException("Invalid connection URL:"+connectionUrl);
			}
			scheme = connectionUrl.substring(0, index);
			// These flags are only ever set to true here. A null URL is stored but leaves the
			// scheme and both flags as they were.
			if(scheme.equals(DataSourceConfiguration.DATAGRID_STORAGE_SCHEME)){
				isDataGridStorage = true;
			}else if(scheme.equals(DataSourceConfiguration.DATAGRID_STORAGE_CLIENT_SCHEME)){
				isDataGridStorageClient = true;
			}
		}
	}

	public void setUser(String userName){
		this.userName = userName;
	}
	
	public void setPassword(String password){
		this.password = password;
	}
	
	public String toString(){
		// Falls back to the URL when no name is set.
		return (name != null)?name:connectionUrl;
	}
}
