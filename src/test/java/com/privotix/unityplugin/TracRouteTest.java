/*
 * Runs TracRoute traces to loopback addresses and checks the Unity messages sent to the object
 * named Trace. Each reported hop becomes one OnTraceRtInfo message, followed by a single
 * OnTraceFinished with an empty payload. awaitFinished polls for up to twenty seconds, because the
 * messages arrive after StartTrac returns.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TracRouteTest {
    private static final String HOP = "  127\\.0\\.0\\.1(  [0-9.]+ ms){3}";
    /**
     * The finish message: object Trace, method OnTraceFinished, empty payload.
     */
    private static final String FINISHED = "Trace.OnTraceFinished: ";

    /**
     * Setting UnityMessageObj to Trace is why every expected message starts with "Trace.".
     */
    private static TracRoute trace(String host, int maxTtl) {
        TracRoute trace = new TracRoute();
        trace.UnityMessageObj = "Trace";
        trace.StartTrac(host, maxTtl);
        return trace;
    }

    private static void awaitFinished() {
        assertTrue(AndroidHost.idleUntil(() -> AndroidHost.unityMessages().contains(FINISHED), 20000));
    }

    @Test
    public void traceToLocalhostSendsEachHopThenFinishes() {
        // With localhost and maxTtl 4, the messages are hop 1, then hop 4, then the finish, three
        // in all.
        trace("localhost", 4);

        awaitFinished();
        List<String> messages = AndroidHost.unityMessages();
        assertEquals(3, messages.size());
        assertTrue(messages.get(0), messages.get(0).matches("Trace\\.OnTraceRtInfo: 1" + HOP));
        assertTrue(messages.get(1), messages.get(1).matches("Trace\\.OnTraceRtInfo: 4" + HOP));
    }

    @Test
    public void addressReachedAtTheLastHopFinishesAtOnce() {
        // With maxTtl 1 the target answers at the first hop, so there are two messages: one hop
        // and the finish.
        trace("127.0.0.1", 1);

        awaitFinished();
        List<String> messages = AndroidHost.unityMessages();
        assertEquals(2, messages.size());
        assertTrue(messages.get(0), messages.get(0).matches("Trace\\.OnTraceRtInfo: 1" + HOP));
    }

    @Test
    public void traceWhoseTargetNeverAnswersFinishesAtMaxTtl() {
        // No hop of the IPv6 loopback is matched to the target, so the trace runs to maxTtl.
        trace("::1", 2);

        awaitFinished();
        assertEquals(3, AndroidHost.unityMessages().size());
    }

    @Test
    public void secondTraceOnTheSameInstanceStartsAtTheFirstHop() {
        TracRoute trace = trace("localhost", 2);
        awaitFinished();
        ShadowLog.clear();

        // Reusing the instance must restart at TTL 1 rather than carry on from the first trace.
        trace.StartTrac("127.0.0.1", 2);

        awaitFinished();
        List<String> messages = AndroidHost.unityMessages();
        assertTrue(messages.get(0), messages.get(0).matches("Trace\\.OnTraceRtInfo: 1" + HOP));
        assertEquals(3, messages.size());
    }

    @Test
    public void pingWithoutOutputEndsTheTrace() {
        // With an empty host the ping gives no output. The trace reports an
        // IllegalArgumentException as a hop message and then finishes.
        trace("", 3);

        awaitFinished();
        assertEquals(Arrays.asList("Trace.OnTraceRtInfo: Exception: java.lang.IllegalArgumentException", FINISHED),
                AndroidHost.unityMessages());
    }

    @Test
    public void stoppedTraceGoesNoFurther() {
        TracRoute trace = trace("127.0.0.1", 5);
        assertTrue(AndroidHost.idleUntil(() -> !AndroidHost.unityMessages().isEmpty(), 20000));

        // After StopTrac(true) no second message may arrive within four seconds, so idleUntil
        // returning false is the passing result.
        trace.StopTrac(true);

        assertFalse(AndroidHost.idleUntil(() -> AndroidHost.unityMessages().size() > 1, 4000));
    }
}
