/*
 * Makes the single shared JsonCodec available to Guice injection by binding its type to
 * JsonCodec.INSTANCE.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.codec;

import com.google.inject.AbstractModule;

public final class CodecModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(JsonCodec.class).toInstance(JsonCodec.INSTANCE);
    }

}
