// Stand-in for a frame of the embedded store's journal (the unit a journal entry belongs to).
package org.daldelin.oak.persist;

public class Frame {
}
