package com.torronix.enterprise.testdistribution.common.client.filetransfer;

/**
 * For each attempt, Started comes first and Finished last; Progressed carries the running total.
 */
public interface UploadListener {

    void onEvent(UploadStarted event);

    void onEvent(UploadProgressed event);

    void onEvent(UploadFinished event);
}
