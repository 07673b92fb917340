/*
 * Read side shared by Ref and LazyRef, where a null value means unset.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.ref;

import java.util.Optional;

public interface ValueHolder<T> {

    Optional<T> getOptional();

    T get();

    boolean isUnset();
}
