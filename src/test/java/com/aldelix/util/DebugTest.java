/*
 * Tests Debug's log file and listeners. Messages and exception traces go to diagnostic.log in the
 * preferences folder, and each message reaches the added listeners. A UTF-16LE text file is copied
 * into the log between marker lines. Both tests share one temp folder, set once before Debug is
 * first used.
 */
package com.aldelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.aldelix.trainer.model.SystemProperties;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The diagnostic log. Runs in a JVM of its own, so that Debug first loads with the
 * preferences location set here.
 */
public class DebugTest
{
    /**
     * Temp folder used as the preferences location; it holds diagnostic.log and the imported
     * report.
     */
    private static File _folder;

    @BeforeClass
    public static void setPreferencesLocation() throws Exception
    {
        _folder = Files.createTempDirectory("prefs").toFile();
        SystemProperties.PREFS_FILE_LOCATION = _folder.getPath();
    }

    @Test
    public void writesTheLogAndHandsEachMessageToTheListeners() throws Exception
    {
        final List<String> received = new ArrayList<String>();
        Debug.addListener(new DebugListener()
        {
            public void messageSent(String message)
            {
                received.add(message);
            }
        });
        Debug.out("first message");
        Debug.out("failed here", new IllegalStateException("broken"));
        // There is one listener call per out call, even for the call with an exception, and the
        // message arrives exactly as passed.
        assertEquals(2, received.size());
        assertEquals("first message", received.get(0));

        String log = log();
        assertTrue(log, log.contains("first message\n"));
        // The exception's toString follows the message on its own line, followed by tab-indented
        // stack frames.
        assertTrue(log, log.contains("failed here\njava.lang.IllegalStateException: broken\n\tat "));
    }

    @Test
    public void importsAUtf16FileBetweenItsMarkerLines() throws Exception
    {
        File report = new File(_folder, "report.txt");
        Writer out = new OutputStreamWriter(new FileOutputStream(report), "UTF-16LE");
        // The text starts with a byte-order mark, which the import is expected to drop, while the
        // report's CRLF endings are expected to be kept.
        out.write("\uFEFFSystem Summary\r\nOS Name\tÜbersicht\r\n");
        out.close();
        Debug.importTextFile(report);
        // The file's lines appear as read, followed by a blank line before the end marker.
        assertTrue(log(), log().contains("#-----> Imported file: " + report + "\nSystem Summary\r\nOS Name\tÜbersicht\r\n\n#-----> End of file: " + report + "\n"));
    }

    private static String log() throws Exception
    {
        // The log is read as UTF-8, so the non-ASCII character matches only if the import decoded
        // the UTF-16 text correctly.
        return new String(Files.readAllBytes(new File(_folder, "diagnostic.log").toPath()), "UTF-8");
    }
}
