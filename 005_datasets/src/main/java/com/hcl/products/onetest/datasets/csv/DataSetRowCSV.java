/*
 * Holds one CSV dataset row as raw text plus a list of parsed values that is built on first use,
 * and a side map that overrides values matched by the metadata's null and empty-string rules.
 * Parsing splits the text on the metadata separator, decrypts or masks encrypted columns, applies
 * those rules, and drops columns left out of an optional header filter. Edits keep the value list,
 * the override-map keys and the raw row text in step. Reads resolve a column name to an index and
 * return the override before the parsed value.
 */
package com.hcl.products.onetest.datasets.csv;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.security.ISecureDecrypt;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Class to handle CSV specific DataSetRow operations
 *
 */
public class DataSetRowCSV extends DataSetRow {
	
	/**
	 * Stays null until parseRow runs; every accessor and edit method parses on demand first.
	 */
	private List<String> values = null;
	/**
	 * Keys are indexes into values; a key mapped to null makes that column read as null, so keys
	 * must shift whenever a column is inserted or removed.
	 */
	private HashMap<Integer, String> replaceValues = new HashMap<>(4);
	/**
	 * Set false when the parsed value count differs from the header count in either direction;
	 * nothing sets it back to true.
	 */
	protected boolean valid = true;
	/**
	 * Indexes of columns to drop, kept in descending order so each removal leaves the pending
	 * indexes unmoved.
	 */
	List<Integer> hdrIndexes = new ArrayList<Integer>();
	
	public DataSetRowCSV(CursorOptions co, String row, int rowNumber, ISecureDecrypt decrypter, boolean maskEncrypted) {
		this(co, row, rowNumber, decrypter, maskEncrypted, null);
	}
	

	/**
	 * constructor for DataSetRowCSV
	 * @param co
	 * @param row
	 * @param rowNumber
	 * @param decrypter
	 * @param maskEncrypted
	 * @param hdrFilterList
	 */
	public DataSetRowCSV(CursorOptions co, String row, int rowNumber, ISecureDecrypt decrypter, boolean maskEncrypted, List<String> hdrFilterList) {
		super(co, row, rowNumber, decrypter, maskEncrypted);
		
		if (co.getMetadata().getColHdrs().isEmpty()) {
			// getValues() parses the row here, before any headers exist, to learn how many blank
			// headers to create.
			for(int i = 0; i < getValues().size(); i++ ) {
				co.getMetadata().getColHdrs().add("");
			}
			ParseUtils.indexHeaders(co.getMetadata());
		}
		if (hdrFilterList != null) {
			co.getMetadata().getColHdrs().forEach(hdr -> {
				if (!hdrFilterList.contains(hdr)) {hdrIndexes.add(co.getMetadata().getColHdrsIndexed().get(hdr));}
			});
			// For values [a,b,c,d] with drops at 1 and 3, the order is [3,1]: removing 3 gives
			// [a,b,c], then removing 1 gives [a,c].
			hdrIndexes.sort(Comparator.reverseOrder());
		}
		
		// Parses again so the row is checked against the final headers and the filter is applied.
		parseRow();
	}
	
	/**
	 * constructor for DataSetRowCSV
	 * @param co
	 * @param rowVals
	 * @param rowNumber
	 */
	public DataSetRowCSV(CursorOptions co, List<String> rowVals, int rowNumber) {
		// Values arrive already split, so no decryption, masking or null rules run and the
		// override map starts empty.
		super(co, null, rowNumber, null, false);
		values = rowVals;
		row = ParseUtils.createString(rowVals, co.getMetadata().getSeparator());
	}

	/**
	 * get the value at specific column
	 * @param columnName
	 */
	@Override
	public String getValue(String columnName) {
		if (values == null) {
			parseRow();
		}
		int index = -1;
		// An exact name match is tried first; otherwise the keys are scanned ignoring case, and
		// the last match found wins.
		if (dso.getMetadata().getColHdrsIndexed().get(columnName) != null) {
			index = dso.getMetadata().getColHdrsIndexed().get(columnName);
		} else {
			for (String key: dso.getMetadata().getColHdrsIndexed().keySet() ) {
				if (key.equalsIgnoreCase(columnName) && dso.getMetadata().getColHdrsIndexed().get(key) != null) {
					index = dso.getMetadata().getColHdrsIndexed().get(key);
				}
			}
		}
		if (index == -1) {
			DatasetsLogger.getLogger().error("Invalid column provided {}", columnName);
			return null;
		}
		// A short row has fewer values than headers, so a valid header index can still fall past
		// its end.
		if (index >= values.size()) {
			DatasetsLogger.getLogger().error("Row invalid format {}", row);
			return null;
		}
		
		if (replaceValues.containsKey(index)) {
			return replaceValues.get(index);
		} else {
			return values.get(index);
		}
	}
	
