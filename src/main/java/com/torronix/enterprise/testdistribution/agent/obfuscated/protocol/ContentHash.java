/*
 * Immutable pair of a namespace and a value that names a piece of content by its hash; both
 * factories check each string before building the generated implementation.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;

import java.util.regex.Pattern;

import org.immutables.value.Value;

@Value.Immutable
public interface ContentHash {

    /**
     * Only lowercase letters and digits, 1 to 128 characters: "ab12" passes, while "AB12" or a
     * 129-character string is rejected.
     */
    Pattern ALPHANUMERIC = Pattern.compile("[a-z0-9]{1,128}");

    static ContentHash of(String namespace, String value) {
        if (!ALPHANUMERIC.matcher(namespace).matches()) {
            throw new IllegalArgumentException("namespace must be alphanumeric: " + namespace);
        }
        if (!ALPHANUMERIC.matcher(value).matches()) {
            throw new IllegalArgumentException("value must be alphanumeric: " + value);
        }
        return ContentHashImpl.of(namespace, value);
    }

    String DEFAULT_NAMESPACE = "gradle";

    /**
     * Uses the default namespace and checks only the value.
     */
    static ContentHash of(String value) {
        if (!ALPHANUMERIC.matcher(value).matches()) {
            throw new IllegalArgumentException("value must be alphanumeric: " + value);
        }
        return ContentHashImpl.of(DEFAULT_NAMESPACE, value);
    }

    @AttributeV2(tag = 1)
    @AttributeV1(tag = 1, initial = true)
    String getNamespace();

    @AttributeV2(tag = 2)
    @AttributeV1(tag = 2, initial = true)
    String getValue();
}
