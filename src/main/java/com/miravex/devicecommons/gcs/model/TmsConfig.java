/*
 * Holds the TMS server's stored settings as a JPA entity mapped to table tms_config, adding NIS
 * connection details, endpoint paths, feature flags and a device filter to the ServiceConfigModel
 * base. toProperties flattens the non-null settings, layered over the base class's properties,
 * into a Properties object keyed by the names the TMS components read; a null field simply leaves
 * its key out. The copy constructor, copy, equals, hashCode and getFields each name the fields one
 * by one, so a new field has to be added to each of them and to the JsonPropertyOrder list.
 * toString renders the object as JSON through Jackson, leaving out null fields.
 */
package com.miravex.devicecommons.gcs.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server configuration for the TMS.
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "serverUid"
    , "serverPort"
    , "logLevel"
    , "enableConsole"
    , "nisHost"
    , "nisPort"
    , "nisAuthorization"
    , "deviceId"
    , "enableEvents"
    , "enableTransactions"
    , "enableOrders"
    , "nisConfirmOrderRetryMinutes"
    , "nisIssueTxnEndpoint"
    , "nisInitTxnEndpoint"
    , "nisSvTxnEndpoint"
    , "nisCancelSvTxnEndpoint"
    , "nisPassTxnEndpoint"
    , "nisCancelPassTxnEndpoint"
    , "nisUseTxnEndpoint"
    , "nisEventEndpoint"
    , "nisPaymentEndpoint"
    , "nisIntervalMs"
    , "nisBlockTxnEndpoint"
    , "nisUnblockTxnEndpoint"
    , "nisBulkSaveTxnEndpoint"
    , "disableWalkAwayTxn"
    , "deviceFilter"
})
@Entity
@Table(name = "tms_config")
public class TmsConfig extends ServiceConfigModel {

    // Used only by toString, to report a Jackson serialization failure before it falls back to the
    // base class text.
    private static final Logger LOGGER = LoggerFactory.getLogger(TmsConfig.class);

    // Plain string constant; it is not the same text as the @Table name "tms_config" used for the
    // mapping.
    public static final String TABLE_NAME = "TmsConfig";

    // Value equals the field name, so it doubles as the JSON field name in getFields and as the
    // bare property key written by toProperties.
    public static final String DISABLE_WALK_AWAY_TXN = "disableWalkAwayTxn";

    // Same pattern as DISABLE_WALK_AWAY_TXN: it is both the field name listed by getFields and the
    // literal key "deviceFilter" set in toProperties.
    public static final String DEVICE_FILTER = "deviceFilter";

    // -------------- fields ----------------//
    @Column(length = 200, name = "nis_host")
    private String nisHost;

    // Boxed so that "not set" stays null; toProperties then omits the port key instead of writing
    // a default.
    @Column(name = "nis_port")
    private Integer nisPort;

    // Emitted under the "Communicator." prefix rather than "NISCommunicator.", as
    // Communicator.authorization.
    @Column(length = 200, name = "nis_authorization")
    private String nisAuthorization;

    // Column is capped at 20 characters, and the value is written to properties as
    // Communicator.device.
    @Column(length = 20, name = "device_id")
    private String deviceId;

    // Enable/disable sending to the corresponding endpoint
    @Column(name = "enable_events")
    private Boolean enableEvents;

    // Like the other two enable flags, a null value means no transmgr key is written at all, which
    // differs from writing "false".
    @Column(name = "enable_transactions")
    private Boolean enableTransactions;

    // Written as transmgr.enableOrders; compared in matchesServicesConfig together with the other
    // two enable flags.
    @Column(name = "enable_orders")
    private Boolean enableOrders;

    // When there is an error confirming an order, the retry window in minutes
    // to keep retrying to confirm this order.
    @Column(name = "nis_order_retry_min")
    private Integer nisConfirmOrderRetryMinutes;

    // The NIS endpoint that TMS forwards issue transactions to
    @Column(name = "nis_issue_txn_endpoint")
    private String nisIssueTxnEndpoint;

    // The NIS endpoint that TMS forwards init transactions to
    @Column(name = "nis_init_txn_endpoint")
    private String nisInitTxnEndpoint;

    // The NIS endpoint that TMS forwards sv transactions to
    @Column(name = "nis_sv_txn_endpoint")
    private String nisSvTxnEndpoint;

