/*
 * Persists five settings beyond those of ServiceConfigModel in table csm_config and exports them
 * as java.util.Properties keys. The copy constructor and copy() duplicate an instance. getFields
 * lists property names with the parent's names first, and toProperties adds these settings on top
 * of the parent's output. The three protected overrides write gcs.serverUid, server.port and
 * vpos.enableConsole. equals and hashCode each combine the parent's result with the same five
 * fields.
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

@Entity
@Table(name = "csm_config")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "serverUid",
        "serverPort",
        "logLevel",
        "enableConsole",
        "oracleServicesEnableLogging",
        "webcallsMaxAgeDays",
        "webcallsPurgeRate",
        "failedTransactionPath",
        "nisDashboardRegions"
})
public class CsmConfig extends ServiceConfigModel {
    private static final transient Logger LOGGER = LoggerFactory.getLogger(CsmConfig.class);
    // This is the entity name, which differs from the SQL table name csm_config.
    public static final transient String TABLE_NAME = "CsmConfig";

    @Column(name = "enable_oracle_logging")
    private Boolean oracleServicesEnableLogging;

    @Column(name = "webcalls_max_age_days")
    private Integer webcallsMaxAgeDays;

    @Column(name = "webcalls_purge_rate")
    private Integer webcallsPurgeRate;

    @Column(name = "failed_transaction_path", length = 200)
    private String failedTransactionPath;

    @Column(name = "nis_dashboard_regions", length = 200)
    private String nisDashboardRegions;



    public CsmConfig() {
        super();
    }

    // super(source) runs even for a null source; only the fields of this class are guarded here.
    // The id is also copied explicitly.
    public CsmConfig(CsmConfig source) {
        super(source);
        if (source != null) {
            this.setId(source.getId());
            this.setOracleServicesEnableLogging(source.getOracleServicesEnableLogging());
            this.setWebcallsMaxAgeDays(source.getWebcallsMaxAgeDays());
            this.setWebcallsPurgeRate(source.getWebcallsPurgeRate());
            this.setFailedTransactionPath(source.getFailedTransactionPath());
            this.setNisDashboardRegions(source.getNisDashboardRegions());
        }
    }

    // Built by the copy constructor, so the copy carries whatever the parent's copy constructor
    // copies plus the five fields here.
    @Override
    public CsmConfig copy() {
        return new CsmConfig(this);
    }

    // Returns a new list on each call, with the parent's names first and then these five in
    // declaration order, ending with nisDashboardRegions.
    public static List<String> getFields() {
        List<String> fields = new ArrayList<>();

        fields.addAll(ServiceConfigModel.getFields());
        fields.add("oracleServicesEnableLogging");
        fields.add("webcallsMaxAgeDays");
        fields.add("webcallsPurgeRate");
        fields.add("failedTransactionPath");
        fields.add("nisDashboardRegions");

        return fields;
    }

    @Override
    public Properties toProperties() {
        Properties props = new Properties();

        // The parent's properties go in first, so a parent key with the same name as one written
        // below would be overwritten.
        props.putAll(super.toProperties());

        // Each setting is written only when non-null, so an unset value leaves its key absent
        // rather than empty. A Boolean becomes "true" or "false", and an Integer becomes its
        // decimal text.
        if (this.getOracleServicesEnableLogging() != null) {
            props.setProperty("vpos.oracle.services.enableLogging", this.getOracleServicesEnableLogging().toString());
        }
        if (this.getWebcallsMaxAgeDays() != null) {
            props.setProperty("vpos.scheduled.purgeExpiredWebcalls.webcallRecordsMaxAgeDays", this.getWebcallsMaxAgeDays().toString());
        }
        if (this.getWebcallsPurgeRate() != null) {
            props.setProperty("vpos.scheduled.purgeExpiredWebcalls.fixedRate", this.getWebcallsPurgeRate().toString());
        }
        if (this.getFailedTransactionPath() != null) {
            props.setProperty("vpos.failedTransactionPath", this.getFailedTransactionPath());
        }
        if (this.nisDashboardRegions != null) {
            props.setProperty("vpos.nis.dashboard.regions", this.nisDashboardRegions);
        }

        return props;
    }

    @Override
    protected void setServerUidProperty(Properties props, String serverUid) {
        if (serverUid != null) {
            props.setProperty("gcs.serverUid", serverUid);
        }
    }

    @Override
    protected void setServerPortProperty(Properties props, Integer serverPort) {
        if (serverPort != null) {
            props.setProperty("server.port", serverPort.toString());
        }
    }

    @Override
    protected void setEnableConsoleProperty(Properties props, Integer enableConsole) {
        if (enableConsole != null) {
            props.setProperty("vpos.enableConsole", Boolean.toString(enableConsole == 1));
        }
    }

    public final void setOracleServicesEnableLogging(Boolean oracleServicesEnableLogging) {
        this.oracleServicesEnableLogging = oracleServicesEnableLogging;
    }

    public String getFailedTransactionPath() {
        return this.failedTransactionPath;
    }

    public Boolean getOracleServicesEnableLogging() {
        return this.oracleServicesEnableLogging;
    }

    public Integer getWebcallsPurgeRate() {
        return this.webcallsPurgeRate;
    }

    public Integer getWebcallsMaxAgeDays() {
        return this.webcallsMaxAgeDays;
    }

    public final void setWebcallsMaxAgeDays(Integer webcallsMaxAgeDays) {
        this.webcallsMaxAgeDays = webcallsMaxAgeDays;
    }

    public final void setWebcallsPurgeRate(Integer webcallsPurgeRate) {
        this.webcallsPurgeRate = webcallsPurgeRate;
    }

    public final void setFailedTransactionPath(String failedTransactionPath) {
        this.failedTransactionPath = failedTransactionPath;
    }

    public void setNisDashboardRegions(String dashboardRegions) { this.nisDashboardRegions = dashboardRegions; }

    public String getNisDashboardRegions() {
        return this.nisDashboardRegions;
    }



    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == this) {
            result = true;
        } else if (this.objectCanCast(obj) && super.equals(obj)) {
            // Compares against a copy made by the copy constructor, so only the state that
            // constructor carries over takes part.
            CsmConfig config = new CsmConfig((CsmConfig) obj);
            // Two null fields count as equal here, because matchesObject and Objects.equals both
            // treat two nulls as equal.
            result = matchesOracleConfig(config)
                    && matchesScheduleConfig(config)
                    && Objects.equals(nisDashboardRegions,config.nisDashboardRegions);
        }
        return result;
    }

    private boolean matchesOracleConfig(CsmConfig config) {
        Boolean oracleServicesEnableLogging = config.getOracleServicesEnableLogging();
        return this.matchesObject(this.oracleServicesEnableLogging, oracleServicesEnableLogging);
    }

    // All three checks run before being combined; any mismatch in purge rate, max age or
    // failed-transaction path gives false.
    private boolean matchesScheduleConfig(CsmConfig config) {
        Integer webcallsPurgeRate = config.getWebcallsPurgeRate();
        Integer webcallsMaxAgeDays = config.getWebcallsMaxAgeDays();
        String failedTransactionPath = config.getFailedTransactionPath();

        boolean matchesFailedTransactionPath = this.matchesObject(this.failedTransactionPath, failedTransactionPath);
        boolean matchWebcallsPurgeRate = this.matchesObject(this.webcallsPurgeRate, webcallsPurgeRate);
        boolean matchWebcallsMaxAgeDays = this.matchesObject(this.webcallsMaxAgeDays, webcallsMaxAgeDays);
        return matchesFailedTransactionPath && matchWebcallsPurgeRate && matchWebcallsMaxAgeDays;
    }

    // Passes the same five fields that equals compares to the parent's varargs hashCode, so two
    // configs that are equal here supply identical values to it.
    @Override
    public int hashCode() {
        return super.hashCode(oracleServicesEnableLogging, webcallsMaxAgeDays, webcallsPurgeRate, failedTransactionPath, nisDashboardRegions);
    }
}
