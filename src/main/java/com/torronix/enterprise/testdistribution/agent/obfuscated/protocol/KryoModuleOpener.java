/*
 * Opens selected java.base packages to the module that holds Kryo, calling the Module API
 * reflectively so the class still loads where that API is absent.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import com.esotericsoftware.kryo.Kryo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class KryoModuleOpener {

    public static final Set<String> PACKAGES_TO_OPEN = Collections.unmodifiableSet(new TreeSet<>(Arrays.asList(
        "java.lang",
        "java.util",
        "java.nio"
    )));

    // On Java 9+, opens the listed java.base packages to Kryo's module via reflection
    @SuppressFBWarnings("INFORMATION_EXPOSURE_THROUGH_AN_ERROR_MESSAGE")
    static void openPackages() {
        try {
            // Versions such as "1.8" start with "1." and skip the work, while "11" or "17"
            // proceed.
            if (!System.getProperty("java.specification.version").startsWith("1.")) {
                Class<?> module = Class.forName("java.lang.Module");
                java.lang.reflect.Method getModule = Class.class.getMethod("getModule");
                Object baseModule = getModule.invoke(Object.class);
                Object kryoModule = getModule.invoke(Kryo.class);
                Method addOpens = module.getMethod("addOpens", String.class, module);

                // A TreeSet iterates in sorted order: java.lang, java.nio, java.util.
                for (String packageName : PACKAGES_TO_OPEN) {
                    addOpens.invoke(baseModule, packageName, kryoModule);
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so class loading continues with whatever
            // packages were opened before the error.
            e.printStackTrace();
        }
    }

}
