/*
 * Measures wall-clock time from construction: mark() stores the current time and its difference
 * from start in delta, which the formatting methods read. report(String) prints delta as it
 * stands, so callers run mark() first, as Routine does; report(), hr_report and diffInRealTime
 * call mark() themselves.
 */
package search.util;

public class TimeMeasure
{
    public long start = 0, end = 0, delta = 0;


    public TimeMeasure()
    {
        start = System.currentTimeMillis();
    }


    public void mark()
    {
            end = System.currentTimeMillis();
            delta=end-start;
    }

    public String diffInRealTime()
    {
        mark();
        return Long.toString(delta);
    }



    public void report(String msg)
    {
        // Splits delta into hours, minutes, seconds and hundredths without padding; 3725430 ms
        // gives 3725 sec, 62 mn reduced to 2, 1 hr, 5 s and 43 hundredths, printed as 1:2:5:43.
        long sec = delta / 1000;
        long mn = sec / 60;
        long hr = mn / 60;
        mn %= 60;
        long s = sec % 60;
        long s100 = (delta / 10) % 100;

        System.out.println("-------------------------------------------------------------------------------------------------------------------------------");
        System.out.println
          ("run time - \n\t" + msg + ":\n\t" + delta + " millis. --- " + sec + " sec. --- " + hr + ":" + mn + ":" + s + ":" + s100);
        System.out.println("-------------------------------------------------------------------------------------------------------------------------------");
    }

    public String report()
    {
        mark();
        long sec = delta / 1000;
        long mn = sec / 60;
        long hr = mn / 60;
        mn %= 60;
        long s = sec % 60;
        long s100 = (delta/10) % 100;

       return hr + ":" + mn + ":" + s + ":" + s100;
    }


    /**
     * Leaves out zero parts: 65000 ms gives "1 mn  5s  0 s/100", 500 ms gives "0s  50 s/100", and
     * an exact hour prints no minutes.
     */
    public String hr_report()
    {
        mark();
        long sec = delta / 1000;
        long mn = sec / 60;
        long hr = mn / 60;
        mn %= 60;
        long s = sec % 60;
        long s100 = (delta/10) % 100;

        String timestr = null;
        if (hr > 0)
           timestr = hr + " hr";

        if (mn > 0)
        {
           if (timestr == null)
              timestr = mn + " mn";
           else timestr += "  " + mn + " mn";
        }

        if (timestr == null)
        {
            timestr = s + "s" + "  " + s100 + " s/100";
        }
        else
        {
            timestr += "  " + s + "s" + "  " + s100 + " s/100";
        }

        return timestr;
    }

}
