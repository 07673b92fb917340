/*
 * Checks the ShutdownController listener rules. A listener removed before shutdown is not called,
 * and only the first shutdown reason is ever delivered. A listener added after shutdown is called
 * at once with that first reason. runWithListener keeps its listener registered only while the
 * action runs and returns the action's result.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ShutdownControllerTest {

    private final ShutdownController controller = new ShutdownController();
    private final List<String> heard = new ArrayList<>();

    @Test
    void listenersHearTheFirstReasonOnceAndLateListenersAtOnce() {
        controller.addListener(reason -> heard.add("early " + reason));
        ShutdownController.ShutdownListener removed = reason -> heard.add("removed " + reason);
        controller.addListener(removed);
        controller.removeListener(removed);

        controller.shutdown("first");
        // The second call changes nothing: no further notification and no new reason.
        controller.shutdown("second");
        controller.addListener(reason -> heard.add("late " + reason));

        assertTrue(controller.isShutdown());
        assertEquals(List.of("early first", "late first"), heard);
    }

    @Test
    void runWithListenerListensOnlyWhileTheActionRuns() throws Exception {
        assertEquals("done", controller.runWithListener(reason -> heard.add("during " + reason), () -> "done"));
        // A shutdown after the action returned must not reach that listener, so only the call made
        // inside the action shows up in heard.
        controller.shutdown("after");

        ShutdownController other = new ShutdownController();
        other.runWithListener(reason -> heard.add("during " + reason), () -> {
            other.shutdown("inside");
            return null;
        });

        assertEquals(List.of("during inside"), heard);
    }
}