    // The NIS endpoint that TMS forwards pass transactions to
    @Column(name = "nis_pass_txn_endpoint")
    private String nisPassTxnEndpoint;

    // The NIS endpoint that TMS forwards value remove transactions to
    @Column(name = "nis_cancel_sv_txn_endpoint")
    private String nisCancelSvTxnEndpoint;

    // The NIS endpoint that TMS forwards pass remove transactions to
    @Column(name = "nis_cancel_pass_txn_endpoint")
    private String nisCancelPassTxnEndpoint;

    // The NIS endpoint that TMS forwards use transactions to
    @Column(name = "nis_use_txn_endpoint")
    private String nisUseTxnEndpoint;

    // The NIS endpoint that TMS forwards events to
    @Column(name = "nis_event_endpoint")
    private String nisEventEndpoint;


    // The NIS endpoint that TMS forwards payment requests to
    @Column(name = "nis_payment_endpoint")
    private String nisPaymentEndpoint;


    // Interval in milliseconds, exposed as TransactionProcessor.nisIntervalMs
    @Column(name = "nis_interval_ms")
    private Integer nisIntervalMs;

    // The NIS endpoint that TMS forwards transactions to block to
    @Column(name = "nis_block_txn_endpoint")
    private String nisBlockTxnEndpoint;

    // The NIS endpoint that TMS forwards transactions to unblock to
    @Column(name = "nis_unblock_txn_endpoint")
    private String nisUnblockTxnEndpoint;

    // The NIS endpoint that TMS forwards transactions in bulk to
    @Column(name = "nis_bulk_save_txn_endpoint")
    private String nisBulkSaveTxnEndpoint;

    // Tri-state Boolean; when non-null it becomes the bare property key disableWalkAwayTxn, as the
    // text "true" or "false".
    @Column(name = "disable_walk_away_txn")
    private Boolean disableWalkAwayTxn;

    // Free-form string stored in column device_filter and passed through unchanged as the property
    // deviceFilter.
    @Column(name = "device_filter")
    private String deviceFilter;

    /**
     * Creates a new instance.  This is required for JavaBeans.
     */
    public TmsConfig() {}

    /**
     * Copy constructor
     * @param tmsConfig the config to copy.
     */
    public TmsConfig(final TmsConfig tmsConfig) {

        // The base class copy runs first and also receives the argument when it is null; how the
        // base treats null is up to that constructor.
        super(tmsConfig);

        // With a null source, every TMS-specific field keeps its default of null, so the result
        // matches a freshly built instance for these fields.
        if (tmsConfig != null) {

            // Copies go through the setters, so each value is shared by reference; the fields are
            // String, Integer or Boolean, all immutable types.
            this.setNisHost(tmsConfig.getNisHost());
            this.setNisPort(tmsConfig.getNisPort());
            this.setNisAuthorization(tmsConfig.getNisAuthorization());
            this.setDeviceId(tmsConfig.getDeviceId());
            this.setEnableEvents(tmsConfig.getEnableEvents());
            this.setEnableTransactions(tmsConfig.getEnableTransactions());
            this.setEnableOrders(tmsConfig.getEnableOrders());
            this.setNisConfirmOrderRetryMinutes(tmsConfig.getNisConfirmOrderRetryMinutes());
            this.setNisIssueTxnEndpoint(tmsConfig.getNisIssueTxnEndpoint());
            this.setNisInitTxnEndpoint(tmsConfig.getNisInitTxnEndpoint());
            this.setNisSvTxnEndpoint(tmsConfig.getNisSvTxnEndpoint());
            this.setNisPassTxnEndpoint(tmsConfig.getNisPassTxnEndpoint());
            this.setNisCancelSvTxnEndpoint(tmsConfig.getNisCancelSvTxnEndpoint());
            this.setNisCancelPassTxnEndpoint(tmsConfig.getNisCancelPassTxnEndpoint());
            this.setNisUseTxnEndpoint(tmsConfig.getNisUseTxnEndpoint());
            this.setNisEventEndpoint(tmsConfig.getNisEventEndpoint());
            this.setNisPaymentEndpoint(tmsConfig.getNisPaymentEndpoint());
            this.setNisIntervalMs(tmsConfig.getNisIntervalMs());
            this.setNisBlockTxnEndpoint(tmsConfig.getNisBlockTxnEndpoint());
            this.setNisUnblockTxnEndpoint(tmsConfig.getNisUnblockTxnEndpoint());
            this.setNisBulkSaveTxnEndpoint(tmsConfig.getNisBulkSaveTxnEndpoint());
            this.setDisableWalkAwayTxn(tmsConfig.getDisableWalkAwayTxn());
            this.setDeviceFilter(tmsConfig.getDeviceFilter());
        }
    }



