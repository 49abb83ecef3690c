/*
 * Configuration entity for the TDS server that reuses the four base fields and their equality. It
 * overrides three property hooks so toProperties emits gcs.serverUid, server.port and
 * tds.enableConsole, while the log level still goes to the base logging keys.
 */
package com.miravex.devicecommons.gcs.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.persistence.Entity;
import javax.persistence.Table;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"serverUid","serverPort","logLevel","enableConsole"})
@Entity
@Table(name = "tds_config")
public class TdsConfig extends ServiceConfigModel {
    public static final String TABLE_NAME = "TdsConfig";
    
    public TdsConfig(){
    	super();
    }
    
    // A null input gives a config with all four fields null.
    public TdsConfig(final TdsConfig inputConfig){
    	super(inputConfig);
    }

	// Returns the same four names as the base, in a fresh list.
	public static List<String> getFields(){
		final List<String> fields = new ArrayList<String>();
		fields.addAll(ServiceConfigModel.getFields());
		return fields;
	}

    @Override
	public TdsConfig copy() {
		return new TdsConfig(this);
	}
    
    @Override
	protected void setServerUidProperty(final Properties serviceProperties, final String serverUid) {
		if(serverUid != null){
			serviceProperties.setProperty("gcs.serverUid", serverUid);
		}
	}
	
	@Override
	protected void setServerPortProperty(final Properties serviceProperties, final Integer serverPort) {
		if(serverPort != null){
			serviceProperties.setProperty("server.port", serverPort.toString());
		}
	}
	
	@Override
	protected void setEnableConsoleProperty(final Properties serviceProperties, final Integer enableConsole){
		if(enableConsole != null){
			// Only 1 maps to "true"; 0, 2 or -1 give "false", and null writes nothing.
			serviceProperties.setProperty("tds.enableConsole", Boolean.toString((enableConsole == 1)));
		}
	}

	@Override
	public boolean equals(final Object obj){
		// Delegates to the base, since this class adds no fields to compare.
		return super.equals(obj);
	}

	@Override
	public Properties toProperties(){
		// Returns a fresh Properties copied from the base map, which was built with this class's
		// overridden hooks.
		final Properties tdsProps = new Properties();
		tdsProps.putAll(super.toProperties());
		return tdsProps;
	}
	
	@Override
	public int hashCode() {
		// Calls the varargs base hash with no extras, so the result covers only serverUid and
		// enableConsole. Configs that equals accepts still hash alike, because equals compares
		// both of those fields.
		return super.hashCode(new Object[0]);
	}

}
