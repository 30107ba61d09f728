package org.daldelin.oak.core.relay;

import java.rmi.RemoteException;

/**
 * <p> Entry point that processes an {@link Input} and returns a {@link Result}.</p>
 * 
 */
public interface CallProcedure {
	/**
	 * Processes the given input and returns the result.
	 * 
	 */
	public Result callProcedure(Input input) throws RemoteLogicException, RemoteException;
}
