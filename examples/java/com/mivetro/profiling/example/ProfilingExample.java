package com.mivetro.profiling.example;

import com.mivetro.profiling.utilities.ConvertSavedEventForSend;
import com.mivetro.profiling.utilities.FileSaverProfiling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example (README): saves two profiling events, reads them back in order and prints the form in
 * which each would be sent. Run with {@code mvn -B test -Dtest=ProfilingExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilingExample {

    @Test
    public void saveReadAndConvert() {
        FileSaverProfiling saver = new FileSaverProfiling(RuntimeEnvironment.getApplication());
        // Each saved event is one line of numbered pNname, pNtype and pNvalue fields joined by
        // '&'.
        saver.save("p1name=bo_AppId&p1type=String&p1value=demo-app&p2name=level&p2type=Integer&p2value=3");
        saver.save("p1name=bo_AppId&p1type=String&p1value=demo-app&p2name=item&p2type=String&p2value=sword");

        // Each pass reads the first saved event and removes it only after printing, so the two
        // events print in the order they were saved.
        while (saver.hasSavedEvents()) {
            String line = saver.getFirstEvent();
            System.out.println("saved:   " + line);
            System.out.println("to send: " + new ConvertSavedEventForSend(line).getEvent());
            saver.removeFirstLine();
        }
    }
}
