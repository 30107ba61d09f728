package plaf;

import java.io.DataOutput;

/**
 * A byte output that tree nodes write themselves to.
 */
public interface OutputBuffer extends DataOutput {
}
