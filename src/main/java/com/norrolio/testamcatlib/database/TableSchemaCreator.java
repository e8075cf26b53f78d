/*
 * Builds the text of an SQL CREATE TABLE statement piece by piece in one StringBuilder. The
 * constructor writes the opening with the table name. addColumns, addIntegerForeignKey and
 * addUniqueConstraint then append in the order they are called, and endQuery closes the statement
 * and returns it. Foreign key clauses wait in a second buffer until endQuery, so they land after
 * every column and unique clause.
 */
package com.norrolio.testamcatlib.database;

/**
 * Prerequisites which you should have before using Table schemA creator:
 * <ul>
 * <li>Table name</li>

 * </ul>

 */
public class TableSchemaCreator {
    /*pass column as -- [0 --primary_key] , [1--integer] , [2-- text] , [3-- blob]*/

    private final String DATA_TYPE_INTEGER = " INTEGER ";
    /**
     * Each type keyword has a space on both sides, so it separates the column name from any
     * keyword written after it.
     */
    private final String DATA_TYPE_STRING = " TEXT ";
    private final String DATA_TYPE_BLOB = " BLOB ";

    private StringBuilder createTableQuery;
    private StringBuilder foreignKeyBuilder = new StringBuilder();
   
   
	/**
	 * Stays false until the first known column type is written; from then on every addColumns call
	 * puts a separator before its column.
	 */
	private boolean isFirstColAdded;

    /**
     * @param tableName table name
     */
    public TableSchemaCreator(String tableName) {
        createTableQuery = new StringBuilder();
        createTableQuery.append("CREATE TABLE ").append(tableName).append(" ( ");
    }


    /**
     * @param columnName column name
     * @param columnType {@link ColumnType}
     */
    public void addColumns(String columnName, int columnType) {
        // The separator is chosen before the switch, so once a column exists, a type value outside
        // 0 to 3 appends only the separator.
        if (isFirstColAdded)
            addColumnSeparator();
        // Example: on table t, addColumns("id", 0) then addColumns("name", 2) gives CREATE TABLE t
        // ( id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT before endQuery.
        switch (columnType) {
            case ColumnType.PRIMARY_KEY:
                isFirstColAdded=true;
                addIntegerPrimaryKey(columnName);
                break;
            case ColumnType.INTEGER:
                isFirstColAdded=true;
                addIntegerColumn(columnName);
                break;

            case ColumnType.TEXT:
                isFirstColAdded=true;
                addStringColumn(columnName);
                break;
            case ColumnType.BLOB:
                isFirstColAdded=true;
                addBlobColumn(columnName);
                break;

        }

    }


    /**
     * Integer primary key with autoincrement.
     */
    private void addIntegerPrimaryKey(String columnName) {
       
        createTableQuery.append(columnName).append(DATA_TYPE_INTEGER).append("PRIMARY KEY AUTOINCREMENT");
    }

    private void addBlobColumn(String columnName) {
       
        createTableQuery.append(columnName).append(DATA_TYPE_BLOB);
    }
    
    
    
    /**
     * Writes its own leading comma and joins the names with commas and no spaces, so columns a and
     * b give , UNIQUE (a,b).
     */
    public void addUniqueConstraint(String... columns)
    {   createTableQuery.append(", UNIQUE (");
    for(int index=0; index<columns.length ; index++)
    {   createTableQuery.append(columns[index]);
    if(index<columns.length-1)
    	createTableQuery.append(",");
    }
    createTableQuery.append(")");
    }

    /**
     * column and foreign key table
     *
     * @param column
     * @param referenceTable
     * @param referenceColumn
     */
    public void addIntegerForeignKey(String column, String referenceTable, String referenceColumn) {
        addColumns(column, ColumnType.INTEGER);
        foreignKeyBuilder.append(", ").append("FOREIGN KEY (").append(column).append(")").append(" REFERENCES ").append(referenceTable).append("(").append(referenceColumn).append(")");
    }

    private void addColumnSeparator() {
        createTableQuery.append(", ");
    }

    private void addStringColumn(String columnName) {
       
        createTableQuery.append(columnName).append(DATA_TYPE_STRING);

    }

    private void addIntegerColumn(String columnName) {
        
        createTableQuery.append(columnName).append(DATA_TYPE_INTEGER);
    }

    /**
     * finish query
     * @return query
     */
    public String endQuery() {
    	// Each call appends the foreign key buffer and " );" again to the same builder, so only
    	// the first call returns a single closed statement.
    	createTableQuery.append(foreignKeyBuilder).append(" );");

        return createTableQuery.toString();

    }


    public interface ColumnType {
        int PRIMARY_KEY = 0;
        int INTEGER = 1;
        int TEXT = 2;
        int BLOB = 3;
    }
}
