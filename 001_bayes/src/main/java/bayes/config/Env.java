package bayes.config;

import bayes.license.USER_LICENSE;
import bayes.main.BidMaxCalc;
import bayes.struct.MEMORY_STRUCT;

import java.awt.Dimension;
import java.net.URL;
import java.text.SimpleDateFormat;

import search.struct.QUERY_STRUCT;
import search.struct.SOFTWARE_VERSION;

public class Env {
    
    // osname
    public static OS os=null;

    // Version (major, minor, and micro)
    public static SOFTWARE_VERSION bidmaxCalcVersion=new SOFTWARE_VERSION("RELEASE", 2, 0, 0, 6);
    
    // configurations
    public static Config config=null;        
    
    // file system
    public static FileSystem fs=null;
    
    // BidMaxCalc frame
    public static BidMaxCalc bidmaxCalcFrame=null;    
    
    //screen dim
    public static Dimension screenDim=null;
    
    // initial window position
    public static int initialX = 16;
    public static int initialY = 38;
    
    //Memoery
    public static MEMORY_STRUCT memory=null;
    
    // current query structure
    public static QUERY_STRUCT current_query_struct=null;
    
    // for ulrs
    public static URL gainedFocusUrl=null;
    public static URL lostFocusUrl=null; 
    
    // date formats
    public static SimpleDateFormat dateformatter = new SimpleDateFormat("EEE MMM d, yyyy @ hh:mm a");
    
    // max recall chache size
    public static int max_recall_cell=128;
    
    // softwere activation code
    public static USER_LICENSE license=null;
    
    //security
    public static Authorize authorization=null;
    
    // additional
    public static synchronized void setGainedFocusUrl(URL url){            
        gainedFocusUrl=url;
    }
    
    public static synchronized void setLostFocusUrl(URL url){            
        lostFocusUrl=url;
    }  
    
}