    // Builds a fresh Properties each call; callers may change the result without affecting this
    // config.
    @Override
    public Properties toProperties() {

        // Started empty and filled from the base class first, so any key set below with the same
        // name overwrites the inherited value.
        final Properties properties = new Properties();
        // putAll copies the base class's entries; after this, only non-null TMS fields add or
        // replace keys.
        properties.putAll(super.toProperties());

        // Set TMS NIS communication client properties
        if (getNisHost() != null) {
            // Every setting in this method follows the same rule: a null field adds no key, so a
            // reader falls back to its own default.
            properties.setProperty("NISCommunicator.host", getNisHost());
        }
        if (getNisPort() != null) {
            // Integer is turned into its decimal text, e.g. a port of 8443 becomes the property
            // NISCommunicator.port=8443.
            properties.setProperty("NISCommunicator.port", Integer.toString(getNisPort()));
        }
        if (getNisIssueTxnEndpoint() != null) {
            properties.setProperty("NISCommunicator.issueTransactionEndpoint", getNisIssueTxnEndpoint());
        }
        if (getNisInitTxnEndpoint() != null) {
            properties.setProperty("NISCommunicator.initializeTransactionEndpoint", getNisInitTxnEndpoint());
        }
        if (getNisSvTxnEndpoint() != null) {
            // The stored-value field maps to a "valueLoad" key; the property names do not match
            // the field names one for one.
            properties.setProperty("NISCommunicator.valueLoadTransactionEndpoint", getNisSvTxnEndpoint());
        }
        if (getNisPassTxnEndpoint() != null) {
            // The pass field maps to the "passLoad" key.
            properties.setProperty("NISCommunicator.passLoadTransactionEndpoint", getNisPassTxnEndpoint());
        }
        if (getNisCancelSvTxnEndpoint() != null) {
            // The cancel-stored-value field maps to "valueRemove", not to a "cancel" key.
            properties.setProperty("NISCommunicator.valueRemoveTransactionEndpoint", getNisCancelSvTxnEndpoint());
        }
        if (getNisCancelPassTxnEndpoint() != null) {
            // The cancel-pass field likewise maps to "passRemove".
            properties.setProperty("NISCommunicator.passRemoveTransactionEndpoint", getNisCancelPassTxnEndpoint());
        }
        if (getNisUseTxnEndpoint() != null) {
            properties.setProperty("NISCommunicator.useTransactionEndpoint", getNisUseTxnEndpoint());
        }
        if (getNisEventEndpoint() != null) {
            properties.setProperty("NISCommunicator.eventEndpoint", getNisEventEndpoint());
        }
        if (getNisPaymentEndpoint() != null) {
            properties.setProperty("NISCommunicator.paymentEndpoint", getNisPaymentEndpoint());
        }
        if (getNisBlockTxnEndpoint() != null) {
            properties.setProperty("NISCommunicator.blockTransactionEndpoint", getNisBlockTxnEndpoint());
        }
        if (getNisUnblockTxnEndpoint() != null) {
            properties.setProperty("NISCommunicator.unblockTransactionEndpoint", getNisUnblockTxnEndpoint());
        }
        if (getNisBulkSaveTxnEndpoint() != null) {
            properties.setProperty("NISCommunicator.bulkSaveTransactionEndpoint", getNisBulkSaveTxnEndpoint());
        }
        if (getNisAuthorization() != null) {
            // Authorization and device id use the shorter Communicator prefix, unlike the endpoint
            // keys above.
            properties.setProperty("Communicator.authorization", getNisAuthorization());
        }
        if (getDeviceId() != null) {
            properties.setProperty("Communicator.device", getDeviceId());
        }

        // Set TMS transaction manager properties
        if (getEnableEvents() != null) {
            // Boolean.toString gives "true" or "false"; a null flag writes no key rather than
            // "false".
            properties.setProperty("transmgr.enableEvents", getEnableEvents().toString());
        }
        if (getEnableTransactions() != null) {
            properties.setProperty("transmgr.enableTransactions", getEnableTransactions().toString());
        }
        if (getEnableOrders() != null) {
            properties.setProperty("transmgr.enableOrders", getEnableOrders().toString());
        }

        // Set TMS order interface properties
        if (getNisConfirmOrderRetryMinutes() != null) {
            // Minutes are written as plain decimal text, e.g. a value of 30 becomes "30".
            properties.setProperty("OrderInterface.nisConfirmOrderRetryMinutes", getNisConfirmOrderRetryMinutes().toString());
        }

        if (getNisIntervalMs() != null) {
            // Stored under the TransactionProcessor namespace rather than NISCommunicator,
            // although it sits with the NIS settings.
            properties.setProperty("TransactionProcessor.nisIntervalMs", getNisIntervalMs().toString());
        }

        // Read straight from the field instead of through the getter, unlike the keys above; the
        // key text equals DISABLE_WALK_AWAY_TXN.
        if (disableWalkAwayTxn != null) {
            properties.setProperty("disableWalkAwayTxn", disableWalkAwayTxn.toString());
        }

        if (deviceFilter != null) {
            // Written verbatim with no parsing or validation; the key text equals DEVICE_FILTER.
            properties.setProperty("deviceFilter", deviceFilter);
        }

        return properties;
    }

