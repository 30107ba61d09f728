/*
 * Writes journal blocks in binary, staging each in one reused ByteSink before copying it to
 * output. scratch is null until initScratch runs, so that call must come before any write method.
 * writeStart zeroes recordCount, writeRecord increments it and writeCount emits it. A count
 * therefore covers the records written since the last writeStart. Mark, tag, skip, reference and
 * delete frames write no bytes.
 */
package plaf;

import java.io.IOException;

import org.daldelin.oak.persist.Frame;
import org.daldelin.oak.persist.Partition;
import org.daldelin.oak.persist.PersistException;
import org.daldelin.oak.persist.RecordType;
import org.daldelin.oak.persist.Reference;
import org.daldelin.oak.persist.Segment;

class JournalWriter extends AbstractJournal {

	private ByteSink scratch;

	JournalWriter(Partition homePartition,
		String id, boolean create, boolean isSynchronized)
	throws PersistException {
		super(homePartition, id, create, isSynchronized, false);
	}

	@Override
	protected final void initScratch() {
		scratch = new ByteSink();
	}

	@Override
	protected final void writeHeader(Segment seg) throws IOException, PersistException {
		// Header encoding is left to Segment.writeTo, which gets both the scratch buffer and
		// output.
		Segment.writeTo(seg, scratch, output);
	}

	@Override
	protected final void writeRecord(Frame frame, RecordType rtype, Object[] values)
	throws IOException, PersistException {
		// A zero int reserves four bytes; once the values are encoded, writeLength patches offset
		// 0 with the full buffer length, which includes those four bytes.
		scratch.reset();
		/* encode record length - rewrite it later */
		scratch.writeInt(0);
		scratch.writeValues(values, rtype);
		scratch.writeLength(scratch.length(), 0); /* rewrite length */
		output.write(scratch.toByteArray(), 0, scratch.length());
		recordCount++;
	}

	@Override
	protected final void writeStart(RecordType rtype) throws PersistException, IOException {
		recordCount = 0;
		scratch.reset();
		/* encode record length - rewrite it later */
		scratch.writeInt(0);
		// Start block layout: patched length, table id, a single byte 1, field count.
		scratch.writeInt(rtype.getTable().id);
		scratch.write(1);
		scratch.writeInt(rtype.getFieldCount());
		scratch.writeLength(scratch.length(), 0); /* rewrite length */
		output.write(scratch.toByteArray(), 0, scratch.length());
	}

	@Override
	protected final void writeCount(RecordType rtype) throws IOException {
		scratch.reset();
		// Count and end blocks open with a zero int that is never patched, unlike record and start
		// blocks.
		scratch.writeInt(0);
		scratch.writeInt(recordCount);
		output.write(scratch.toByteArray(), 0, scratch.length());
	}

	@Override
	protected final void writeEnd() throws IOException {
		scratch.reset();
		scratch.writeInt(0);
		output.write(scratch.toByteArray(), 0, scratch.length());
	}

	@Override
	public final void writeMark(Frame frame)
		throws PersistException, IOException {}
	@Override
	public final void writeTag(Frame frame, String label)
		throws IOException, PersistException {}
	@Override
	public final void writeSkip(Frame frame, RecordType rtype, Object[] values)
		throws PersistException, IOException {}
	@Override
	public final void writeRef(Frame frame, Reference ref)
		throws PersistException, IOException {}
	@Override
	public final void writeDelete(Frame frame, RecordType rtype, Object[] values)
		throws PersistException, IOException {}

}
