/*
 * Fetches an XML document over HTTP on its own thread and hands it to a DataInput for parsing.
 * Each constructor sets the URL and the target, then starts the thread itself, so run begins as
 * soon as construction ends; if a URL string is malformed, the error is logged and the thread is
 * not started. run opens the connection and passes its stream to dataInput.inputEbayXml. For a
 * single-item input, run copies the parsed item into ebay_item and offers it to the parent when
 * that parent is an EbayAcquireBot. The done flag marks that run has finished, whether or not
 * reading succeeded.
 */
package search.xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

import search.EbayAcquireBot;
import search.process.DataInput;
import search.process.DataInputEbaySoloItem;
import search.struct.EBAY_ITEM;
import search.struct.SAMPLE_SET;

public class HttpReader  extends Thread 
{   
    URL server = null;
    URLConnection connection = null;
    BufferedReader reader = null; // debugging
    boolean DEBUG = false;
    SAMPLE_SET sample = null;
    DataInput dataInput;
    
    /**
     * Set at the end of run, also after an IOException; stays false if the thread was never
     * started.
     */
    public boolean done = false;
    
    private Object parent = null;
    
    public String thread_name = "HttpBotReader";
    
    public EBAY_ITEM ebay_item = null;
    
    String threadName = null;
    LinkedList<String> threadNameList = null;
 
    public HttpReader(SAMPLE_SET sample, DataInput dataInput) 
    {
        setName(thread_name);
        try 
        {      
            this.sample = sample;
            this.dataInput = dataInput;
            server = new URL(sample.xmlUrl);      
            // Started last, after the fields that run reads have been assigned.
            this.start();
        } catch (MalformedURLException ex) 
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Takes an already built URL, so the thread is started without any URL parsing step.
     */
    public HttpReader(URL server, DataInput dataInput) 
    {
        setName(thread_name);
        this.server = server;
        this.dataInput = dataInput;
        this.start();
    }
    
    public HttpReader(Object parent, String xmlUrl, DataInput dataInput) 
    {
        setName(thread_name);
        try 
        {  
            this.parent = parent;
            server = new URL(xmlUrl);   
            this.dataInput = dataInput;
            this.start();
        } catch (MalformedURLException ex) 
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }   
    
    public HttpReader(Object parent, String xmlUrl, DataInput dataInput, String threadName, LinkedList<String> threadNameList) 
    {
        this.threadName = threadName;
        this.threadNameList = threadNameList;
        setName(threadName);
        // The name is registered in the shared list before the URL is parsed, so it is added even
        // when parsing fails and no thread runs.
        threadNameList.add(threadName);     
        try 
        {  
            this.parent = parent;
            server = new URL(xmlUrl);   
            this.dataInput = dataInput;
            this.start();
        } catch (MalformedURLException ex) 
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }   
    
    public void run() 
    {   
        try {      
            connection = server.openConnection();
            
            if (DEBUG == false)
            {
                InputSource inputSource = new InputSource(connection.getInputStream());
                dataInput.inputEbayXml(inputSource);
                
                if (dataInput instanceof DataInputEbaySoloItem)
                {
                    EBAY_ITEM eb_item = ((DataInputEbaySoloItem)dataInput).eb_item;
                    this.ebay_item = eb_item;
                    
                    // The item stays locked while it is handed to the parent.
                    synchronized (eb_item) 
                    {
                        if (parent instanceof EbayAcquireBot)
                        {
                            ((EbayAcquireBot)parent).addItem(eb_item);
                        }
                    }
                }    
            }
            else 
            {
                // debugging use
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream())) ;
                // Prints each line only while the reader reports data ready, so the loop can end
                // before the whole response has arrived.
                while (reader.ready())
                {
                    String line = reader.readLine();
                    System.out.println(">>>> " + line);
                }
                reader.close();
            }
        } catch (IOException ex) 
        {
            // Connection and read failures are logged, and run goes on to set done.
            Logger.getLogger(HttpReader.class.getName()).log(Level.SEVERE, null, ex);
        }   
        
        done = true;
    }
}
