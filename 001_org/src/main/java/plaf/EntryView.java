package plaf;

/**
 * View over the entries of a platform map.
 */
public interface EntryView {

	public Cursor iterator();

	public boolean add(Object o);
}
