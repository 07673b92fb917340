/*
 * Checks that an appender attached at root level through Logging.attachAppender receives events
 * from both loggers the test writes to, and that closing the returned handle stops delivery from
 * both. The appender only records each formatted message. The final list therefore shows exactly
 * which of the four log calls got through.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class AttachedAppenderTest {

    @Test
    void closingARootAttachmentDetachesItFromRootAndTheNamedLoggers() throws Exception {
        // Sets up the logging configuration used in tests before anything is attached.
        Logging.initForTesting();
        // Collects formatted messages in arrival order for the final comparison.
        List<String> received = new CopyOnWriteArrayList<>();
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                received.add(event.getMessage().getFormattedMessage());
            }
        };

        // Attached at INFO, so the INFO call on the second logger must arrive as well as the WARN
        // on the first.
        AutoCloseable attachment = Logging.attachAppender("root", Level.INFO, appender);
        LoggerFactory.getLogger("org.example.Other").warn("root, attached");
        LoggerFactory.getLogger("com.torronix.Other").info("named, attached");
        // After close, neither the WARN nor the INFO that follow may arrive, so received must hold
        // only the two earlier messages.
        attachment.close();
        LoggerFactory.getLogger("org.example.Other").warn("root, closed");
        LoggerFactory.getLogger("com.torronix.Other").info("named, closed");

        assertEquals(List.of("root, attached", "named, attached"), received);
    }
}
