/*
 * Fixes the rules of four small helpers. isMobileNO decides which phone numbers pass the mobile
 * check. parseIatResult joins words from a JSON result. isDateOneBigger compares yyyy-MM-dd dates.
 * extractLocation shortens a city or county name.
 */
package com.renmevio.healthmanagement.util;

import com.renmevio.healthmanagement.util.choosecity.utils.StringUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilRulesTest {

    @Test
    public void isMobileNOTakesElevenDigitMainlandNumbersOnly() {
        assertTrue(VerifyPhoneEmail.isMobileNO("13812345678"));
        assertTrue(VerifyPhoneEmail.isMobileNO("19912345678"));
        // A 12 prefix is refused while 13 and 19 pass; the number must also be exactly 11
        // characters, all digits.
        assertFalse(VerifyPhoneEmail.isMobileNO("12812345678"));
        assertFalse(VerifyPhoneEmail.isMobileNO("1381234567"));
        assertFalse(VerifyPhoneEmail.isMobileNO("138123456789"));
        assertFalse(VerifyPhoneEmail.isMobileNO("1381234567a"));
        assertFalse(VerifyPhoneEmail.isMobileNO(""));
        // Empty and null inputs give false rather than an exception.
        assertFalse(VerifyPhoneEmail.isMobileNO(null));
    }

    @Test
    public void parseIatResultJoinsTheFirstCandidateOfEachWord() {
        // ws holds one entry per word and cw holds that word's candidates; only the first w of
        // each is used, so 啊 is dropped.
        String json = "{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"阿莫\"},{\"w\":\"啊\"}]},"
                + "{\"cw\":[{\"w\":\"西林\"}]}]}";
        assertEquals("阿莫西林", JsonParser.parseIatResult(json));
    }

    @Test
    public void isDateOneBiggerOnlyWhenTheFirstDayIsLater() {
        assertTrue(DateUtils.isDateOneBigger("2026-12-17", "2026-12-16"));
        // This case crosses a year boundary, so the comparison is on whole dates, not on day
        // numbers.
        assertTrue(DateUtils.isDateOneBigger("2027-01-01", "2026-12-31"));
        assertFalse(DateUtils.isDateOneBigger("2026-12-16", "2026-12-16"));
        assertFalse(DateUtils.isDateOneBigger("2026-12-15", "2026-12-16"));
        // A null second date gives false.
        assertFalse(DateUtils.isDateOneBigger("2026-12-17", null));
    }

    @Test
    public void extractLocationGivesTheCountyOrElseTheCity() {
        // A county ending in 县 is returned without that suffix; the district 朝阳区 is not used, so
        // the city without 市 comes back, just as when the county is null.
        assertEquals("淳安", StringUtils.extractLocation("杭州市", "淳安县"));
        assertEquals("北京", StringUtils.extractLocation("北京市", "朝阳区"));
        assertEquals("杭州", StringUtils.extractLocation("杭州市", null));
    }
}
