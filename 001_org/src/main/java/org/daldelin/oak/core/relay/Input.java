package org.daldelin.oak.core.relay;

import java.util.List;
import java.util.Map;

/**
 * <P>
 * The Input interface holds a information of user and
 * user's application. Also, the Input interface mediates
 * internal information objects to a application's business 
 * implementation.
 * </p>
 * <P>
 * There are two map objects in this object. One input map holds 
 * a user's information sent from the client system. Another input 
 * data holds the object mapped from input map.
 * </p>
 */
public interface Input {
	public UserInformation getUserInformation();

	public void setUserInformation(UserInformation userInformation);

	/**
	 * Returns whichever map the last setRequestData call stored.
	 */
	public Map getRequestData();
	
	/**
	 * Sets a set status for the user.
	 * <br>
	 * @param status : The status of the user.
	 */
	public void setUserStatus(String status);

	/**
	 * isSerialize chooses which stored map getRequestData returns. The other map is cleared.
	 */
	public void setRequestData(Map requestData, boolean isSerialize);

	public List getInputDataList();
	
	/**
	 * Gives the first element of the input data list, or null when the list is null or empty.
	 */
	public RemoteData getTopOfInputDataList();

	public void setInputDataList(List inputDataList);

	public Map getInputDataMap();

	public void setInputDataMap(Map inputDataMap);

	/**
	 * The method maps the request map to RemoteData objects.
	 */
	public void changeToInputData();
}
