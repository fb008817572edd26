package com.aldelix.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** This FileInputStreamProvider must be used if you intend to read the file multiple times.
  */
public class FileInputStreamProvider implements InputStreamProvider {

    /** Create a FileInputStreamProvider that returns a new InputStream on the 
      * file.
      * @param file File to read in
      */
    public FileInputStreamProvider(File file) {
        // Reject null here so the failure shows at construction, not at the first getInputStream
        // call.
        if (file == null) {
            throw new NullPointerException();
        }
        this._file = file;
    }

    /** {@inheritDoc} 
      * @return {@inheritDoc} 
      * @throws IOException {@inheritDoc} 
      */
    public InputStream getInputStream() throws IOException {
        // Each call opens a new stream on the same file, which is what allows repeated reads; the
        // caller closes each one.
        return new FileInputStream(_file);
    }

    private final File _file;
}
