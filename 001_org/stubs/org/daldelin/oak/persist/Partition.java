// Stand-in for a partition of the embedded store: the directory that holds its files.
package org.daldelin.oak.persist;

import java.io.File;

public class Partition {

	public final File directory;

	public Partition(File directory) {
		this.directory = directory;
	}
}
