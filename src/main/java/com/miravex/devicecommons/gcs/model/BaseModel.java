/*
 * Base for JPA entities. It supplies an Integer id drawn from the database sequence seq_ims
 * through Hibernate's SequenceStyleGenerator, plus null-tolerant comparison helpers that
 * subclasses use in equals. Jackson omits null fields and writes id first. objectCanCast guards
 * the cast in an equals, matchesObject compares single fields, and the matchesArrays overloads
 * compare arrays element by element.
 */
package com.miravex.devicecommons.gcs.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@MappedSuperclass
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "id" })
public abstract class BaseModel {
    @Id
    @GenericGenerator(
            name = "ImsSequence",
            strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator",
            parameters = @Parameter(name = "sequence_name", value = "seq_ims")
    )
    @GeneratedValue(
            strategy = GenerationType.SEQUENCE,
            generator = "ImsSequence"
    )
    @Column(nullable = false, name = "id")
    private Integer id;

    public final void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return this.id;
    }

    // Requires exactly the same runtime class, so an instance of a subclass gives false; null also
    // gives false.
    protected boolean matchesClass(Object obj) {
        boolean result = false;
        if (obj == null) {
            result = false;
        } else {

            Class<?> objClass = obj.getClass();
            Class<?> objectClass = this.getClass();

            if (objectClass == objClass) {
                result = true;
            }
        }
        return result;
    }

    // Two nulls match, and a null first argument never matches a non-null second. Otherwise
    // obj1.equals(obj2) decides.
    protected boolean matchesObject(Object obj1, Object obj2) {
        boolean result = false;
        if (obj1 == null && obj2 == null) {
            result = true;
        } else if (obj1 == null) {
            result = false;
        } else if (obj1.equals(obj2)) {
            result = true;
        }
        return result;
    }

    // The same reference, including two nulls, matches. Otherwise the lengths must agree and each
    // pair must pass matchesObject. Example: {"a", null} against "a", null gives true, while {1}
    // against {1, 2} fails on length.
    protected boolean matchesArrays(Object[] arr1, Object... arr2) {
        boolean result = false;
        if (arr1 == arr2) {
            result = true;
        } else if (arr1 == null || arr2 == null) {
            result = false;
        } else {
            int length = arr1.length;
            if (arr2.length == length) {
                result = true;
                for (int i = 0; i < length; i++) {
                    if (!matchesObject(arr1[i], arr2[i])) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    // Same rules for int arrays, using ==. For example, {1, 2} against {1, 3} stops at index 1 and
    // returns false.
    protected boolean matchesArrays(int[] arr1, int... arr2) {
        boolean result = false;
        if (arr1 == arr2) {
            result = true;
        } else if (arr1 == null || arr2 == null) {
            result = false;
        } else {
            int length = arr1.length;
            if (arr2.length == length) {
                result = true;
                for (int i = 0; i < length; i++) {
                    if (arr1[i] != arr2[i]) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    // True only for a non-null object of exactly this runtime class, after which a cast to this
    // class cannot fail.
    protected boolean objectCanCast(Object obj) {
        boolean result = false;
        if (obj != null && this.matchesClass(obj)) {
            result = true;
        }
        return result;
    }
}
