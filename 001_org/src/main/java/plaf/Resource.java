package plaf;

/**
 * A resource is a seekable stream.
 */
public interface Resource extends SeekableStream {

}
