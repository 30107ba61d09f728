package plaf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.daldelin.oak.persist.Frame;
import org.daldelin.oak.persist.Partition;
import org.daldelin.oak.persist.PersistException;
import org.daldelin.oak.persist.RecordType;
import org.daldelin.oak.persist.Reference;
import org.daldelin.oak.persist.Segment;

/**
 * A journal file in its partition's directory, named by its id; subclasses choose what each
 * entry writes to output.
 */
abstract class AbstractJournal {

	/** The journal file's stream: unbuffered when synchronized, so each write reaches the file. */
	protected OutputStream output;
	protected int recordCount;

	/**
	 * create starts a new file, otherwise the journal appends to it. The last flag is not used
	 * here.
	 */
	AbstractJournal(Partition home, String id, boolean create, boolean sync, boolean unused)
	throws PersistException {
		initScratch();
		try {
			OutputStream out = new FileOutputStream(new File(home.directory, id), !create);
			output = sync ? out : new BufferedOutputStream(out);
		} catch (IOException e) {
			throw new PersistException(e.toString());
		}
	}

	protected abstract void initScratch();

	protected abstract void writeHeader(Segment seg) throws IOException, PersistException;

	protected abstract void writeRecord(Frame frame, RecordType rtype, Object[] values)
	throws IOException, PersistException;

	protected abstract void writeStart(RecordType rtype) throws PersistException, IOException;

	protected abstract void writeCount(RecordType rtype) throws IOException;

	protected abstract void writeEnd() throws IOException;

	public abstract void writeMark(Frame frame) throws PersistException, IOException;

	public abstract void writeTag(Frame frame, String label) throws IOException, PersistException;

	public abstract void writeSkip(Frame frame, RecordType rtype, Object[] values)
	throws PersistException, IOException;

	public abstract void writeRef(Frame frame, Reference ref) throws PersistException, IOException;

	public abstract void writeDelete(Frame frame, RecordType rtype, Object[] values)
	throws PersistException, IOException;
}
