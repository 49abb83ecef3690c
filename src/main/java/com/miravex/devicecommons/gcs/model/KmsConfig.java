/*
 * Persists the key-management service configuration: the inherited service settings plus file
 * names, a region id, key-client settings, a joined KeyStorageType row and HSM connection
 * settings. toProperties starts from the base class's properties and adds one key per non-null
 * field, mostly under "keymgr.". The protected overrides give the uid, port and console keys. The
 * copy constructor copies every field through the setters, and copy() wraps it. getFields lists
 * the base class's names, then this class's. equals compares all seventeen added fields after
 * super.equals, while hashCode passes sixteen of them to the base helper.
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
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "serverUid",
        "serverPort",
        "logLevel",
        "enableConsole",
        "hostFile",
        "regionId",
        "macFileName",
        "macKeyId",
        "dacFileName",
        "keyClientPort",
        "keyClientAutorun",
        "keyClientLogLevel",
        "keyClientDbFilename",
        "keyStorageType",
        "hsmUser",
        "hsmPassword",
        "hsmIp",
        "hsmPort",
        "hsmProtocol",
        "hsmKeyNameVanRead",
        "hsmKeyNameVanWrite"
})
@Entity
@Table(name = "kms_config")
public class KmsConfig extends ServiceConfigModel {
    public static final transient String TABLE_NAME = "KmsConfig";
    private static final transient Logger LOGGER = LoggerFactory.getLogger(KmsConfig.class);

    // Written unchanged as keymgr.defaultHostFile.
    @Column(name = "host_file", length = 200)
    private String hostFile;

    // Written in decimal as keymgr.defaultRegionId.
    @Column(name = "region_id")
    private Integer regionId;

    @Column(name = "mac_file_name", length = 200)
    private String macFileName;

    @Column(name = "mac_key_id")
    private Integer macKeyId;

    @Column(name = "dac_file_name", length = 200)
    private String dacFileName;

    @Column(name = "key_client_port")
    private Integer keyClientPort;

    // Integer flag: toProperties writes "true" only for 1.
    @Column(name = "key_client_autorun")
    private Integer keyClientAutorun;

    // One level feeds both keymgr.fileLoggingLevel and keymgr.printLoggingLevel, so the two keys
    // cannot differ.
    @Column(name = "key_client_log_level")
    private Integer keyClientLogLevel;

    @Column(name = "key_client_db_filename", length = 200)
    private String keyClientDbFilename;

    // Many configurations may point at one KeyStorageType row. The column holds that row's id and
    // may not be null, and toProperties emits only the id.
    @JoinColumn(name = "key_storage_type",
            foreignKey = @ForeignKey(name = "fk_key_storage_type"),
            nullable = false,
            referencedColumnName = "id")
    @ManyToOne
    private KeyStorageType keyStorageType;

    @Column(name = "hsm_user", length = 200)
    private String hsmUser;

    @Column(name = "hsm_password", length = 200)
    private String hsmPassword;

    @Column(name = "hsm_ip", length = 200)
    private String hsmIp;

    // Written to NAE_Port as a decimal string.
    @Column(name = "hsm_port")
    private Integer hsmPort;

    @Column(name = "hsm_protocol", length = 200)
    private String hsmProtocol;

    // The two key names are written to separate read and write keys under keymgr.hsm.keyname.van.
    @Column(name = "hsm_key_name_van_read", length = 200)
    private String hsmKeyNameVanRead;

    @Column(name = "hsm_key_name_van_write", length = 200)
    private String hsmKeyNameVanWrite;

    public KmsConfig() {
        super();
    }

    // With a null clone only super(clone) runs. Every field is copied by reference; the
    // KeyStorageType in particular is shared, so both configurations point at the same row object.
    public KmsConfig(KmsConfig clone) {
        super(clone);

        if (clone != null) {
            this.setHostFile(clone.getHostFile());
            this.setRegionId(clone.getRegionId());
            this.setMacFileName(clone.getMacFileName());
            this.setMacKeyId(clone.getMacKeyId());
            this.setDacFileName(clone.getDacFileName());
            this.setKeyClientPort(clone.getKeyClientPort());
            this.setKeyClientAutorun(clone.getKeyClientAutorun());
            this.setKeyClientLogLevel(clone.getKeyClientLogLevel());
            this.setKeyClientDbFilename(clone.getKeyClientDbFilename());
            this.setKeyStorageType(clone.getKeyStorageType());
            this.setHsmUser(clone.getHsmUser());
            this.setHsmPassword(clone.getHsmPassword());
            this.setHsmIp(clone.getHsmIp());
            this.setHsmPort(clone.getHsmPort());
            this.setHsmProtocol(clone.getHsmProtocol());
            this.setHsmKeyNameVanRead(clone.getHsmKeyNameVanRead());
            this.setHsmKeyNameVanWrite(clone.getHsmKeyNameVanWrite());
        }
    }

    @Override
    public KmsConfig copy() {
        return new KmsConfig(this);
    }

    // Builds a new list on each call, with the base names first. The storage type appears as
    // "keyStorageType{id}" rather than a plain field name, so code reading the list must handle
    // that form.
    public static List<String> getFields() {
        final List<String>fields = new ArrayList<>();

        fields.addAll(ServiceConfigModel.getFields());

        fields.add("hostFile");
        fields.add("regionId");
        fields.add("macFileName");
        fields.add("macKeyId");
        fields.add("dacFileName");
        fields.add("keyClientPort");
        fields.add("keyClientAutorun");
        fields.add("keyClientLogLevel");
        fields.add("keyClientDbFilename");
        fields.add("keyStorageType{id}");
        fields.add("hsmUser");
        fields.add("hsmPassword");
        fields.add("hsmIp");
        fields.add("hsmPort");
        fields.add("hsmProtocol");
        fields.add("hsmKeyNameVanRead");
        fields.add("hsmKeyNameVanWrite");

        return fields;
    }

    @Override
    public Properties toProperties() {
        final Properties props = new Properties();

        // Base keys go in first, so a key set below with the same name would replace the base
        // entry.
        props.putAll(super.toProperties());

        // Each block below skips a null field, because Properties rejects null values; an unset
        // field therefore leaves its key absent.
        if (this.getHostFile() != null) {
            props.setProperty("keymgr.defaultHostFile", this.getHostFile());
        }

        if (this.getRegionId() != null) {
            props.setProperty("keymgr.defaultRegionId", String.valueOf(this.getRegionId()));
        }

        if (this.getMacFileName() != null) {
            props.setProperty("keymgr.macFileName", this.getMacFileName());
        }

        if (this.getMacKeyId() != null) {
            props.setProperty("keymgr.macKeyId", String.valueOf(this.getMacKeyId()));
        }

        if (this.getDacFileName() != null) {
            props.setProperty("keymgr.dacFileName", this.getDacFileName());
        }

        if (this.getKeyClientPort() != null) {
            props.setProperty("keymgr.keyLibraryClientPort", String.valueOf(this.getKeyClientPort()));
        }

        if (this.getKeyClientAutorun() != null) {
            // Only 1 gives "true"; 0 or any other number gives "false".
            props.setProperty("keymgr.keyLibraryClientAutorun", Boolean.toString(this.getKeyClientAutorun() == 1));
        }

        if (this.getKeyClientLogLevel() != null) {
            // Example: level 3 sets both keys to "3".
            props.setProperty("keymgr.fileLoggingLevel", String.valueOf(this.getKeyClientLogLevel()));
            props.setProperty("keymgr.printLoggingLevel", String.valueOf(this.getKeyClientLogLevel()));
        }

        if (this.getKeyClientDbFilename() != null) {
            props.setProperty("keymgr.dbFileName", this.getKeyClientDbFilename());
        }

        if (this.getKeyStorageType() != null) {
            // Only the related row's id is written; a row built from KeyStorageTypeValue.HSM gives
            // "2".
            props.setProperty("keymgr.keyStorageTypeId", String.valueOf(this.getKeyStorageType().getId()));
        }

        if (this.getHsmUser() != null) {
            props.setProperty("keymgr.hsm.user", this.getHsmUser());
        }

        if (this.getHsmPassword() != null) {
            props.setProperty("keymgr.hsm.password", this.getHsmPassword());
        }

        if (this.getHsmIp() != null) {
            // Address, port and protocol use unprefixed keys rather than the "keymgr." prefix.
            props.setProperty("NAE_IP.1", this.getHsmIp());
        }

        if (this.getHsmPort() != null) {
            props.setProperty("NAE_Port", Integer.toString(this.getHsmPort()));
        }

        if (this.getHsmProtocol() != null) {
            props.setProperty("Protocol", this.getHsmProtocol());
        }

        if (this.getHsmKeyNameVanRead() != null) {
            props.setProperty("keymgr.hsm.keyname.van.read", this.getHsmKeyNameVanRead());
        }

        if (this.getHsmKeyNameVanWrite() != null) {
            props.setProperty("keymgr.hsm.keyname.van.write", this.getHsmKeyNameVanWrite());
        }

        return props;
    }

    // Same uid and port keys as DpsConfig; only the console key differs.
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
            // Only 1 becomes "true", as with the autorun flag.
            props.setProperty("keymgr.enableConsole", Boolean.toString(enableConsole == 1));
        }
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }

        if (!objectCanCast(object)) {
            return false;
        }

        // super.equals runs before the field checks, so the fields here are compared only for
        // objects it accepts.
        if (!super.equals(object)) {
            return false;
        }

        final KmsConfig castedObject = (KmsConfig) object;

        // keyStorageType is compared through KeyStorageType.equals, which checks both id and
        // description.
        return Objects.equals(this.hostFile, castedObject.hostFile)
               && Objects.equals(this.regionId, castedObject.regionId)
               && Objects.equals(this.macFileName, castedObject.macFileName)
               && Objects.equals(this.macKeyId, castedObject.macKeyId)
               && Objects.equals(this.dacFileName, castedObject.dacFileName)
               && Objects.equals(this.keyClientPort, castedObject.keyClientPort)
               && Objects.equals(this.keyClientAutorun, castedObject.keyClientAutorun)
               && Objects.equals(this.keyClientLogLevel, castedObject.keyClientLogLevel)
               && Objects.equals(this.keyClientDbFilename, castedObject.keyClientDbFilename)
               && Objects.equals(this.keyStorageType, castedObject.keyStorageType)
               && Objects.equals(this.hsmUser, castedObject.hsmUser)
               && Objects.equals(this.hsmPassword, castedObject.hsmPassword)
               && Objects.equals(this.hsmIp, castedObject.hsmIp)
               && Objects.equals(this.hsmPort, castedObject.hsmPort)
               && Objects.equals(this.hsmProtocol, castedObject.hsmProtocol)
               && Objects.equals(this.hsmKeyNameVanRead, castedObject.hsmKeyNameVanRead)
               && Objects.equals(this.hsmKeyNameVanWrite, castedObject.hsmKeyNameVanWrite);
    }

    @Override
    public int hashCode() {
        // keyStorageType is left out of the hash. Equal configurations still hash alike, but
        // configurations that differ only in storage type get the same hash.
        return super.hashCode(
                hostFile,
                regionId,
                macFileName,
                macKeyId,
                dacFileName,
                keyClientPort,
                keyClientAutorun,
                keyClientLogLevel,
                keyClientDbFilename,
                hsmUser,
                hsmPassword,
                hsmIp,
                hsmPort,
                hsmProtocol,
                hsmKeyNameVanRead,
                hsmKeyNameVanWrite
        );
    }

    public Integer getKeyClientAutorun() {
        return keyClientAutorun;
    }

    public Integer getRegionId() {
        return regionId;
    }

    // The setters the copy constructor uses for the first nine fields are final, so a subclass
    // cannot change what copying does to them. The storage type and HSM setters are not final.
    public final void setKeyClientLogLevel(Integer keyClientLogLevel) {
        this.keyClientLogLevel = keyClientLogLevel;
    }

    public String getDacFileName() {
        return dacFileName;
    }

    public Integer getMacKeyId() {
        return macKeyId;
    }

    public final void setDacFileName(String dacFileName) {
        this.dacFileName = dacFileName;
    }

    public final void setKeyClientAutorun(Integer keyClientAutostart) {
        this.keyClientAutorun = keyClientAutostart;
    }

    public String getHostFile() {
        return hostFile;
    }

    public final void setKeyClientDbFilename(String keyClientDbFilename) {
        this.keyClientDbFilename = keyClientDbFilename;
    }

    public Integer getKeyClientPort() {
        return keyClientPort;
    }

    public final void setKeyClientPort(Integer keyClientPort) {
        this.keyClientPort = keyClientPort;
    }

    public String getMacFileName() {
        return macFileName;
    }

    public final void setMacFileName(String macFileName) {
        this.macFileName = macFileName;
    }

    public final void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    public final void setMacKeyId(Integer macKeyId) {
        this.macKeyId = macKeyId;
    }

    public final void setHostFile(String hostFile) {
        this.hostFile = hostFile;
    }

    public Integer getKeyClientLogLevel() {
        return keyClientLogLevel;
    }

    public String getKeyClientDbFilename() {
        return keyClientDbFilename;
    }

    public KeyStorageType getKeyStorageType() {
        return keyStorageType;
    }

    // Stores the reference as given without copying, so later changes to the passed row are seen
    // through this configuration.
    public void setKeyStorageType(KeyStorageType keyStorageType) {
        this.keyStorageType = keyStorageType;
    }

    public String getHsmPassword() {
        return hsmPassword;
    }

    public String getHsmUser() {
        return hsmUser;
    }

    public void setHsmIp(String hsmIp) {
        this.hsmIp = hsmIp;
    }

    // Kept as given, and written unchanged to keymgr.hsm.password by toProperties.
    public void setHsmPassword(String hsmPassword) {
        this.hsmPassword = hsmPassword;
    }

    public String getHsmIp() {
        return hsmIp;
    }

    public void setHsmUser(String hsmUser) {
        this.hsmUser = hsmUser;
    }

    public Integer getHsmPort() {
        return hsmPort;
    }

    public void setHsmProtocol(String hsmProtocol) {
        this.hsmProtocol = hsmProtocol;
    }

    public void setHsmPort(Integer hsmPort) {
        this.hsmPort = hsmPort;
    }

    public String getHsmProtocol() {
        return hsmProtocol;
    }

    public void setHsmKeyNameVanRead(String hsmKeyNameVanRead) {
        this.hsmKeyNameVanRead = hsmKeyNameVanRead;
    }

    public String getHsmKeyNameVanRead() {
        return hsmKeyNameVanRead;
    }

    public String getHsmKeyNameVanWrite() {
        return hsmKeyNameVanWrite;
    }

    public void setHsmKeyNameVanWrite(String hsmKeyNameVanWrite) {
        this.hsmKeyNameVanWrite = hsmKeyNameVanWrite;
    }
}
