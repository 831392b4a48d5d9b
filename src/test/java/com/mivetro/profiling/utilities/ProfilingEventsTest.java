/*
 * Checks, under Robolectric, two things: the file-backed profiling event queue and the conversion
 * of a saved line into its send form. FileSaverProfiling appends lines to events-profiling.dat in
 * the app's files directory, hands out the first line and removes it on request. The tests open
 * that file directly to check its size and whether it still exists. ConvertSavedEventForSend
 * parses the numbered name/type/value triples of a line, and one test recomputes the expected MD5
 * from the decoded Params part.
 */
package com.mivetro.profiling.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class ProfilingEventsTest {

    /**
     * Robolectric builds this application for each test, and its files directory holds the queue
     * file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void queueHandsOutEventsInOrderAndDeletesTheFileWhenAllAreConsumed() {
        FileSaverProfiling saver = new FileSaverProfiling(context);
        saver.save("p1name=a&p1type=String&p1value=1");
        saver.save("p1name=b&p1type=String&p1value=2");

        // getFirstEvent only reads, and removeFirstLine is what advances the queue, so each read
        // must be followed by a removal.
        assertEquals("p1name=a&p1type=String&p1value=1", saver.getFirstEvent());
        saver.removeFirstLine();
        assertEquals("p1name=b&p1type=String&p1value=2", saver.getFirstEvent());
        saver.removeFirstLine();

        assertFalse(saver.hasSavedEvents());
        // Once the last line is consumed, the file itself is expected to be gone, not merely
        // empty.
        assertFalse(new File(context.getFilesDir(), "events-profiling.dat").exists());
    }

    @Test
    public void queueDropsEventsOnceTheFileHoldsTenMebibytes() throws Exception {
        FileSaverProfiling saver = new FileSaverProfiling(context);
        File file = new File(context.getFilesDir(), "events-profiling.dat");
        // setLength grows the file to exactly 10 * 1024 * 1024 = 10485760 bytes without writing
        // them, which puts the queue at its limit before any save.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(10 * 1024 * 1024);
        }
        saver.save("late");
        // The length is unchanged, so "late" was dropped rather than appended.
        assertEquals(10 * 1024 * 1024, file.length());
    }

    @Test
    public void savedLineBecomesItsSendFormWithTheMd5OfTheDecodedParams() throws Exception {
        // bo_AppId becomes the AppId parameter, while the String and Integer triples go into
        // Params; p3value is the URL-encoded form of a"b.
        ConvertSavedEventForSend converted = new ConvertSavedEventForSend(
                "p1name=bo_AppId&p1type=String&p1value=app42"
                        + "&p2name=level&p2type=Integer&p2value=7"
                        + "&p3name=who&p3type=String&p3value=a%22b");

        assertFalse(converted.isError());
        String event = converted.getEvent();
        // The quote in "who" comes out JSON-escaped and then URL-encoded as %5C%22, and the "s"
        // array comes before "i".
        assertTrue(event, event.startsWith("AppId=app42&Params={\"s\":[{\"who\":\"a%5C%22b\"}],\"i\":["));
        // Integer values are written as bare JSON numbers, not quoted.
        assertTrue(event, event.contains("{\"level\":7}"));
        // Params runs from just after the prefix up to the "&md5=" that closes the event.
        String params = event.substring("AppId=app42&Params=".length(), event.indexOf("&md5="));
        StringBuilder md5 = new StringBuilder();
        // The expected hash is taken over the URL-decoded Params text and written in lowercase
        // hex, two digits per byte.
        for (byte b : MessageDigest.getInstance("MD5").digest(URLDecoder.decode(params, "UTF-8").getBytes())) {
            md5.append(String.format("%02x", b));
        }
        assertTrue(event.endsWith("&md5=" + md5));
    }

    @Test
    public void badLinesAreErrors() {
        // A triple without its type makes the whole line an error, and no event is built.
        ConvertSavedEventForSend noType = new ConvertSavedEventForSend("p1name=bo_AppId&p1value=app42");
        assertTrue(noType.isError());
        assertNull(noType.getEvent());

        // A line whose only triple is complete but is not bo_AppId is an error too.
        assertTrue(new ConvertSavedEventForSend("p1name=level&p1type=Integer&p1value=7").isError());
    }
}
