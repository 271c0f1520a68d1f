/*
 * Builds the shared startup state in Env: OS details, the main frame, the file layout, the screen
 * size and an Authorize object. It then loads the saved memory structure. FileSystem must exist
 * before the memory file is read, since memory_file comes from it.
 */
package bayes.config;

import bayes.main.BidMaxCalc;
import bayes.struct.MEMORY_STRUCT;

import java.awt.Toolkit;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import search.util.Routine;

public class Config {
    
    public String ebay_search_urlstr="http://search.ebay.com/search/";   
    
    public Config(BidMaxCalc bidmaxCalcFrame){
        
        Env.os=new OS();        
        Env.bidmaxCalcFrame=bidmaxCalcFrame;
        Env.fs=new FileSystem();        
        
        // size of the screen
        Env.screenDim = Toolkit.getDefaultToolkit().getScreenSize();  
        Env.authorization = new Authorize( Env.bidmaxCalcFrame);
        
        // If the memory file is missing, or cannot be read back as a MEMORY_STRUCT, an empty one
        // is created and written out at once, so the next run finds a file.
        if(Env.fs.memory_file.exists()){           
            try {
                Env.memory=(MEMORY_STRUCT) Routine.makeObjectBack(Env.fs.memory_file);
            } catch (IOException ex) {
                Env.memory= new MEMORY_STRUCT();
                Routine.keepObject(Env.fs.memory_file, Env.memory);                
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(Config.class.getName()).log(Level.SEVERE, null, ex);
                Env.memory= new MEMORY_STRUCT();
                Routine.keepObject(Env.fs.memory_file, Env.memory);
            }           
        }else{            
              Env.memory= new MEMORY_STRUCT();
              Routine.keepObject(Env.fs.memory_file, Env.memory);    
        } 
             
    }
}
