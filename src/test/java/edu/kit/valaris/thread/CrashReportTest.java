/*
 * Starts an anonymous StaticThread whose loop throws on its fifth call. The test expects the
 * thread to end, exactly one "exception" TickEvent carrying that same exception to reach the
 * display events, and a log named after the thread plus -lastcrash.log to hold the message. The
 * log is deleted before and after, so a stale file can't pass the check.
 */
package edu.kit.valaris.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.kit.valaris.tick.TickEvent;
import edu.kit.valaris.tick.Ticker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 12: an exception in a race thread stops it, reaches the display side and is logged.
 */
class CrashReportTest {

    @Test
    void anExceptionStopsTheThreadAndIsPostedAndLogged() throws Exception {
        IllegalStateException crash = new IllegalStateException("crash in loop");
        StaticThread thread = new StaticThread() {
            private int loops;

            @Override
            public void loop() {
                // The throw on call 5 shows the loop keeps running until the exception.
                if (++loops == 5) {
                    throw crash;
                }
            }
        };
        thread.setName("CrashTestThread");
        Path log = Path.of("CrashTestThread-lastcrash.log");
        Files.deleteIfExists(log);
        thread.start();
        // Waits at most 5 s; isAlive then tells whether the thread stopped.
        thread.join(5000);
        assertFalse(thread.isAlive());

        List<TickEvent> events = Ticker.getInstance().takeDisplayEvents();
        assertEquals(1, events.size());
        assertEquals("exception", events.get(0).getName());
        assertSame(crash, events.get(0).getData().get(0));
        assertTrue(Files.readString(log).contains("crash in loop"));
        Files.delete(log);
    }
}
