package org.daldelin.oak.core.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Field Value (File Upload) Attribute
 *
 * @model=FilePart
 */
public class FilePartFieldAttribute extends FieldAttribute {
	/**
	 * ValidateError
	 *
	 */
	protected static final int
		ERROR_NONE = 0,
		ERROR_NULL_VALUE = 1,
		ERROR_EMPTY_VALUE = 2,
		ERROR_INVALID_CONTENT_TYPE = 3,
		ERROR_INVALID_FILE_EXTENSION = 4,
		ERROR_TOO_SMALL = 5,
		ERROR_TOO_LARGE = 6;
		
	/**
	 * Upper bound used when no maximum is set; unlimitSize restores it, so an unset maximum never
	 * rejects an int size.
	 */
	protected static final int DEFAULT_MAX_SIZE = Integer.MAX_VALUE;
	
	protected boolean notEmpty = false;
	protected FilePart value;
	protected boolean limitContentType = false;
	protected List acceptContentTypeList;
	protected boolean limitFileExtension = false;
	protected List acceptFileExtensionList;
	protected boolean limitSize = false;
	protected int byteSize;
	protected int minSize = 0;
	protected int maxSize = DEFAULT_MAX_SIZE;

	/**
	 * Constructor
	 *
	 */
	public FilePartFieldAttribute() {
	}

	/**
	 * Constructor
	 *
	 * @param value File Upload Value
	 */
	public FilePartFieldAttribute(FilePart value) {
		setValue(value);
	}

	/**
	 * Setter
	 *
	 * @param value File Upload Value
	 */
	public void setValue(FilePart value) {
		// A null argument clears the value, and isNotNullValue then reports the field as null.
		if (value != null) {
			this.value = value;
		}
		else {
			this.value = null;
		}
	}

	/**
	 * Getter
	 *
	 * @return File Upload Value
	 */
	public FilePart getValue() {
		return value;
	}

	/**
	 * Setter
	 *
	 * @param notEmpty Not Empty Flag
	 */
	public void setNotEmpty(boolean notEmpty) {
		this.notEmpty = notEmpty;
	}

	/**
	 * Not Empty Flag Tester
	 *
	 * @return false=can be empty(default), true=cannot be empty
	 */
	public boolean isNotEmpty() {
		return notEmpty;
	}

	/**
	 * Getter
	 *
	 * @return File Upload Value Content Type
	 */
	public String getContentType() {
		// Dereferences value directly, so this throws NullPointerException when no value is set.
		return value.getContentType();
	}

	/**
	 * Tester of Content Type Limitation
	 *
	 * @return false=no limit in content type(default), true=limit content type
	 */
	public boolean isLimitContentType() {
		return limitContentType;
	}

