package org.daldelin.oak.core.relay;

/**
 * <P>
 * <code>{@link Input Input interface}</code> implementation class.
 * </P>
 *
 * @see Input
 */
public class DefaultInput extends AbstractInput {
	
	public DefaultInput() {
		// parameterless constructor
	}
	
	/**
	 * The request map is not mapped. inputDataList and inputDataMap keep whatever callers set.
	 */
	public void changeToInputData() {
		/* nothing happen right here */
	}
}
