package search.util;

import java.util.LinkedList;

/**
 * Tells whether named threads are still alive. Callers busy-wait on these checks, so each call only
 * enumerates the live threads once.
 */
public class Threading
{
    public Threading()
    {
    }

    /**
     * The live threads of the whole JVM, found from the root thread group.
     */
    public static Thread[] liveThreads()
    {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null)
            root = root.getParent();

        Thread[] threads = new Thread[root.activeCount() + 16];
        int n = root.enumerate(threads, true);
        while (n == threads.length)
        {
            threads = new Thread[threads.length * 2];
            n = root.enumerate(threads, true);
        }

        Thread[] live = new Thread[n];
        System.arraycopy(threads, 0, live, 0, n);
        return live;
    }

    /**
     * True when no live thread bears a name of the list.
     */
    public static boolean allThreadsDone(LinkedList<String> threadNameList)
    {
        for (Thread thread : liveThreads())
        {
            if (thread.isAlive() && threadNameList.contains(thread.getName()))
                return false;
        }
        return true;
    }

    /**
     * True when no live thread bears this name.
     */
    public static boolean allTreadsDone(String threadName)
    {
        for (Thread thread : liveThreads())
        {
            if (thread.isAlive() && threadName.equals(thread.getName()))
                return false;
        }
        return true;
    }
}
