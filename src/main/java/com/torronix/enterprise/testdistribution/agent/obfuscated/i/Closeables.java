package com.torronix.enterprise.testdistribution.agent.obfuscated.i;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Closeables {

    /**
     * Closes all the given closables, collecting and rethrowing all exceptions that might get thrown.
     */
    public static void closeAll(AutoCloseable... closables) {
        closeAll(Arrays.asList(closables));
    }

    /**
     * Closes all the given closables, collecting and rethrowing all exceptions that might get thrown.
     */
    public static void closeAll(Iterable<? extends AutoCloseable> closeables) {
        Iterator<Exception> exceptions = closeCollectingExceptions(closeables);
        if (exceptions.hasNext()) {
            Exception root = exceptions.next();
            while (exceptions.hasNext()) {
                root.addSuppressed(exceptions.next());
            }
            // The first failure is thrown, with later ones suppressed on it, and checked
            // exceptions are wrapped. For example, an IOException followed by an
            // IllegalStateException gives a RuntimeException around the IOException, with the
            // IllegalStateException suppressed on that IOException.
            throw root instanceof RuntimeException ? (RuntimeException) root : new RuntimeException(root);
        }
    }

    /**
     * Closes all the given closables, collecting any exceptions that might get thrown.
     * <p>
     * Any {@link InterruptedException} will cause the thread to be flagged as interrupted.
     */
    private static Iterator<Exception> closeCollectingExceptions(Iterable<? extends AutoCloseable> closeables) {
        List<Exception> exceptions = new ArrayList<>();
        // Every closeable is attempted, even after an earlier one fails.
        for (AutoCloseable closable : closeables) {
            try {
                // null entries are skipped.
                if (closable != null) {
                    closable.close();
                }
            } catch (Exception e) {
                // Closing continues after an interrupt. The flag is restored so that later
                // blocking calls still see the interruption, and closeAll still throws the
                // InterruptedException, wrapped.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                exceptions.add(e);
            }
        }
        return exceptions.iterator();
    }

    private Closeables() {}
}
