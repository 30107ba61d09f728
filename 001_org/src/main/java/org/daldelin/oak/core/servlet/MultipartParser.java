/*
 * Parses a multipart/form-data request body line by line into field values and uploaded files.
 * parseMultipart checks the content type and the size, and derives the boundary. It then reads
 * each part's headers up to a blank line and its body up to the next boundary. All reading goes
 * through readLine, which shares the byte buffer, lineLength and the running byte count with the
 * caller. Plain fields become strings, while parts with a filename become FilePart objects in the
 * files map, and the filename is kept as the field value. getFiles returns what the last
 * parseMultipart call on the same instance collected.
 */
package org.daldelin.oak.core.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.grlea.log.SimpleLogger;
import org.daldelin.oak.core.utils.FilePart;
import org.daldelin.oak.core.utils.MaxUploadSizeException;

/**
 * Parses a multipart/form-data request into a map from field name to an array of values. File
 * parts are also kept in the files map, each under its field name.
 */
public class MultipartParser {
    static {
        new SimpleLogger(MultipartParser.class);
    }
    
    /**
     * Upload limit in bytes, 1 MiB by default; a zero maxSize argument leaves it unchanged.
     */
    private int maxSize = 1024 * 1024;
    private String encoding = "iso-8859-1";
    /**
     * bytesRead is the running total checked against maxSize. lineLength is the raw byte length of
     * the last line in buffer, including its line ending, which the body loop needs to copy the
     * untrimmed bytes.
     */
    private int bytesRead, lineLength;
    private String boundary;
    private ServletInputStream inputStream;
    /**
     * Maps a field name to a String[] of its values in arrival order. Neither map nor bytesRead is
     * cleared between calls, so a second parse on the same instance adds to the earlier results.
     */
    private Map parameters = new HashMap();
    private Map files = new HashMap();
    /**
     * A line longer than 4096 bytes comes back from readLine in several pieces, and each piece is
     * counted and copied separately.
     */
    private byte[] buffer = new byte[4096];

    public final Map parseMultipart(HttpServletRequest request, int maxSize,
	String encoding, boolean isStoreFile) throws IOException {
		
	String contentType = request.getContentType();
	if (contentType == null ||
	    contentType.startsWith("multipart/form-data") == false) {
	    throw new RuntimeException("request encoding is not multipart/form-data");
	}
	if (maxSize != 0) this.maxSize = maxSize;
	if (encoding != null) this.encoding = encoding;
	
	String contentLength = request.getHeader("Content-Length");
	// The declared Content-Length allows an early rejection; readLine still enforces the limit on
	// the bytes actually read.
	if (contentLength != null && Integer.parseInt(contentLength) > this.maxSize) {
	    throw new MaxUploadSizeException("max size exceeded");    
	}
	
	// The boundary is everything after boundary=, prefixed with "--". For boundary=XyZ a separator
	// line must read --XyZ, and --XyZ-- closes the body.
	int bindex = contentType.indexOf("boundary=");
	boundary = (bindex==-1 ? null : "--" + 
		    contentType.substring(bindex + "boundary=".length()));
	if (boundary == null) {
	    throw new RuntimeException("parse error - boundary not found");
	}
	request.getParameter("");
	inputStream = request.getInputStream();
	String line;

	// The body must start with the boundary line itself, so any preamble before it is rejected.
	line = readLine();
	if (line == null || line.equals(boundary) == false) {
	    throw new RuntimeException("parse error - leading boundary not found");
	}
	while (line != null) {
	    // The closing boundary line or the end of the stream ends the parse; any other boundary
	    // line starts a new part.
	    if (line.equals(boundary + "--")) break;
	    StringBuilder paramLine = new StringBuilder();
	    // Header lines are joined with no separator until the blank line that ends them.
	    while (true) {
		line = readLine();
		if (line == null) break;
		if (line.length() == 0) break;
		paramLine.append(line);
	    }
	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	    // Body lines are copied raw from buffer with their line endings, so binary data and inner
	    // newlines survive. The loop stops at the next line that begins with the boundary, and the
	    // outer loop then inspects that line.
	    while (true) {
		line = readLine();
		if (line == null) break;
		if (line.startsWith(boundary)) break;
		byte [] data = new byte[lineLength];
		System.arraycopy(buffer, 0, data, 0, lineLength);
		byteStream.write(data, 0, data.length);
	    }
	    // Only the final line ending, the one just before the boundary, is removed from the part.
	    byte [] fileData = trimLineEnding(byteStream.toByteArray(), byteStream.size());
	    String paramName = extractParamValue(paramLine.toString(), "name=\"");
	    if (paramName == null) {
		throw new RuntimeException("parse error - name field not found");
	    }
	    String fileName = extractParamValue(paramLine.toString(), "filename=\"");
	    String contentTypeAny = null;
	    // The content type is the whole rest of the joined header text after Content-Type:,
	    // trimmed.
	    int typeIndex = paramLine.toString().indexOf("Content-Type:");
	    if (typeIndex > -1) {
		contentTypeAny = paramLine.toString().substring(
		    typeIndex + "Content-Type:".length()).trim();
	    }
	    String paramValue = null;
	    if (fileName == null) {
		paramValue = new String(fileData, encoding);
	    } else {
		FilePart fileObj = new FilePart();
		fileObj.setNameAttribute(paramName);
		fileObj.setOriginalLocalFilename(fileName);
		fileObj.setContentType(contentTypeAny);
		fileObj.setContent(fileData, isStoreFile);
		// A second file under the same field name replaces the first one here, while parameters
		// keep both filenames.
		files.put(paramName, fileObj);
		paramValue = fileName;
	    }
	    // With the default iso-8859-1, this round trip restores the original bytes and then
	    // decodes them as UTF-8.
	    if (this.encoding.toLowerCase().equals("none") == false) {
		paramValue = new String(paramValue.getBytes(this.encoding),
					"UTF-8");
	    }
	    String[] paramValues;
	    // A repeated field name grows the array by one element, and earlier values stay first.
	    if ((paramValues = (String[])parameters.get(paramName)) == null) {
		paramValues = new String[1];
		paramValues[0] = paramValue;
	    } else {
		String paramValues2[] = new String[paramValues.length + 1];
		System.arraycopy(paramValues, 0, paramValues2, 0, paramValues.length);
		paramValues2[paramValues.length] = paramValue;
		paramValues = paramValues2;
	    }
	    parameters.put(paramName, paramValues);
	}

	return parameters;
    }

