/*
 * Stand-in for the maker's utilities library (not served by any registry): a table of string cells held as rows,
 * with optional column names (from a list or the first row); unnamed columns are named by their index ("0", "1"...).
 */
package com.bt.platform.utils.csvparser;

import java.util.List;

public class Table {
	private final List<List<String>> rows;
	private final List<String> columns;

	public Table(List<List<String>> rows) {
		this(rows, (List<String>) null);
	}

	public Table(List<List<String>> rows, List<String> cols) {
		if (rows == null) {
			throw new IllegalArgumentException("Table rows are null");
		}
		this.rows = rows;
		this.columns = cols;
	}

	/** With isFirstRowHasColData the first row gives the column names and is not a data row. */
	public Table(List<List<String>> rows, boolean isFirstRowHasColData) {
		this(isFirstRowHasColData && rows != null && !rows.isEmpty() ? rows.subList(1, rows.size()) : rows,
				isFirstRowHasColData && rows != null && !rows.isEmpty() ? rows.get(0) : null);
	}

	public int getRowCount() {
		return rows.size();
	}

	public List<String> getRow(int index) {
		return rows.get(index);
	}

	/** The name of the column at the index. */
	public String getColumn(int index) {
		if (columns != null && index < columns.size()) {
			return columns.get(index);
		}
		return String.valueOf(index);
	}

	/** The cell of the row in the named column; IllegalArgumentException for an unknown column. */
	public String getCellValue(int rowIndex, String column) {
		List<String> row = getRow(rowIndex);
		for (int i = 0; i < row.size(); i++) {
			if (getColumn(i).equals(column)) {
				return row.get(i);
			}
		}
		if (columns != null && columns.contains(column)) {
			return null;
		}
		throw new IllegalArgumentException("No column " + column + " in the table");
	}
}
