/*
 * Serializable bean describing one schema: its name, an optional classpath path scanned for
 * annotated classes, an explicit list of class configurations and its data source settings.
 */
package com.bt.platform.services.persistence.graph.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SchemaConfiguration implements Serializable{
	
	private String name;
	private String path;
	private List<ClassConfiguration> classes;
	private DataSourceConfiguration datasourceConfig;
		
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setPath(String path){
		this.path = path;
	}
	
	public String getPath(){
		return path;
	}
	
	public List<ClassConfiguration> getSchemaClasses(){
		return classes;
	}
	
	public void setSchemaClasses(List<ClassConfiguration> classes){
		this.classes = classes;
	}	
	
	/**
	 * Creates the list lazily, so classes can be appended to a configuration whose list was never
	 * set. Duplicates are appended again.
	 */
	public void addSchemaClass(String className){
		if(classes == null){
			classes = new ArrayList<ClassConfiguration>();
		}
		classes.add(new ClassConfiguration(className));
	}
	
	public DataSourceConfiguration getDatasourceConfig() {
		return datasourceConfig;
	}

	public void setDatasourceConfig(DataSourceConfiguration datasourceConfig) {
		this.datasourceConfig = datasourceConfig;
	}
	
	public String toString(){
		// With name "s1" and no data source this gives "Schema:s1 [null]".
		return new StringBuilder("Schema:").append(name).append(" [").append(datasourceConfig).append("]").toString();
	}
}
