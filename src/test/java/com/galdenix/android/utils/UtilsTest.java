/*
 * Unit tests for three helpers: AesUtils.decryptHex against a ciphertext built here with the JDK's
 * AES, MeasureSpecHelper.measure for sizing by aspect ratio, and CacheStore round trips through a
 * KeyValueStore.
 */
package com.galdenix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View.MeasureSpec;

import com.google.gson.reflect.TypeToken;
import com.mbs.base.data.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void decryptHexTakesTheKeyPaddedToThirtyTwoBytes() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is "secret" followed by '0' characters up to 32 bytes, which the test expects
        // decryptHex to build from "secret" alone.
        byte[] key = "secret00000000000000000000000000".getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] data = cipher.doFinal("hello".getBytes(StandardCharsets.UTF_8));
        // Formats the ciphertext as upper-case hex with leading zeros kept: two digits per byte,
        // so the 16-byte block that "hello" pads to becomes 32 digits.
        String hex = String.format("%0" + data.length * 2 + "X", new BigInteger(1, data));

        assertEquals("hello", AesUtils.decryptHex(hex, "secret"));
        // decryptHex returns null instead of throwing, both for a different key and for text that
        // is not hex.
        assertNull(AesUtils.decryptHex(hex, "other"));
        assertNull(AesUtils.decryptHex("zz", "secret"));
    }

    @Test
    public void measureKeepsTheAspectRatioOfTheExactSide() {
        // Arguments 2 and 1 are a 2:1 width to height ratio. The EXACTLY side fixes the other one:
        // a width of 200 gives an exact height of 100.
        int exact200 = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        int atMost300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);

        MeasureSpecHelper.MeasuredSize size = MeasureSpecHelper.measure(2, 1, exact200, atMost300);
        assertEquals(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), size.height);
        assertEquals(exact200, size.width);

        size = MeasureSpecHelper.measure(2, 1, atMost300, exact200);
        // An exact height of 200 gives an exact width of 400, even though the width spec was
        // AT_MOST 300.
        assertEquals(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), size.width);

        // When both sides are exact, or neither is, the specs come back unchanged.
        size = MeasureSpecHelper.measure(2, 1, exact200, exact200);
        assertEquals(exact200, size.height);
        size = MeasureSpecHelper.measure(2, 1, atMost300, atMost300);
        assertEquals(atMost300, size.width);
        assertEquals(atMost300, size.height);
    }

    @Test
    public void cacheStoreReadsBackWhatTheStoreKeeps() {
        // Both CacheStore objects share one store, so the reader proves that the values come from
        // the store and not from the writer's memory.
        KeyValueStore store = new KeyValueStore(RuntimeEnvironment.getApplication(), "cache_test");
        CacheStore writer = new CacheStore(store);
        writer.put("list", Arrays.asList("a", "b"));
        writer.put("value", 7);
        writer.putLong("time", 42L);

        CacheStore reader = new CacheStore(store);
        // A generic List needs a TypeToken type; the other reads pass a plain class.
        List<String> list = reader.getOrDefaultType("list", null, new TypeToken<List<String>>() {}.getType());
        assertEquals(Arrays.asList("a", "b"), list);
        assertEquals(Integer.valueOf(7), reader.getOrDefaultClass("value", 0, Integer.class));
        assertEquals(42L, reader.getLong("time", 0));
        // Missing keys return the default that was passed, for objects and for longs alike.
        assertEquals("none", reader.getOrDefaultClass("missing", "none", String.class));
        assertEquals(-1L, reader.getLong("missing", -1));
    }
}
