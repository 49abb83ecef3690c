/*
 * Holds one persisted service configuration row, serialised as JSON without null fields, that adds
 * a dashboard-regions string to the settings inherited from ServiceConfigModel. toProperties
 * starts from the base class's properties and appends its own key. The three protected overrides
 * supply the key names and value formats for server uid, port and console flag. copy() goes
 * through the copy constructor, and getFields lists the base class's names followed by this
 * class's.
 */
package com.miravex.devicecommons.gcs.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "serverUid",
        "serverPort",
        "logLevel",
        "enableConsole",
        "nisDashboardRegions"
})
@Entity
@Table(name = "dps_config")
public class DpsConfig extends ServiceConfigModel {
    public static final transient String TABLE_NAME = "DpsConfig";
    private static final transient Logger LOGGER = LoggerFactory.getLogger(DpsConfig.class);

    // Stored as a single string of up to 200 characters and passed to the properties unchanged;
    // nothing here splits or checks it.
    @Column(name = "nis_dashboard_regions", length = 200)
    private String nisDashboardRegions;

    public DpsConfig() {
        super();
    }

    // With a null clone only super(clone) runs, and the regions string stays null.
    public DpsConfig(DpsConfig clone) {
        super(clone);

        if (clone != null) {
            this.setNisDashboardRegions(clone.getNisDashboardRegions());
        }
    }

    @Override
    public DpsConfig copy() {
        return new DpsConfig(this);
    }

    public static List<String> getFields() {
        final List<String> fields = new ArrayList<>();

        fields.addAll(ServiceConfigModel.getFields());

        fields.add("nisDashboardRegions");

        return fields;
    }

    @Override
    public Properties toProperties() {
        final Properties props = new Properties();

        // Base keys go in first, so a key written below with the same name would replace the base
        // entry.
        props.putAll(super.toProperties());

        // Properties rejects null values, so an unset field leaves its key out instead of failing.
        if (nisDashboardRegions != null) {
            props.put("dpmgr.nis.dashboard.regions", this.nisDashboardRegions);
        }

        return props;
    }

    @Override
    protected void setServerUidProperty(Properties props, String uid) {
        if (uid != null) {
            props.setProperty("gcs.serverUid", uid);
        }
    }

    @Override
    protected void setServerPortProperty(Properties props, Integer port) {
        if (port != null) {
            props.setProperty("server.port", port.toString());
        }
    }

    @Override
    protected void setEnableConsoleProperty(Properties props, Integer enableConsole) {
        if (enableConsole != null) {
            // Only 1 maps to "true"; 0, 2 or any other number gives "false".
            props.setProperty("dpmgr.enableConsole", Boolean.toString(enableConsole == 1));
        }
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }

        if (object == null || !objectCanCast(object)) {
            return false;
        }

        // super.equals is checked first, and the regions string is compared only for objects it
        // accepts.
        if (!super.equals(object)) {
            return false;
        }

        final DpsConfig castedObject = (DpsConfig) object;

        return Objects.equals(this.nisDashboardRegions, castedObject.nisDashboardRegions);
    }

    @Override
    public int hashCode() {
        return super.hashCode(nisDashboardRegions);
    }

    public void setNisDashboardRegions(String nisDashboardRegions) {
        this.nisDashboardRegions = nisDashboardRegions;
    }

    public String getNisDashboardRegions() {
        return nisDashboardRegions;
    }
}
