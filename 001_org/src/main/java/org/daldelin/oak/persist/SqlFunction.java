/*
 * Wraps an SQL function whose name has the form "class.method". That name resolves by reflection
 * to a public static method, which is cached in a static map shared by all instances. The method's
 * return and parameter classes yield type codes and nullability. When the method's first parameter
 * is a java.sql.Connection, the session's connection fills it, and argOffset excludes it from user
 * arguments. Arguments are placed with setArg and bound with bindArgs or bindParams. They are then
 * evaluated through evaluate, or through prepareArgs followed by evaluateArgs. invoke calls
 * BuiltinFunctions when functionCode is non-negative, and the reflected method otherwise, then
 * converts the result to the return type code. toSql renders the call back as SQL.
 */
package org.daldelin.oak.persist;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import plaf.ArrayValue;
import plaf.BinaryValue;
import plaf.ObjectMap;
import plaf.RowList;
import plaf.TextCodec;

// -------------------------------------------------------------------------
/**
 * SQL function call backed by a static Java method or a built-in function code.
 */
final class SqlFunction {
	private String qualifiedName;
	private Method method;
	private String returnTypeName;
	private Class[] parameterTypes;
	private int returnTypeCode;
	private int parameterCount;
	/**
	 * Number of parameters a caller supplies, that is, the Java parameter count minus one for a
	 * leading Connection.
	 */
	private int argCount;
	private int argOffset;
	/**
	 * Indexed by Java parameter position, so when a Connection comes first, slot 0 stays unset.
	 */
	private int[] argTypeCodes;
	private boolean[] argNullable;
	// directly accessable
	Expression[] arguments;
	private boolean hasConnectionArg;
	/**
	 * Static and keyed by the full qualified name, so the reflective lookup runs once per name for
	 * the whole JVM.
	 */
	private static ObjectMap methodCache = new ObjectMap();
    private int functionCode;
    // rendering
    private String functionName;
    boolean passThrough;
    boolean hasTypedArgs;
	
