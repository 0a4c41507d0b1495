/*
 * Checks two helpers of Utils under Robolectric. The static formatNumber puts a dot before every
 * third digit counted from the right, and returns text that is not a number unchanged. The
 * instance method md5 returns lowercase hexadecimal.
 */
package com.belroto.partnertaylankayaofficial.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The counts on likes, points and coins are shown through formatNumber; md5 makes the live test password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void formatNumberGroupsThousandsWithDots() {
        assertEquals("42", Utils.formatNumber("42"));
        // 1234 gets one dot and 12345678 gets two, because the groups of three are counted from
        // the right.
        assertEquals("1.234", Utils.formatNumber("1234"));
        assertEquals("12.345.678", Utils.formatNumber("12345678"));
        assertEquals("abc", Utils.formatNumber("abc"));
    }

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        // The test builds Utils with the application and four nulls, and md5 works with them.
        Utils utils = new Utils(RuntimeEnvironment.getApplication(), null, null, null, null);
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", utils.md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", utils.md5("a"));
    }
}
