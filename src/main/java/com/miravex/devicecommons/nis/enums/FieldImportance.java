/*
 * Lists the three levels of importance a field can carry.
 */
package com.miravex.devicecommons.nis.enums;

public enum FieldImportance {
	Optional,
	Required,
	ConditionallyRequired
}
