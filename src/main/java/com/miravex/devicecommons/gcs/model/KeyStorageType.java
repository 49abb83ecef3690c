/*
 * Persisted lookup row that mirrors a KeyStorageTypeValue. Built from a constant, its id is the
 * constant's number and its description is the constant's name, so HSM becomes id 2 with
 * description "HSM". Equality and hashing use both the id and the description.
 */
package com.miravex.devicecommons.gcs.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "description"
})
@Entity
@Table(name = "key_storage_type")
public class KeyStorageType extends BaseModel {

    @Column(name = "description", length = 150)
    private String description;

    public KeyStorageType() {
        super();
    }

    public KeyStorageType(KeyStorageTypeValue keyStorageTypeValue) {
        super();

        this.setKeyStorageType(keyStorageTypeValue);
    }

    // The value must not be null, since name() is called on it. Each call replaces both the id and
    // the description.
    public void setKeyStorageType(KeyStorageTypeValue keyStorageTypeValue) {
        this.description = keyStorageTypeValue.name();
        this.setId(keyStorageTypeValue.getId());
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }

        if (object == null || !objectCanCast(object)) {
            return false;
        }

        final KeyStorageType castedObject = (KeyStorageType) object;

        // Unlike DpsRegionConfig, the inherited id takes part in equality, alongside the
        // description.
        return Objects.equals(this.getId(), castedObject.getId())
               && Objects.equals(this.description, castedObject.description);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {
                this.getId(),
                description
        });
    }
}
