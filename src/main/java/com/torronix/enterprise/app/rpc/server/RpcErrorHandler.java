/*
 * Ratpack error handler for the RPC prefix. Client errors become an empty response carrying the
 * status code. Exceptions are rendered as an ErrorResponse: the exception's own for
 * ErrorException, and a generic server error otherwise. Logging is throttled per session token
 * through a cache of time stamps.
 */
package com.torronix.enterprise.app.rpc.server;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Clock;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcSessionToken;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ErrorException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ErrorResponse;

import ratpack.error.ClientErrorHandler;
import ratpack.error.ServerErrorHandler;
import ratpack.handling.Context;

@Singleton
public final class RpcErrorHandler implements ClientErrorHandler, ServerErrorHandler {

    private static final Logger LOG = LoggerFactory.getLogger(RpcErrorHandler.class);

    private static final String DEFAULT_SESSION = "default";

    private final Clock clock;

    private final Cache<String, Instant> errorLogCache;

    private final RpcServerConfig config;

    @Inject
    public RpcErrorHandler(Clock clock, RpcServerConfig serverConfig) {
        this.clock = clock;
        // Entries live twice the log interval, which is long enough to compare against it; with
        // the five-minute default they expire after ten minutes, and the next error for that key
        // is then logged again.
        this.errorLogCache = Caffeine.newBuilder()
            .expireAfterWrite(serverConfig.maxPerSessionErrorLogFrequency().toMillis() * 2, TimeUnit.MILLISECONDS)
            .build();
        this.config = serverConfig;
    }

    @Override
    public void error(Context context, int statusCode) throws Exception {
        context.getResponse()
            .status(statusCode)
            .send();
    }

    @Override
    public void error(Context context, Throwable throwable) throws Exception {
        // Invalid-session errors are never logged, and because of the short-circuit they never
        // touch the cache.
        boolean ignoreBecauseInvalidSession = ErrorException.isInvalidSession(throwable);
        if (!ignoreBecauseInvalidSession && shouldLogError(context)) {
            LOG.error("RPC endpoint error", throwable);
        }

        if (throwable instanceof ErrorException) {
            context.render(((ErrorException) throwable).error);
        } else {
            context.render(ErrorResponse.of(ErrorResponse.ErrorType.SERVER_ERROR, "an internal server error occurred"));
        }
    }

    private boolean shouldLogError(Context context) {
        // Requests that carry no RpcSessionToken, such as those rejected before authentication,
        // all share the single default key.
        String key = context.getRequest()
            .maybeGet(RpcSessionToken.class)
            .map(t -> t.value)
            .orElse(DEFAULT_SESSION);

        Instant now = clock.instant();
        Instant last = errorLogCache.getIfPresent(key);

        // Example with the five-minute default: errors at minutes 0, 3 and 6 are logged at 0 and
        // 6; the suppressed one at 3 does not move the timestamp.
        boolean should = last == null
            || now.isAfter(last.plus(config.maxPerSessionErrorLogFrequency()));

        if (should) {
            errorLogCache.put(key, now);
        }

        return should;
    }

}
