/*
 * Wraps a session token string as a value type whose equality and hash code follow the string.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.rpc;

public final class RpcSessionToken {

    public final String value;

    public RpcSessionToken(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RpcSessionToken that = (RpcSessionToken) o;
        // value must be non-null here and in hashCode, both of which dereference it.
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "RpcSessionToken{" + this.value + "}";
    }
}
