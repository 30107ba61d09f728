// Stand-in for a segment of the embedded store's files: its number and its size in bytes.
package org.daldelin.oak.persist;

import java.io.IOException;
import java.io.OutputStream;

import plaf.ByteSink;

public class Segment {

	private final int number;
	private final long size;

	public Segment(int number, long size) {
		this.number = number;
		this.size = size;
	}

	/** Writes the segment's number and size through scratch to out. */
	public static void writeTo(Segment seg, ByteSink scratch, OutputStream out) throws IOException {
		scratch.reset();
		scratch.writeInt(seg.number);
		scratch.writeLong(seg.size);
		out.write(scratch.getBuffer(), 0, scratch.size());
	}
}
