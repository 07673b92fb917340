/*
 * Loads a Worker implementation from a jar and delegates to it. start reads the Worker-Class
 * manifest attribute and loads that class in a new URLClassLoader whose parent is this class's
 * loader. It then creates an instance with the no-argument constructor and starts it. handle and
 * initiateShutdown forward to that instance and need start to have created it. stop stops the
 * instance, closes the loader and deletes the jar, ignoring I/O failures from the last two steps.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.protocol.Worker;
import com.torronix.enterprise.testdistribution.agent.protocol.WorkerContext;
import com.torronix.nullability.Nullable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WorkerJarLoader implements Worker {

    private static final Logger logger = LoggerFactory.getLogger(WorkerJarLoader.class);

    private final Path workerJar;

    @Nullable
    private URLClassLoader classLoader;

    @Nullable
    private Worker worker;

    WorkerJarLoader(Path workerJar) {
        this.workerJar = workerJar;
    }

    @Override
    public void start(WorkerContext context) throws Exception {
        // Assigned before start is called, so if start throws, stop can still stop the instance.
        worker = createWorker();
        worker.start(context);
    }

    @Override
    public void handle(byte[] message) throws Exception {
        // Called before start, this throws NullPointerException.
        Objects.requireNonNull(worker).handle(message);
    }

    @Override
    public void initiateShutdown(String reason) {
        // The JVM throws AbstractMethodError when the loaded class lacks this interface method;
        // that case only logs a warning.
        try {
            Objects.requireNonNull(worker).initiateShutdown(reason);
        } catch (AbstractMethodError ignore) {
            // ignore this error as user might not have updated Gradle plugin/build yet
            logger.warn("Worker does not support graceful termination; please upgrade your build to use the latest plugin/extension version.");
        }
    }

    @Override
    public void stop() {
        // A null worker, from a start that failed before creating it, is skipped, but the loader
        // is still closed and the jar still deleted.
        if (worker != null) {
            worker.stop();
        }
        closeClassLoader();
        deleteWorkerJar();
    }

    private Worker createWorker() throws Exception {
        String workerClassName = readWorkerClassName();
        Class<?> workerClass = loadWorkerClass(workerClassName);
        // Needs a no-argument constructor reachable from here. The cast works because Worker comes
        // from the parent loader the jar shares.
        return (Worker) workerClass.getDeclaredConstructor().newInstance();
    }

    private String readWorkerClassName() throws IOException {
        try (JarInputStream in = new JarInputStream(new BufferedInputStream(Files.newInputStream(workerJar)))) {
            // JarInputStream returns null when the jar has no manifest, which makes this line
            // throw NullPointerException.
            Attributes attributes = in.getManifest().getMainAttributes();
            return getWorkerClassName(attributes);
        }
    }

    private static String getWorkerClassName(Attributes attributes) {
        String className = attributes.getValue("Worker-Class");
        if (className == null) {
            throw new IllegalStateException("Corrupt worker jar: Missing Worker-Class manifest attribute.");
        }
        return className;
    }

    private Class<?> loadWorkerClass(String className) throws MalformedURLException, ClassNotFoundException {
        classLoader = new URLClassLoader(
                new URL[]{workerJar.toUri().toURL()},
                this.getClass().getClassLoader()
        );
        // Passing true runs the class's static initializers now, inside the new loader.
        return Class.forName(className, true, classLoader);
    }

    private void closeClassLoader() {
        try {
            if (classLoader != null) {
                classLoader.close();
            }
        } catch (IOException ignored) {
            // noop
        }
    }

    private void deleteWorkerJar() {
        try {
            Files.delete(workerJar);
        } catch (IOException ignored) {
            // noop
        }
    }
}
