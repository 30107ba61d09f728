/*
 * Keeps a set of open DatabaseConnection objects: idle ones in poolConnection and checked-out ones
 * in usedConnection, with each checkout time in startTime keyed by the connection's hash code.
 * Setters configure the pool before init, which opens connections up to the pool size, writes the
 * settings to the log and starts a background thread that runs run. getDatabaseConnection hands
 * out an idle connection or opens a new one up to the maximum, and closeDatabaseConnection takes
 * it back or closes it. Every check interval the thread calls checkConnection, which drops dead
 * idle connections, closes ones held past the timeout and tops the count back up. The methods that
 * change the lists are synchronized on the pool.
 */
package org.daldelin.oak.core.connection.database;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class DatabaseConnectionPool implements Runnable {

	/**
	 * The implementation instantiated by reflection for each new connection, so the named class
	 * needs an accessible no-argument constructor.
	 */
	protected String				databaseConnectionClassName						= "org.daldelin.oak.core.connection.database.DefaultDatabase";
	protected String				jdbcDriverName									= null;
	protected String				dataSourceName									= null;
	protected String				databaseConnectionURL							= null;
	protected Properties			databaseConnctionProperties						= null;
	/**
	 * Target count of idle plus checked-out connections that init and the checker fill up to; a
	 * returned connection is kept idle only while fewer than this many are idle.
	 */
	protected int					databaseConnectionPoolSize						= 5;
	/**
	 * Limits only the checked-out count; idle connections are not counted. With 100, a request
	 * made while 100 are out and none are idle throws MaxDatabaseConnectionException.
	 */
	protected int					databaseConnectionMaxPoolSize					= 100;
	/**
	 * In seconds. run sleeps this value times 1000 ms, so 300 gives a check every five minutes,
	 * the first one only after a full interval.
	 */
	protected long					databaseConnectionCheckInterval					= 300;
	/**
	 * The checker stops once failCount exceeds this, so with 30 it ends after 31 failing passes in
	 * a row.
	 */
	protected int					databaseConnectionMaxCreateFailCount			= 30;
	/**
	 * Seconds a connection may stay checked out before the checker closes it. 600 gives 600000 ms;
	 * zero or less turns the check off.
	 */
	protected long					databaseConnectionTimeOut						= 600;
	/**
	 * When null, the checker runs select count(*) against databaseConnectionTestTable instead.
	 */
	protected String				databaseConnectionTestQuery						= null;
	protected String				databaseConnectionTestTable						= "dual";
	/**
	 * When false, new and returned connections are set to manual commit; when true, returned ones
	 * are switched back to auto-commit.
	 */
	protected boolean				isAutoCommit									= true;
	protected String				logFileName										= null;
	/**
	 * Set at the end of init and cleared by destroy. While it is false, checkout throws and
	 * returned connections are ignored.
	 */
	protected boolean				isInitialize									= false;
	protected ArrayList 			poolConnection									= null;			
	protected ArrayList				usedConnection									= null;			
	/**
	 * Maps an Integer hash code to a Long checkout time in milliseconds, which the timeout check
	 * reads.
	 */
	protected HashMap				startTime										= null;
	protected Log					log												= null;
	protected Thread				checkConnection									= null;
	/**
	 * The loop flag for run. It is cleared by destroy, or by checkConnection when creation keeps
	 * failing.
	 */
	protected boolean				running											= false;
	protected String				threadName										= "OpenMeisterEnterprise ConnectionPool Checker";
	/**
	 * Counts checker passes in a row whose top-up stopped at a failed create; any successful
	 * create resets it to zero.
	 */
	protected int					failCount										= 0;

	protected static final String	lineSeparator									= System.getProperty("line.separator");

	
	//*****************************************************************************
	// SETTING
	//*****************************************************************************

	public void setDatabaseConnectionClassName ( String databaseConnectionClassName ) {
		this.databaseConnectionClassName = databaseConnectionClassName;
	}

	public String getDatabaseConnectionClassName () {
		return databaseConnectionClassName;
	}

	public void setJDBCDriverName ( String jdbcDriverName ) {
		this.jdbcDriverName = jdbcDriverName;
	}

	public String getJDBCDriverName () {
		return jdbcDriverName;
	}
	
	public void setDataSourceName ( String dataSourceName ) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceName () {
		return dataSourceName;
	}
	
	public void setDatabaseConnectionURL ( String databaseConnectionURL ) {
		this.databaseConnectionURL = databaseConnectionURL;
	}

	public String getdatabaseConnectionURL () {
		return databaseConnectionURL;
	}

	public void setDatabaseConnectionProperties ( Properties databaseConnctionProperties ) {
		this.databaseConnctionProperties = databaseConnctionProperties;
	}

	/**
	 * Parses key=value pairs split by ';' into a new Properties object, replacing any earlier set.
	 * For example, "user=a;password=b;x" yields user=a and password=b, and x is skipped for
	 * lacking a value. In "k=v=w" only k=v is kept, because later '=' parts are never read; empty
	 * segments such as ";;" are skipped by the tokenizer.
	 */
	public void setDatabaseConnectionProperties ( String databaseConnectionPropertiesString ) {
		databaseConnctionProperties = new Properties();
		StringTokenizer tokenizer = new StringTokenizer ( databaseConnectionPropertiesString, ";" );
		while ( tokenizer.hasMoreTokens () ) {
			StringTokenizer subTokenizer = new StringTokenizer ( tokenizer.nextToken (), "=" );
			String key = null;
			String value = null;
			if ( subTokenizer.hasMoreTokens() ) {
				key = subTokenizer.nextToken ();
			}
			if ( subTokenizer.hasMoreTokens() ) {
				value = subTokenizer.nextToken ();
			}
			if ( key != null && value != null ) {
				databaseConnctionProperties.put ( key , value );
			}
		}
	}
		
	public Properties getDatabaseConnectionProperties () {
		return databaseConnctionProperties;
	}

	public void setDatabaseConnectionPoolSize ( int databaseConnectionPoolSize ) {
		this.databaseConnectionPoolSize = databaseConnectionPoolSize;
	}

	public int getDatabaseConnectionPoolSize () {
		return databaseConnectionPoolSize;
	}

	public void setDatabaseConnectionMaxPoolSize ( int databaseConnectionMaxPoolSize ) {
		this.databaseConnectionMaxPoolSize = databaseConnectionMaxPoolSize;
	}
	
	public int getDatabaseConnectionMaxPoolSize () {
		return databaseConnectionMaxPoolSize;
	}

	public void setDatabaseConnectionCheckInterval ( long databaseConnectionCheckInterval ) {
		this.databaseConnectionCheckInterval = databaseConnectionCheckInterval;
	}

	public long getDatabaseConnectionCheckInterval () {
		return databaseConnectionCheckInterval;
	}

	public void setDatabaseConnectionMaxCreateFailCount ( int databaseConnectionMaxCreateFailCount ) {
		this.databaseConnectionMaxCreateFailCount = databaseConnectionMaxCreateFailCount;
	}
	
	public int getDatabaseConnectionMaxCreateFailCount () {
		return databaseConnectionMaxCreateFailCount;
	}

	public void setDatabaseConnectionTimeOut ( long databaseConnectionTimeOut ) {
		this.databaseConnectionTimeOut = databaseConnectionTimeOut;
	}

	public long getDatabaseConnectionTimeOut () {
		return databaseConnectionTimeOut;
	}

	/**
	 * Accepts null, or text that starts with select after trimming and lowering case. " SELECT 1"
	 * passes, while "update t" throws.
	 */
	public void setDatabaseConnectionTestQuery ( String databaseConnectionTestQuery ) {
		if (	databaseConnectionTestQuery != null &&
				databaseConnectionTestQuery.toLowerCase ().trim ().startsWith ( "select" ) == false ) {
			throw new IllegalArgumentException ( "database connection test query invalid" );
		}
		this.databaseConnectionTestQuery = databaseConnectionTestQuery;
	}

	public String getDatabaseConnectionTestQuery () {
		return databaseConnectionTestQuery;
	}
	
	public void setDatabaseConnectionTestTable ( String databaseConnectionTestTable ) {
		this.databaseConnectionTestTable = databaseConnectionTestTable;
	}
	
	public String getDatabaseConnectionTestTable () {
		return databaseConnectionTestTable;
	}
	public void setAutoCommit ( boolean isAutoCommit ) {
		this.isAutoCommit = isAutoCommit;
	}

	public boolean isAutoCommit () {
		return isAutoCommit;
	}
	
	public void setLogFileName ( String logFileName ) {
		this.logFileName = logFileName;
	}

	public String getLogFileName () {
		return logFileName;
	}

	//*****************************************************************************
	// CONNECTION POOL
	//*****************************************************************************

	public int getCurrentDatabaseConnectionPoolSize () {
		if ( poolConnection == null ) {
			return 0;
		}
		return poolConnection.size();
	}

	public int getUseDatabaseConnectionPoolSize () {
		if ( usedConnection == null ) {
			return 0;
		}
		return usedConnection.size();
	}

	/**
	 * Throws if called again before destroy. Opening stops at the first failed create, so the pool
	 * may start below its size or empty, and the checker tops it up later.
	 */
	public synchronized void init () {
		if ( isInitialize == true ) {
			throw new IllegalStateException ( "already initialized" );
		}

		log = new Log ( logFileName );
		log.printPoolEnvironment ();
		
		poolConnection			= new ArrayList ( databaseConnectionPoolSize );
		usedConnection			= new ArrayList ( databaseConnectionPoolSize );
		startTime				= new HashMap ();

		DatabaseConnection connection = null;
		while ( poolConnection.size () < databaseConnectionPoolSize ) {
			if ( ( connection = createDatabaseConnection () ) == null ) {
				break;
			}
			poolConnection.add ( connection );
		}

		checkConnection = new Thread ( this );
		checkConnection.setName ( threadName );
		
		running = true;
		failCount = 0;
		checkConnection.start ();

		isInitialize = true;
	}

	/**
	 * Closes idle and checked-out connections, ignoring close errors. The checker is interrupted
	 * and leaves its loop.
	 */
	public synchronized void destroy () {
		// Cleared first, so later return calls are ignored. Interrupting breaks the checker out of
		// its sleep.
		isInitialize = false;
		running = false;
		if ( checkConnection != null ) {
			checkConnection.interrupt ();
		}

		if ( poolConnection != null ) {
			DatabaseConnection connection = null;
			for ( int i = 0 ; i < poolConnection.size () ; i ++ ) {
				connection = ( DatabaseConnection ) poolConnection.get ( i );
				try {
					connection.close ();
				} catch ( Throwable throwable ) {
					// ignore
				}
			}
			poolConnection = null;
		}
		
		if ( usedConnection != null ) {
			DatabaseConnection connection = null;
			for ( int i = 0 ; i < usedConnection.size () ; i ++ ) {
				connection = ( DatabaseConnection ) usedConnection.get ( i );
				try {
					connection.close ();
				} catch ( Throwable throwable ) {
					// ignore
				}
			}
			usedConnection = null;
		}

		if ( log != null ) {
			log.close ();
			log = null;
		}
	}

	/**
	 * Takes the connection at the front of the idle list first, and opens a new one only when none
	 * is idle. Either way the connection is recorded as in use with the current time, which the
	 * timeout check measures from.
	 */
	public synchronized DatabaseConnection getDatabaseConnection () throws IllegalDatabaseConnectionException, MaxDatabaseConnectionException {
		if ( isInitialize != true ) {
			throw new IllegalStateException ( "not initialized" );
		}

		if ( poolConnection.size () > 0 ) {
			DatabaseConnection connection = ( DatabaseConnection ) poolConnection.get ( 0 );
			poolConnection.remove ( 0 );
			usedConnection.add ( connection );
			startTime.put ( new Integer ( connection.hashCode () ), new Long ( System.currentTimeMillis () ) );
			return connection;
		} else if ( usedConnection.size () < databaseConnectionMaxPoolSize ) {
			// create new connection
			DatabaseConnection connection = null;
			if ( ( connection = createDatabaseConnection () ) == null ) {
				throw new IllegalDatabaseConnectionException ( "create database connection failed" );
			}
			usedConnection.add ( connection );
			startTime.put ( new Integer ( connection.hashCode () ), new Long ( System.currentTimeMillis () ) );
			return connection;
		} else {
			// max connection
			throw new MaxDatabaseConnectionException ( "max database connection" );
		}
	}

	/**
	 * A null connection, or a call made before init or after destroy, returns without doing
	 * anything.
	 */
	public synchronized void closeDatabaseConnection (DatabaseConnection connection) {
		if ( connection == null ) {
			return;
		}
		if ( isInitialize != true ) {
			return;
		}

		// A connection not in the used list, such as one the checker already timed out, is simply
		// closed.
		if ( usedConnection.contains ( connection ) ) {
			usedConnection.remove ( connection );
			startTime.remove ( new Integer ( connection.hashCode () ) );

			// With pool size 5 and 5 connections idle, a returned connection is closed rather than
			// kept. Before keeping one, its auto-commit is reset to the pool setting; if that
			// fails, it is closed instead of pooled.
			if ( poolConnection.size () < databaseConnectionPoolSize ) {
				// return to the pool
				try {
					if ( connection.isAutoCommit () ) {
						if ( isAutoCommit != true ) {
							connection.setAutoCommit ( false );
						}
					} else {
						if ( isAutoCommit == true ) {
							connection.setAutoCommit ( true );
						}
					}
					poolConnection.add ( connection );
				} catch ( Throwable throwable ) {
					try {
						connection.close ();
					} catch ( Throwable connectionThrowable ) {
						// ignore
					}
				}
			} else {
				// overflow connection pool size
				try {
					connection.close ();
				} catch ( Throwable throwable ) {
					// ignore
				}
			}
		} else {
			// without list
			try {
				connection.close ();
			} catch ( Throwable throwable ) {
				// ignore
			}
		}
	}

	//*****************************************************************************
	// THREAD PROCEDURE
	//*****************************************************************************

	public void run () {
		// Sleeps first, then checks, until running is cleared or the thread is interrupted;
		// checkConnection can clear running itself.
		while ( running == true ) {
			try {
				Thread.sleep ( databaseConnectionCheckInterval * 1000 );
			} catch ( InterruptedException e ) {
				break;
			}
			checkConnection ();
		}
	}

	//*****************************************************************************
	// PRIVATE METHOD
	//*****************************************************************************

	protected DatabaseConnection createDatabaseConnection () {
		// Instantiates the configured class and loads the driver. It then opens through the data
		// source when that name is not blank, else through the URL with properties if they are
		// set, else through the URL alone. Any failure is logged and yields null, which callers
		// treat as a failed create.
		DatabaseConnection connection = null;
		try{
			connection = ( DatabaseConnection ) Class.forName (this.databaseConnectionClassName ).newInstance();
			connection.loadDriver ( jdbcDriverName );
			if ( dataSourceName != null && dataSourceName.trim ().length () > 0 ) {
				connection.openDataSource ( dataSourceName );
			} else if ( databaseConnctionProperties != null ) {
				connection.open ( databaseConnectionURL, databaseConnctionProperties );
			} else {
				connection.open ( databaseConnectionURL );
			}
			if ( isAutoCommit != true ) {
				connection.setAutoCommit ( false );
			}
		} catch ( Throwable throwable ) {
			if ( log != null ) {
				log.println ( throwable );
			}
			connection = null;
		}
		
		return connection;
	}

	/**
	 * Runs with the pool lock held, so checkouts and returns wait until the test queries finish.
	 */
	protected synchronized void checkConnection () {
		// Dead idle connections are gathered here and removed after the loop, because removing
		// from poolConnection while iterating it would break the iterator.
		ArrayList deleteConnection = new ArrayList ();
		DatabaseConnection connection = null;
		Iterator iterator = null;
		long currentTime = 0;

		// CHECK CLOSED CONNECTION FROM POOL
		if ( poolConnection != null && poolConnection.isEmpty () != true ) {
			boolean isClosedConnection = false;
			String testQuery = null;
			for ( iterator = poolConnection.iterator () ; iterator.hasNext () ; ) {
				connection = ( DatabaseConnection ) iterator.next ();
				isClosedConnection = false;
				PreparedQuery preparedQuery = null;
				try {
					// A connection counts as dead if isClosed says so, or if isClosed or the test
					// query throws SQLException.
					isClosedConnection = connection.isClosed ();
					if ( isClosedConnection != true ) {
						testQuery = databaseConnectionTestQuery;
						if ( testQuery == null ) {
							testQuery = "select count(*) from " + databaseConnectionTestTable;
						}
						preparedQuery = connection.prepareTagStatement (testQuery);
						preparedQuery.executeQuery ();
					}
				} catch ( SQLException e1){
					isClosedConnection = true;
				} finally {
					try {
						if ( preparedQuery != null ) {
							preparedQuery.close ();
						}
					} catch ( SQLException e ) {
						// ignore
					}
				}
				if ( isClosedConnection == true ) {
					deleteConnection.add ( connection );
				}
			}
			for ( int i = 0 ; i < deleteConnection.size () ; i ++ ) {
				connection = ( DatabaseConnection ) deleteConnection.get ( i );
				poolConnection.remove ( connection );
				try {
					connection.close ();
				} catch ( Throwable throwable ) {
					// ignore
				}
			}
		}

		// CHECK TIME OUT CONNECTION FROM USED
		if ( databaseConnectionTimeOut > 0 && usedConnection != null && usedConnection.isEmpty () != true ) {
			currentTime = System.currentTimeMillis ();
			// Unlike the idle pass, this one removes through the iterator, which allows removal
			// during the loop.
			for ( iterator = usedConnection.iterator () ; iterator.hasNext () ; ) {
				connection = ( DatabaseConnection ) iterator.next ();
				// Example: a connection checked out at t with a timeout of 600 exceeds 600000 ms
				// at t+600001; it is then closed and dropped from both the used list and
				// startTime.
				if ( ( currentTime - ( ( Long ) ( startTime.get ( new Integer ( connection.hashCode () ) ) ) ).longValue () ) > databaseConnectionTimeOut * 1000 ) {
					try {
						connection.close ();
					} catch ( SQLException e ) {
						// ignore
					}
					iterator.remove ();
					startTime.remove ( new Integer ( connection.hashCode () ) );
				}
			}
		}

		// CREATE CONNECTION
		if ( poolConnection != null && usedConnection != null ) {
			// Checked-out connections count too, so with size 5, one idle and two out, two
			// connections are created. The loop stops at the first failed create.
			while ( ( poolConnection.size () + usedConnection.size () ) < databaseConnectionPoolSize ) {
				connection = createDatabaseConnection ();
				if ( connection == null ) {
					failCount ++;
					break;
				} else {
					failCount = 0;
					poolConnection.add ( connection );
				}
			}
			// Stopping only ends run after this pass; the pool keeps serving requests without the
			// checker.
			if ( failCount > databaseConnectionMaxCreateFailCount ) {
				running = false;
			}
		}
	}
	
	/**
	 * Writes to the named file, which is created or truncated, or nowhere when no name is given;
	 * in that case println of a Throwable falls back to standard error.
	 */
	protected class Log {
		protected PrintStream printStream = null;
		
		public Log () {
			printStream = null;
		}

		public Log ( String logFileName ) {
			printStream = null;
			if ( logFileName == null ) {
				return;
			}
			try {
				printStream = new PrintStream ( new BufferedOutputStream ( new FileOutputStream ( new File ( logFileName ) ) ) );
			} catch ( IOException e ) {
				e.printStackTrace ();
				printStream = null;
			}
		}

		public void println ( String message ) {
			if ( printStream != null ) {
				printStream.println ( message );
				printStream.flush ();
			}
			
		}

		public void println ( Throwable throwable ) {
			if ( throwable == null ) {
				return;
			}

			if ( printStream == null ) {
				throwable.printStackTrace ();
			} else {
				throwable.printStackTrace ( printStream );
			}
		}

		public void printPoolEnvironment () {
			println ( getPoolEnvironment () );
		}

		/**
		 * Lists every setting one per line, with properties shown as key = value; init logs it
		 * once.
		 */
		public String getPoolEnvironment () {
			StringBuffer buffer = new StringBuffer();
			buffer.append( "ConnectionPool information" + lineSeparator );
			buffer.append( "databaseConnectionClassName = " + databaseConnectionClassName + lineSeparator );
			buffer.append( "jdbcDriverName = " + jdbcDriverName + lineSeparator );
			buffer.append( "dataSourceName = " + dataSourceName + lineSeparator );
			buffer.append( "databaseConnectionURL = " + databaseConnectionURL + lineSeparator );
			if ( databaseConnctionProperties == null || databaseConnctionProperties.isEmpty() ) {
				buffer.append( "connectionProperties nothing" + lineSeparator );
			} else {
				Set set = databaseConnctionProperties.entrySet ();
				String key = null;
				String value = null;
				for (Iterator i = set.iterator (); i.hasNext ();) {
					Map.Entry entry = (Map.Entry) i.next ();
					key = (String) entry.getKey ();
					value = (String) entry.getValue ();
					buffer.append( key + " = " + value + lineSeparator );
				}
			}
			buffer.append( "databaseConnectionPoolSize = " + databaseConnectionPoolSize + lineSeparator );
			buffer.append( "databaseConnectionMaxPoolSize = " + databaseConnectionMaxPoolSize + lineSeparator );
			buffer.append( "databaseConnectionCheckInterval = " + databaseConnectionCheckInterval + lineSeparator );
			buffer.append( "databaseConnectionTimeOut = " + databaseConnectionTimeOut + lineSeparator );
			buffer.append( "databaseConnectionMaxCreateFailCount = " + databaseConnectionMaxCreateFailCount + lineSeparator );
			buffer.append( "databaseConnectionTestQuery = " + databaseConnectionTestQuery + lineSeparator );
			buffer.append( "databaseConnectionTestTable = " + databaseConnectionTestTable + lineSeparator );
			buffer.append( "logFileName = " + logFileName + lineSeparator );
			return buffer.toString();
		}
		
		public void close () {
			if ( printStream != null ) {
				printStream.close();
				printStream = null;
			}
		}
	}
}


// end of DatabaseConnectionPool.java
