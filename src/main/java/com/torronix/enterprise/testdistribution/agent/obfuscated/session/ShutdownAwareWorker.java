/*
 * Links a worker to a ShutdownController. Once started, the worker registers itself as a listener,
 * so a controller shutdown calls initiateShutdown on the delegate. stop unregisters it before
 * stopping the delegate.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.protocol.Worker;
import com.torronix.enterprise.testdistribution.agent.protocol.WorkerContext;

class ShutdownAwareWorker implements ShutdownController.ShutdownListener, Worker {

    private final ShutdownController shutdownController;
    private final Worker delegate;

    ShutdownAwareWorker(ShutdownController shutdownController, Worker delegate) {
        this.shutdownController = shutdownController;
        this.delegate = delegate;
    }

    @Override
    public void onShutdown(String reason) {
        initiateShutdown(reason);
    }

    @Override
    public void start(WorkerContext context) throws Exception {
        delegate.start(context);
        // Registered only after the delegate has started. If the controller is already shut down,
        // addListener notifies at once, which reaches a started delegate.
        shutdownController.addListener(this);
    }

    @Override
    public void handle(byte[] message) throws Exception {
        delegate.handle(message);
    }

    @Override
    public void initiateShutdown(String reason) {
        delegate.initiateShutdown(reason);
    }

    @Override
    public void stop() {
        // Unregistering first means later shutdowns no longer reach a delegate that is being
        // stopped.
        shutdownController.removeListener(this);
        delegate.stop();
    }

}
