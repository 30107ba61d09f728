package plaf;

/**
 * Iteration over a platform collection; nextInt gives an int element without boxing.
 */
public interface Iterator {

	public boolean hasNext();

	public Object next();

	public int nextInt();
}
