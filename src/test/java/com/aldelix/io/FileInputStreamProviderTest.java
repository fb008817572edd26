/*
 * Checks that each call to the provider opens a fresh stream. Two successive streams on a
 * three-byte temp file each return all three bytes and then end of stream.
 */
package com.aldelix.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The file can be read again through a new stream.
 */
public class FileInputStreamProviderTest
{
    @Test
    public void eachStreamReadsTheWholeFile() throws Exception
    {
        File file = File.createTempFile("provided", null);
        file.deleteOnExit();
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        InputStreamProvider provider = new FileInputStreamProvider(file);
        for (int i = 0; i < 2; i++)
        {
            InputStream in = provider.getInputStream();
            byte[] buffer = new byte[10];
            // The ten-byte buffer is larger than the file, so a single read returns exactly its
            // length.
            assertEquals(3, in.read(buffer));
            assertEquals(-1, in.read());
            in.close();
        }
    }
}
