package com.torronix.enterprise.testdistribution.common.client.filetransfer;

/**
 * For each attempt, Started comes first and Finished last; Progressed carries the running total.
 */
public interface DownloadListener {

    void onStarted(DownloadStarted event);

    void onProgressed(DownloadProgressed event);

    void onFinished(DownloadFinished event);
}
