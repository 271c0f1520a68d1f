/*
 * Fits a least-squares line of bid price (y) on bid count (x) over the items of the category that
 * sorts first in the shared stats, then derives error, variance, covariance and correlation
 * figures. One use is to construct with stats, which selects the category, loads its items and
 * fits at once. The other is to construct with a size, fill the points with data, then call calc.
 */
package search;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;

public class LINEAR_REG_MODEL implements Serializable{
    
    public double b1 = Double.NaN;
    public double b0 = Double.NaN;
    public double sum_x = 0.0;
    public double sum_y = 0.0;
    public double ss_x = 0.0;
    public double ss_y = 0.0;
    public double var_x = 0.0;
    public double var_y = 0.0;
    public double stdev_x = 0.0;
    public double stdev_y = 0.0;
    public double sum_xy = 0.0;
    public double mean_x;
    public double mean_y;
    public double[] x = null;
    public double[] y = null;
    public double[] y_ = null;
    public int dim = 0;
    public double sse = 0.0;
    public double mse = 0.0;
    public double cov = 0.0;
    public double corr = 0.0;
    public SEARCH_STATS stats = null;
    public LinkedList<SEARCH_ITEM_ELT> data_list = null;
    String reg_catno = null;
    String reg_catdesc = null;
    CAT_STATS reg_cat_stats = null;
    CATEG_COUNT[] categ_count = null;
    
    public LINEAR_REG_MODEL(int dim) {
        
        this.dim = dim;
        
        x = new double[dim];
        y = new double[dim];
        y_ = new double[dim];
        
    }
    
    public LINEAR_REG_MODEL(SEARCH_STATS stats) {
        
        this.stats = stats;
        rank();
        // With no categories the arrays stay null and nothing is fitted.
        if (reg_catno == null) return;
        data_list = this.stats.sample.item_vector.ebay_category_list.get(reg_catno);

        dim = data_list.size();
        
        x = new double[dim];
        y = new double[dim];
        y_ = new double[dim];
        
        int idx = 0;
        for (SEARCH_ITEM_ELT search_elt:data_list) {
                // data takes y first, so bid becomes y and nbid becomes x.
                data(idx, search_elt.bid, search_elt.nbid);
                idx++;
        }
        
        calc();
        
    }    
    
    public void rank() {
        
        int cat_dim = stats.stats_by_cat.keySet().size();
        if (cat_dim == 0) return;
        categ_count = new CATEG_COUNT[cat_dim];

        int i = 0;
        for (String cat_no:stats.stats_by_cat.keySet()) {
            CAT_STATS cat_stats = stats.stats_by_cat.get(cat_no);
            categ_count[i] = new CATEG_COUNT();
            categ_count[i].cat_no = cat_no;
            categ_count[i].count = cat_stats.bid_stats.size;
            i++;
        }       

        Arrays.sort(categ_count);

        reg_catno = categ_count[0].cat_no;        
        reg_cat_stats = stats.stats_by_cat.get(reg_catno);
        reg_catdesc = reg_cat_stats.cat_desc;
        
    }
    
    public void data(int i, double yvalue, double xvalue) {
        y[i] = yvalue;
        x[i] = xvalue;
    }
    
    /**
     * Adds into the sum fields without clearing them, so a second call builds on the earlier
     * totals.
     */
    public void calc() {
        
        int n = x.length;
        
        for (int i=0; i < n; i++) {
            sum_y += y[i];
            sum_x += x[i];
            sum_xy += x[i]*y[i];
            ss_x += x[i]*x[i];
            ss_y += y[i]*y[i];
        }
        
        
        mean_x = sum_x/n;
        mean_y = sum_y/n;
        
        // Slope as Sxy/Sxx in raw-sum form. Example: x=[1,2,3] and y=[2,4,6] give (28 - 6·4)/(14 -
        // 6·2) = 4/2 = 2, so b1 = 2 and b0 = 4 - 2·2 = 0. Equal x values make the divisor 0,
        // giving NaN or infinity.
        b1 = (sum_xy - (sum_x * mean_y)) / (ss_x - (sum_x * mean_x));
        b0 = mean_y - (b1 * mean_x);

        for (int i=0; i < n; i++) {
            //y = a + bx
            y_[i] = b0 + (b1 * x[i]);
            sse += (y_[i]-y[i])*(y_[i]-y[i]);
        }
        
        mse = sse/n;
        double dss_x = ss_x - n*mean_x*mean_x;
        double dss_y = ss_y - n*mean_y*mean_y;
        var_x = dss_x/n;
        var_y = dss_y/n;
        stdev_x = Math.sqrt(var_x);
        stdev_y = Math.sqrt(var_y);
        
        //Sum of cross deviations: sum(xy) - n*mean(x)*mean(y)
        cov = sum_xy - n*mean_y*mean_x;
        // Pearson correlation; the n factors cancel because cov and both squared-deviation sums
        // are left undivided.
        corr = cov/(Math.sqrt(dss_x * dss_y));
        
    }

    public void dump_results() {}
    
    
}
