package org.daldelin.oak.core.relay;

/**
 * <p>
 * This class is a base class of field container objects.
 * </p> 
 * 
 */
public abstract class FieldContainerData extends BaseRemoteData {
	/* action code of moving event */
	private String actionCode;
  

	/**
	 * constructor
	 */
	public FieldContainerData() {
		// A subclass override of initFieldAttributes runs before that subclass's field
		// initializers.
		initFieldAttributes();
	}

	/**
	 * initialize a field's attribute
	 */
	protected void initFieldAttributes() {
	}

	/**
	 * returns the action code for moving
	 */
	public String getActionCode() {
		return actionCode;
	}

	/**
	 * sets the action code for moving
	 */
	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}

	/**
	 * clears message data
	 */
	public void clearMessageData() {
		// setMessageData keeps the first message per field, so clearing is needed before a field
		// can get a new one.
		if (messageDataMap != null) {
			messageDataMap.clear();
		}
		containExceptionField = false;
		containWarningField = false;
	}	
}