	/**
	 * create a new row
	 * @return
	 */
	private String createNewRow() {
		return ParseUtils.createString(values, dso.getMetadata().getSeparator());
	}
	
	/**
	 * add a value
	 * @param index
	 * @param value
	 */
	public void addValue(int index, String value) {
		if (values == null) {
			parseRow();
		}
		// An index beyond the size appends at the end: with 3 values, index 5 lands at position 3.
		if (values.size() < index) {
			values.add(value);
		} else {
			shiftReplaceValues(index, 1);
			values.add(index, value);
		}
		// Replacement entries for the later columns are shifted with an insert, so they stay
		// with their values.
		processValue(index, value);
		// The text is rebuilt from the raw values, so overrides are not written into it.
		row = createNewRow();
	}
	
	/**
	 * delete a value
	 * @param index
	 */
	public void deleteValue(int index) {
		if (values == null) {
			parseRow();
		}
		if (values.size() > index) {
			values.remove(index);
			// With overrides {1:null, 3:""}, deleting column 1 drops key 1 and moves key 3 to 2.
			replaceValues.remove(index);
			shiftReplaceValues(index + 1, -1);
		}
		row = createNewRow();
	}
	
	/**
	 * change value
	 * @param index
	 * @param value
	 */
	@Override
	public void changeValue(int index, String value) {
		if (values == null) {
			parseRow();
		}
		if (index < values.size()) {
			values.set(index, value);
			// The old override is cleared before the new value is tested against the rules again.
			replaceValues.remove(index);
			processValue(index, value);
			row = createNewRow();
		}
	}
	
	/**
	 * parse the csv row
	 */
	public void parseRow() {
		values = new ArrayList<>(dso.getMetadata().getColHdrs().size());
		ParseUtils.parseString(row, values, dso.getMetadata().getSeparator());
		if (values.size() != dso.getMetadata().getColHdrs().size()) {
			DatasetsLogger.getLogger().warn("Row has less values than column headers: {}", row);
			valid = false;
		}
		for (String col: dso.getMetadata().getEncryptedColumns()) {
			int index = dso.getMetadata().getColHdrsIndexed().get(col);
			if (index >= values.size()) {
				continue;
			}
			if (decrypter != null) {
				try {
					values.set(index, decrypter.decrypt(values.get(index)));
				} catch (DataSetException e) {
					DatasetsLogger.getLogger().error("Unable to decrypt value", e.getCause());
					values.set(index, "ERROR");
				}
			} else if (maskEncrypted) {
				values.set(index, "*******");
			}
		}
		//Process null and empty string rules
		for (int i = 0; i < values.size(); i++) {
			processValue(i, values.get(i));
		}
		// The int cast selects List.remove(int index) rather than remove(Object).
		hdrIndexes.forEach(hdrIndex -> { if (hdrIndex < values.size()) values.remove((int)hdrIndex);});
		// The text then holds decrypted or masked values and only the kept columns.
		if (!hdrIndexes.isEmpty() || decrypter != null) row = createNewRow();
	}
	
	/**
	 * shift replacement keys at or above from by delta
	 * @param from
	 * @param delta
	 */
	private void shiftReplaceValues(int from, int delta) {
		HashMap<Integer, String> shifted = new HashMap<>(4);
		// Shifting from 2 by +1 turns {1:x, 2:y} into {1:x, 3:y}.
		replaceValues.forEach((k, v) -> shifted.put(k >= from ? k + delta : k, v));
		replaceValues = shifted;
	}
	
	/**
	 * process null and empty string rules
	 * @param i
	 * @param val
	 */
	private void processValue(int i, String val) {
		// Rules are tried in order: empty-as-null first, then the empty-string token (read as ""),
		// then a non-empty null token (read as null).
		if (dso.getMetadata().isEmptyStringIsNull() && val.isEmpty())  {
			replaceValues.put(i, null);
		} else if (dso.getMetadata().getEmptyStringReplacement() != null && dso.getMetadata().getEmptyStringReplacement().equals(val)) {
			replaceValues.put(i, "");
		} else if (dso.getMetadata().getNullReplacement() != null && !dso.getMetadata().getNullReplacement().isEmpty() 
				&& dso.getMetadata().getNullReplacement().equals(val)) {
			replaceValues.put(i, null);
		}
	}
	
	@Override
	public List<String> getValues() {
		if (values == null) {
			parseRow();
		}
		return values;
	}
	
	public boolean isValid() {
		return valid;
	}

	@Override
	public void changeValue(String columnName, String newValue) {
		try {
			// A name missing from the index unboxes null and throws; the catch logs it, and unlike
			// getValue there is no case-insensitive fallback.
			int index = dso.getMetadata().getColHdrsIndexed().get(columnName);
			this.changeValue(index, newValue);
		} catch (Exception e) {
			DatasetsLogger.getLogger().error("Invalid column provided {}", columnName);
		}
	}
}