	SqlFunction(String functionName, String tqn, boolean passThrough) throws PersistException {
		this.functionName = functionName;
		this.passThrough = passThrough;
		qualifiedName = tqn;
		functionCode = BuiltinFunctions.getFunctionCode(tqn);
		int p;
		// The name must contain a dot; otherwise error 11 is raised. For "java.lang.Math.abs", the
		// class is java.lang.Math and the method is abs.
		Errors.check((p = tqn.lastIndexOf('.')) != -1, 11, tqn);
		String classname = tqn.substring(0, p);
		method = (Method)methodCache.get(tqn);
		if (method == null) {
			String methodname = tqn.substring(p + 1);
			Class c = null;
			try {
				c = Class.forName(classname);
			} catch (Exception e) {
				throw Errors.error(42, 115, new Object[] {classname, e});
			}
			Method[] methods = c.getMethods();
			// Takes the first static method with a matching name. Class.getMethods returns methods
			// in no fixed order, so the chosen overload is not determined by this code.
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				if (m.getName().equals(methodname)) {
					if (Modifier.isStatic(m.getModifiers())) {
						method = m;
						break;
					}
				}
			}
			Errors.check(method != null, 13, methodname);
			methodCache.put(tqn, method);
		}
		Class returnClass = method.getReturnType();
		// A return class of OtherObject maps to Types.OTHER rather than to a TypeUtil code.
		if (returnClass.equals(OtherObject.class)) {
			returnTypeCode = Types.OTHER;
		} else {
			returnTypeCode = TypeUtil.getTypeCode(returnClass);
		}
		returnTypeName = TypeUtil.getTypeNameForClass(returnClass.getName());
		parameterTypes = method.getParameterTypes();
		parameterCount = parameterTypes.length;
		argTypeCodes = new int[parameterCount];
		argNullable = new boolean[parameterCount];
		for (int i = 0; i < parameterTypes.length; i++) {
			Class parameterClass = parameterTypes[i];
			String className = parameterClass.getName();
			// Only parameter 0 is checked for Connection; a Connection anywhere else is treated as
			// an ordinary argument.
			if (i == 0 && parameterClass.equals(Connection.class)) {
				hasConnectionArg = true;
			} else {
				argTypeCodes[i] = TypeUtil.getTypeCode(parameterClass);
				argNullable[i] = !parameterClass.isPrimitive();
			}
		}
		argCount = parameterCount;
		if (hasConnectionArg) {
			argCount--;
			argOffset = 1;
		} else {
			argOffset = 0;
		}
		arguments = new Expression[parameterCount];
	}
	
    final Object evaluate(final Session psi) throws PersistException {
        // These function codes are answered straight from the session or database state, without
        // building arguments or invoking anything.
        switch(functionCode) {
        case 9  : return psi.getCurrentTime();
        case 10 : return psi.getCurrentDate();
        case 11 : return psi.getDatabase().getPath();
        case 19 : return psi.isAutoCommit() ? Boolean.TRUE : Boolean.FALSE;
        case 27 : return psi.getLastIdentity();
        case 29 : return psi.isReadOnly() ? Boolean.TRUE : Boolean.FALSE;
        case 30 : return psi.getDatabase().readOnly ? Boolean.TRUE : Boolean.FALSE;
        case 31 : return psi.getDatabase().isFilesReadOnly() ? Boolean.TRUE : Boolean.FALSE;
        case 42 : return psi.getCurrentTimestamp();
        case 64 : return psi.getUserName();
        }
		Object[] variableArguments = new Object[parameterCount];
        for (int i = hasConnectionArg ? 1 : 0; i < parameterCount; i++) {
            Expression psp = arguments[i];
            Object parameterValue = null;
            if (psp != null) {
                parameterValue = psp.getValue(psi, argTypeCodes[i]);
            }
            // A null value for a primitive parameter makes the whole call return null without
            // invoking. For example, with f(int, String) and a null first argument, the result is
            // null.
            if (parameterValue == null && !argNullable[i]) {
                variableArguments = null;
                break;
            }
            if (parameterValue instanceof BinaryValue) {
                parameterValue = ((BinaryValue)parameterValue).getBytes();
            } else if (parameterValue instanceof ArrayValue) {
            	parameterValue = ((ArrayValue)parameterValue).getArray();
            }
            variableArguments[i] = parameterValue;
        }
		if (variableArguments == null) {
			return null;
		}
        return invoke(psi, variableArguments);
    }

    private Object invoke(final Session psi, final Object[] variableArguments) throws PersistException {
		if (hasConnectionArg) {
			variableArguments[0] = psi.getConnection();
		}
		try {
			// The receiver is null because only static methods are resolved. An exception thrown
			// by the target is reported as error 198 with the qualified name attached.
			Object o = functionCode >= 0 ? BuiltinFunctions.invoke(functionCode, variableArguments) : method.invoke(null, variableArguments);
			o = Values.convertObject(o, returnTypeCode);
			return o;
		} catch (InvocationTargetException e) {
			Throwable targetEx = e.getTargetException();
			throw Errors
					.error(198, qualifiedName + " : " + targetEx.toString());
		} catch (IllegalAccessException e1) {
			throw Errors.error(198);
		}
    }

    /**
     * v is the array from prepareArgs, or null. Typed arguments resolve from their prepared slot
     * and are converted to the parameter's type code; untyped arguments are read fresh.
     */
    final Object evaluateArgs(final Session psi, Object v) throws PersistException {
	    	Object[] variableArguments = (Object[])v;
	    	if (variableArguments == null) {
		    	// only when arguments not explicitly bound
			variableArguments = new Object[parameterCount];
		    }
			Expression psp;
			for (int i = 0; i < parameterCount; i++) {
				psp = arguments[i];
				if (arguments[i] != null) {
					if (arguments[i].isTyped()) {
						Object value = psp.resolveValue(psi, variableArguments[i]);
						value = Values.convertObject(value, argTypeCodes[i]);
						variableArguments[i] = value;
					} else {
						variableArguments[i] = psp.getValue(psi, argTypeCodes[i]);
					}
					// Unwrapped as in evaluate, so the method receives the raw bytes or array.
					if (variableArguments[i] instanceof BinaryValue) {
						variableArguments[i] = ((BinaryValue)variableArguments[i]).getBytes();
					} else if (variableArguments[i] instanceof ArrayValue) {
						variableArguments[i] = ((ArrayValue)variableArguments[i]).getArray();
					}
				}
			}
		    // Nullability is checked only after every slot is filled, skipping the Connection
		    // slot, which invoke fills in afterwards.
		    for (int i = hasConnectionArg ? 1 : 0; i < parameterCount; i++) {
		        Object val = variableArguments[i];
		        if (val == null && !argNullable[i]) {
		            variableArguments = null;
		            break;
		        }
		    }
			if (variableArguments == null) {
				return null;
			}
		    return invoke(psi, variableArguments);
	    }

	final Object prepareArgs(final Session psi, Object v) throws PersistException {
		Object[] variableArguments = (Object[])v;
    	if (variableArguments == null) {
	    	// only when arguments not explicitly bound
			variableArguments = new Object[parameterCount];
	    }
		Expression psp;
		for (int i = 0; i < parameterCount; i++) {
			psp = arguments[i];
			if (arguments[i] != null) {
				// Each bound argument may replace its slot's value. A caller-supplied array is
				// updated in place and returned.
				variableArguments[i] = psp.prepareValue(psi, variableArguments[i]);
			}
		}
		return variableArguments;
	}
	
	final void bindArgs(final Expression[] params,
  		final int thisIdx) throws PersistException {
		Expression param;
		for (int i = argOffset; i < parameterCount; i++) {
			param = arguments[i];
			if (param == null) {
				continue;
			}
			// Kind 2 arguments are replaced by the expression that bindParam returns. All other
			// kinds bind in place.
			if (param.kind == 2) {
				arguments[i] = param.bindParam(params, thisIdx);
			} else {
				param.bind(params, thisIdx);
			}
		}
    }

    final void bindParams(final RowList rl) throws PersistException {
		Expression arg;
		for (int i = argOffset; i < parameterCount; i++) {
			arg = arguments[i];
			if (arg == null) {
				continue;
			}
			arg.bindRows(rl);
	    }
    }

	final void collectParams(final ParamCollector v) throws PersistException {
		Expression arg;
		for (int i = argOffset; i < parameterCount; i++) {
			arg = arguments[i];
			if (arg == null) {
				continue;
			}
			arg.collectParams(v);
		}
	}
	
	final void describeArgs(final Session psi) throws PersistException {
		Expression arg;
		for (int i = argOffset; i < parameterCount; i++) {
			arg = arguments[i];
			if (arg == null) {
				continue;
			}
		    // Parameter markers take their type, nullability and class name from the Java
		    // signature. Other expressions describe themselves.
		    if (arg.isParam()) {
		        arg.setDataType(argTypeCodes[i]);
		        arg.nullability = argNullable[i] 
		            ? ResultSetMetaData.columnNullable
		            : ResultSetMetaData.columnNoNulls;
		        arg.className = parameterTypes[i].getName();
		    } else {
		        arg.describe(psi);
		    }
		}
	}

    /*
     * True when every bound argument matches.
     */
    final boolean allArgsMatch(final boolean validateFieldExprsOnly)
            throws PersistException {
        boolean okay = true;
        for (int i = argOffset; i < parameterCount; i++) {
            if (arguments[i] == null) {
                continue;
            }
            // After the first mismatch, the && short-circuits, so matches is not called on the
            // remaining arguments.
            okay = okay && arguments[i].matches(validateFieldExprsOnly);
        }
        return okay;
    }

	final int getReturnCode() {
		return returnTypeCode;
	}

    /**
     * idx counts only user arguments. With a leading Connection, setArg(0, x) stores x in
     * arguments[1]. hasTypedArgs, once true, stays true.
     */
    final void setArg(int idx, Expression arg) {
        if (hasConnectionArg) {
            idx++;
        }
        arguments[idx] = arg;
        hasTypedArgs = hasTypedArgs || arg != null && arg.isTyped();
    }
	
    final String toSql() throws PersistException {
        StringBuffer sb = new StringBuffer();
        String name = functionName;
        if (passThrough) {
            return functionName;
        }
        // TRIM uses slot 0 for the string, slot 1 for the characters, and slots 2 and 3 for the
        // leading and trailing flags. The flags and characters are read with a null session.
        // Leading true with trailing false renders as TRIM(LEADING <quoted chars> FROM <string>).
        if ("TRIM".equals(functionName)) { //TRIM(<spec> <chars> FROM <string>)
            sb.append(functionName).append('(');
            boolean leading = arguments[2].getBoolean((Session) null);
            boolean trailing = arguments[3].getBoolean((Session) null);
            if (leading && trailing) {
                sb.append("BOTH");
            } else {
                sb.append(leading ? "LEADING"
                                  : "TRAILING");
            }
            sb.append(' ').append(Values.toQuotedString(
                (String) arguments[1].getObject((Session) null))).append(' ');
            sb.append("FROM").append(' ');
            sb.append(arguments[0].toSql()).append(')');
            return sb.toString();
        }
        // A function named by its full qualified name is rendered double-quoted.
        if (qualifiedName.equals(functionName)) {
            name = TextCodec.quote(functionName, '"', true);
        }
        sb.append(name).append('(');
        for (int i = argOffset; i < arguments.length; i++) {
            sb.append(arguments[i].toSql());
            // The comma test uses arguments.length, so no comma follows the last slot.
            if (i < arguments.length - 1) {
                sb.append(',');
            }
        }
        return sb.append(')').toString();
    }

    public final String toDebugString(final Session psi) {
        StringBuffer b = new StringBuffer();
        // Lists each user argument in brackets after the qualified name, followed by the return
        // type name.
        b.append(super.toString()).append("=[\n");
        b.append(qualifiedName).append("(");
        for (int i = argOffset; i < arguments.length; i++) {
            b.append('[').append(arguments[i].toDebugString(psi)).append(']');
        }
        b
                .append(") returns ")
                .append(TypeUtil.getTypeName(returnTypeCode));
        b.append("]\n");
        return b.toString();
    }

	final String getReturnTypeName() {
		return returnTypeName;
	}
	
}
