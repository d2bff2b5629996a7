/*
 * Table of string cells that can be filtered with a BeanShell boolean query and projected onto
 * chosen columns, optionally dropping duplicate result rows. Each row's cells are published as
 * context attributes before the query is evaluated against them.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.utils.BeanShellScriptUtils;
import com.bt.platform.utils.csvparser.Table;
import com.bt.platform.utils.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DecisionTable extends Table {

 private static Logger logger = Logger.getLogger(DecisionTable.class);
    
    public DecisionTable(List<List<String>> rows) {
        super(rows);
    }
    
    public DecisionTable(List<List<String>> rows, List<String> cols) {
        super(rows, cols);
    }
    
    public DecisionTable(List<List<String>> rows, boolean isFirstRowHasColData) {
        super(rows, isFirstRowHasColData);
    }
    
    public List<List<String>> getDistinctRows(String query, String [] selectCols) throws RuleExecutionException {
        return getRows(query,selectCols,true);
    }
    
    public List<List<String>> getRows(String query, String [] selectCols) throws RuleExecutionException {
        return getRows(query,selectCols,false);
    }
    
    /**
     * Filters row by row. A null query keeps every row, and a null selectCols keeps rows as getRow
     * returns them. Otherwise each kept row becomes a new list of the named columns' values in
     * selectCols order. With isDistinct set, only the first row of each projected value
     * combination is kept.
     */
    private List<List<String>> getRows(String query, String [] selectCols, boolean isDistinct) throws RuleExecutionException {
        List<List<String>> filteredRows = new ArrayList<List<String>>();
        
        int rowSize = getRowCount();
        HashSet<String> uniqueKeys = null;
        if (isDistinct) {
            uniqueKeys = new HashSet<String>();
        }
        try {

            for (int i = 0; i < rowSize; i++) {
                List<String> row = getRow(i);
                boolean result=true;

                if (query != null) {
                    for (int j = 0; j < row.size(); j++) {
                        String  colName = getColumn(j);
                        // Each cell becomes an attribute named with an underscore plus the column
                        // name, so with columns region and rate and row EU, 5 the query can test
                        // _region and _rate, both as strings.
                        RuleExecutionContext.addAttribute("_"+colName,row.get(j));
                    }
                    // The query must yield a Boolean; any other type fails the cast and a null
                    // result fails unboxing, and both are reported as RuleExecutionException.
                    result = (Boolean) BeanShellScriptUtils.evaluateExpression(query);
                }

                if (result) {
                    if (selectCols == null) {
                        if ((!isDistinct) ||
                            (isDistinct && isUnique(row, uniqueKeys))) {
                            filteredRows.add(row);
                        }
                    } else {
                        List<String> selectedColData = new ArrayList<String>();
                        for (int k = 0; k < selectCols.length; k++) {
                            selectedColData.add(getCellValue(i,selectCols[k]));
                        }
                        if ((!isDistinct) ||
                             (isDistinct && isUnique(selectedColData, uniqueKeys))) {
                            filteredRows.add(selectedColData);
                        }
                    }
                }
            }
            return filteredRows;

        } catch (Exception e) {
            logger.error("Exception in executing query",e);
            throw new RuleExecutionException(e);
        }
    }
    
    private boolean isUnique(List<String> row, HashSet<String> uniqueKeys) {
        StringBuilder hash = new StringBuilder();
        for(int i=0;i<row.size();i++) {
            // length prefix keeps cell boundaries apart in the key
            String value = row.get(i);
            // Example: cells ab, c give 2:ab1:c while a, bc give 1:a2:bc, so the two rows stay
            // distinct; a null cell gives -1:null, apart from the text null, which gives 4:null.
            hash.append(value == null ? -1 : value.length()).append(':').append(value);
        }
        if (uniqueKeys.contains(hash.toString())) {
            return false;
        }
        
        uniqueKeys.add(hash.toString());
        return true;
    }

}
