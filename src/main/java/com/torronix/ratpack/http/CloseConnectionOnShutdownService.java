package com.torronix.ratpack.http;

import com.google.inject.Singleton;

import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

import ratpack.handling.Context;
import ratpack.service.Service;
import ratpack.service.StopEvent;

/**
 * Closes the connections of the registered requests when the server stops, so long-lived responses
 * such as event streams do not hold up the shutdown. Bind it explicitly, so Ratpack finds it as a
 * service.
 */
@Singleton
public final class CloseConnectionOnShutdownService implements Service {

    // A channel group forgets each channel as it closes.
    private final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    public void register(Context ctx) {
        channels.add(ctx.getDirectChannelAccess().getChannel());
    }

    @Override
    public void onStop(StopEvent event) {
        channels.close();
    }

}
