/*
 * Drives MockRadioCommandHandler, the chip handler used when no chipset loads, and reads its
 * answers through a Replies messenger as a command stage plus a frequency in arg1. The tests cover
 * power on and off, the tuning range, seek wrap-around at both band edges, and an auto scan
 * stopped part way through.
 */
package com.lge.internal.hardware.fmradio.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.lge.internal.hardware.fmradio.FMRadioCommand;
import com.lge.internal.hardware.fmradio.FmRadioTest.Replies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MockRadioCommandHandlerTest {
    private final Replies replies = new Replies();
    private final MockRadioCommandHandler chip = new MockRadioCommandHandler(RuntimeEnvironment.getApplication());

    /**
     * Takes the next reply and checks both its stage and its arg1 frequency.
     */
    private void expect(FMRadioCommand command, int freq) throws InterruptedException {
        Message m = replies.next();
        assertEquals(command, FMRadioCommand.getFMRadioCommand(m.what));
        assertEquals(freq, m.arg1);
    }

    @Test
    public void powersTunesAndSeeksOverTheBand() throws Exception {
        // The messenger must be set before any command, because every result is sent to it.
        chip.setMessenger(replies.messenger);
        assertTrue(chip.turnOn());
        expect(FMRadioCommand.RADIO_ON_FINISHED, 0);
        assertEquals(1, chip.getRadioPowerState());
        // 10800 is out of range and fails with frequency 0, while 10700 below is accepted as the
        // top of the band.
        assertFalse(chip.tuneFrequency(10800));
        expect(FMRadioCommand.TUNE_FAIL, 0);
        chip.tuneFrequency(9850);
        expect(FMRadioCommand.TUNE_FINISHED, 9850);
        // A backward seek from 9850 stops one 50-step lower, at 9800.
        chip.startBackwardScan();
        expect(FMRadioCommand.SEEK_FINISHED, 9800);
        chip.tuneFrequency(10700);
        expect(FMRadioCommand.TUNE_FINISHED, 10700);
        // A forward seek from the top, 10700, wraps to the bottom, 8750; a backward seek from the
        // bottom wraps to 10700.
        chip.startForwardScan();
        expect(FMRadioCommand.SEEK_FINISHED, 8750);
        chip.startBackwardScan();
        expect(FMRadioCommand.SEEK_FINISHED, 10700);
        assertTrue(chip.turnOff());
        expect(FMRadioCommand.RADIO_OFF_FINISHED, 0);
        // Turning off a radio that is already off returns false.
        assertFalse(chip.turnOff());
    }

    @Test
    public void autoScanReportsEachChannelUntilInterrupted() throws Exception {
        chip.setMessenger(replies.messenger);
        assertTrue(chip.startAutoScan());
        // The scan first tunes to the bottom of the band, then reports each channel in 50-steps.
        expect(FMRadioCommand.TUNE_FINISHED, 8750);
        expect(FMRadioCommand.SCAN_ONGOING, 8750);
        expect(FMRadioCommand.SCAN_ONGOING, 8800);
        chip.interuptAutoScanThread();
        // Polls for up to 300 × 10 ms = 3 s for the scan thread to notice the interrupt.
        for (int i = 0; i < 300 && chip.isOnAutoScan; i++) {
            Thread.sleep(10);
        }
        assertFalse("stopped long before the end of the band", chip.isOnAutoScan);
    }
}
