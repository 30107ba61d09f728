/*
 * Carries a Result out of a procedure so the controller can still answer with it.
 */
package org.daldelin.oak.core.relay;

/**
 * 制御ロジックからControllerに例外を通知するためのExceptionです。
 *
 */
public class RemoteLogicException extends Exception {

	private Result result = null;

	public RemoteLogicException(Result result) {
		super("RemoteLogicException");
		this.result = result;
	}

	public Result getResult() {
		return result;
	}

}
