/*
 * Sets the fixed order of one session call. procedure stores the input and result in fields, then
 * runs init, dispatchExecute and finish, sends any failure to an overridable hook, and calls
 * release in every case. create must run before procedure so that systemContext is set for
 * subclasses; remove does nothing here. Subclasses supply dispatchExecute and may override the
 * other steps, the hooks and createSystemContext.
 */
package org.daldelin.oak.core.application;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;

import org.daldelin.oak.core.relay.Input;
import org.daldelin.oak.core.relay.RemoteLogicException;
import org.daldelin.oak.core.relay.Result;
import org.daldelin.oak.core.utils.SystemContext;

public abstract class AbstractSession {

	/**
	 * Stays null until create runs.
	 */
	protected SystemContext systemContext = null;

	/**
	 * Replaced at the start of each procedure call and left in place afterwards, so these fields
	 * describe only the most recent call.
	 */
	protected Input input = null;
	protected Result result = null;

	public void create() {
		systemContext = createSystemContext();
	}

	public void remove() {
	}

	protected SystemContext createSystemContext() {
		return new SystemContext();
	}

	protected void procedure(int method, Input input, Result result) throws RemoteLogicException, RemoteException {
		this.input = input;
		this.result = result;

		try {
			// The inner try turns failures into hook calls. The outer try passes on whatever a
			// hook throws, and its finally still runs release. For example, if init throws
			// SQLException, finish is skipped, the trace is printed, hookThrowable throws a
			// RemoteException wrapping it, and release runs before the caller sees it.
			try {
				init(method);
				dispatchExecute(method);
				finish(method);
			} catch (RemoteLogicException remoteLogicException) {
				hookRemoteLogicException(method, remoteLogicException);
			} catch (RemoteException remoteException) {
				hookRemoteException(method, remoteException);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				hookThrowable(method, throwable);
			}
		} catch (RemoteLogicException remoteLogicException) {
			throw remoteLogicException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (Error error) {
			throw error;
		} finally {
			release(method);
		}
	}

	// *****************************************************************************
	// TEMPLATE FOR HOOK
	// *****************************************************************************

	protected void hookRemoteLogicException(int method, RemoteLogicException e) throws RemoteLogicException, RemoteException {
		throw e;
	}

	protected void hookRemoteException(int method, RemoteException e) throws RemoteLogicException, RemoteException {
		throw e;
	}

	/**
	 * Wraps the failure in RemoteException, so callers see only the two declared checked types.
	 */
	protected void hookThrowable(int method, Throwable t) throws RemoteLogicException, RemoteException {
		throw new RemoteException("hookThrowable", t);
	}

	// *****************************************************************************
	// TEMPLATE FOR TARGET METHOD
	// *****************************************************************************

	protected void init(int method) throws Throwable {
	}

	protected abstract void dispatchExecute(int method) throws Throwable;

	protected void finish(int method) throws Throwable {
	}

	protected void release(int method) {
	}

	/**
	 * Returns the printed stack trace as text, or an empty string when e is null or printing
	 * fails; the writer is closed either way.
	 */
	protected String getStackTrace(Throwable e) {
		String stackTrace = "";

		if (e != null) {
			PrintWriter out = null;

			try {
				StringWriter strWriter = new StringWriter();
				out = new PrintWriter(strWriter);

				e.printStackTrace(out);
				stackTrace = strWriter.toString();
			} catch (Throwable throwable) {
				// ignore
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Throwable throwable) {
					// ignore
				}
			}
		}

		return stackTrace;
	}

}
