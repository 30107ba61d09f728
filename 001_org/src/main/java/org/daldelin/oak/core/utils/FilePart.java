/*
 * Describes one uploaded file: its form name attribute, client-side path, content type and bytes.
 * The serialize flag passed to setContent decides whether the bytes sit in a normal field or a
 * transient one, and getContent reads from the matching field. getFileName and getFileExtension
 * derive their results from the stored path.
 */
package org.daldelin.oak.core.utils;

import java.io.Serializable;

public class FilePart implements Serializable {

    protected String nameAttribute;
    protected String originalLocalFilename;
    protected byte[] content;
    protected long contentSize;
    protected String contentType;
    protected boolean serialize;
    protected transient byte[] transientContent;

    public void setNameAttribute(String nameAttribute) {
        this.nameAttribute = nameAttribute;
    }

    public String getNameAttribute() {
        return nameAttribute;
    }

    public void setOriginalLocalFilename(String originalLocalFilename) {
        this.originalLocalFilename = originalLocalFilename;
    }

    public String getOriginalLocalFilename() {
        return originalLocalFilename;
    }

    public String getFileName() {
        String fileName = originalLocalFilename;
        if (originalLocalFilename != null) {
            int lastIndex;
            // The later of the last backslash and the last slash marks the end of the folders, so
            // both Windows and Unix paths work. "C:\docs\a.txt" gives "a.txt", and a path with
            // neither separator is returned whole.
            if ((lastIndex = originalLocalFilename.lastIndexOf("\\")) < (originalLocalFilename.lastIndexOf("/"))) {
                lastIndex = originalLocalFilename.lastIndexOf("/");
            }
            if (lastIndex != -1) {
                fileName = originalLocalFilename.substring(lastIndex + 1);
            }
        }
        return fileName;
    }

    public String getFileExtension() {
        String fileExtension = null;
        if (originalLocalFilename != null) {
            int lastIndex;
            // Searched in the file name only, not its folders. "a.tar.gz" gives "gz", and a name
            // with no dot gives null.
            String fileName = getFileName();
            if ((lastIndex = fileName.lastIndexOf(".")) != -1) {
                fileExtension = fileName.substring(lastIndex + 1);
            }
        }
        return fileExtension;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContent(byte[] content, boolean serialize) {
        this.serialize = serialize;
        // A null array throws NullPointerException here, before any field changes. contentSize is
        // kept separately, so after a part stored with serialize false is deserialized, getContent
        // returns null while getContentSize still reports the original length.
        this.contentSize = content.length;
        if (this.serialize) {
            this.transientContent = null;
            this.content = content;
        } else {
            this.transientContent = content;
            this.content = null;
        }
    }

    public byte[] getContent() {
        if (serialize) {
            return content;
        }
        return transientContent;
    }

    public long getContentSize() {
        return contentSize;
    }

    public String toString() {
        return originalLocalFilename;
    }

}
