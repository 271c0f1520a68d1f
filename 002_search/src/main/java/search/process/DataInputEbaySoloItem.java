/*
 * Feeds one XML input source into a single EBAY_ITEM by building a reader whose item parser is
 * bound to that same item.
 */
package search.process;

import org.xml.sax.InputSource;

import search.struct.EBAY_ITEM;
import search.xml.Ebay_XmlReader;
import search.xml.Ebay_itemXmlParser;

public class DataInputEbaySoloItem extends DataInput {

    public EBAY_ITEM eb_item = null;

    public DataInputEbaySoloItem(EBAY_ITEM eb_item) {
        this.eb_item = eb_item;

    }

    public void inputEbayXml(InputSource inputSource) {

        // A null source leaves eb_item unchanged.
        if (inputSource == null) {
            return;
        }

        // the reader parses the source into eb_item
        new Ebay_XmlReader(eb_item,
                new Ebay_itemXmlParser(eb_item), inputSource);
        
    }

}
