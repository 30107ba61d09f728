package org.daldelin.oak.core.utils;

/**
 * File Upload Exception
 * - Upload File Size Over Exception.
 *
 */
public class MaxUploadSizeException extends RuntimeException {
    /**
     * Constructor
     *
     */
    public MaxUploadSizeException() {
        // Unchecked, so upload code may throw it without a throws clause.
        super();
    }

    /**
     * Constructor
     *
     */
    public MaxUploadSizeException(String message) {
        super(message);
    }
}
