/*
 * Persists one region entry for a server, with its region id, processor count and log level, and
 * writes it out as indexed properties. toProperties(index) puts every key under
 * "startup.regions[index].", so entries rendered with distinct indexes can be merged into one
 * Properties set without clashing. The server uid is never written as a property; DpsRegionConfigs
 * uses it to pick out one server's entries.
 */
package com.miravex.devicecommons.gcs.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "serverUid",
        "regionId",
        "processors",
        "logLevel"
})
@Entity
@Table(name = "dps_region_config")
public class DpsRegionConfig extends BaseModel {
    public static final transient String TABLE_NAME = "DpsRegionConfig";

    @Column(name = "server_uid")
    private String serverUid;

    @Column(name = "region_id")
    private Integer regionId;

    @Column(name = "processors")
    private Integer processors;

    @Column(name = "log_level")
    private String logLevel;

    public DpsRegionConfig() {
        super();
    }

    // The clone must not be null. Only the four fields declared here are copied, and nothing
    // inherited from BaseModel is taken from it.
    public DpsRegionConfig(DpsRegionConfig clone) {
        super();

        this.serverUid = clone.serverUid;
        this.regionId = clone.regionId;
        this.processors = clone.processors;
        this.logLevel = clone.logLevel;
    }

    public DpsRegionConfig copy() {
        return new DpsRegionConfig(this);
    }

    // Lists only this class's four names; unlike the config classes it adds no inherited names
    // such as the id.
    public static List<String> getFields() {
        final List<String> fields = new ArrayList<>();

        fields.add("serverUid");
        fields.add("regionId");
        fields.add("processors");
        fields.add("logLevel");

        return fields;
    }

    public Properties toProperties(int index) {
        final Properties props = new Properties();

        // Example: index 2 with region id 5 and 4 processors yields
        // "startup.regions[2].region"="5" and "startup.regions[2].initCopies"="4"; null fields are
        // left out.
        final String regionKeySubIndex = "startup.regions[" + index + "].";

        if (regionId != null) {
            props.setProperty(regionKeySubIndex + "region", regionId.toString());
        }

        if (processors != null) {
            props.setProperty(regionKeySubIndex + "initCopies", Integer.toString(processors));
        }

        if (logLevel != null) {
            props.setProperty(regionKeySubIndex + "logLevel", logLevel);
        }

        return props;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }

        if (object == null || !objectCanCast(object)) {
            return false;
        }

        final DpsRegionConfig castedObject = (DpsRegionConfig) object;

        // Equality uses the same four fields as the copy constructor and ignores the inherited id.
        return matchesObject(this.serverUid, castedObject.serverUid)
               && matchesObject(this.regionId, castedObject.regionId)
               && matchesObject(this.processors, castedObject.processors)
               && matchesObject(this.logLevel, castedObject.logLevel);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal entries hash alike;
        // Arrays.hashCode accepts null elements.
        return Arrays.hashCode(new Object[] {
                serverUid,
                regionId,
                processors,
                logLevel
        });
    }

    public Integer getProcessors() {
        return processors;
    }

    public void setProcessors(Integer processors) {
        this.processors = processors;
    }

    public Integer getRegionId() {
        return regionId;
    }

    public void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getServerUid() {
        return serverUid;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }
}
