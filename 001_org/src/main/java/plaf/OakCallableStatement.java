/*
 * Adapts a prepared-statement base to CallableStatement by turning parameter names into positions.
 * The constructor fills paramMap from the statement metadata's name array. Each String-keyed
 * method first calls parameterIndex, which runs checkOpen, looks up the name and turns the
 * zero-based array position into a one-based JDBC index. Named setters then call the int-indexed
 * setters inherited from BaseStatement. Named getters call the int-indexed getters defined here,
 * and each of those throws Errors.unsupported(). Several stream and national-character members
 * return fixed values or do nothing without using the map.
 */
package plaf;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import org.daldelin.oak.persist.PersistException;

/**
 * Adapter for <code>java.sql.CallableStatement</code>
 * <p>
 * Only setter methods are implemented.
 */
public final class OakCallableStatement extends BaseStatement implements CallableStatement {
	/**
	 * Maps each non-empty parameter name to its zero-based position in info.metadata.names; close
	 * sets it to null.
	 */
	private ParameterIndex paramMap = new ParameterIndex();

	public OakCallableStatement(OakConnection conn, String q, int maxRows) throws PersistException, SQLException {
		// The base constructor runs first because it supplies info, which the loop reads.
		super(conn, q, maxRows);
		// If info or its metadata is null the map stays empty, and every named lookup then fails
		// in parameterIndex.
		if(info != null && info.metadata != null) {
			String[] names = info.metadata.names;
			String name;
			// n is the array position, not the JDBC index. For names {"a", null, "b"}, "a" maps to
			// 0 and "b" to 2, and the skipped null still counts toward later positions.
			for(int n = 0; n < names.length; n++) {
				// Null and empty names are never stored, so those positions can only be reached by
				// int index.
				if((name = names[n]) != null && name.length() != 0)
					paramMap.put(name, n);
			}
		}
	}

	/** Lookup the parameter index by its "name". */
	private int parameterIndex(String name) throws SQLException {
		// Runs before the lookup, and close sets paramMap to null.
		checkOpen();
		int p;
		// -1 is the miss value; stored positions start at 0, so any negative result means the name
		// was never registered.
		if((p = paramMap.get(name, -1)) < 0) {
			// The unknown name goes into the error built with code 28.
			throw Errors.create(28, name);
		}
		// Converts to the one-based JDBC index: with names {"a", null, "b"}, looking up "b" gives
		// 2 + 1 = 3.
		return p + 1;
	}

	@Override
	public final void close() throws SQLException {
		// A repeat close returns here without reaching super.close again.
		if(isClosed()) return;
		// The map is released before the base closes.
		paramMap = null;
		super.close();
	}