    // Override hook declared by ServiceConfigModel; this class puts the server uid under
    // gcs.serverUid and writes nothing when it is null.
    @Override
    protected void setServerUidProperty(final Properties properties, final String serverUid) {
        if (serverUid != null) {
            properties.setProperty("gcs.serverUid", serverUid);
        }
    }

    // Override hook that writes the port under the Spring-style key server.port, e.g. 8080 becomes
    // "8080"; a null port writes nothing.
    @Override
    protected void setServerPortProperty(final Properties properties, final Integer serverPort) {
        if (serverPort != null) {
            properties.setProperty("server.port", serverPort.toString());
        }
    }

    // Override hook where the console setting arrives as an Integer but is written as a Boolean
    // under transmgr.enableConsole.
    @Override
    protected void setEnableConsoleProperty(final Properties properties, final Integer enableConsole) {
        if (enableConsole != null) {
            // Only exactly 1 maps to "true": 1 gives "true", while 0, 2 or -1 all give "false";
            // null was already skipped above.
            properties.setProperty("transmgr.enableConsole", Boolean.toString(enableConsole == 1));
        }
    }

    /**
     * Used to get a list of the TMS configuration field names.
     * @return a list of the TMS configuration field names.
     */
    public static List<String> getFields() {
        // A new list is built on every call, so callers may change it freely.
        List<String> fieldNames = new ArrayList<String>();
        // Base class names come first, then the 23 TMS names in the order the fields are declared.
        fieldNames.addAll(ServiceConfigModel.getFields());
        fieldNames.add("nisHost");
        fieldNames.add("nisPort");
        fieldNames.add("nisAuthorization");
        fieldNames.add("deviceId");
        fieldNames.add("enableEvents");
        fieldNames.add("enableTransactions");
        fieldNames.add("enableOrders");
        fieldNames.add("nisConfirmOrderRetryMinutes");
        fieldNames.add("nisIssueTxnEndpoint");
        fieldNames.add("nisInitTxnEndpoint");
        fieldNames.add("nisSvTxnEndpoint");
        fieldNames.add("nisPassTxnEndpoint");
        fieldNames.add("nisCancelSvTxnEndpoint");
        fieldNames.add("nisCancelPassTxnEndpoint");
        fieldNames.add("nisUseTxnEndpoint");
        fieldNames.add("nisEventEndpoint");
        fieldNames.add("nisPaymentEndpoint");
        fieldNames.add("nisIntervalMs");
        fieldNames.add("nisBlockTxnEndpoint");
        fieldNames.add("nisUnblockTxnEndpoint");
        fieldNames.add("nisBulkSaveTxnEndpoint");
        // The last two entries reuse the constants, whose values match the field names.
        fieldNames.add(DISABLE_WALK_AWAY_TXN);
        fieldNames.add(DEVICE_FILTER);
        return fieldNames;
    }

    // Covariant return, so callers get a TmsConfig without casting; the work is done by the copy
    // constructor.
    @Override
    public TmsConfig copy() {
        return new TmsConfig(this);
    }

