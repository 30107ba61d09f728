package org.daldelin.oak.core.relay;

import java.io.Serializable;
import java.util.Map;

/**
 * <P>
 * This object carries a message identified by a message code, with optional
 * parameters and an exception.
 * </P>
 * 
 */
public interface MessageData extends Serializable {
  /* Normal */
  public static final int MESSAGE_NORMAL = 1;
  /* Warning */
  public static final int MESSAGE_WARNING = 2;
  /* Exception */
  public static final int MESSAGE_EXCEPTION = 3;

  /**
   * This method returns a message code.
   * 
   * @return : Returns the message code.
   */
  public String getMessageCode();

  /**
   * Returns a message text corresponding to message object.
   * <br>
   * @return : Returns the message text of this object.  If it is null then "" will be returned.
   */
  public String getMessage();

  /**
   * Returns a message text corresponding to message object.
   * <p>
   * In this method, it is replaced all the Message Parameter assigned to a
   * message code.
   * </p>
   * <br>
   * @param msg : A pattern to be formatted.
   */
  public String getMessage(String msg);

  /**
   * This parameter gets all the parameters to inject into the message code needed at runtime. 
   * <br>
   * @return : Returns the {@link Map Map} that contains parameter of message. The
   *         key is the name and the value is the value or can be the value displayed on the view.  
   */
  public Map getMessageParameters();

  /**
   * Returns true if this object has <code>Map</code> object that contains
   * parameter of message.
   */
  public boolean isFindMessageParameters();

  /**
   * This method returns the category code of this message.
   * <br>
   * @return : <ul><li><code>MessageData.MESSAGE_NORMAL</code></li><li><code>MessageData.MESSAGE_WARNING</code></li><li><code>MessageData.MESSAGE_EXCEPTION</code></li></ul>
   */
  public int getMessageCategory();

  /**
   * This method returns the exception object.
   * <br>
   * @return : Returns a<code>Trowable</code> object.  If there is no exception then null is returned.
   */
  public Throwable getThrowable();
}
