package org.daldelin.oak;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.util.jar.JarFile;

/**
 * Adds jars to the application class loader. The Instrumentation comes from the
 * Launcher-Agent-Class entry of bootstrap.jar's manifest, so "java -jar" needs no flag.
 */
public final class ClassLoaderUtil {

    private static Instrumentation instrumentation = null;

    private ClassLoaderUtil() {
    }

    /**
     * Called by the JVM before Bootstrap.main when started with "java -jar bootstrap.jar".
     */
    public static void agentmain(String args, Instrumentation inst) {
        instrumentation = inst;
    }

    /**
     * Appends a jar to the system class loader's search path.
     */
    public static void addExtClassPath(File file) throws Exception {
        if (instrumentation == null) {
            throw new IllegalStateException("not started through bootstrap.jar: " + file);
        }
        instrumentation.appendToSystemClassLoaderSearch(new JarFile(file));
    }
}
