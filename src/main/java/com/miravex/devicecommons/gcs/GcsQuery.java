/*
 * Builds the JSON body of a GraphQL request from a table name, optional string conditions and a
 * list of fields. Every name, value and field is checked against a character whitelist first, and
 * getQuery returns an empty string when any check fails. Conditions become an argument list in
 * parentheses and fields a comma-separated selection in braces, both inside the quoted query
 * value. Fields are copied when set; the conditions map is kept by reference.
 */
package com.miravex.devicecommons.gcs;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;
import java.util.Map.Entry;

/**
 * This class is intended to create the query string for the GraphQl query.
 *
 */
public class GcsQuery {

	private String tableName;
	private Map<String, String> conditions;
	private String[] fields;

	/**
	 * Creates a query
	 *
	 * @param tableName  the name of the table to query
	 * @param conditions conditions to apply to the table
	 * @param fields     fields to query
	 */
	public GcsQuery(String tableName, Map<String, String> conditions, final String... fields) {
		setTableName(tableName);
		setConditions(conditions);
		setFields(fields);
	}

	/**
	 * Copy constructor
	 *
	 * @param query the query to copy
	 */
	public GcsQuery(GcsQuery query) {
		// A null source leaves every field null, so the copy is never valid.
		if (query != null) {
			setTableName(query.getTableName());
			setConditions(query.getConditions());
			setFields(query.getFields());
		}
	}

	@JsonIgnore
	public boolean isValid() {
		return isTableNameValid() && isConditionsMapValid() && isFieldsArrayValid();
	}

	@JsonIgnore
	public boolean isTableNameValid() {
		return tableName != null && validQueryText(tableName);
	}

	@JsonIgnore
	public boolean isConditionsMapValid() {

		// A null or empty map counts as valid, since conditions are optional.
		if (conditions != null) {
			for (Entry<String, String> conditionName : conditions.entrySet()) {
				String name = conditionName.getKey();
				String value = conditionName.getValue();

				if (!validQueryText(name) || !validQueryText(value)) {
					return false;
				}
			}
		}
		return true;
	}

	@JsonIgnore
	public boolean isFieldsArrayValid() {

		// Fields are required, but an empty array passes and yields an empty selection.
		if (fields == null) {
			return false;
		}

		for (int i = 0; i < fields.length; i += 1) {
			if (!validQueryText(fields[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For table DpsConfig, conditions {serverUid=12345} and field LocalIP this returns
	 * {"query":"{DpsConfig(serverUid:\"12345\"){LocalIP}}"}.
	 */
	public String getQuery() {

		if (!isValid()) {
			return "";
		}

		// The start of the query is common...
		StringBuilder queryBuilder = new StringBuilder(100);
		queryBuilder
				.append("{")
				.append("\"")
				.append("query")
				.append("\"")
				.append(":")
				.append("\"{")
				.append(tableName);

		// Then we check for conditions
		queryBuilder.append(getConditionsContents());
		queryBuilder.append(getFieldsContents());

		// End the query
		queryBuilder
				.append("}")
				.append("\"")
				.append("}");

		return queryBuilder.toString();
	}

	private String getFieldsContents() {
		StringBuilder fieldBuilder = new StringBuilder();
		// Include fields
		fieldBuilder.append("{");
		for (int i = 0; i < fields.length; i += 1) {
			if (i > 0) {
				fieldBuilder.append(",");
			}

			fieldBuilder.append(fields[i]);
		}
		fieldBuilder.append("}");
		return fieldBuilder.toString();
	}

	private String getConditionsContents() {

		if (conditions == null) {
			return "";
		}

		StringBuilder conditionBuilder = new StringBuilder();
		conditionBuilder.append("(");
		// Entries are appended back to back with no separator, in the map's iteration order.
		for (Entry<String, String> conditionName : conditions.entrySet()) {
			conditionBuilder
					.append(conditionName.getKey())
					.append(":")
					.append("\\\"")
					.append(conditionName.getValue())
					.append("\\\"");
		}
		conditionBuilder.append(")");

		return conditionBuilder.toString();
	}

	private boolean validQueryText(String queryText) {
		if (queryText == null) {
			return false;
		}

		// Allows only letters, digits and the characters . _ - / { } , with at least one required,
		// so an empty string fails and no quote or whitespace can enter the built string.
		return queryText.matches("[.a-zA-Z0-9_\\-/{},]+");
	}

	public final void setTableName(String table) {
		this.tableName = table;
	}

	public String getTableName() {
		return tableName;
	}

	public Map<String, String> getConditions() {
		return conditions;
	}

	public final void setConditions(Map<String, String> conditions) {
		this.conditions = conditions;
	}

	public String[] getFields() {
		return fields;
	}

	public final void setFields(final String... fields) {
		// A null argument leaves the previously stored array unchanged.
		if (fields != null) {
			String[] temp = new String[fields.length];

			for (int i = 0; i < fields.length; i += 1) {
				temp[i] = fields[i];
			}

			this.fields = temp;
		}
	}
}
