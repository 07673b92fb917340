/*
 * Writes agent progress to the log at info level and worker progress at debug level.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.progress;

import com.torronix.enterprise.testdistribution.agent.protocol.WorkerProgressListener;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingProgressListener implements ProgressListener, WorkerProgressListener {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingProgressListener.class);

    @Override
    public void onProgress(Supplier<String> statusMessage) {
        // Checking the level first means the supplier is never evaluated when the message would be
        // discarded, so building the text costs nothing then.
        if (LOG.isInfoEnabled()) {
            LOG.info(statusMessage.get());
        }
    }

    @Override
    public void onWorkerProgress(Supplier<String> statusMessage) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(statusMessage.get());
        }
    }
}
