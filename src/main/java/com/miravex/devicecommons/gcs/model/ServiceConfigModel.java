/*
 * Holds the four server settings shared by service configurations (uid, port, log level, console
 * flag) as persisted columns and turns them into a Properties map. toProperties calls four
 * protected per-field hooks in a fixed order, and each hook skips a null value, so a subclass
 * changes a key name or value format by overriding a single hook. equals compares all four fields.
 * The no-arg hashCode hashes all four, while the varargs hashCode hashes a fixed subset plus
 * whatever values the caller passes. Subclasses supply copy().
 */
package com.miravex.devicecommons.gcs.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"serverUid","serverPort","logLevel","enableConsole"})
@MappedSuperclass
public abstract class ServiceConfigModel extends BaseModel {   
	// Property keys written by the default hooks; a subclass that overrides a hook may write other
	// keys instead.
	private static final transient String SERVER_UID_PKEY = "serverUid";
	private static final transient String LOG_LEVEL_PKEY = "logLevel";
	private static final transient String SERVER_PORT_PKEY = "serverPort";
	private static final transient String ENABLE_CONSOLE_PKEY = "enableConsole";
	
	@Column(name = "server_uid", length = 200)
	private String serverUid;
	
	@Column(name = "server_port")
	private Integer serverPort;
	
	@Column(name = "log_level", length = 20)
	private String logLevel;

	@Column(name = "enable_console")
	private Integer enableConsole;

	ServiceConfigModel(){
	}

	// A null input leaves all four fields null, the same state the no-arg constructor gives.
	ServiceConfigModel(final ServiceConfigModel inputConfig){
		if(inputConfig != null){
			setLogLevel(inputConfig.getLogLevel());
			setServerUid(inputConfig.getServerUid());
			setServerPort(inputConfig.getServerPort());
			setEnableConsole(inputConfig.getEnableConsole());
		}
	}

	// Only values a hook accepts produce keys, so an all-null model yields an empty Properties.
	public Properties toProperties(){
		final Properties serviceProperties = new Properties();
		setServerUidProperty(serviceProperties, getServerUid());
		setServerPortProperty(serviceProperties, getServerPort());
		setLogLevelProperty(serviceProperties, getLogLevel());
		setEnableConsoleProperty(serviceProperties, getEnableConsole());
		return serviceProperties;
	}

	// The value is written as decimal text, so 1 becomes "1"; null writes nothing.
	protected void setEnableConsoleProperty(final Properties serviceProperties, final Integer enableConsole) {
		if(enableConsole != null){
			serviceProperties.setProperty(ENABLE_CONSOLE_PKEY, Integer.toString(enableConsole));
		}
	}

	// Both null and the empty string are skipped, so "" produces no serverUid key.
	protected void setServerUidProperty(final Properties serviceProperties, final String serverUid) {
		if(serverUid != null && !serverUid.isEmpty()){
			serviceProperties.setProperty(SERVER_UID_PKEY, serverUid);
		}
	}

	protected void setServerPortProperty(final Properties serviceProperties, final Integer serverPort) {
		if(serverPort != null){
			serviceProperties.setProperty(SERVER_PORT_PKEY, serverPort.toString());
		}
	}

	// DEBUG applies only to the com.miravex loggers, while root stays at INFO. Any other value, e.g.
	// "WARN", sets both to that value. The check is case-sensitive, so "debug" takes the second
	// branch.
	protected void setLogLevelProperty(final Properties serviceProperties, final String logLevel) {
		// A null level writes neither logging key.
		if(logLevel != null){
			if("DEBUG".equals(logLevel)){
				serviceProperties.setProperty("logging.level.root", "INFO");
				serviceProperties.setProperty("logging.level.com.cubic", logLevel);

			}else{
				serviceProperties.setProperty("logging.level.root", logLevel);
				serviceProperties.setProperty("logging.level.com.cubic", logLevel);
			}
		}
	}
	
	// Builds a new list on each call, in the same order as the JSON property order, so a caller
	// may modify it freely.
	public static List<String> getFields(){
		final List<String> fields = new ArrayList<String>();
		fields.add("serverUid");
		fields.add("serverPort");
		fields.add("logLevel");
		fields.add("enableConsole");
		return fields;
	}

	public final void setServerPort(final Integer serverPort) {
		this.serverPort = serverPort;
	}
	
	public Integer getServerPort() {
		return serverPort;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public final void setLogLevel(final String logLevel) {
		this.logLevel = logLevel;
	}

	public final void setServerUid(final String serverUid) {
		this.serverUid = serverUid;
	}
	public String getServerUid() {
		return serverUid;
	}

	public Integer getEnableConsole() {
		return enableConsole;
	}

	public void setEnableConsole(final Integer enableConsole) {
		this.enableConsole = enableConsole;
	}

	private boolean matchesServerPort(final ServiceConfigModel inputModel) {
		final Integer inputServerPort = inputModel.getServerPort();
		return matchesObject(this.serverPort, inputServerPort);
	}

	private boolean matchesServerUid(final ServiceConfigModel inputModel) {
		final String inputServerUid = inputModel.getServerUid();
		return matchesObject(this.serverUid, inputServerUid);
	}

	private boolean matchesLoggingLevel(final ServiceConfigModel inputModel) {
		final String inputLoggingLevel = inputModel.getLogLevel();
		return matchesObject(this.logLevel, inputLoggingLevel);
	}
	@Override
	public boolean equals(final Object obj){
		// Equality needs enableConsole equal by Objects.equals, where two nulls match, and then
		// port, uid and level to pass matchesObject; objectCanCast decides which argument types
		// are even considered.
		if (obj == this)
			return true;
		if ((obj == null) || (!objectCanCast(obj))) {
			return false;
		} else {
			final ServiceConfigModel inputConfig = (ServiceConfigModel) obj;
			return (!Objects.equals(inputConfig.getEnableConsole(), this.getEnableConsole())
					|| !serverConfigEquals(inputConfig) ? false : true);
		}
	}

	private boolean serverConfigEquals(final ServiceConfigModel inputModel) {
		// A null argument returns false, and the first mismatching field short-circuits the rest.
		if(inputModel == null){
			return false;
		}
		return(!matchesServerPort(inputModel) || ! matchesServerUid(inputModel) || !matchesLoggingLevel(inputModel)) ? false : true;
	}
	
	public abstract ServiceConfigModel copy();

	// The result depends only on serverUid, which is added three times, on enableConsole and on
	// the extra values in their order, so two models that differ only in port or log level hash
	// alike. With no extras it is Arrays.hashCode of [uid, uid, uid, console].
	public int hashCode(final Object...inputList) {
		final List<Object> hashValues = new ArrayList<Object>();
		final String hashServerUid = this.serverUid;
		final Integer hashEnableConsole = this.enableConsole;
		hashValues.add(hashServerUid);
		hashValues.add(hashServerUid);
		hashValues.add(hashServerUid);
		hashValues.add(hashEnableConsole);
		hashValues.addAll(Arrays.asList(inputList));
		return Arrays.hashCode(hashValues.toArray());
	}

	// Hashes all four fields in declaration order, so any two models that equals accepts get the
	// same value.
	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { serverUid, serverPort, logLevel,enableConsole });
	}
	
}
