/*
 * Calls KryoModuleOpener.openPackages while System.err is captured and expects nothing to be
 * printed. It then checks that every package in PACKAGES_TO_OPEN of java.base is open to Kryo's
 * module. The finally block restores System.err even when openPackages throws.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esotericsoftware.kryo.Kryo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Runs with the opens that the agent jar's manifest gives (surefire's argLine holds the same).
 */
class KryoModuleOpenerTest {

    @Test
    void opensEveryListedPackageToKryoWithoutAnError() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            KryoModuleOpener.openPackages();
        } finally {
            System.setErr(err);
        }
        // An empty capture means opening printed no warning or error.
        assertEquals("", printed.toString());
        for (String packageName : KryoModuleOpener.PACKAGES_TO_OPEN) {
            // Object.class.getModule() is java.base, the module the listed packages are checked
            // in.
            assertTrue(Object.class.getModule().isOpen(packageName, Kryo.class.getModule()), packageName);
        }
    }
}
