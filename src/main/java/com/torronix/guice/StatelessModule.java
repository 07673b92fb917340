package com.torronix.guice;

import com.google.inject.AbstractModule;

/**
 * A module without state: all instances of one class are equal, so Guice installs it once however
 * often it is installed.
 */
public abstract class StatelessModule extends AbstractModule {

    @Override
    protected final void configure() {
        configureBindings();
    }

    protected abstract void configureBindings();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

}
