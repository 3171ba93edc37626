package com.hcl.products.onetest.datasets.db;

import com.hcl.products.onetest.datasets.DataSetRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A specialized wrapper class for storing {@link DataSet} rows that come from a database. Contains
 * a {@link Map} of each column header to its value.
 */
public class DataSetRowDatabase extends DataSetRow {
    /**
     * The map's iteration order sets the column index used by changeValue(int) and the order of
     * getValues. getRows passes a LinkedHashMap.
     */
    protected Map<String, String> values;

    /**
     * Creates a new database {@link DataSetRow} from a {@link Map} of each column header to its value.
     * 
     * @param rowNumber The number of the row
     * @param values A {@link Map} of String keys and String values
     */
    public DataSetRowDatabase(int rowNumber, Map<String, String> values) {
        super(rowNumber);
        this.values = values;
        // The row text is built only once here, and later changes do not update it. Null values
        // become empty fields: {a=1, b=null, c=3} gives "1,,3".
        StringBuilder rowBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> valueIterator = values.entrySet().iterator();
        while(valueIterator.hasNext()) {
        	String val = valueIterator.next().getValue();
        	if(val != null) {
        		rowBuilder.append(val);
        	}
        	if (valueIterator.hasNext()) {
        		rowBuilder.append(",");
        	}
        }
        row = rowBuilder.toString();
    }
    
    @Override
    public String getValue(String columnName) {
        return values.get(columnName);
    }

    @Override
    public void changeValue(int index, String value) {
        // The index counts map keys in iteration order. Putting to an existing key keeps its
        // position.
        values.put(new ArrayList<>(values.keySet()).get(index), value);
    }

    @Override
    public List<String> getValues() {
        // This returns a copy, so edits to the list do not reach the row.
        return new ArrayList<>(values.values());
    }

	@Override
	public void changeValue(String columnName, String newValue) {
		values.put(columnName, newValue);
	}
}