    public final Map getFiles() {
	return files;
    }
    
    /**
     * Reads one line into the shared buffer and adds its length to bytesRead, throwing once the
     * total passes maxSize. It returns null at end of stream, and otherwise the line decoded in
     * encoding with its ending removed.
     */
    private String readLine() throws IOException {
	String line;
	lineLength = inputStream.readLine(buffer, 0, buffer.length);
	if (lineLength == -1) return null;
	bytesRead += lineLength;
	if (bytesRead > maxSize) {
	    throw new MaxUploadSizeException("max size exceeded");    
	}
	byte[] trimedBuff = trimLineEnding(buffer, lineLength);
	line = new String(trimedBuff, 0, trimedBuff.length, encoding);
	return line;
    }

    // strips a trailing LF, CRLF or CR, or their 16-bit forms ending in a zero byte
    private static byte[] trimLineEnding(byte[] data, int dataLen) {
	byte[] data2;
	int len = dataLen;
	// For "a\r\n" (dataLen 3), the LF and then the CR are dropped, which leaves len 1 and the copy
	// "a".
	if (len >= 1 && data[len - 1] == '\n') {
	    len--;
	    if (dataLen >= 2 && data[len - 1] == '\r') {
		len--;
	    }
	} else if (len >= 1 && data[len - 1] == '\r') {
	    len--;
	} else if (len >= 1 && data[len - 1] == 0x00) {
	    len--;
	    if (dataLen >= 2 && data[len - 1] == '\n') {
		len--;
		if (dataLen >= 3 && data[len - 1] == 0x00) {
		    len--;
		    if (dataLen >= 4 && data[len - 1] == '\r') {
			len--;
		    }
		}
	    }
	}
	data2 = new byte[len];
	System.arraycopy(data, 0, data2, 0, len);
	return data2;
    }

    /**
     * Returns the text between subs and the next double quote, or null if either is missing. For
     * form-data; name="title" with subs name=" it gives title.
     */
    private static String extractParamValue(String s, String subs) {
	int start = s.indexOf(subs);
	String value;
	if (start == -1) return null;
	value = s.substring(start + subs.length());            
	int end = value.indexOf("\"");
	if (end == -1) return null;
	value = value.substring(0, end);
	return value;
    }

}
