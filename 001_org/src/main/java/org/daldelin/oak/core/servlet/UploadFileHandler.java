/*
 * Collects uploaded file parts and the paths where they will be saved, either from a request
 * parameter map or from an UploadRemoteData, and then saves or deletes those files. load or
 * setUploadData must be called first, or every other public method throws IllegalStateException.
 * Whichever of the two is called later decides the source, because load clears the remote data and
 * setUploadData clears the map.
 */
package org.daldelin.oak.core.servlet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.daldelin.oak.OakConfig;
import org.daldelin.oak.core.relay.UploadRemoteData;
import org.daldelin.oak.core.utils.FilePart;

public final class UploadFileHandler {
    private static String fileSeparator = File.separator;
    
    private Map parameterMap;
    private String suffix;
    private UploadRemoteData uploadData;
    private boolean initialized;
    /**
     * Parallel lists filled by load, where index i in each list belongs to the same part. A
     * repeated load appends to them without clearing.
     */
    private List fileParts = new ArrayList();
    private List directories = new ArrayList();
    private List fileNames = new ArrayList();
    private List paths = new ArrayList();
    
    public UploadFileHandler() {
    }
    
    /**
     * Reads 'oakUploadFile'+suffix if present, then numbered keys from 1 upward until one is
     * missing. Example with suffix '_a': keys oakUploadFile_a and oakUploadFile2_a collect only
     * the first, because oakUploadFile1_a is missing and the scan stops there.
     */
    public final void load(Map parameterMap, String suffix) {
        this.parameterMap = parameterMap;
        this.suffix = suffix;
        
        int index = 0;
        FilePart filePart = null;
        String directory = null;
        String fileName = null;
        
        filePart = (FilePart) parameterMap.get("oakUploadFile" + this.suffix);
        if (filePart == null) {
            filePart = 
                (FilePart) parameterMap.get("oakUploadFile" + (++index) + this.suffix);
        }
        
        while (filePart != null) {
            // Every part is stored under the configured temporary directory with its part file
            // name. The separator is added only to the stored path, and the directories list keeps
            // the raw value.
            directory = OakConfig.getTmpDir();
            fileName = filePart.getFileName();
            
            fileParts.add(filePart);
            directories.add(directory);
            fileNames.add(fileName);
            
            if (!directory.endsWith(fileSeparator)) {
                directory += fileSeparator;
            }
            paths.add(directory + fileName);
            
            filePart = 
                (FilePart) parameterMap.get("oakUploadFile" + (++index) + this.suffix);
        }
        
        this.uploadData = null;
        this.initialized = true;
    }

    public final void setUploadData(UploadRemoteData uploadData) {
        this.uploadData = uploadData;
        this.parameterMap = null;
        this.initialized = true;
    }
    
    public final List getFileParts() {
        if (!initialized) {
            throw new IllegalStateException("request data not set");
        }
        
        if (uploadData != null) {
            return uploadData.getFilePartList();
        } else {
            return fileParts;
        }
    }

    public final List getDirectories() {
        if (!initialized) {
            throw new IllegalStateException("request data not set");
        }

        if (uploadData != null) {
            return uploadData.getDirectoryList();
        } else {
            return directories;
        }
    }

    public final List getFileNames() {
        if (!initialized) {
            throw new IllegalStateException("request data not set");
        }

        if (uploadData != null) {
            return uploadData.getFileNameList();
        } else {
            return fileNames;
        }
    }

    private List getPaths() {
        if (!initialized) {
            throw new IllegalStateException("request data not set");
        }

        if (uploadData != null) {
            return uploadData.getPathList();
        } else {
            return paths;
        }
    }
    
    public final boolean getDeleteFileFlag() {
        if (!initialized) {
            throw new IllegalStateException("request data not set");
        }

        boolean deleteFileFlag = false;
        String str = null;

        if (parameterMap != null) {
            str = (String) parameterMap.get("omeUploadDeleteFile" + this.suffix);
            // Only 'true', in any letter case, gives true, and a missing parameter gives false.
            // The map value must be a String.
            deleteFileFlag = new Boolean(str).booleanValue();
        } else if (uploadData != null) {
            deleteFileFlag = uploadData.getDeleteFileFlag();
        }

        return deleteFileFlag;
    }

    /**
     * Writes each part's content to the path at the same index and stops at the shorter list. A
     * part without an original local filename, such as an empty file field, is skipped. An
     * existing file at the path is overwritten.
     */
    public final void saveFiles() throws IOException {
        if (!initialized) {
            throw new IllegalStateException("request data not set");
        }

        List fileParts = getFileParts();
        List paths = getPaths();
        
        FilePart filePart = null;
        String fileName = null;
        byte[] contents = null;
        String path = null;
        
        for (int i = 0; (i < fileParts.size()) && (i < paths.size()); i++) {
            filePart = (FilePart) fileParts.get(i);
            fileName = filePart.getOriginalLocalFilename();
            if (fileName == null || fileName.length() == 0) {
                continue;
            }
            contents = filePart.getContent();
            path = (String) paths.get(i);

            OutputStream output = null;
            try {
                output = new BufferedOutputStream(new FileOutputStream(path));
                output.write(contents, 0, contents.length);
                output.flush();
            } finally {
                if (output != null) {
                    output.close();
                }
            }
        }
    }
    
    /**
     * Deletes each path that exists and is a regular file. Directories and missing paths are
     * skipped, and a failed delete is not reported.
     */
    public final void deleteFiles() {
        if (!initialized) {
            throw new IllegalStateException("request data not set");
        }

        List paths = getPaths();
        if (paths != null) {
            File file = null;
            for (String path : (List<String>)paths) {
                file = new File(path);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
