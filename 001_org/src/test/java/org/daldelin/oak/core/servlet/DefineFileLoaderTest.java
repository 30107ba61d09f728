/*
 * Checks that DefineFileLoader rereads its define file once the file's modification time changes.
 * The check interval is set to 0 through the shared SystemContext environment.
 */
package org.daldelin.oak.core.servlet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.daldelin.oak.core.utils.SystemContext;
import org.junit.jupiter.api.Test;

class DefineFileLoaderTest {

    @Test
    void reloadsChangedDefineFile() throws Exception {
        // Kept until the JVM ends: the setting below stays in the shared environment.
        File file = File.createTempFile("define", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "a=1\nb=2\n");
        // Fixed timestamps 100 seconds apart make the change visible whatever the file system's
        // time resolution.
        file.setLastModified(1_000_000_000_000L);
        SystemContext context = new SystemContext();
        context.setEnvironment("oak.FileTransferDefineFilePath", file.getPath());
        context.setEnvironment("oak.FileTransferDefineFileCheckInterval", "0");

        Properties p = DefineFileLoader.getDefineProperties();
        assertEquals("1", p.getProperty("a"));
        assertEquals("2", p.getProperty("b"));

        Files.writeString(file.toPath(), "a=3\n");
        file.setLastModified(1_000_000_100_000L);
        // The pause lets some time pass after the last load before the next call checks the file.
        Thread.sleep(20);
        p = DefineFileLoader.getDefineProperties();
        assertEquals("3", p.getProperty("a"));
        // b is gone, so the reload replaces the properties rather than merging into them.
        assertNull(p.getProperty("b"));
    }
}
