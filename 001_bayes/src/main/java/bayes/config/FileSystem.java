/*
 * Resolves the working directory to its canonical form and lays out a cache tree under it:
 * bxcalcache holding stats, histo and etc. It also sets paths for the memory file, its backup, a
 * temporary histogram page and the license file. Missing directories are created when the object
 * is built.
 */
package bayes.config;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileSystem {
    // Current Directory
    public File curDir=new File(".");
    
    // Cache Dirs
    public File cacheDir=null;
    public File searchStatsDir=null;    
    public File histoDir=null;
    public File etcDir=null;
    
    // Files
    public File memory_file=null;
    public File memory_bak_file=null;
    public String memory_fname="memory.bin";
    public String memory_bak_fname="memory.bin.bak";
    public String histo_temp_fname="temp_histo.html";
    public File histo_temp_file=null;
    public String authenticate_fname="_BMXCALC.__L" ;
    // License
    public File auth_file=null;
    
    // Purchase link
    public String purchase_url="http://www.vendor.example/gallery1.htm";
    public URL purchase_link=null;
    
    // constructer
    public FileSystem(){
         // Any IOException is only logged, including the MalformedURLException from the URL.
         // Fields assigned after the failing step keep their initial values, so the File fields
         // stay null.
         try {             
             //Get Canonical Feil
              curDir=curDir.getCanonicalFile();
              cacheDir=new File(curDir,"bxcalcache");
              searchStatsDir=new File(cacheDir,"stats");
              histoDir=new File(cacheDir,"histo");
              etcDir=new File(cacheDir,"etc");
              memory_file=new File(etcDir,memory_fname);
              memory_bak_file=new File(etcDir,memory_bak_fname);              
              // The temporary histogram page and the auth file sit directly in the working
              // directory, not in the cache tree.
              histo_temp_file=new File(curDir,histo_temp_fname);              
              auth_file=new File(curDir,authenticate_fname); 
              // Create cache dirs if there aren't created before
              if(!cacheDir.exists())cacheDir.mkdirs();
              if(!searchStatsDir.exists())searchStatsDir.mkdirs();
              if(!histoDir.exists())histoDir.mkdirs();
              if(!etcDir.exists())etcDir.mkdirs();    
              
              // Get the purchase link
              purchase_link=new URL(purchase_url);
             
         } catch (IOException ex) {
             Logger.getLogger(FileSystem.class.getName()).log(Level.SEVERE, null, ex);
         }
    }
    
}
