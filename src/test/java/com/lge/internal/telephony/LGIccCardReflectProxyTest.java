/*
 * Checks that LGIccCardReflectProxy, used through IIccCardRetryCountable, reads the PIN1, PIN2,
 * PUK1 and PUK2 retry counts from the default phone's ICC card. The system-server setup is booted
 * first so that PhoneFactory has a default phone.
 */
package com.lge.internal.telephony;

import static org.junit.Assert.assertEquals;

import com.android.internal.telephony.PhoneFactory;
import com.lge.example.SystemServerStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LGIccCardReflectProxyTest {

    @Test
    public void readsTheRetryCountsOfTheDefaultPhonesCard() {
        SystemServerStart.boot(RuntimeEnvironment.getApplication());
        // Four different counts, so each getter is shown to read its own slot.
        PhoneFactory.getDefaultPhone().getIccCard().setRetryCounts(2, 3, 10, 9);
        IIccCardRetryCountable counts = new LGIccCardReflectProxy();
        assertEquals(2, counts.getIccPin1RetryCount());
        assertEquals(3, counts.getIccPin2RetryCount());
        assertEquals(10, counts.getIccPuk1RetryCount());
        assertEquals(9, counts.getIccPuk2RetryCount());
    }
}
