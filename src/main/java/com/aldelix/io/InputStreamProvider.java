package com.aldelix.io;

import java.io.IOException;
import java.io.InputStream;

/** A source of data that can be read more than once, each time through a
  * new InputStream.
  */
public interface InputStreamProvider {

    /** Open a new InputStream on the data, positioned at its start.
      * @return A new stream, which the caller must close
      * @throws IOException if the stream could not be opened
      */
    InputStream getInputStream() throws IOException;
}
