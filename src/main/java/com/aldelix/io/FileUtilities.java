/*
 * Opens a text file as a buffered Reader whose charset comes from a leading byte-order mark when
 * there is one. The mark itself is stepped past, so the reader starts at the first character of
 * text.
 */
package com.aldelix.io;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/** Helpers for reading files.
  */
public class FileUtilities {

    /** Open a text file for reading.  A byte-order mark at its start picks
      * the charset (UTF-8, UTF-16LE or UTF-16BE) and is not returned;
      * without one the platform default charset is used.
      * @param file Text file to read
      * @return A buffered reader on the text of the file
      * @throws IOException if the file could not be opened or read
      */
    public static Reader openText(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        // Marking before the three peek reads lets reset go back to the first byte, so a file
        // without a mark loses nothing. In a file shorter than three bytes, each missing read
        // gives -1, which matches no branch.
        in.mark(3);
        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        Charset charset = Charset.defaultCharset();
        if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
            charset = Charset.forName("UTF-8");
            in.skip(3);
        } else if (b0 == 0xFF && b1 == 0xFE) {
            charset = Charset.forName("UTF-16LE");
            // UTF-16 marks are two bytes long, so only two are skipped and the third peeked byte
            // stays as the start of the text.
            in.skip(2);
        } else if (b0 == 0xFE && b1 == 0xFF) {
            charset = Charset.forName("UTF-16BE");
            in.skip(2);
        }
        return new BufferedReader(new InputStreamReader(in, charset));
    }
}
