/*
 * Tests the roaming auto-dial code. RADSettings.Roaming reads auto-update and country codes from
 * the LGT roaming table, and the LGT and SKT appenders rewrite dialled numbers while the shadow
 * TelephonyManager reports roaming. roamingRow inserts one settings row and roaming toggles the
 * network-roaming flag. Each appender is built from the context, the content resolver and an
 * intent whose mode extra changes its behaviour. Static number checks for KT, LGT and SKT are
 * tested on fixed strings.
 */
package com.lge.telephony.RAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lge.example.SystemServerStart;
import com.lge.telephony.RAD.KT.KTPhoneNumberUtil;
import com.lge.telephony.RAD.LGT.LGTGlobalRoamingPrefixAppender;
import com.lge.telephony.RAD.LGT.LGTPhoneNumberUtil;
import com.lge.telephony.RAD.SKT.SKTPhoneNumberUtil;
import com.lge.telephony.RAD.SKT.SKTRADCarrierUtil;
import com.lge.telephony.RAD.SKT.SKTRoamingPrefixAppender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoamingAutoDialTest {
    private Context context;
    private ContentResolver cr;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cr = context.getContentResolver();
        // Booted before each test; the first test reads the roaming table before any row is
        // inserted.
        SystemServerStart.boot(context);
    }

    private void roamingRow(String autoUpdate, String country) {
        ContentValues row = new ContentValues();
        row.put("autoupdate", autoUpdate);
        row.put("countrynumber", country);
        // Every row this helper writes has the international code "001".
        row.put("radialnumber", "001");
        cr.insert(RADSettings.Roaming.RAD_LGT_CONTENT_URI, row);
    }

    private static void roaming(boolean on) {
        shadowOf(TelephonyManager.getDefault()).setIsNetworkRoaming(on);
    }

    @Test
    public void readsRoamingSettingsAndFallsBackOnAnEmptyTable() {
        // An empty table falls back to auto-update off, national code "82" and international code
        // "00".
        assertFalse(RADSettings.Roaming.getAutoUpdate(cr));
        assertEquals("82", RADSettings.Roaming.getNatCode(cr));
        assertEquals("00", RADSettings.Roaming.getIntCode(cr));
        roamingRow("1", "81");
        assertTrue(RADSettings.Roaming.getAutoUpdate(cr));
        assertEquals("81", RADSettings.Roaming.getNatCode(cr));
        // Once a row exists, the international code comes from its radialnumber column.
        assertEquals("001", RADSettings.Roaming.getIntCode(cr));
    }

    @Test
    public void classifiesKoreanNumbersPerCarrier() {
        assertTrue(KTPhoneNumberUtil.isCustomerCenterNumberKt("016114"));
        assertFalse(LGTPhoneNumberUtil.isCustomerCenterNumberLgt("1140"));
        assertTrue(SKTPhoneNumberUtil.isForeignAffairsTradeNumberSkt("125"));
        assertTrue(LGTPhoneNumberUtil.isKoreaIntPrefixAdded("00700123"));
        // The leading "005" is replaced by "+", so "00582212345" becomes "+82212345".
        assertEquals("+82212345", KTPhoneNumberUtil.removeKoreaIntPrefix("00582212345"));
        // A prefix on its own is returned unchanged.
        assertEquals("001", SKTPhoneNumberUtil.removeKoreaIntPrefix("001"));
        assertTrue(SKTPhoneNumberUtil.isCallFeatureCodeAddedSkt("15410000"));
        assertFalse(SKTPhoneNumberUtil.isCallFeatureCodeAddedSkt("1540"));
    }

    @Test
    public void lgtAddsTheCountryCodeWhileRoamingByDialMode() {
        roamingRow("1", "82");
        roaming(true);
        Intent intent = new Intent();
        // Built with no dial-mode extra, while roaming and with auto-update on.
        RoamingPrefixAppender lgt = LGTGlobalRoamingPrefixAppender.getRoamingPrefixAppender(context, cr, intent);
        // The leading 0 is dropped and "+82" added: "0212345678" becomes "+82212345678".
        assertEquals("+82212345678", lgt.appendPrefix("0212345678"));
        assertEquals(LGTPhoneNumberUtil.CUSTOMER_CENTER_NUMBER_TRANS_LGT, lgt.appendPrefix("+82114"));
        // The "001" before the country code is replaced by "+", giving "+8212345678".
        assertEquals("+8212345678", lgt.appendPrefix("0018212345678"));
        assertTrue(lgt.isPrefixAddedNumber("+821012345678"));
        // A service code such as "*123#" is left without a prefix.
        assertFalse(lgt.isNeededToAddPrefix("*123#"));
        // The appender is rebuilt after the extra changes, and with dial mode 2 the number is left
        // as dialled.
        intent.putExtra("android.intent.extra.RAD_DIAL_MODE", 2);
        lgt = LGTGlobalRoamingPrefixAppender.getRoamingPrefixAppender(context, cr, intent);
        assertEquals("0212345678", lgt.appendPrefix("0212345678"));
        // Off roaming, dial mode 1 needs no prefix either.
        roaming(false);
        intent.putExtra("android.intent.extra.RAD_DIAL_MODE", 1);
        assertFalse(LGTGlobalRoamingPrefixAppender.getRoamingPrefixAppender(context, cr, intent)
                .isNeededToAddPrefix("0212345678"));
    }

    @Test
    public void lgtKeepsAThreeDigitCountryCodeDialledAlone() {
        roamingRow("1", "852");
        roaming(true);
        RoamingPrefixAppender lgt = LGTGlobalRoamingPrefixAppender.getRoamingPrefixAppender(context, cr, new Intent());
        // A three-digit country code dialled alone after "+" comes back unchanged.
        assertEquals("+852", lgt.appendPrefix("+852"));
    }

    @Test
    public void sktRewritesInKoreaModeAndStripsTheRoamingPrefix() {
        roamingRow("1", "82");
        roaming(true);
        // SKT reads its own extra key, which differs from the LGT dial-mode key above.
        Intent intent = new Intent().putExtra("intent.extra.RAD_MODE", 1);
        RoamingPrefixAppender skt = SKTRoamingPrefixAppender.getRoamingPrefixAppender(context, cr, intent);
        // Seven digits get "+8210" in front, while the eight-digit "15881234" gets only "+82".
        assertEquals("+82101234567", skt.appendPrefix("1234567"));
        assertEquals("+8215881234", skt.appendPrefix("15881234"));
        assertEquals(SKTPhoneNumberUtil.CUSTOMER_CENTER_NUMBER_TRANS_SKT, skt.appendPrefix("114"));
        assertTrue(skt.isNeededToAddPrefix("0212345678"));
        assertFalse("emergency", skt.isNeededToAddPrefix("911"));
        // A number containing a dash is not prefixed.
        assertFalse(skt.isNeededToAddPrefix("02-1234"));
        assertTrue(skt.isPrefixAddedNumber("0044123"));

        RADCarrierUtil util = SKTRADCarrierUtil.getDefaultRADCarrierUtil();
        assertTrue(util.isRoamingPrefixAdded("0082101234"));
        // "+82" is replaced by "0", but "+82" on its own is returned unchanged.
        assertEquals("01012345678", util.removeRoamingPrefix("+821012345678"));
        assertEquals("+82", util.removeRoamingPrefix("+82"));
    }
}