	/**
	 * Getter
	 *
	 * @return First Content Type acceptable for file upload
	 */
	public String getAcceptContentType() {
		// Only the first entry is returned. The result is null both when the list is unset and
		// when it is empty.
		if (acceptContentTypeList != null && acceptContentTypeList.size() > 0) {
			return (String) acceptContentTypeList.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Getter
	 *
	 * @return Content Type list acceptable for file upload
	 */
	public List getAcceptContentTypeList() {
		return acceptContentTypeList;
	}

	/**
	 * Getter
	 *
	 * @return File Extension of File Upload Value
	 */
	public String getFileExtension() {
		return value.getFileExtension();
	}

	/**
	 * Tester of File Extension Limitation
	 *
	 * @return false=no limit in file extension(default), true=limit file extension
	 */
	public boolean isLimitFileExtension() {
		return limitFileExtension;
	}

	/**
	 * Getter
	 *
	 * @return First File Extension acceptable for file upload
	 */
	public String getAcceptFileExtension() {
		if (acceptFileExtensionList != null && acceptFileExtensionList.size() > 0) {
			return (String) acceptFileExtensionList.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Getter
	 *
	 * @return File Extension list acceptable for file upload
	 */
	public List getAcceptFileExtensionList() {
		return acceptFileExtensionList;
	}

	/**
	 * Tester of File Size Limitation
	 *
	 * @return false=no limit in file Size(default), true=limit file size
	 */
	public boolean isLimitSize() {
		return limitSize;
	}

	/**
	 * Getter
	 *
	 * @return Minimum File Size acceptable for file upload
	 */
	public int getMinSize() {
		return minSize;
	}

	/**
	 * Getter
	 *
	 * @return Maximum File Size acceptable for file upload
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * Setter
	 *
	 * @contentType File Content Type acceptable for file upload
	 */
	public void setAcceptContentType(String contentType) {
		// Replaces any earlier list with a one-entry list. limitContentType is left as it is, and
		// isValidContentType reads the list, not that flag.
		acceptContentTypeList = new ArrayList();
		acceptContentTypeList.add(contentType);
	}

	/**
	 * Setter
	 *
	 * @contentType Add File Content Type acceptable for file upload
	 */
	public void addAcceptContentType(String contentType) {
		if (acceptContentTypeList == null) {
			acceptContentTypeList = new ArrayList();
		}
		acceptContentTypeList.add(contentType);
	}

	/**
	 * Setter
	 *
	 * @contentType File Content Type List acceptable for file upload
	 */
	public void setAcceptContentTypeList(List acceptContentTypeList) {
		// The list is stored by reference, so later changes by the caller affect validation. An
		// empty list rejects every content type.
		this.acceptContentTypeList = acceptContentTypeList;
	}

	/**
	 * Unsetter
	 *
	 */
	public void unsetAcceptContentType() {
		this.acceptContentTypeList = null;
		limitContentType = false;
	}

	/**
	 * Setter
	 *
	 * @extension File Extension acceptable for file upload
	 */
	public void setAcceptFileExtension(String extension) {
		acceptFileExtensionList = new ArrayList();
		acceptFileExtensionList.add(extension);
	}

	/**
	 * Setter
	 *
	 * @extension Add File Extension acceptable for file upload
	 */
	public void addAcceptFileExtension(String extension) {
		if (acceptFileExtensionList == null) {
			acceptFileExtensionList = new ArrayList();
		}
		acceptFileExtensionList.add(extension);
	}

	/**
	 * Setter
	 *
	 * @extension File Extension List acceptable for file upload
	 */
	public void setAcceptFileExtensionList(List acceptFileExtensionList) {
		this.acceptFileExtensionList = acceptFileExtensionList;
	}

	/**
	 * Unsetter
	 *
	 */
	public void unsetAcceptFileExtension() {
		this.acceptFileExtensionList = null;
		limitFileExtension = false;
	}

	/**
	 * Setter
	 *
	 * @param minSize File Size Lower Limit acceptable for file upload
	 * @param maxSize File Size Upper Limit acceptable for file upload
	 */
	public void limitSize(int minSize, int maxSize) {
		// Equal bounds are allowed and accept exactly one size.
		if (maxSize < minSize) {
			throw new IllegalArgumentException();
		}

		this.minSize = minSize;
		this.maxSize = maxSize;
		limitSize = true;
	}

	/**
	 * Setter
	 *
	 * @param minSize File Size Lower Limit acceptable for file upload
	 */
	public void limitMinSize(int minSize) {
		// Checked against the current maximum, so to raise the minimum above it, call limitMaxSize
		// first.
		if (maxSize < minSize) {
			throw new IllegalArgumentException();
		}

		this.minSize = minSize;
		limitSize = true;
	}

	/**
	 * Setter
	 *
	 * @param maxSize File Size Upper Limit acceptable for file upload
	 */
	public void limitMaxSize(int maxSize) {
		// Checked against the current minimum, so to lower the maximum below it, call limitMinSize
		// first.
		if (maxSize < minSize) {
			throw new IllegalArgumentException();
		}

		this.maxSize = maxSize;
		limitSize = true;
	}

	/**
	 * Unsetter
	 *
	 */
	public void unlimitSize() {
		minSize = 0;
		maxSize = DEFAULT_MAX_SIZE;
		limitSize = false;
	}

	/**
	 * Field Value Validator
	 *
	 * @return true=valid, false=invalid
	 */
	public boolean validate() {
		int error;
		// Only the first failing check is reported, because internalValidate returns a single
		// code.
		if ((error = internalValidate()) == ERROR_NONE) {
			return true;
		}

		InvalidFieldValueHandler invalidFieldValueHandler;
		if ((invalidFieldValueHandler = getInvalidFieldValueHandler()) != null) {
			// A null value goes to nullValue on any handler type. The other codes need an
			// InvalidFilePartFieldValueHandler; a plain handler gets invalidValue instead.
			if (error == ERROR_NULL_VALUE) {
				invalidFieldValueHandler.nullValue();
			}
			else if (invalidFieldValueHandler instanceof InvalidFilePartFieldValueHandler) {
				InvalidFilePartFieldValueHandler extInvalidFieldValueHandler = (InvalidFilePartFieldValueHandler) invalidFieldValueHandler;
				switch (error) {
					case ERROR_EMPTY_VALUE:
						extInvalidFieldValueHandler.emptyValue();
						break;
					case ERROR_INVALID_CONTENT_TYPE:
						extInvalidFieldValueHandler.invalidContentType();
						break;
					case ERROR_INVALID_FILE_EXTENSION:
						extInvalidFieldValueHandler.invalidFileExtension();
						break;
					case ERROR_TOO_SMALL:
						extInvalidFieldValueHandler.tooSmall();
						break;
					case ERROR_TOO_LARGE:
						extInvalidFieldValueHandler.tooLarge();
						break;
					default:
						extInvalidFieldValueHandler.invalidValue();
						break;
				}
			}
			else {
				invalidFieldValueHandler.invalidValue();
			}
		}
		return false;
	}

	/**
	 * Internal Validity Tester
	 *
	 * @return @see ValidateError
	 */
	protected int internalValidate() {
		// Checks run in order: null, empty, content type, extension, size. A null or empty value
		// passes unless its flag is set, and it skips the later checks.
		if (! isNotNullValue()) {
			if (isNotNull()) {
				return ERROR_NULL_VALUE;
			}
		}
		else if (! isNotEmptyValue()) {
			if (isNotEmpty()) {
				return ERROR_EMPTY_VALUE;
			}
		}
		else {
			if (! isValidContentType()) {
				return ERROR_INVALID_CONTENT_TYPE;
			}
			else if (! isValidFileExtension()) {
				return ERROR_INVALID_FILE_EXTENSION;
			}
			else if (isLimitSize()) {
				// This local hides the byteSize field, which is left untouched.
				int byteSize;
				if ((byteSize = valueByteSize()) < getMinSize()) {
					return ERROR_TOO_SMALL;
				}
				else if (byteSize > getMaxSize()) {
					return ERROR_TOO_LARGE;
				}
			}
		}
		return ERROR_NONE;
	}

	/**
	 * File Size Calculator
	 *
	 * @return Filer Size of Field Value
	 */
	protected int valueByteSize() {
		// The cast narrows the content size to int for comparison with minSize and maxSize.
		return (int) value.getContentSize();
	}

	/**
	 * Content Type Matching Tester
	 *
	 * @return file content type matches acceptable content type pattern.
	 */
	protected boolean isValidContentType() {
		// A null value counts as valid here; the null rule is enforced only in internalValidate.
		if (! isNotNullValue()) {
			return true;
		}

		if (getAcceptContentTypeList() == null) {
			return true;
		}

		Iterator it = getAcceptContentTypeList().iterator();
		while (it.hasNext()) {
			// Exact, case-sensitive match against each entry.
			if (it.next().equals(value.getContentType())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * File Extension Matching Tester
	 *
	 * @return file extension matches acceptable extension pattern.
	 */
	protected boolean isValidFileExtension() {
		if (! isNotNullValue()) {
			return true;
		}

		if (getAcceptFileExtensionList() == null) {
			return true;
		}

		Iterator it = getAcceptFileExtensionList().iterator();
		while (it.hasNext()) {
			if (it.next().equals(value.getFileExtension())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Null Value Tester
	 *
	 * @return false=null value, true=not null value
	 */
	protected boolean isNotNullValue() {
		String filename;
		// A value with a missing or empty original filename counts as null, even if it has
		// content.
		if (value == null || (filename = value.getOriginalLocalFilename()) == null || filename.length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Empty Value Tester
	 *
	 * @return false=empty value, true=not empty value
	 */
	protected boolean isNotEmptyValue() {
		// A null value reports as not empty, so the null and empty errors never overlap.
		if (! isNotNullValue()) {
			return true;
		}

		// A content size of zero is empty.
		if (value.getContentSize() > 0) {
			return true;
		}

		return false;
	}
}
