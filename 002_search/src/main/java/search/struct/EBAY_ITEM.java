/*
 * Plain serializable record of one eBay listing. Every field, including counts and prices, is kept
 * as a string, and view starts false.
 */
package search.struct;

import java.io.Serializable;

public class EBAY_ITEM implements Serializable {

    public boolean view = false;
    
    public String itemID;
    public String endTime;
    public String naturalSearchUrl;
    public String galleryURL;
    public String primaryCategoryID;
    public String primaryCategoryName;
    public String bidCount;
    public String binAvailable;
    public String binCurrencyId;
    public String binConvertedPrice;
    public String currencyId;
    public String convertedCurrentPrice;
    public String listingStatus;
    public String timeLeft;
    public String title;
    public String shippingType;
    public String shippingCurrencyID;
    public String shippingServiceCost;
    
}
