/*
 * Describes one auto-start entry: project and server address, service paths and port, device
 * identity and type, directories, region, dps url and poll interval, persisted as an entity. The
 * no-arg constructor seeds six fields, and the setters for those same six ignore null, so passing
 * null through them never clears a value. toProperties(i) flattens an entry under an indexed
 * prefix so several entries can share one Properties. equals and hashCode use the same thirteen
 * fields and leave out id, and toString renders the entry as JSON.
 */
package com.miravex.devicecommons.gcs.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id","serverUid","projectName","serverAddress","manifestService","messageService","port", "deviceId", "dataDirectory", "downloadDirectory","deviceType", "regionId", "dpsUrl", "pollTime"})
@Entity
@Table(name = "tds_auto_start_config")
public class TdsAutoStartConfig extends BaseModel{
	// This entity name differs from the tds_auto_start_config table name given in @Table.
	public static final String TABLE_NAME = "TdsAutoStartConfig";

	@Column(name = "data_directory")
	private String dataDirectory;
	
	// The column is limited to 8 characters.
	@Column(name = "device_id", length = 8)
	private String deviceId;
	
	@Column(name = "download_directory")
	private String downloadDirectory;
	
	@Column(name = "project_name")
	private String projectName;

	@Column(name = "region_id")
	private Integer regionId;
	
	@Column(name = "server_address")
	private String serverAddress;
	
	@Column(name = "server_uid")
	private String serverUid;
	
	@Column(name = "manifest_service")
	private String manifestService;

	@Column(name = "message_service")
	private String messageService;

	@Column(name = "port")
	private Integer port;

	@Column(name = "dps_url")
	private String dpsUrl;

	@Column(name = "poll_time")
	private Integer pollTime;

	@Column(name = "device_type")
	private Integer deviceType;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(TdsAutoStartConfig.class);
	
	// These six fields are exactly the ones whose setters ignore null.
	public TdsAutoStartConfig(){
		manifestService = "tl/ManifestServlet";
		messageService = "tl/MessageServlet";
		port = 7001;
		dpsUrl = "127.0.0.1:8380";
		pollTime = 30;
		deviceType = 67;
	}

	// This constructor does not chain to the no-arg one, so every field starts null: a null in the
	// source stays null even for the null-guarded setters, and a null input gives an object with
	// no defaults. id is copied too.
	public TdsAutoStartConfig(final TdsAutoStartConfig inputConfig){
		if(inputConfig != null){
		setId(inputConfig.getId());
		setServerUid(inputConfig.getServerUid());
		setProjectName(inputConfig.getProjectName());
		setServerAddress(inputConfig.getServerAddress());
		setManifestService(inputConfig.getManifestService());
		setMessageService(inputConfig.getMessageService());
		setPort(inputConfig.getPort());
		setDeviceId(inputConfig.getDeviceId());
		setDataDirectory(inputConfig.getDataDirectory());	
		setDownloadDirectory(inputConfig.getDownloadDirectory());
		setDeviceType(inputConfig.getDeviceType());
		setRegionId(inputConfig.getRegionId());
		setDpsUrl(inputConfig.getDpsUrl());
		setPollTime(inputConfig.getPollTime());
		}
	}

	// The list follows the JSON property order without id and is rebuilt on each call.
	public static List<String> getFields(){
		final List<String> fields = new ArrayList<String>();
		fields.add("serverUid");
		fields.add("projectName");
		fields.add("serverAddress");
		fields.add("manifestService");
		fields.add("messageService");
		fields.add("port");
		fields.add("deviceId");
		fields.add("dataDirectory");
		fields.add("downloadDirectory");
		fields.add("deviceType");
		fields.add("regionId");
		fields.add("dpsUrl");
		fields.add("pollTime");
		return fields;
	}

	@Override
	public boolean equals(final Object object){
		if(this == object){
			return true;
		}

		if(object == null || !objectCanCast(object)){
			return false;
		}

		// The argument is copied through the copy constructor and its getters are read from that
		// copy. Since the copy reproduces every compared field, the outcome is the same as
		// comparing the argument directly.
		final TdsAutoStartConfig tdsAutoStartConfigObj = new TdsAutoStartConfig((TdsAutoStartConfig)object);
		// Any field that differs by Objects.equals returns false, while two nulls count as equal.
		// id is not compared, so rows with different ids but the same settings are equal.
		if(!Objects.equals(this.serverUid,tdsAutoStartConfigObj.getServerUid())||
				!Objects.equals(this.projectName,tdsAutoStartConfigObj.getProjectName())||
				!Objects.equals(this.serverAddress,tdsAutoStartConfigObj.getServerAddress())||
				!Objects.equals(this.manifestService,tdsAutoStartConfigObj.getManifestService())||
				!Objects.equals(this.messageService,tdsAutoStartConfigObj.getMessageService())||
				!Objects.equals(this.port,tdsAutoStartConfigObj.getPort())||
				!Objects.equals(this.deviceId,tdsAutoStartConfigObj.getDeviceId())||
				!Objects.equals(this.dataDirectory,tdsAutoStartConfigObj.getDataDirectory())||
				!Objects.equals(this.downloadDirectory,tdsAutoStartConfigObj.getDownloadDirectory())||
				!Objects.equals(this.deviceType,tdsAutoStartConfigObj.getDeviceType())||
				!Objects.equals(this.regionId,tdsAutoStartConfigObj.getRegionId())||
				!Objects.equals(this.dpsUrl,tdsAutoStartConfigObj.getDpsUrl())||
				!Objects.equals(this.pollTime,tdsAutoStartConfigObj.getPollTime()))
		{
			return false;
		}
		return true;
	}

