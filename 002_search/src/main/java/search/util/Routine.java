/*
 * Collects static helpers used across the search code: URL reachability probes, file and directory
 * copy, move and delete, properties and Java-serialization persistence that times itself with
 * TimeMeasure, Swing message dialogs, simple string, date and email checks, and builders for eBay
 * Shopping API and site-search URLs. The only state is the public static URL fragments, which the
 * eBay builders join in a fixed order, so changing one fragment changes every URL built from it.
 * Most failures are logged and turned into false or null rather than thrown; only copySubtree,
 * moveSubtree and the makeObjectBack variants declare checked exceptions.
 */
package search.util;

import java.awt.Component;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import search.struct.EBAY_ITEM;


public class Routine
{
    /**
     * Appended right after the "appid=" of both Shopping API stubs and never URL-encoded here, so
     * it must already be in a form the query string accepts.
     */
    public static String ebayAppId = "YOUR_EBAY_APP_ID";
    /**
     * makeUrl_eBayFindItemsUrl joins this stub, the app id, site id, version, keyword marker,
     * encoded keywords and the entry limit in that order.
     */
    public static String ebay_find_items_stub = "http://open.api.ebay.com/shopping?callname=FindItems&responseencoding=XML&appid=";
    public static String ebay_siteid = "&siteid=0";
    public static String ebay_version = "&version=517";
    public static String ebay_find_items_QueryKeywords = "&QueryKeywords=";
    public static String ebay_find_items_MaxEntries = "&MaxEntries=999";
    public static String ebay_get_single_item_stub = "http://open.api.ebay.com/shopping?callname=GetSingleItem&responseencoding=XML&appid=";
    public static String ebay_get_single_item_No = "&ItemID=";
    /**
     * Base for browser-style search URLs; get_eBay_search_uri appends a "?satitle=" query to it,
     * so it must not already carry a query string.
     */
    public static String ebay_search_urlstr = "http://search.ebay.com/search/";

    public Routine()
    {
    }

    /**
     * Counts a URL as reachable only if a connection opens and its input stream can be obtained; a
     * null URL, as passed on by the string overload after a parse failure, gives false without any
     * network use.
     */
    public static boolean connectionEstablished(URL url)
    {
    	if (url == null)
    		return false;
    	
        boolean established = true;

        try
        {
            // Opening the input stream is what forces the connection; the stream is closed at once
            // because only success matters, and any IOException along the way yields false.
            URLConnection conn = url.openConnection();

            DataInputStream dis = new DataInputStream(conn.getInputStream());

            dis.close();
        }
        catch (IOException ex)
        {
            established = false;
        }

        return established;
    }


    public static boolean connectionEstablished(String urlstr)
    {
        if (urlstr.indexOf("http://") == -1 && urlstr.indexOf("https://") == -1 && urlstr.indexOf("file:///") == -1 && urlstr.indexOf("ftp://") == -1)
            urlstr = "http://" + urlstr;

        URL url = null;
        try
        {
            url = new URL(urlstr);
        }
        catch (MalformedURLException ex)
        {
            Logger.getLogger(Routine.class.getName()).log(Level.SEVERE, null, ex);
        }

        return connectionEstablished(url);
    }


    public static boolean internetConnection()
    {
       // Checks general internet access by probing one fixed public web site through the string
       // overload.
       return connectionEstablished("http://www.yahoo.com");
    }


    /**
     * Returns the text after the last '/' of the URL's path and query part, so "/a/b.txt" gives
     * "b.txt"; with no '/' lastIndexOf gives -1 and the whole string comes back, and a path ending
     * in '/' gives an empty string.
     */
    public static String getFileName(URL url)
    {
        String fileName = url.getFile();
        return fileName.substring(fileName.lastIndexOf('/') + 1);
    }


    /**
     * Copies in 100 KiB chunks (1024*100 = 102400 bytes), overwriting the target, and returns true
     * only when the whole copy finished; a missing source returns false before any file is opened.
     */
    public static boolean copyFile(File source, File target)
    {
        boolean ok = false;

        if (!source.exists())
            return ok;

        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);

