/*
 * Tests the FM radio command layer. CommandCase's run/result/timeout cycle is covered, along with
 * SerialCommandExecutor running FM command cases one at a time, the rules by which a new command
 * displaces, refuses or queues behind the running one, and revoke. Replies go to the requester's
 * Messenger with the stage's ordinal in what, the frequency in arg1 and the request id in arg2.
 * Further tests cover MultiDispatcher observers, RdsData, the Conveniences helpers, the mock
 * chipset fallback and the analog-path switch.
 */
package com.lge.internal.hardware.fmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.lge.internal.hardware.fmradio.mock.MockRadioCommandHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class FmRadioTest {

    /** A requester: a Messenger whose messages are copied into a queue on their own thread. */
    public static class Replies {
        /**
         * Filled from the handler thread and drained by the test thread, which is why a blocking
         * queue is used.
         */
        final BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
        public final Messenger messenger;

        public Replies() {
            HandlerThread thread = new HandlerThread("replies");
            thread.start();
            // The handler runs on its own thread, so replies keep arriving while the test thread
            // waits in next().
            messenger = new Messenger(new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message m) {
                    // The message is copied because the Looper recycles the original once
                    // handleMessage returns.
                    queue.add(Message.obtain(m));
                }
            });
        }

        public Message next() throws InterruptedException {
            // Waits up to five seconds, then fails the test instead of blocking forever.
            Message m = queue.poll(5, TimeUnit.SECONDS);
            if (m == null) fail("no reply");
            return m;
        }

        public FMRadioCommand nextCommand() throws InterruptedException {
            return FMRadioCommand.getFMRadioCommand(next().what);
        }
    }

    /**
     * Relies on each command's stage constants following it directly in the enum, in the order the
     * FmRadioCommandCase constructor takes them. For example, stage(TUNE, 2) is TUNE_STARTED, as
     * the tests below expect.
     */
    private static FMRadioCommand stage(FMRadioCommand c, int k) {
        return FMRadioCommand.values()[c.ordinal() + k];
    }

    /** An FM command: the chip's results arrive as (FMRadioCommand, frequency). */
    static class Case extends FmRadioCommandCase {
        /**
         * The value runFmRadioCommand reports; false stands for a chip that rejects the command,
         * which gives _STARTED followed by _FAIL.
         */
        final boolean starts;

        Case(FMRadioCommand c, Replies to, int id, Object obj, long timeout, boolean starts) {
            super(c, stage(c, 1), stage(c, 2), stage(c, 3), stage(c, 4), stage(c, 5), stage(c, 6),
                    request(to, id, obj), timeout);
            this.starts = starts;
        }

        static Message request(Replies to, int id, Object obj) {
            // what and arg1 are 0, arg2 carries the request id that each reply echoes, and obj may
            // carry an OnPreExecuteListener.
            Message m = Message.obtain(null, 0, 0, id, obj);
            m.replyTo = to.messenger;
            // The "cause" extra is expected to be copied into every reply.
            m.getData().putString("cause", "user");
            return m;
        }

        protected boolean runFmRadioCommand(Message input) {
            return starts;
        }

        protected Message runFmRadioResult(Object... r) {
            // The first result value picks the stage and the second becomes arg1, the frequency.
            return Message.obtain(null, ((FMRadioCommand) r[0]).ordinal(), (Integer) r[1], 0);
        }

        protected Message runFmRadioRevoke() {
            // When a SEEK is revoked, this reply is expected to come back as SEEK_IGNORED.
            return Message.obtain(null, command_ignored.ordinal());
        }
    }

    private final Replies replies = new Replies();
    /**
     * JUnit builds a new test instance per test, so each test gets its own executor and reply
     * thread.
     */
    private final SerialCommandExecutor executor = new SerialCommandExecutor();

    /**
     * Submits a case that the chip accepts, and returns once its _STARTED reply has arrived.
     */
    private Case start(FMRadioCommand c, int id) throws Exception {
        Case fm = new Case(c, replies, id, null, 5000, true);
        executor.execute(fm);
        assertEquals(stage(c, 2), replies.nextCommand());
        return fm;
    }

    @Test
    public void choosesTheMockHandlerWhenNoChipsetJarLoads() {
        // No chipset jar can load under Robolectric, so the factory must fall back to the mock
        // handler.
        assertTrue(ChipsetHandlerFactory.createChipsetHandler(RuntimeEnvironment.getApplication())
                instanceof MockRadioCommandHandler);
    }

    @Test
    public void runsACaseThroughItsResultsAndTimesOut() throws Exception {
        List<Object> got = new ArrayList<Object>();
        // A case with no command, a single parameter "p" and a 200 ms timeout. runResult returns
        // true only for an empty result, so the case is never completed by a result.
        CommandCase c = new CommandCase(null, new Object[] {"p"}, 200) {
            protected boolean runCommand(Object[] p) {
                got.add(p[0]);
                return true;
            }

            protected boolean runResult(Object... r) {
                got.addAll(Arrays.asList(r));
                return r.length == 0;
            }

            protected void runTimeout() {
                got.add("timeout");
            }
        };
        // Delivered before run; the recorded order shows it is handled after runCommand.
        c.notifyCallback(c.getClass(), "ok", 5);
        try {
            // A result for another case class is refused with CommandNotInProgressException.
            c.notifyCallback(Case.class, "other");
            fail("a result for another kind of case");
        } catch (CommandNotInProgressException expected) {
        }
        // Runs on the test thread: "p" from runCommand, then the queued "ok", 5, then "timeout"
        // once 200 ms pass with no finishing result.
        c.run();
        assertEquals(Arrays.asList("p", "ok", 5, "timeout"), got);
    }

    @Test
    public void repliesEachStageWithIdAndCause() throws Exception {
        start(FMRadioCommand.TUNE, 42);
        // The executor routes the result to the running case of the given class.
        executor.notifyCallback(Case.class, FMRadioCommand.TUNE_ONGOING, 9000);
        Message m = replies.next();
        assertEquals(FMRadioCommand.TUNE_ONGOING.ordinal(), m.what);
        assertEquals(42, m.arg2);
        assertEquals("user", m.getData().getString("cause"));
        executor.notifyCallback(Case.class, FMRadioCommand.TUNE_FINISHED, 9100);
        m = replies.next();
        assertEquals(FMRadioCommand.TUNE_FINISHED.ordinal(), m.what);
        assertEquals(9100, m.arg1);
        // TUNE_FINISHED ends the case, so the executor can shut down within the wait.
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void vetoRefusedStartAndTimeoutReplyIgnoredOrFail() throws Exception {
        // Lets every stage through except SEEK_REQUESTED.
        FMRadioCommand.OnPreExecuteListener veto = (command, input) -> command != FMRadioCommand.SEEK_REQUESTED;
        // SEEK is vetoed at its requested stage and answered with SEEK_IGNORED.
        executor.execute(new Case(FMRadioCommand.SEEK, replies, 1, veto, 5000, true));
        assertEquals(FMRadioCommand.SEEK_IGNORED, replies.nextCommand());
        // RADIO_ON passes the veto, but the chip rejects it, giving RADIO_ON_STARTED then
        // RADIO_ON_FAIL.
        executor.execute(new Case(FMRadioCommand.RADIO_ON, replies, 2, veto, 5000, false));
        assertEquals(FMRadioCommand.RADIO_ON_STARTED, replies.nextCommand());
        assertEquals(FMRadioCommand.RADIO_ON_FAIL, replies.nextCommand());
        // With no result within 100 ms, the scan fails by timeout.
        executor.execute(new Case(FMRadioCommand.SCAN, replies, 3, null, 100, true));
        assertEquals(FMRadioCommand.SCAN_STARTED, replies.nextCommand());
        assertEquals(FMRadioCommand.SCAN_FAIL, replies.nextCommand());
    }

    @Test
    public void laterStationCommandAndPowerOffWinByPolicy() throws Exception {
        start(FMRadioCommand.SCAN, 1);
        // A TUNE displaces the running SCAN: the scan is answered IGNORED before the tune starts.
        executor.execute(new Case(FMRadioCommand.TUNE, replies, 2, null, 5000, true));
        assertEquals("the scan gives way", FMRadioCommand.SCAN_IGNORED, replies.nextCommand());
        assertEquals(FMRadioCommand.TUNE_STARTED, replies.nextCommand());
        // RADIO_OFF likewise displaces the running TUNE.
        executor.execute(new Case(FMRadioCommand.RADIO_OFF, replies, 3, null, 5000, true));
        assertEquals(FMRadioCommand.TUNE_IGNORED, replies.nextCommand());
        assertEquals(FMRadioCommand.RADIO_OFF_STARTED, replies.nextCommand());
        // A SEEK submitted while RADIO_OFF runs is refused at once, still carrying its own id 4.
        executor.execute(new Case(FMRadioCommand.SEEK, replies, 4, null, 5000, true));
        Message refused = replies.next();
        assertEquals(FMRadioCommand.SEEK_IGNORED.ordinal(), refused.what);
        assertEquals(4, refused.arg2);
        executor.execute(new Case(FMRadioCommand.RADIO_ON, replies, 5, null, 5000, true));
        // RADIO_ON is neither refused nor started but waits in the executor's queue.
        assertEquals("power on waits its turn", 1, executor.getQueue().size());
    }

    @Test
    public void revokesTheRunningCaseAndRefusesWhenNoneRuns() throws Exception {
        try {
            // With nothing running, revoke throws CommandNotInProgressException.
            executor.revoke(Case.class);
            fail("nothing runs");
        } catch (CommandNotInProgressException expected) {
        }
        start(FMRadioCommand.SEEK, 7);
        executor.revoke(Case.class);
        assertEquals(FMRadioCommand.SEEK_IGNORED, replies.nextCommand());
    }

    @Test
    public void dispatchesToEachNamedObserverAndDropsADeadOne() throws Exception {
        Replies a = new Replies();
        // A Messenger whose binder fails every transaction, so each send to it fails.
        Messenger dead = new Messenger(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new RemoteException("gone");
            }
        });
        MultiDispatcher dispatcher = new MultiDispatcher("fm");
        dispatcher.addObserver("ui", a.messenger);
        dispatcher.addObserver("ui", dead);
        dispatcher.addObserver("widget", dead);
        // Three registrations count as two observers.
        assertEquals(2, dispatcher.getObserverCount());
        dispatcher.sendMessage(Message.obtain(null, 9, 9750, 0));
        // Dispatch goes through the main looper, which Robolectric runs only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9750, a.next().arg1);
        // After the failed send, only the "ui" name remains.
        assertEquals(Arrays.asList("ui"), dispatcher.getObserverNames());
        dispatcher.removeObserver(a.messenger);
        assertEquals(0, dispatcher.getObserverCount());
    }

    @Test
    public void accumulatesRendersCarriesAndClonesRds() {
        RdsData rds = new RdsData();
        // Surrounding spaces are trimmed. Reporting the same service name again returns false,
        // meaning no change.
        assertTrue(rds.onRdsProgramServiceReported(" ABC "));
        assertFalse(rds.onRdsProgramServiceReported("ABC"));
        assertTrue(rds.onRdsProgramTypeReported(10));
        assertTrue(rds.onRdsRadioTextReported("Hello"));
        // The service name, the program-type name and the radio text are joined with " | ".
        assertEquals("ABC | Pop Music | Hello", rds.toString());
        // A Bundle round trip and clone both give an equal object, and the clone is a different
        // instance.
        assertEquals(rds, RdsData.fromBundle(rds.toBundle()));
        RdsData copy = rds.clone();
        assertTrue(copy != rds && copy.equals(rds));
        // Type 40 returns false and also removes the program type from the text.
        assertFalse(rds.onRdsProgramTypeReported(40));
        assertEquals("ABC | Hello", rds.toString());
        // Clears every field, which leaves an empty string.
        rds.onRdsInitialize();
        assertEquals("", rds.toString());
        rds.onRdsProgramServiceReported("KBS1");
        assertEquals("KBS1", rds.toString());
    }

    @Test
    public void localisesDigitsComparesIntentsAndTellsRightToLeft() {
        Locale saved = Locale.getDefault();
        try {
            // Trims the input and replaces each ASCII digit with its Arabic-script digit, leaving
            // letters alone.
            assertEquals("\u0661\u0662a", Conveniences.convertArabNum(" 12a "));
            // Under Persian, digits are localised and the language counts as right-to-left; under
            // English neither happens.
            Locale.setDefault(new Locale("fa"));
            assertEquals("\u06f9\u06f8", Conveniences.localizeNumbers("98"));
            assertTrue(Conveniences.isR2LLanguage());
            Locale.setDefault(Locale.ENGLISH);
            assertEquals("98", Conveniences.localizeNumbers("98"));
            assertFalse(Conveniences.isR2LLanguage());
        } finally {
            // Restores the default locale so later tests are not affected.
            Locale.setDefault(saved);
        }
        Intent i = new Intent("fm.TUNE").setComponent(new ComponentName("p", "p.C")).putExtra("freq", 9750);
        // Copies compare equal, while a different extra value or a different action breaks
        // equality.
        assertTrue(Conveniences.intentDeepEquals(i, new Intent(i)));
        assertFalse(Conveniences.intentDeepEquals(i, new Intent(i).putExtra("freq", 9800)));
        assertFalse(Conveniences.intentDeepEquals(i, new Intent(i).setAction("fm.SEEK")));
    }

    @Test
    public void switchesTheAnalogPathOnlyWhereSupported() {
        qcom.fmradio.FmReceiver receiver = new qcom.fmradio.FmReceiver();
        // Without the system property, the switch is refused and the receiver stays out of analog
        // mode.
        assertFalse(DeviceVariation.FmReceiverCustom.setAnalogMode(receiver, true));
        assertFalse(receiver.isAnalogMode());
        // Once "ro.fm.analogpath.supported" is "true", the same call succeeds.
        ShadowSystemProperties.override("ro.fm.analogpath.supported", "true");
        assertTrue(DeviceVariation.FmReceiverCustom.setAnalogMode(receiver, true));
        assertTrue(receiver.isAnalogMode());
    }
}
