/*
 * Persists one region's settings for a server, tagged with a serverUid, in table
 * csm_region_config, and exports them as indexed properties. It extends BaseModel directly, so its
 * id comes from the shared sequence and equals uses BaseModel's helpers. toProperties(regionIndex)
 * writes keys under vpos.region.regionList[n]. The copy constructor duplicates all eleven fields,
 * and equals and hashCode cover the same eleven fields, including id.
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

@Entity
@Table(name = "csm_region_config")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "serverUid",
        "regionId",
        "kmsUrl",
        "dpsUrl",
        "tmsUrl",
        "maxWriteRetry",
        "maxRetagSeconds",
        "maxSessionDurationMs",
        "mediaType",
        "countryId"
})
public class CsmRegionConfig extends BaseModel {
    // This is the entity name, not the SQL table name csm_region_config.
    public static final transient String TABLE_NAME = "CsmRegionConfig";

    // Mapped as a non-null column of up to 200 characters; the Java code here does not check
    // either limit.
    @Column(name = "server_uid", length = 200, nullable = false)
    private String serverUid;

    @Column(name = "region_id")
    private Integer regionId;

    // Each URL column holds up to 50 characters.
    @Column(name = "kms_url", length = 50)
    private String kmsUrl;

    @Column(name = "dps_url", length = 50)
    private String dpsUrl;

    @Column(name = "tms_url", length = 50)
    private String tmsUrl;

    @Column(name = "max_write_retry")
    private Integer maxWriteRetry;

    @Column(name = "max_retag_seconds")
    private Integer maxRetagSeconds;

    // The column max_session_ms stores maxSessionDurationMs; the column name has no Duration part.
    @Column(name = "max_session_ms")
    private Integer maxSessionDurationMs;

    @Column(name = "media_type")
    private Integer mediaType;

    @Column(name = "country_id")
    private Integer countryId;

    public CsmRegionConfig() {
        super();
    }

    // Copies all eleven fields, including id; a null source yields an instance with every field
    // null.
    public CsmRegionConfig(CsmRegionConfig source) {
        if (source != null) {
            this.setId(source.getId());
            this.setServerUid(source.getServerUid());
            this.setRegionId(source.getRegionId());
            this.setKmsUrl(source.getKmsUrl());
            this.setDpsUrl(source.getDpsUrl());
            this.setTmsUrl(source.getTmsUrl());
            this.setMaxWriteRetry(source.getMaxWriteRetry());
            this.setMaxRetagSeconds(source.getMaxRetagSeconds());
            this.setMaxSessionDurationMs(source.getMaxSessionDurationMs());
            this.setMediaType(source.getMediaType());
            this.setCountryId(source.getCountryId());
        }
    }

    // Returns a new list of the eleven property names on each call, in the same order as
    // @JsonPropertyOrder.
    public static List<String> getFields() {
        List<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add("serverUid");
        fields.add("regionId");
        fields.add("kmsUrl");
        fields.add("dpsUrl");
        fields.add("tmsUrl");
        fields.add("maxWriteRetry");
        fields.add("maxRetagSeconds");
        fields.add("maxSessionDurationMs");
        fields.add("mediaType");
        fields.add("countryId");
        return fields;
    }

    // regionIndex selects the list slot, so distinct indices keep different regions' keys apart
    // when their Properties are merged. Example: index 2 with regionId 7 and a null kmsUrl gives
    // vpos.region.regionList[2].regionId=7 and no kmsUrl key.
    public Properties toProperties(int regionIndex) {
        Properties props = new Properties();

        // Neither id nor serverUid is exported; only the nine region settings below are written.
        String prefix = "vpos.region.regionList[" + regionIndex + "].";

        // Each null field is skipped, leaving its key absent; Integers are written as decimal
        // text.
        if (this.regionId != null) {
            props.setProperty(prefix + "regionId", this.regionId.toString());
        }
        if (this.kmsUrl != null) {
            props.setProperty(prefix + "kmsUrl", this.kmsUrl);
        }
        if (this.dpsUrl != null) {
            props.setProperty(prefix + "dpsUrl", this.dpsUrl);
        }
        if (this.tmsUrl != null) {
            props.setProperty(prefix + "tmsUrl", this.tmsUrl);
        }
        if (this.maxWriteRetry != null) {
            props.setProperty(prefix + "maxWriteRetry", this.maxWriteRetry.toString());
        }
        if (this.maxRetagSeconds != null) {
            props.setProperty(prefix + "maxRetagSeconds", this.maxRetagSeconds.toString());
        }
        if (this.maxSessionDurationMs != null) {
            props.setProperty(prefix + "maxSessionDurationMs", this.maxSessionDurationMs.toString());
        }
        if (this.mediaType != null) {
            props.setProperty(prefix + "mediaType", this.mediaType.toString());
        }
        if (this.countryId != null) {
            props.setProperty(prefix + "countryId", this.countryId.toString());
        }

        return props;
    }

    public String getKmsUrl() {
        return this.kmsUrl;
    }

    public Integer getMediaType() {
        return this.mediaType;
    }

    public final void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public Integer getMaxSessionDurationMs() {
        return this.maxSessionDurationMs;
    }

    public Integer getMaxRetagSeconds() {
        return this.maxRetagSeconds;
    }

    public final void setMaxSessionDurationMs(Integer maxSessionDurationMs) {
        this.maxSessionDurationMs = maxSessionDurationMs;
    }

    public Integer getMaxWriteRetry() {
        return this.maxWriteRetry;
    }

    public Integer getRegionId() {
        return this.regionId;
    }

    public final void setMaxRetagSeconds(Integer maxRetagSeconds) {
        this.maxRetagSeconds = maxRetagSeconds;
    }

    public final void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public String getDpsUrl() {
        return this.dpsUrl;
    }

    public final void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    public final void setTmsUrl(String tmsUrl) {
        this.tmsUrl = tmsUrl;
    }

    public final void setKmsUrl(String kmsUrl) {
        this.kmsUrl = kmsUrl;
    }

    public String getTmsUrl() {
        return this.tmsUrl;
    }

    public final void setDpsUrl(String dpsUrl) {
        this.dpsUrl = dpsUrl;
    }

    public Integer getCountryId() {
        return this.countryId;
    }

    public final void setMaxWriteRetry(Integer maxWriteRetry) {
        this.maxWriteRetry = maxWriteRetry;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public String getServerUid() {
        return this.serverUid;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == this) {
            result = true;
        } else if (!this.objectCanCast(obj)) {
            result = false;
        } else {
            CsmRegionConfig config = (CsmRegionConfig) obj;
            result = this.matchesUrls(config)
                    && this.matchesTimes(config)
                    && this.matchesRegionSpecificConfig(config);
        }
        return result;
    }


    // Two null URLs count as equal; a null on only one side counts as different.
    private boolean matchesUrls(CsmRegionConfig config) {
        String kmsUrl = config.getKmsUrl();
        String dpsUrl = config.getDpsUrl();
        String tmsUrl = config.getTmsUrl();

        return this.matchesObject(this.kmsUrl, kmsUrl)
                && this.matchesObject(this.dpsUrl, dpsUrl)
                && this.matchesObject(this.tmsUrl, tmsUrl);
    }

    // Compares maxWriteRetry, maxRetagSeconds and maxSessionDurationMs under the same null rules.
    private boolean matchesTimes(CsmRegionConfig config) {
        Integer maxWriteRetry = config.getMaxWriteRetry();
        Integer maxRetagSeconds = config.getMaxRetagSeconds();
        Integer maxSessionDurationMs = config.getMaxSessionDurationMs();

        return this.matchesObject(this.maxWriteRetry, maxWriteRetry)
                && this.matchesObject(this.maxRetagSeconds, maxRetagSeconds)
                && this.matchesObject(this.maxSessionDurationMs, maxSessionDurationMs);
    }

    // Includes the id, so two rows with identical settings but different ids are not equal. An
    // instance with a null id equals only another instance with a null id and the same values.
    private boolean matchesRegionSpecificConfig(CsmRegionConfig config) {
        Integer id = config.getId();
        Integer regionId = config.getRegionId();
        Integer mediaType = config.getMediaType();
        Integer countryId = config.getCountryId();
        String serverUid = config.getServerUid();

        return this.matchesObject(this.getId(), id)
                && this.matchesObject(this.serverUid, serverUid)
                && this.matchesObject(this.regionId, regionId)
                && this.matchesObject(this.mediaType, mediaType)
                && this.matchesObject(this.countryId, countryId);
    }

    // Hashes exactly the eleven fields that equals compares, so equal instances always get the
    // same hash; any two all-null instances also share one hash.
    @Override
    public int hashCode() {
        return Objects.hash(getId(), serverUid, regionId, kmsUrl, dpsUrl, tmsUrl, maxWriteRetry, maxRetagSeconds, maxSessionDurationMs, mediaType, countryId);
    }
}
