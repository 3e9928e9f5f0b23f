/*
 * Keeps one shared JDBC connection in a static field, set up by initDB, which loads the driver,
 * opens the connection and drops and recreates the event table. Instance methods work on a
 * Statement taken from getObjectStatement and keep one row per subject. updateDB adds missing
 * columns with ALTER and inserts the row when none matches the subject. Otherwise it first resets
 * the columns to NULL when needed, then writes the event's attribute values with an UPDATE. SQL is
 * built by string concatenation, with only the subject passed through escapeQuotes, and failures
 * are logged through log4j and returned as false or null rather than thrown.
 */
package moca.protocol.eci.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import moca.util.eci.Attributes;
import moca.util.eci.ECIConstants;
import moca.util.eci.EventProperties;

import org.apache.log4j.Category;

/**
 * This is an utility class for managing the connection to the Data Base.
 * 
 */
public class DBAdministration {
	/**
	 * Shared by every instance; null until initDB opens it, and each initDB call reassigns it.
	 */
	private static Connection connection = null;
	
	static Category cat = Category.getInstance(DBAdministration.class.getName());
	
	/**
	 * Initializes the connection to the data base
	 * @param DB_DRIVER - a data base driver
	 * @param DB_URL - the data base URL
	 * @param user 
	 * @param pwd
	 */
	protected static boolean initDB(String DB_DRIVER, String DB_URL, String user, String pwd) {
		// The driver must be loaded before DriverManager can open the URL, and the table can only
		// be created over an open connection.
		if( !loadDB(DB_DRIVER) ) {
			return false;
		}
		connection = openDBConnection(DB_URL, user, pwd);
		if( connection == null ) {
			return false;
		}
		// createTB returns true on every path, including SQL errors, so this check does not stop
		// initialization.
		if( !createTB(connection, ECIConstants.createTableCommand) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Obtains this class data base connection
	 * @return the data base connection
	 */
	public static Connection getDBConnection() {
		return connection;
	}
	
	/**
	 * Obtains a new statement from this class data base connection
	 * @return the statement, or null if there is no connection or it fails
	 */
	public static Statement getObjectStatement() {
		// Each call creates a new statement on the shared connection; closeStatement releases it.
		try{
			if( connection != null ) {
				return connection.createStatement();
			} else {
				return null;
			}
		} catch( SQLException e ) {
			cat.warn("Error when trying to obtain the connection.", e);
			return null;
		}
	}
	/**
	 * Returns true only if at least one row matches; a failing query also yields false. When
	 * given, SQLExpression is ANDed in parentheses so its own OR cannot widen the subject match,
	 * e.g. subject o'k and expression temp > 3 give prefix + 'o''k' AND ( temp > 3 ).
	 */
	public boolean dbQuery(Statement stmt, String subject, String SQLExpression){
		String sql = null;
		if( SQLExpression  == null ) {
			sql = new StringBuffer(ECIConstants.prefixSelectCommand ).
				 append("'").append( escapeQuotes( subject ) ).
				 append("'").toString();
		} else {
			sql = new StringBuffer( ECIConstants.prefixSelectCommand).
				append( "'" ).append( escapeQuotes( subject ) ).
				append( "' AND " ).
				append( "( " ).
				append( SQLExpression ).
				append( " )" ).toString();
		}
		if( successfulSQLQuery( stmt, sql ) ){
			return true;
		}
		return false;
	}
	/**
	 * SELECT * plus the result metadata gives the column names even for an empty table; metadata
	 * columns are 1-based, and null on an SQL error tells updateDB to fail.
	 */
	protected Vector getColumnHeads( Statement stmt, String tableName ){
		String sql = new StringBuffer( "SELECT * FROM " ).append( tableName ).toString();
		try{
			ResultSet rs = stmt.executeQuery( sql );
			ResultSetMetaData rsmd = rs.getMetaData();
			Vector columnHeads = new Vector( 15 );
			for( int i = 1; i <= rsmd.getColumnCount(); i++ ) {
				columnHeads.add( rsmd.getColumnName( i ) );
			}
			return columnHeads;
		} catch( SQLException e) {
			cat.error("It occurred an error to obtain the columns of the Database.", e);
			return null;
		}
	}
	public boolean updateDB( Statement stmt, String subject, EventProperties eventProperty ){
		boolean updateTB = false;
		Vector columnHeads = getColumnHeads( stmt, ECIConstants.TB_NAME );
		if( columnHeads == null ){
			return false;
		}
		Enumeration propertyNames = eventProperty.getPropertyNames();
		// Starts at the table's column count and drops by one per event property. With table
		// (subject, temp, hum), an event with temp and hum ends at 3-2 = 1 and skips the NULL
		// reset, while one with temp only ends at 2 and triggers it.
		int columnsNumber = 	columnHeads.size();
		while( propertyNames.hasMoreElements() ){
			String columnName = (String)propertyNames.nextElement();						
			// A property without a column gets one via ALTER, typed by its attribute; a property
			// with no attribute is skipped, and the result of addColumn is not checked.
			if( !columnHeads.contains( columnName ) ) {
				updateTB = true;
				Attributes atribute = eventProperty.getAtribute( columnName );
				if( atribute != null ){
					addColumn( stmt, columnName, atribute.getType() );
				}
			}
			columnsNumber--;
		}
		// With no row for the subject, a single INSERT carries all the values and the update steps
		// are skipped.
		if( !dbQuery( stmt, subject,null ) ) {
			if( insertRecord( stmt, subject, eventProperty ) ) {
				return true;
			} else {
				return false;				
			}
		}
		// Clearing every column first keeps values that an earlier event left for this subject
		// from staying beside the new ones. columnHeads was read before the ALTERs, so columns
		// added above are not in this list; ALTER creates them as NULL columns.
		if( updateTB || ( columnsNumber != 1 ) ){
			if( columnHeads.size() > 0 ){
				Enumeration columnEnum = columnHeads.elements();
				String sql = initTBFields(columnEnum, " NULL ", subject);
				if( sql != null ){
					updateTB(stmt, sql);
				}
			} else {
				return false;
			}
		}
		//Now, updating by command's generation
		String sql = generateUpdateCommandSQLExpression(subject,eventProperty);
		// A null command means the event has no properties, which counts as success.
		if( sql != null && !(updateTB(stmt, sql)) ){
			return false;
		}
		return true;
	}
	private boolean insertRecord( Statement stmt, String subject, EventProperties eventProperty ){
		String sql = generateInsertCommandSQLExpression( subject,eventProperty );
		if( !updateTB( stmt, sql ) ) {
			return false;
		}
		return true;
	}
	/**
	 * Builds prefix(subject, n1, n2) suffix ('subj', v1, v2). Column names come from
	 * Attributes.getName, and values are appended unquoted and unescaped, exactly as getValue
	 * returns them.
	 */
	private String generateInsertCommandSQLExpression( String subject, EventProperties eventProperty ){
		String sql = new StringBuffer( ECIConstants.prefixInsertCommand ).
		append( "(subject" ).toString();
		String values = new StringBuffer( ECIConstants.suffixInsertCommand ).
			append( " (" ).append("'").
			append( escapeQuotes( subject ) ).
			append( "'" ).toString();
			
		Enumeration propertyNames = eventProperty.getPropertyNames();
		while( propertyNames.hasMoreElements() ){
			String columnName = (String)propertyNames.nextElement();
			Attributes atribute = eventProperty.getAtribute( columnName );
			sql = new StringBuffer( sql ).append(", ").append( atribute.getName() ).toString();
			values = new StringBuffer( values ).append(", ").append( atribute.getValue() ).toString();
		}
		sql = new StringBuffer( sql ).append(") ").toString();
		values = new StringBuffer(values ).append(")").toString();
		sql = new StringBuffer( sql ).append( values ).toString();
		return sql;
	}
	/**
	 * Skips the subject column wherever it appears. For columns (subject, temp, hum) it yields
	 * prefix temp =  NULL , hum =  NULL  then suffix 'subj'. If subject is the only column, the
	 * second nextElement throws and null is returned.
	 */
	private String initTBFields(Enumeration enumeration, String value, String subject) {
		String sql = ECIConstants.prefixUpdateCommand;
		String columnName = null;
		try { 
			columnName = (String)enumeration.nextElement();
			if((columnName.equalsIgnoreCase("subject")))
				columnName = (String)enumeration.nextElement();
			if( columnName != null){
				sql = new StringBuffer( sql ).append(columnName).append(" = ").append(value).toString();
				while(enumeration.hasMoreElements()){
					columnName = (String)enumeration.nextElement();
					if(!(columnName.equalsIgnoreCase("subject")))
						sql = new StringBuffer(sql).append(", ").append(columnName).append(" = ").append(value).toString();
				}
				sql = new StringBuffer(sql).append(ECIConstants.suffixUpdateCommand).append("'").append(escapeQuotes(subject)).append("'").toString();
				return sql;
			} else {
				return null;
			}
		} catch( NoSuchElementException e ) {
			return null;
		}
	}
	/**
	 * Same shape as the insert, written as name = value assignments; returns null when there are
	 * no properties.
	 */
	private String generateUpdateCommandSQLExpression(String subject, EventProperties eventProperty){
		String sql = ECIConstants.prefixUpdateCommand;
		Enumeration propertyNames = eventProperty.getPropertyNames();
		String columnName = propertyNames.hasMoreElements() ? (String)propertyNames.nextElement() : null;
		if(columnName != null){
			Attributes atribute = eventProperty.getAtribute(columnName);
			sql = new StringBuffer(sql).append(atribute.getName()).append(" = ").append(atribute.getValue()).toString();
		} else {
			return null;
		}
		while(propertyNames.hasMoreElements()){
			columnName = (String)propertyNames.nextElement();
			Attributes atribute = eventProperty.getAtribute(columnName);
			sql = new StringBuffer(sql).append(", ").append(atribute.getName()).append(" = ").append(atribute.getValue()).toString();
		}
		sql = new StringBuffer(sql).append(ECIConstants.suffixUpdateCommand).append("'").append(escapeQuotes(subject)).append("'").toString();
		return sql;
	}
	/**
	 * The column is declared NULL-able, so rows already in the table get NULL in it.
	 */
	private boolean addColumn( Statement stmt, String columnName, String type ){
		String sql = new StringBuffer( ECIConstants.prefixAlterCommand ).
			append( columnName ).
			append( " " ).
			append( type ).
			append( " NULL" ).toString();
		if( !(updateTB( stmt, sql )) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Any non-negative update count counts as success, including zero rows deleted; -1 marks an
	 * exception.
	 */
	private boolean deleteRecord(Statement stmt, String subject){
		int deleteCount = 0;
		String sql = new StringBuffer(ECIConstants.prefixDeleteCommand).
			append("'").append(escapeQuotes(subject)).append("'").toString();
		try{
			deleteCount = stmt.executeUpdate(sql);
		} catch (SQLException e){
			deleteCount = -1;
			String msg = new StringBuffer("It was not possible to delete the record using the following command: ").
				append(sql).toString();
			cat.error(msg,  e);
		}
		if(deleteCount > -1){
			return true;
		}
		return false;
	}
	/**
	 * Class.forName registers the driver class and newInstance also builds one; any exception,
	 * such as a missing class, is logged and yields false.
	 */
	private static boolean loadDB(String driver) {
		try {
			Class.forName( driver ).newInstance();
		} catch (Exception ex) {
			String msg = new StringBuffer( "It was not possible to load the data base driver: " ).append( driver ).toString();
			cat.error( msg, ex );
			return false;
		}
		return true;
	}
	/**
	 * Returns null on failure, which initDB checks before going on.
	 */
	private static Connection openDBConnection( String url, String user, String pwd ) {
		Connection conn = null;
		try {
			conn = DriverManager.getConnection( url, user, pwd );
		} catch ( SQLException ex ) {
			String msg = new StringBuffer( "Error to open a connection with the data base. SQLException: " ).
				append( ex.getMessage() ).append( ". SQLState: " ).
				append( ex.getSQLState() ).append( ". VendorError: " ).
				append( ex.getErrorCode() ).toString();
			cat.error( msg, ex );
			conn = null;
		}
		return conn;
	}
	private Statement getStatement( Connection conn ) {
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
		} catch (SQLException e) {
			cat.warn("Error when creating a Statmente to interact with the data base", e);
		}
		return stmt;
	}
	/**
	 * A query that throws gives false, the same as a query with no rows.
	 */
	private boolean successfulSQLQuery(Statement stmt, String sqlExpression){
		ResultSet rs = null;
		boolean moreRecords = false;
		try{
			rs = stmt.executeQuery( sqlExpression );
			moreRecords = rs.next();
		} catch (SQLException e) {
			cat.warn("The query to the data base failed.", e);
		}
		return moreRecords;
	}
	/**
	 * Dropping first gives every initDB an empty table. Both commands run in one try on one
	 * statement, and the statement is closed on both paths.
	 */
	private static boolean createTB(Connection conn, String sqlExpression){
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			stmt.executeUpdate( ECIConstants.deleteTableCommand );
			stmt.executeUpdate( sqlExpression);
			stmt.close();
		} catch (SQLException e) {
			// errors while recreating the table are ignored
			try{
				if( stmt != null ) stmt.close();
			} catch (SQLException closeException) {
			}
		}
		return true;
	}
	/**
	 * executeUpdate returns 0 for commands such as ALTER, so any count of 0 or more is success and
	 * -1 stands for an exception.
	 */
	private boolean updateTB(Statement stmt, String sql){
		int count = 0;
		try{
			count = stmt.executeUpdate(sql);
		} catch (SQLException e) {
			String msg = new StringBuffer("The method updateTB failed. The following command was executed: ").
				append(sql).toString();
			cat.warn(msg, e);
			count = -1;
		}
		if(count > -1){
			return true;
		}
		return false;
	}
	/**
	 * Doubles the backslashes and the single quotes of a value placed inside an SQL string literal
	 * @return the escaped value, or null if the value is null
	 */
	private static String escapeQuotes(String value){
		if(value == null){
			return null;
		}
		// Backslashes are doubled as well as quotes, e.g. a'b\c becomes a''b\\c.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	/**
	 * Close failures are logged, not thrown.
	 */
	public void closeStatement( Statement stmt ){
		try{
			stmt.close();
		} catch (SQLException e) {
			cat.warn("Close Statement failed.", e);
		}
	}
	/**
	 * Close failures are logged, not thrown.
	 */
	public void closeConnection(Connection conn){
		try{
			conn.close();
		} catch (SQLException e) {
			cat.warn("Close Connection failed.", e);
		}
	}
}
