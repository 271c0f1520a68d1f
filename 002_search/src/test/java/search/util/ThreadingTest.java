/*
 * Starts a thread that waits on a latch and checks that both Threading checks see it while it
 * waits and no longer after it ends.
 */
package search.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ThreadingTest {

    @Test
    public void namedThreadsAreNotDoneWhileAliveAndDoneOnceEnded() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // The latch keeps the worker alive across the first checks without sleeping.
        Thread worker = new Thread("threading_test_worker") {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException ex) {
                    // ends
                }
            }
        };
        worker.start();
        LinkedList<String> names = new LinkedList<String>();
        names.add("threading_test_other");
        // A name no thread bears counts as done.
        assertTrue(Threading.allThreadsDone(names));
        names.add("threading_test_worker");

        assertFalse(Threading.allThreadsDone(names));
        assertFalse(Threading.allTreadsDone("threading_test_worker"));

        release.countDown();
        // join makes sure the worker has ended before the checks that expect it gone.
        worker.join();
        assertTrue(Threading.allThreadsDone(names));
        assertTrue(Threading.allTreadsDone("threading_test_worker"));
    }
}
