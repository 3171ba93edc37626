package com.hcl.products.onetest.datasets.db;

import com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseQueryUtil;
import com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is designed to make the process of using custom queries 
 * or entity names to query database connections much simpler and more streamlined in usage.
 * Checks whether custom query or entity name has been defined.
 *
 */
public class DataSelector {
	String customQuery;
	String entityName;
	String primaryKey;
	List<String> columnNames;
	
	/**
	 * constructor for DataSelector
	 * @param customQuery
	 * @param entityName
	 * @param primaryKey
	 * @param columnNames
	 */
	public DataSelector(String customQuery, String entityName, String primaryKey, List<String> columnNames) {
		this.customQuery = customQuery;
		this.entityName = entityName;
		this.primaryKey = primaryKey;
		// An absent column list becomes an empty list, so callers get a list instead of null.
		this.columnNames = columnNames != null ? columnNames : new ArrayList<String>();
	}
	
	/**
	 * select either custom query or all entity
	 * @param vendor
	 * @return
	 */
	public String getSelectorQuery(DatabaseVendor vendor) {
		// A custom query takes precedence over the entity name whenever it is set.
		return customQuery != null ? customQuery : DatabaseQueryUtil.parameterizeStatementSelectAllFromEntity(vendor, entityName);
	}
	
	/**
	 * get the identifier quote
	 * @param driverName
	 * @return
	 */
	public String getIDQ(String driverName) {
		String idq = "\"";
		// MySQL drivers use backticks to quote identifiers; all other drivers get the double
		// quote.
		if (driverName.toLowerCase().contains("mysql")) {
			idq = "`";
		}
		return idq;
	}
	
	public String getCustomQuery() {
		return customQuery;
	}

	public String getEntityName() {
		return entityName;
	}


	public String getPrimaryKey() {
		return primaryKey;
	}


	public List<String> getColumnNames() {
		return columnNames;
	}
}
