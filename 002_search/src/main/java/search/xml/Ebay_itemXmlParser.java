/*
 * Fills eBay item records from a SAX event stream, in one of two modes chosen by the constructor.
 * Given a SAMPLE_SET, it builds a fresh EBAY_ITEM at each item start tag and appends it to the
 * sample's item list at the matching end tag, and it also copies list-level fields such as
 * timestamp and total count. Given a single EBAY_ITEM, it writes fields into that object only.
 * startElement records the tag name and clears the text buffer, characters adds text and assigns
 * it to the field for that tag, and the state field limits that assignment to text that follows a
 * start tag.
 */
package search.xml;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import search.struct.EBAY_ITEM;
import search.struct.SAMPLE_SET;

public class Ebay_itemXmlParser extends Ebay_XmlParser
{
    /**
     * Records the last SAX callback, from 1 (locator set) to 7 (end tag); only the value 6, set by
     * startElement, lets characters store text, so text after an end tag, such as whitespace
     * between sibling elements, is ignored.
     */
    int state = 0;
    /**
     * Qualified name of the most recent start tag; characters matches it case-insensitively, so
     * ItemID and itemid both select the item ID field.
     */
    String tag = null;
    /**
     * The text of the current element so far; the parser may hand it over in several chunks.
     */
    StringBuilder text = new StringBuilder();
    /**
     * In list mode this is replaced at every item start tag and then filled; in single-item mode
     * it is the object handed in, filled in place.
     */
    public EBAY_ITEM eb_find_item = null;
    public SAMPLE_SET sample;
    
    /**
     * Selects list mode; it is set only by the constructors.
     */
    boolean isItemList = false;
    
    public Ebay_itemXmlParser(SAMPLE_SET sample)
    {
        isItemList = true;
        this.sample = sample;
    }
    
    public Ebay_itemXmlParser(EBAY_ITEM eb_item)
    {
        isItemList = false;
        this.eb_find_item = eb_item;
    }
    
    @Override
    public void setDocumentLocator(Locator locator)
    {
        state = 1;
    }

    @Override
    public void startDocument() throws SAXException
    {
        state = 2;
    }

    @Override
    public void endDocument() throws SAXException
    {
        state = 3;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
        state = 4;
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException
    {
        state = 5;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {       
        tag = qName;
        // Clears the previous element's text so a new element's value does not start with stale
        // characters.
        text.setLength(0);
    
        state = 6;
        
        if (tag.compareToIgnoreCase("item") == 0)
        {
            if (isItemList)
            {
                // Each list entry is a new object, so entries already added to the list are not
                // overwritten by later items.
                eb_find_item = new EBAY_ITEM();
            }
        }
        else if (tag.compareToIgnoreCase("ConvertedCurrentPrice") == 0)
        {
            // The currency code comes from the start tag's attribute, because the element's text
            // holds the price itself.
            eb_find_item.currencyId = atts.getValue("currencyID");
        }        
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // Leaving state 6 stops characters from storing text until the next start tag; on an item
        // end tag in list mode the finished item is appended to the list.
        state = 7;
        /* store the cumulated information here */
        if (qName.compareToIgnoreCase("item") == 0)
            if (isItemList)
                sample.item_list.add(eb_find_item);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // The parser may split one element's text over several calls: chunks "Vintage " and "Lamp"
        // inside a title set the title to "Vintage " and then to "Vintage Lamp".
        text.append(ch, start, length);
        String data = text.toString();
        
        // Each call stores the element's text read so far, so the last call leaves all of it. Text
        // is kept only directly after a start tag.
        if (state == 6)
        {
            //  item
            if (tag.compareToIgnoreCase("itemid") == 0)
            {
                eb_find_item.itemID = data;
            }
            else if (isItemList && tag.compareToIgnoreCase("timestamp") == 0)
            {
                // List-level fields go to the sample's item list rather than to an item, and they
                // are matched only in list mode.
                sample.item_list.timestamp = data;
            }
            else if (isItemList && tag.compareToIgnoreCase("ack") == 0)
            {
                sample.item_list.ack = data;
            }
            else if (isItemList && tag.compareToIgnoreCase("build") == 0)
            {
                sample.item_list.build = data;
            }
            else if (isItemList && tag.compareToIgnoreCase("version") == 0)
            {
                sample.item_list.version = data;
            }
            else if (tag.compareToIgnoreCase("endtime") == 0)
            {
                eb_find_item.endTime = data;
            }
            else if (tag.compareToIgnoreCase("viewitemurlfornaturalsearch") == 0)
            {
                eb_find_item.naturalSearchUrl = data;
            }
            else if (tag.compareToIgnoreCase("galleryurl") == 0)
            {
                eb_find_item.galleryURL = data;
            }
            else if (tag.compareToIgnoreCase("primarycategoryid") == 0)
            {
                eb_find_item.primaryCategoryID = data;
            }
            else if (tag.compareToIgnoreCase("primarycategoryname") == 0)
            {
                eb_find_item.primaryCategoryName = data;
            }
            else if (tag.compareToIgnoreCase("bidcount") == 0)
            {
                eb_find_item.bidCount = data;
            }
            else if (tag.compareToIgnoreCase("currencyid") == 0)
            {
                // This handles a currencyid element's text, separately from the attribute read in
                // startElement.
                eb_find_item.currencyId = data;
            }
            else if (tag.compareToIgnoreCase("convertedcurrentprice") == 0)
            {
                eb_find_item.convertedCurrentPrice = data;
            }
            else if (tag.compareToIgnoreCase("listingstatus") == 0) 
            {
                eb_find_item.listingStatus = data;
            }            
            else if (tag.compareToIgnoreCase("timeleft") == 0)
            {
                eb_find_item.timeLeft = data;
            }
            else if (tag.compareToIgnoreCase("title") == 0)
            {
                eb_find_item.title = data;
            }
            else if (tag.compareToIgnoreCase("shippingtype") == 0)
            {
                eb_find_item.shippingType = data;
            }
            else if (tag.compareToIgnoreCase("shippingservicecost") == 0)
            {
                eb_find_item.shippingServiceCost = data;
            }
            /* item search list */
            else if (isItemList && tag.compareToIgnoreCase("itemsearchurl") == 0)
            {
                sample.item_list.ItemSearchURL = data;
            }
            else if (isItemList && tag.compareToIgnoreCase("totalitems") == 0)
            {
                sample.item_list.TotalItems = data;
                // Also echoes the count to standard output; if the text arrives in chunks, this
                // prints once per chunk, each time with the text so far.
                System.out.println("========| Total Items = " + data);
            }
        }
    }

    /**
     * Whitespace that the parser reports as ignorable is dropped and is not added to the text
     * buffer.
     */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
    }

    /**
     * Processing instructions and skipped entities have no effect on the parsed items.
     */
    @Override
    public void processingInstruction(String target, String data) throws SAXException
    {
    }

    @Override
    public void skippedEntity(String name) throws SAXException
    {
    }
    
}