	// Stored procedures not supported -------------------------------------------------------------

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		// Every int-indexed output-parameter method in this block throws the same unsupported
		// error, and most named forms further down end up in one of them.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final boolean wasNull() throws SQLException {
		// wasNull throws as well, since no getter here ever returns a value it could describe.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final String getString(int parameterIndex) throws SQLException {
		// getString(String) lands here after resolving the name, so callers get the name error for
		// unknown names and this error otherwise.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final boolean getBoolean(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final byte getByte(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final short getShort(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final int getInt(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final long getLong(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final float getFloat(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final double getDouble(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		// This scale-taking overload has no named counterpart here; getBigDecimal(String)
		// delegates to the one-argument form.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final byte[] getBytes(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Date getDate(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Time getTime(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Timestamp getTimestamp(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Object getObject(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Object getObject(int parameterIndex, Map map) throws SQLException {
		// Declared with the raw Map type; the named overload passes its map through to this
		// method.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Ref getRef(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Blob getBlob(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Clob getClob(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Array getArray(int parameterIndex) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// typeName is not read before the throw.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		// The lookup runs only for its error: an unknown name raises the name error, and a known
		// one falls through to unsupported. The index is discarded.
		parameterIndex(parameterName);
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		// Same order as the two-argument form; scale is never read.
		parameterIndex(parameterName);
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		// Only parameterName is checked; typeName is ignored.
		parameterIndex(parameterName);
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final URL getURL(int parameterIndex) throws SQLException {
		// getURL(String) at the end of the getter block resolves its name and then calls this
		// method.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setURL(String parameterName, URL value) throws SQLException {
		// Named setters resolve the name and pass the one-based index and the value, unchanged, to
		// the inherited setter, which does any conversion or checking of the value.
		setURL(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setNull(String parameterName, int sqlType) throws SQLException {
		// sqlType is passed through without mapping.
		setNull(parameterIndex(parameterName), sqlType);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setBoolean(String parameterName, boolean value) throws SQLException {
		setBoolean(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setByte(String parameterName, byte value) throws SQLException {
		setByte(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setShort(String parameterName, short value) throws SQLException {
		setShort(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setInt(String parameterName, int value) throws SQLException {
		// Example: with "b" at position 2, setInt("b", 7) becomes setInt(3, 7).
		setInt(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setLong(String parameterName, long value) throws SQLException {
		setLong(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setFloat(String parameterName, float value) throws SQLException {
		setFloat(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setDouble(String parameterName, double value) throws SQLException {
		setDouble(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setBigDecimal(String parameterName, BigDecimal value) throws SQLException {
		// A null value is forwarded as given; the inherited setter decides what it means.
		setBigDecimal(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setString(String parameterName, String value) throws SQLException {
		setString(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setBytes(String parameterName, byte[] value) throws SQLException {
		setBytes(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setDate(String parameterName, Date value) throws SQLException {
		setDate(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setTime(String parameterName, Time value) throws SQLException {
		setTime(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		setTimestamp(parameterIndex(parameterName), x);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		// The int length is forwarded; the long-length and no-length named stream setters further
		// down do nothing instead.
		setAsciiStream(parameterIndex(parameterName), x, length);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		// Unlike the long-length binary stream setter below, which is empty, this one reaches the
		// inherited setter.
		setBinaryStream(parameterIndex(parameterName), x, length);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setObject(String parameterName, Object value, int sqlType, int scale) throws SQLException {
		// Argument order is kept: value, then sqlType, then scale.
		setObject(parameterIndex(parameterName), value, sqlType, scale);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setObject(String parameterName, Object value, int sqlType) throws SQLException {
		setObject(parameterIndex(parameterName), value, sqlType);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setObject(String parameterName, Object value) throws SQLException {
		setObject(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		// The Reader is handed on without being read here.
		setCharacterStream(parameterIndex(parameterName), reader, length);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		// The Calendar travels with the date to the int-indexed setter.
		setDate(parameterIndex(parameterName), x, cal);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		setTime(parameterIndex(parameterName), x, cal);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		setTimestamp(parameterIndex(parameterName), x, cal);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		// typeName is forwarded here, whereas the named registerOutParameter with typeName drops
		// it.
		setNull(parameterIndex(parameterName), sqlType, typeName);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final String getString(String parameterName) throws SQLException {
		// Named getters look the name up first, then call the throwing int getter, so an
		// unregistered name reports the name error, not the unsupported one.
		return getString(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final boolean getBoolean(String parameterName) throws SQLException {
		// Because the int form throws, no boolean is ever returned.
		return getBoolean(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final byte getByte(String parameterName) throws SQLException {
		return getByte(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final short getShort(String parameterName) throws SQLException {
		return getShort(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final int getInt(String parameterName) throws SQLException {
		// Example: with "a" at position 0 the call becomes getInt(1), which throws.
		return getInt(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final long getLong(String parameterName) throws SQLException {
		return getLong(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final float getFloat(String parameterName) throws SQLException {
		return getFloat(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final double getDouble(String parameterName) throws SQLException {
		return getDouble(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final byte[] getBytes(String parameterName) throws SQLException {
		return getBytes(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Date getDate(String parameterName) throws SQLException {
		return getDate(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Time getTime(String parameterName) throws SQLException {
		return getTime(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Timestamp getTimestamp(String parameterName) throws SQLException {
		return getTimestamp(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Object getObject(String parameterName) throws SQLException {
		// This resolves to the single-argument int overload, not the Map or Class forms.
		return getObject(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return getBigDecimal(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Object getObject(String parameterName, Map map) throws SQLException {
		// The map is not examined here; it goes to the int overload unchanged.
		return getObject(parameterIndex(parameterName), map);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Ref getRef(String parameterName) throws SQLException {
		return getRef(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Blob getBlob(String parameterName) throws SQLException {
		return getBlob(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Clob getClob(String parameterName) throws SQLException {
		return getClob(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Array getArray(String parameterName) throws SQLException {
		return getArray(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Date getDate(String parameterName, Calendar cal) throws SQLException {
		// Calendar overloads pass cal on to int overloads that throw without reading it.
		return getDate(parameterIndex(parameterName), cal);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Time getTime(String parameterName, Calendar cal) throws SQLException {
		return getTime(parameterIndex(parameterName), cal);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return getTimestamp(parameterIndex(parameterName), cal);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final URL getURL(String parameterName) throws SQLException {
		// The last named getter follows the same lookup-then-throw path through getURL(int).
		return getURL(parameterIndex(parameterName));
	}
	
	// JDBC 4.0 setter/getter defaults -------------------------------------------------------------

	/**
	 * Default implementation does nothing.
	 */
	public final void setNString(String parameterName, String value) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setClob(String parameterName, Reader reader, long length) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setNClob(String parameterName, Reader reader, long length) throws SQLException {}

	/**
	 * Default implementation returns an empty string.
	 */
	public final String getNString(int parameterIndex) throws SQLException {
		// Returns "" for any index, even one never registered, and skips checkOpen, so it also
		// answers after close.
		return "";
	}

	/**
	 * Default implementation returns an empty string.
	 */
	public final String getNString(String parameterName) throws SQLException {
		// The name is not looked up, so unknown names and closed statements get "" as well.
		return "";
	}

	/**
	 * Default implementation always returns null.
	 */
	public final Reader getNCharacterStream(int parameterIndex) throws SQLException {
		// Returns null without consulting the index or the statement state.
		return null;
	}

	/**
	 * Default implementation always returns null.
	 */
	public final Reader getNCharacterStream(String parameterName) throws SQLException {
		// The name is ignored; there is no lookup and no open check.
		return null;
	}

	/**
	 * Default implementation always returns null.
	 */
	public final Reader getCharacterStream(int parameterIndex) throws SQLException {
		// Unlike the other int getters, this one returns null instead of throwing.
		return null;
	}

	/**
	 * Default implementation always returns null.
	 */
	public final Reader getCharacterStream(String parameterName) throws SQLException {
		// Unlike the named getters above, this one does not resolve its name.
		return null;
	}

	/**
	 * Default implementation does nothing.
	 */
	public final void setBlob(String parameterName, Blob value) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setClob(String parameterName, Clob value) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setAsciiStream(String parameterName, InputStream value, long length) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setBinaryStream(String parameterName, InputStream value, long length) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {}

	// JDBC 4.0 setters without length defaults ----------------------------------------------------
	
	/**
	 * Default implementation does nothing.
	 */
	public final void setAsciiStream(String parameterName, InputStream x) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setBinaryStream(String parameterName, InputStream x) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setCharacterStream(String parameterName, Reader value) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setNCharacterStream(String parameterName, Reader value) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setClob(String parameterName, Reader reader) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setBlob(String parameterName, InputStream inputStream) throws SQLException {}

	/**
	 * Default implementation does nothing.
	 */
	public final void setNClob(String parameterName, Reader reader) throws SQLException {}

	// JDBC 4 members --------------------------------------------------------------------------------

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final RowId getRowId(int parameterIndex) throws SQLException {
		// JDBC 4 getters throw like the earlier ones; their named forms resolve the name first.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final RowId getRowId(String parameterName) throws SQLException {
		// An unknown name fails in the lookup before the unsupported error can be raised.
		return getRowId(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final NClob getNClob(int parameterIndex) throws SQLException {
		// NClob reads are refused, while setNClob(String, NClob) below forwards its value.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final NClob getNClob(String parameterName) throws SQLException {
		return getNClob(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final SQLXML getSQLXML(int parameterIndex) throws SQLException {
		// SQLXML reads throw; the named SQLXML write below forwards to the inherited setter.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final SQLXML getSQLXML(String parameterName) throws SQLException {
		return getSQLXML(parameterIndex(parameterName));
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		// The requested class is not examined.
		throw Errors.unsupported();
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		// The generic form resolves the name, then throws through getObject(int, Class).
		return getObject(parameterIndex(parameterName), type);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setRowId(String parameterName, RowId value) throws SQLException {
		// RowId values go to the inherited setRowId(int, RowId).
		setRowId(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setNClob(String parameterName, NClob value) throws SQLException {
		// Only this NClob overload forwards; the Reader-based named setNClob overloads above do
		// nothing.
		setNClob(parameterIndex(parameterName), value);
	}

	/**
	 * <code>CallableStatement</code> only.
	 */
	public final void setSQLXML(String parameterName, SQLXML value) throws SQLException {
		// The SQLXML value is passed unchanged to the int-indexed setter.
		setSQLXML(parameterIndex(parameterName), value);
	}

}
