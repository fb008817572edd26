/*
 * Tests that DebugProperties reads flags from diagnostic.properties in the configured folder and
 * turns on only those whose value is true. Case does not matter, and surrounding spaces are
 * allowed.
 */
package com.aldelix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import com.aldelix.trainer.model.SystemProperties;
import org.junit.Test;

/**
 * The diagnostic flags. Runs in a JVM of its own, so that the flags first load from the
 * config folder set here.
 */
public class DebugPropertiesTest
{
    @Test
    public void onlyTrueInAnyCaseTurnsAFlagOn() throws Exception
    {
        File folder = Files.createTempDirectory("config").toFile();
        FileWriter out = new FileWriter(new File(folder, "diagnostic.properties"));
        out.write("shouted= TRUE \nagreed=yes\n");
        out.close();
        // This must be set before the first getDebugState call.
        SystemProperties.CONFIG_FILE_LOCATION = folder.getPath();

        assertTrue(DebugProperties.getDebugState("shouted"));
        assertFalse(DebugProperties.getDebugState("agreed"));
        // A key missing from the file is off.
        assertFalse(DebugProperties.getDebugState("absent"));
    }
}