            byte[] buf = new byte[1024*100];
            int len;
            int i = 0;
            int k = 0;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
                
                // progress dot every 10 buffers
                if (++i % 10 == 0)
                {
                    System.out.print(".");
                    ++k;
                }

            }
            in.close();
            out.close();

            // k counts printed dots so a newline ends the dot line only when one exists; a 2.5 MB
            // file needs 25 reads and prints dots after reads 10 and 20.
            if (k > 0)
                System.out.println();

            System.out.println("> " + source + " (" + source.length() + ") ... copied to: " + target + " (" + target.length() + ")");

            ok = true;
        }
        catch (IOException ex)
        {
            Logger.getLogger(Routine.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            // Closing again in finally releases both files when a read or write threw before the
            // normal close.
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException ex)
            {
                Logger.getLogger(Routine.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return ok;
    }

    /**
     * Recreates root_src's tree under root_target, making missing directories; an existing
     * destination file is kept unless force is true. The result is false if the source is missing
     * or any nested copy fails, but the walk carries on past failures so every other file is still
     * tried.
     */
    public static boolean copySubtree(boolean force, File root_src, File root_target) throws IOException
    {
        boolean ok = false;

        if (!root_src.exists())
            return ok;

        if (!root_target.exists())
            root_target.mkdirs();

        ok = true;
        File[] files = root_src.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory())
            {
                File dest_dir = new File(root_target, files[i].getName());
                if (!copySubtree(force, files[i], dest_dir))
                    ok = false;
            }
            else if (files[i].isFile())
            {
                File dest_file = new File(root_target, files[i].getName());
                
                if ((!dest_file.exists()) || force)
                {
                    if (!copyFile(files[i], dest_file))
                        ok = false;
                }
            }
        }

        return ok;
    }

    /**
     * Moves each regular file with File.renameTo to the matching place under root_target,
     * recursing into subdirectories and creating target directories as needed; the source
     * directories themselves are not removed. A failed rename only turns the result false while
     * the remaining files are still moved.
     */
    public static boolean moveSubtree(File root_src, File root_target) throws IOException
    {
        if (!root_src.exists())
            return false;

        if (!root_target.exists())
            root_target.mkdirs();

        boolean check = true;
        File[] files = root_src.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory())
            {
                File dest_dir = new File(root_target, files[i].getName());
                if (!moveSubtree(files[i], dest_dir))
                    check = false;
            }
            else if (files[i].isFile())
            {
                File dest_file = new File(root_target, files[i].getName());
                if (!files[i].renameTo(dest_file))
                    check = false;
            }
        }
        return check;
    }


    public static boolean moveFile(File src, File target)
    {
        if (!src.exists())
            return false;

        // File.renameTo's behaviour across file systems or onto an existing target depends on the
        // platform, so callers must check the result.
        return src.renameTo(target);
    }


     /**
      * Deletes depth-first because File.delete cannot remove a non-empty directory; it stops at
      * the first child that fails, leaving later children in place, and returns false for a path
      * that does not exist.
      */
     public static boolean deleteDir(File dir)
    {
        if (!dir.exists())
            return false;

        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                    return false;
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }


    /**
     * Any failure, including a missing file or a malformed escape that makes Properties.load
     * throw, returns null instead of an empty Properties, so callers must null-check.
     */
    public static Properties readProp(File prop_file)
    {
        Properties prop = new Properties();
        try
        {
            FileInputStream in = new FileInputStream(prop_file);
            try { prop.load(in); } finally { in.close(); }
        }
        catch (Exception ex)
        {
            prop = null;
        }

        return prop;
    }
    
    
    /**
     * Replaces the file's contents, with title written as the header comment by Properties.store;
     * errors are only logged, so the caller cannot tell that writing failed.
     */
    public static void writeProp(Properties prop, File prop_file, String title)
    {
         try
         {
             FileOutputStream out = new FileOutputStream(prop_file);
             try { prop.store(out, title); } finally { out.close(); }
         }
         catch (IOException ex1)
         {
             Logger.getLogger(Routine.class.getName()).log(Level.SEVERE, null, ex1);
         }
    }

    /**
     * Accepts only a month-day-year string of digits with no separators; with lenient parsing off,
     * an impossible value such as month 13 or day 32 throws instead of rolling over into a later
     * date.
     */
    public static boolean validDate(String date)
    {
       boolean valid = true;
       try
       {
           SimpleDateFormat df = new SimpleDateFormat("MMddyyyy");
           df.setLenient(false);
           df.parse(date);
       }
       catch (ParseException ex)
       {
           valid = false;
       }

       return valid;
    }



    /**
     * These three dialogs are modal and return only after the user closes them; a null parent
     * centres the dialog on screen.
     */
    public static void warning_message(Component parent, String msg)
    {
        JOptionPane.showMessageDialog(parent, msg, "WARNING!", JOptionPane.WARNING_MESSAGE);
    }

    public static void error_message(Component frame, String msg)
    {
       JOptionPane.showMessageDialog(frame,msg, "ERROR!", JOptionPane.ERROR_MESSAGE);
    }


    public static void info_message(Component frame, String msg)
    {
       JOptionPane.showMessageDialog(frame,msg, "INFO!", JOptionPane.INFORMATION_MESSAGE);
    }


    /**
     * Returns the chosen button's index in options (0 Yes, 1 No, 2 Cancel) or
     * JOptionPane.CLOSED_OPTION (-1) if the window is closed; Cancel is preselected and a "?" is
     * appended to msg.
     */
    public static int yes_no_cancel_question_message(Component frame, String msg)
    {
       Object[] options = {"Yes", "No", "Cancel"};
       return JOptionPane.showOptionDialog(frame, msg + "?", "QUESTION!", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
    }


    /**
     * Same contract with two buttons; No (index 1) is preselected, so pressing Enter declines.
     */
    public static int yes_no_question_message(Component frame, String msg)
    {
       Object[] options = {"Yes", "No"};
       return JOptionPane.showOptionDialog(frame, msg + "?", "QUESTION!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
    }


    /**
     * Two-button question as above, with a caller-chosen window title.
     */
    public static int yes_no_question_message(Component frame, String title, String msg)
    {
       Object[] options = {"Yes", "No"};
       return JOptionPane.showOptionDialog(frame, msg + "?", title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
    }


    /**
     * Returns the typed text, pre-filled with default_answer, or null if the user cancels or
     * closes the dialog.
     */
    public static String answer_message(Component frame, String title, String msg, String default_answer)
    {
       return (String)JOptionPane.showInputDialog(frame, msg, title, JOptionPane.PLAIN_MESSAGE, null, null, default_answer);
    }

    /**
     * Prints the item's fields one per line to standard output for debugging; eb_item must be
     * non-null.
     */
    public static void dump(EBAY_ITEM eb_item)
{
    System.out.println("--- EBAY_ITEM:");
    System.out.println("itemId=" + eb_item.itemID);
    System.out.println("title=" + eb_item.title);
    System.out.println("bidCount=" + eb_item.bidCount);
    System.out.println("binCurrencyId" + eb_item.binCurrencyId);
    System.out.println("binAvailable=" + eb_item.binAvailable);
    System.out.println("binConvertedPrice=" + eb_item.binConvertedPrice);
    System.out.println("convertedCurrentPrice=" + eb_item.convertedCurrentPrice);
    System.out.println("currencyId=" + eb_item.currencyId);
    System.out.println("endTime=" + eb_item.endTime);
    System.out.println("galleryURL=" + eb_item.galleryURL);
    System.out.println("listingStatus=" + eb_item.listingStatus);
    System.out.println("primaryCategoryID=" + eb_item.primaryCategoryID);
    System.out.println("primaryCategoryName=" + eb_item.primaryCategoryName);
    System.out.println("shippingCurrencyID=" + eb_item.shippingCurrencyID);
    System.out.println("shippingServiceCost=" + eb_item.shippingServiceCost);
    System.out.println("shippingType=" + eb_item.shippingType);
    System.out.println("timeLeft=" + eb_item.timeLeft);
    System.out.println("naturalSearch=" + eb_item.naturalSearchUrl);
}


    /**
     * True only when trimming leaves at least one character, so null, "" and "   " are all
     * rejected.
     */
    public static boolean validString(String field)
    {
        return field != null && field.trim().length() > 0;
    }



    public static boolean validEmail(String email)
    {
		if (!validString(email))
			return false;

		email = email.trim();
		
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);
		boolean matchFound = m.matches();

		return matchFound;
    }


    /**
     * Splits on spaces, skipping empty tokens, URL-encodes each word as UTF-8 and joins them with
     * "+", so "c++  tools" becomes "c%2B%2B+tools" and a literal plus is not read as a separator;
     * a blank query leaves QueryKeywords empty rather than inserting "null".
     */
    public static String makeUrl_eBayFindItemsUrl(String query)
    {
        StringTokenizer tokens = new StringTokenizer(query, " ");
        String qparam = null;
        while (tokens.hasMoreTokens())
        {
            String token = URLEncoder.encode(tokens.nextToken(), StandardCharsets.UTF_8);
            if (qparam == null)
            {
                qparam = token;
                continue;
            }

            qparam += ("+" + token);
        }

        String url = ebay_find_items_stub + ebayAppId + ebay_siteid + ebay_version +
                     ebay_find_items_QueryKeywords + (qparam == null ? "" : qparam) + ebay_find_items_MaxEntries;
        return url;
    }

    /**
     * itemNo is appended without encoding, so it must already be valid inside a query string.
     */
    public static String make_eBaySingleItemUrl(String itemNo)
    {
        String url = ebay_get_single_item_stub + ebayAppId + ebay_siteid + ebay_version +
                     ebay_get_single_item_No + itemNo;
        return url;
    }

    /**
     * Serializes one object graph to f, replacing its contents, and prints the elapsed time; every
     * object reached must be Serializable, otherwise the resulting NotSerializableException, an
     * IOException, is only logged.
     */
    public static final void keepObject(File f, Object object)
    {
        ObjectOutputStream out = null;
        try
        {
        	TimeMeasure timer = new TimeMeasure();
            out = new ObjectOutputStream (new FileOutputStream (f));

            out.writeObject (object);

            // Closing before mark() flushes the data so the reported time includes the write; the
            // finally block closes again to release the file when writing threw.
            out.close();
            timer.mark();
            timer.report("saving serialized object to file " + f);
        }
        catch (IOException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        finally
        {
            try
            {
                if (out != null)
                    out.close();
            }
            catch (IOException ex)
            {
                Logger.getLogger("global").log(Level.SEVERE, null, ex);
            }
        }

    }
    /**
     * Same as the two-argument form, except that silent suppresses the timing printout.
     */
    public static final void keepObject(boolean silent, File f, Object object)
    {
        ObjectOutputStream out = null;
        try
        {
        	TimeMeasure timer = new TimeMeasure();
            out = new ObjectOutputStream (new FileOutputStream (f));

            out.writeObject (object);

            out.close();
            timer.mark();
            if (!silent)
                timer.report("saving serialized object to file " + f);
        }
        catch (IOException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        finally
        {
            try
            {
                if (out != null)
                    out.close();
            }
            catch (IOException ex)
            {
                Logger.getLogger("global").log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Reads back one object written by keepObject; returns null, after logging, when the file is
     * missing or unreadable or the stored class is not on the classpath, so a failure cannot be
     * told apart from a stored null.
     */
    public static final Object makeObject(File f)
    {
        ObjectInputStream in = null;
        try
        {
        	TimeMeasure timer = new TimeMeasure();
            in = new ObjectInputStream (new FileInputStream (f));

            Object object = in.readObject ();
            in.close();
            timer.mark();
            timer.report("retrieving serialized object from file " + f);

            return object;

        }
        catch (ClassNotFoundException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        catch (IOException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException ex)
            {
                Logger.getLogger("global").log(Level.SEVERE, null, ex);
            }
        }

        return null;
    }



    /**
     * Unlike makeObject, lets IOException and ClassNotFoundException reach the caller, with the
     * finally closing the stream either way.
     */
    public static final Object makeObjectBack(File f) throws IOException, ClassNotFoundException
    {
       	TimeMeasure timer = new TimeMeasure();
        ObjectInputStream in = new ObjectInputStream (new FileInputStream (f));

        Object object;
        try { object = in.readObject (); } finally { in.close(); }
        timer.mark();
        timer.report("retrieving serialized object from file " + f);

        return object;
    }

    
    /**
     * Same read as makeObjectBack(File), with the timing printout suppressed when silent is true.
     */
    public static final Object makeObjectBack(boolean silent, File f) throws IOException, ClassNotFoundException
    {
       	TimeMeasure timer = new TimeMeasure();
        ObjectInputStream in = new ObjectInputStream (new FileInputStream (f));

        Object object = in.readObject ();
        in.close();
        timer.mark();
        if (!silent)
            timer.report("retrieving serialized object from file " + f);

        return object;
    }

    /**
     * Builds the base, "?satitle=" and the whole query encoded as UTF-8 (spaces become "+"), then
     * "&sacat=" and catNo unencoded when catNo is non-null; "red shoes" with "12" gives
     * "...?satitle=red+shoes&sacat=12". Returns null for a blank query or when encoding or URL
     * construction fails.
     */
    public static URL get_eBay_search_uri(String query, String catNo)
    {
        URL url = null;
        
        if (!validString(query))
            return url;

        try {
            String satitle = "?satitle=";
            
            String encoded_query = null;
            try {
                encoded_query = URLEncoder.encode(query, "UTF8");
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(Routine.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            if (encoded_query == null)
                return url;
            
            satitle += encoded_query;

            if (catNo != null)
                url = new URL(ebay_search_urlstr + satitle + "&sacat=" + catNo);
            else
                url = new URL(ebay_search_urlstr + satitle);
        }
        catch (MalformedURLException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }

        return url;
    }

    /**
     * Like the two-argument form, but inserts "&_ipg=" and n_items_per_page right after the
     * encoded query and before any category, so 50 yields "...?satitle=red+shoes&_ipg=50"; the
     * count is not range-checked.
     */
    public static URL get_eBay_search_uri(String query, String catNo, int n_items_per_page)
    {
        URL url = null;
        String satitle = "?satitle=";
        String pagin = "&_ipg=" + n_items_per_page;

        if (!validString(query))
            return url;

        try {
            
            String encoded_query = null;
            try {
                encoded_query = URLEncoder.encode(query, "UTF8");
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(Routine.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            if (encoded_query == null)
                return url;
            
            satitle += encoded_query + pagin;

            if (catNo != null)
                url = new URL(ebay_search_urlstr + satitle + "&sacat=" + catNo);
            else
                url = new URL(ebay_search_urlstr + satitle);
        } catch (MalformedURLException ex) {
            Logger.getLogger(Routine.class.getName()).log(Level.SEVERE, null, ex);
        }

        return url;
    }


    /**
     * Site search without a category, passing null so no "&sacat=" part is added.
     */
    public static URL get_eBaySite_SearchURL(String query, int n_items_per_page)
    {
        return get_eBay_search_uri(query, null, n_items_per_page);
    }


    public static URL get_eBaySite_SearchURL(String query)
    {
        return get_eBay_search_uri(query, null);
    }


    /**
     * Prints the email check for sample inputs, including null, which validString rejects before
     * any pattern match.
     */
    public static void main(String[] args)
    {
    	
        System.out.println("email valid: " + validEmail("sample_user@mail.example"));
        System.out.println("email valid: " + validEmail("j@y.net"));
        System.out.println("email valid: " + validEmail("?@w.net"));
        System.out.println("email valid: " + validEmail(null));
    }

}