	public Properties toProperties(final int i){
		final Properties props = new Properties();
		// Keys take the form "tds.autostart[2].port" when i is 2. serverUid and id are not
		// written.
		final String tdsCfgPrefix = "tds.autostart["+ i + "].";
		// A null String field makes Properties.setProperty throw NullPointerException here and on
		// the other String lines.
		props.setProperty(tdsCfgPrefix + "projectName", getProjectName());
		props.setProperty(tdsCfgPrefix + "serverAddress", getServerAddress());
		props.setProperty(tdsCfgPrefix + "manifestService", getManifestService());
		props.setProperty(tdsCfgPrefix + "messageService", getMessageService());
		// String.valueOf turns a null Integer into the text "null" instead of failing.
		props.setProperty(tdsCfgPrefix + "port", String.valueOf(getPort()));
		props.setProperty(tdsCfgPrefix + "deviceId", getDeviceId());
		props.setProperty(tdsCfgPrefix + "dataDirectory", getDataDirectory());
		props.setProperty(tdsCfgPrefix + "downloadDirectory", getDownloadDirectory());
		props.setProperty(tdsCfgPrefix + "deviceType", String.valueOf(getDeviceType()));
		props.setProperty(tdsCfgPrefix + "regionId", String.valueOf(getRegionId()));
		props.setProperty(tdsCfgPrefix + "dpsUrl", getDpsUrl());
		props.setProperty(tdsCfgPrefix + "pollTime", String.valueOf(getPollTime()));
		return props;
	}

	@Override
	public int hashCode(){
		// Uses the same thirteen fields as equals, so equal entries hash alike.
		return Arrays.hashCode(new Object[] {serverUid, projectName, serverAddress, manifestService, messageService,
				port, deviceId, dataDirectory, downloadDirectory, deviceType, regionId, dpsUrl, pollTime });
	}

	@Override
	public String toString(){
		// Returns "" after logging when Jackson cannot serialize the entry; NON_NULL leaves null
		// fields out of the JSON.
		String jsonWorkOrder = "";
		final ObjectMapper objectMapper = new ObjectMapper();
		try {
			jsonWorkOrder = objectMapper.writeValueAsString(this);
		} catch (final JsonProcessingException e) {
			LOGGER.error("cannot serialize", e);
		}
		return jsonWorkOrder;
	}

	public final void setRegionId(final Integer regionId) {
		this.regionId = regionId;
	}
	
	public final void setProjectName(final String projectName) {
		this.projectName = projectName;
	}

	public String getManifestService() {
		return manifestService;
	}

	public final void setDataDirectory(final String dataDirectory) {
		this.dataDirectory = dataDirectory;
	}

	public final void setPollTime(final Integer pollTime) {
		// A null argument keeps the current value, so setPollTime(null) after the no-arg
		// constructor leaves 30.
		if(pollTime != null) {
			this.pollTime = pollTime;
		}
	}

	public Integer getRegionId() {
		return regionId;
	}

	public String getDpsUrl() {
		return dpsUrl;
	}

	public Integer getPort() {
		return port;
	}

    public String getDeviceId() {
        return deviceId;
    }

    public String getDownloadDirectory() {
        return downloadDirectory;
    }

    public final void setMessageService(final String messageService) {
    	if(messageService != null){
    		this.messageService = messageService;
    	}
    }

    public Integer getPollTime() {
        return pollTime;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

	public final void setDeviceType(final Integer deviceType) {
		if(deviceType != null){
			this.deviceType = deviceType;
		}
	}

	public final void setPort(final Integer port) {
		if(port != null){
			this.port = port;
		}
	}

	public final void setServerAddress(final String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getDataDirectory() {
		return dataDirectory;
	}

	public final void setManifestService(final String manifestService) {
		if(manifestService != null){
			this.manifestService = manifestService;
		}
	}

	public final void setDownloadDirectory(final String downloadDirectory) {
		this.downloadDirectory = downloadDirectory;
	}
	public final void setDpsUrl(final String dpsUrl) {
		if(dpsUrl != null){
			this.dpsUrl = dpsUrl;
		}
	}
	public String getServerAddress() {
		return serverAddress;
	}

	public final void setDeviceId(final String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getMessageService() {
		return messageService;
	}

	public String getProjectName() {
		return projectName;
	}
	public String getServerUid() {
		return serverUid;
	}

	public final void setServerUid(final String serverUid) {
		this.serverUid = serverUid;
	}
}
