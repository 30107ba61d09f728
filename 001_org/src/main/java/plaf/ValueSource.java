/*
 * Yields a Cursor through resolve() and redeclares hashCode.
 */
package plaf;

public interface ValueSource {

	public Cursor resolve();
	
	public int hashCode();
	
}
