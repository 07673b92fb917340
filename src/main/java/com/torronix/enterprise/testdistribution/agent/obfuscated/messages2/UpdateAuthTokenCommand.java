/*
 * Carries a replacement authentication token as its single attribute. A null token is rejected,
 * and toString prints token=<redacted> instead of the value, yet equals and hashCode still compare
 * the token itself.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;

import org.immutables.value.Value;

@Value.Immutable
public interface UpdateAuthTokenCommand extends ProtocolMessage {
    Class<? extends UpdateAuthTokenCommand> TYPE = UpdateAuthTokenCommandImpl.class;

    static UpdateAuthTokenCommand create(String token) {
        return UpdateAuthTokenCommandImpl.of(token);
    }

    /**
     * authentication token
     */

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    @Value.Redacted
    String getToken();
}