    public String getNisHost() {
        return nisHost;
    }

    // Final, so the copy constructor's call here cannot be redirected to a subclass override while
    // the object is still being built.
    public final void setNisPort(final Integer nisPort) {
        this.nisPort = nisPort;
    }

    public final void setNisHost(final String nisHost) {
        this.nisHost = nisHost;
    }

    public Boolean getEnableEvents() {
        return enableEvents;
    }

    public final void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setEnableTransactions(final Boolean enableTransactions) {
        this.enableTransactions = enableTransactions;
    }

    public final void setNisAuthorization(final String nisAuthorization) {
        this.nisAuthorization = nisAuthorization;
    }

    public Integer getNisPort() {
        return nisPort;
    }

    public String getNisAuthorization() {
        return nisAuthorization;
    }

    public Boolean getEnableTransactions() {
        return enableTransactions;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public final void setEnableOrders(final Boolean enableOrders) {
        this.enableOrders = enableOrders;
    }

    public Boolean getEnableOrders() {
        return enableOrders;
    }

    public final void setNisConfirmOrderRetryMinutes(final Integer nisConfirmOrderRetryMinutes) {
        this.nisConfirmOrderRetryMinutes = nisConfirmOrderRetryMinutes;
    }

    public final void setEnableEvents(final Boolean enableEvents) {
        this.enableEvents = enableEvents;
    }

    public Integer getNisConfirmOrderRetryMinutes() {
        return nisConfirmOrderRetryMinutes;
    }

    public String getNisIssueTxnEndpoint() {
        return nisIssueTxnEndpoint;
    }


    public String getNisEventEndpoint() {
        return nisEventEndpoint;
    }

    // Parameter name differs from the field, so "this." is not needed; the same holds for the
    // other endpoint setters below.
    public final void setNisIssueTxnEndpoint(final String nisIssueRequestEndpoint) {
        nisIssueTxnEndpoint = nisIssueRequestEndpoint;
    }

    public String getNisPaymentEndpoint() {
        return nisPaymentEndpoint;
    }

    public final void setNisPaymentEndpoint(final String nisPaymentEndpoint) {
        this.nisPaymentEndpoint = nisPaymentEndpoint;
    }

    public String getNisSvTxnEndpoint() {
        return nisSvTxnEndpoint;
    }

    public final void setNisInitTxnEndpoint(final String nisInitRequestEndpoint) {
        nisInitTxnEndpoint = nisInitRequestEndpoint;
    }

    public final void setNisPassTxnEndpoint(final String nisPassRequestEndpoint) {
        nisPassTxnEndpoint = nisPassRequestEndpoint;
    }

    public final void setNisSvTxnEndpoint(final String nisSvRequestEndpoint) {
        nisSvTxnEndpoint = nisSvRequestEndpoint;
    }

    public String getNisInitTxnEndpoint() {
        return nisInitTxnEndpoint;
    }

    public final void setNisEventEndpoint(final String nisEventEndpoint) {
        this.nisEventEndpoint = nisEventEndpoint;
    }

    public String getNisPassTxnEndpoint() {
        return nisPassTxnEndpoint;
    }

    public final void setNisIntervalMs(final Integer nisIntervalMs) {
        this.nisIntervalMs = nisIntervalMs;
    }

    public Integer getNisIntervalMs() {
        return nisIntervalMs;
    }

    public String getNisCancelSvTxnEndpoint() {
        return nisCancelSvTxnEndpoint;
    }

    // Unlike most setters above, this one and the ones after it are not final, although the copy
    // constructor also calls them.
    public void setNisCancelSvTxnEndpoint(String nisCancelSvTxnEndpoint) {
        this.nisCancelSvTxnEndpoint = nisCancelSvTxnEndpoint;
    }

    public void setNisCancelPassTxnEndpoint(String nisCancelPassTxnEndpoint) {
        this.nisCancelPassTxnEndpoint = nisCancelPassTxnEndpoint;
    }

    public String getNisCancelPassTxnEndpoint() {
        return nisCancelPassTxnEndpoint;
    }

    public void setNisUseTxnEndpoint(String nisUseTxnEndpoint) {
        this.nisUseTxnEndpoint = nisUseTxnEndpoint;
    }

    public String getNisUseTxnEndpoint() {
        return nisUseTxnEndpoint;
    }

    public void setNisBlockTxnEndpoint(String nisBlockTxnEndpoint) {
        this.nisBlockTxnEndpoint = nisBlockTxnEndpoint;
    }

    public String getNisBlockTxnEndpoint() {
        return nisBlockTxnEndpoint;
    }

    public void setNisUnblockTxnEndpoint(String nisUnblockTxnEndpoint) {
        this.nisUnblockTxnEndpoint = nisUnblockTxnEndpoint;
    }

    public String getNisUnblockTxnEndpoint() {
        return nisUnblockTxnEndpoint;
    }

    public void setNisBulkSaveTxnEndpoint(String nisBulkSaveTxnEndpoint) {
        this.nisBulkSaveTxnEndpoint = nisBulkSaveTxnEndpoint;
    }

    public String getNisBulkSaveTxnEndpoint() {
        return nisBulkSaveTxnEndpoint;
    }

    public Boolean getDisableWalkAwayTxn() {
        return disableWalkAwayTxn;
    }

    public void setDisableWalkAwayTxn(Boolean disableWalkAwayTxn) {
        this.disableWalkAwayTxn = disableWalkAwayTxn;
    }

    public String getDeviceFilter() {
        return deviceFilter;
    }

    public void setDeviceFilter(String deviceFilter) {
        this.deviceFilter = deviceFilter;
    }

    // Equality needs the same runtime type check (objectCanCast), base class equality and a match
    // on every TMS field listed in the helpers below.
    @Override
    public boolean equals(final Object obj) {

        // Starts true and is cleared only when a check fails, so the single return at the end
        // covers every branch.
        boolean isEqual = true;

        // Identity short-circuit, which skips the copy and the field-by-field comparison.
        if (obj == this) {
            return true;
        }
        else if (objectCanCast(obj) && super.equals(obj)) {

            // Compares against a copy of the argument built with the copy constructor, not the
            // argument itself; the copied values are the same references.
            TmsConfig other = new TmsConfig((TmsConfig) obj);

            // These checks cover the NIS settings, device id, the three enable flags,
            // disableWalkAwayTxn and deviceFilter.
            if (!matchesNisConfig(other) ||
                !matchesDeviceId(other) ||
                !matchesServicesConfig(other) ||
                !matchesObject(disableWalkAwayTxn, other.getDisableWalkAwayTxn()) ||
                !matchesObject(deviceFilter, other.getDeviceFilter())) {

                isEqual = false;
            }
        }
        else {
            // Reached when objectCanCast rejects the argument (including any null handling it
            // does) or the base class fields differ.
            isEqual = false;
        }

        return isEqual;
    }

    // Compares host and port, then the thirteen endpoint strings, then authorization, retry
    // minutes and interval; && stops at the first mismatch.
    private boolean matchesNisConfig(final TmsConfig other) {

        // Every value is read through the other object's getters, while this object's own values
        // are read straight from its fields.
        final String otherNisHost = other.getNisHost();
        final Integer otherNisPort = other.getNisPort();
        final String otherNisAuthorization = other.getNisAuthorization();
        final Integer otherNisConfirmOrderRetryMinutes = other.getNisConfirmOrderRetryMinutes();
        final String otherNisIssueTxnEndpoint = other.getNisIssueTxnEndpoint();
        final String otherNisInitTxnEndpoint = other.getNisInitTxnEndpoint();
        final String otherNisSvTxnEndpoint = other.getNisSvTxnEndpoint();
        final String otherNisPassTxnEndpoint = other.getNisPassTxnEndpoint();
        final String otherNisCancelSvTxnEndpoint = other.getNisCancelSvTxnEndpoint();
        final String otherNisUseTxnEndpoint = other.getNisUseTxnEndpoint();
        final String otherNisCancelPassTxnEndpoint = other.getNisCancelPassTxnEndpoint();
        final String otherNisEventEndpoint = other.getNisEventEndpoint();
        final String otherNisPaymentEndpoint = other.getNisPaymentEndpoint();
        final String otherNisBlockTxnEndpoint = other.getNisBlockTxnEndpoint();
        final String otherNisUnblockTxnEndpoint = other.getNisUnblockTxnEndpoint();
        final String otherNisBulkSaveTxnEndpoint = other.getNisBulkSaveTxnEndpoint();
        final Integer otherNisIntervalMs = other.getNisIntervalMs();

        // Both sides go through matchesObject from the base class, so two null values are treated
        // however that helper treats them.
        boolean isEqual = matchesObject(nisHost, otherNisHost) &&
                matchesObject(nisPort, otherNisPort);

        isEqual = isEqual &&
                matchesObject(nisIssueTxnEndpoint, otherNisIssueTxnEndpoint) &&
                matchesObject(nisInitTxnEndpoint, otherNisInitTxnEndpoint) &&
                matchesObject(nisSvTxnEndpoint, otherNisSvTxnEndpoint) &&
                matchesObject(nisPassTxnEndpoint, otherNisPassTxnEndpoint) &&
                matchesObject(nisCancelSvTxnEndpoint, otherNisCancelSvTxnEndpoint) &&
                matchesObject(nisCancelPassTxnEndpoint, otherNisCancelPassTxnEndpoint) &&
                matchesObject(nisUseTxnEndpoint, otherNisUseTxnEndpoint) &&
                matchesObject(nisEventEndpoint, otherNisEventEndpoint) &&
                matchesObject(nisPaymentEndpoint, otherNisPaymentEndpoint) &&
                matchesObject(nisBlockTxnEndpoint, otherNisBlockTxnEndpoint) &&
                matchesObject(nisUnblockTxnEndpoint, otherNisUnblockTxnEndpoint) &&
                matchesObject(nisBulkSaveTxnEndpoint, otherNisBulkSaveTxnEndpoint);

        // Authorization, retry minutes and interval are checked last, once all connection and
        // endpoint values have matched.
        isEqual = isEqual &&
                matchesObject(nisAuthorization, otherNisAuthorization) &&
                matchesObject(nisConfirmOrderRetryMinutes, otherNisConfirmOrderRetryMinutes) &&
                matchesObject(nisIntervalMs, otherNisIntervalMs);

        return isEqual;
    }

    // Kept as a separate helper although it checks one field; equals calls it between the NIS and
    // service checks.
    private boolean matchesDeviceId(final TmsConfig other) {

        final String otherDeviceId = other.getDeviceId();

        boolean isEqual = matchesObject(deviceId, otherDeviceId);

        return isEqual;
    }

    // Compares the three enable flags as Boolean objects, so null, false and true are three
    // separate values here.
    private boolean matchesServicesConfig(final TmsConfig other) {

        final Boolean otherEnableEvents = other.getEnableEvents();
        final Boolean otherEnableTransactions = other.getEnableTransactions();
        final Boolean otherEnableOrders = other.getEnableOrders();

        boolean isEqual = matchesObject(enableEvents, otherEnableEvents) &&
                matchesObject(enableTransactions, otherEnableTransactions);

        isEqual = isEqual &&
                matchesObject(enableOrders, otherEnableOrders);

        return isEqual;
    }

    // Delegates to a varargs hashCode helper in the base class, passing the TMS fields in a fixed
    // order that must stay stable between calls.
    @Override
    public int hashCode() {

        return super.hashCode(
                nisHost,
                nisPort,
                nisAuthorization,
                deviceId,
                enableEvents,
                enableTransactions,
                enableOrders,
                nisConfirmOrderRetryMinutes,
                nisIssueTxnEndpoint,
                nisInitTxnEndpoint,
                nisSvTxnEndpoint,
                nisPassTxnEndpoint,
                nisUseTxnEndpoint,
                nisEventEndpoint,
                nisPaymentEndpoint,
                nisIntervalMs,
                nisBlockTxnEndpoint,
                nisUnblockTxnEndpoint,
                nisBulkSaveTxnEndpoint,
                disableWalkAwayTxn,
                deviceFilter
        );
    }

    // Builds a new ObjectMapper on every call; @JsonInclude NON_NULL leaves null fields out and
    // @JsonPropertyOrder fixes the key order.
    @Override
    public String toString() {

        try {
            // Serializes through the getters, so the output covers the bean properties, e.g.
            // {"nisHost":"h","nisPort":80} when only those two are set.
            return new ObjectMapper().writeValueAsString(this);
        }
        catch (JsonProcessingException e) {
            // A serialization failure is logged and not rethrown, so toString never throws a
            // JsonProcessingException to its caller.
            LOGGER.error("TmsConfig could not serialize", e);
        }

        // Fallback text from the base class, used only when Jackson serialization failed.
        return super.toString();
    }
}
