/*
 * Checks that an Ebay_XmlReader built over an Ebay_itemXmlParser copies a GetSingleItem response
 * into an EBAY_ITEM. A full answer should fill the fields, and text split by an entity should
 * arrive whole. An ItemSearchURL element should not disturb the fields after it, and a cut-off
 * document should keep what came before the fault. Every test goes through read, and the tests
 * expect the reader's construction alone to do the whole parse.
 */
package search.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;

import search.struct.EBAY_ITEM;

public class Ebay_XmlReaderTest {

    /**
     * ShippingType and ShippingServiceCost sit straight under Item here, not inside
     * ShippingCostSummary as WebStandIn writes them. The currencyID attribute of
     * ConvertedCurrentPrice is expected to land in currencyId.
     */
    static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<GetSingleItemResponse xmlns=\"urn:ebay:apis:eBLBaseComponents\">\n"
            + "<Timestamp>2009-10-05T12:00:00.000Z</Timestamp>\n<Ack>Success</Ack>\n"
            + "<Build>E517</Build>\n<Version>517</Version>\n<Item>\n"
            + "<ItemID>110000000679</ItemID>\n<EndTime>2009-10-12T08:41:00.000Z</EndTime>\n"
            + "<ViewItemURLForNaturalSearch>http://cgi.ebay.com/HP-12C_W0QQitemZ110000000679QQcmdZViewItem</ViewItemURLForNaturalSearch>\n"
            + "<GalleryURL>http://thumbs.ebaystatic.com/pict/110000000679.jpg</GalleryURL>\n"
            + "<PrimaryCategoryID>11071</PrimaryCategoryID>\n"
            + "<PrimaryCategoryName>Office:Scientific Calculators</PrimaryCategoryName>\n"
            + "<BidCount>6</BidCount>\n<ConvertedCurrentPrice currencyID=\"USD\">57.1</ConvertedCurrentPrice>\n"
            + "<ListingStatus>Active</ListingStatus>\n<TimeLeft>PT50M</TimeLeft>\n"
            + "<Title>HP 12C Financial Calculator</Title>\n<ShippingType>Free</ShippingType>\n"
            + "<ShippingServiceCost currencyID=\"USD\">0.0</ShippingServiceCost>\n"
            + "</Item>\n</GetSingleItemResponse>\n";

    /**
     * The same EBAY_ITEM goes to both the reader and its parser, and it is read right after the
     * constructor returns. Nothing else is called to start the parse.
     */
    static EBAY_ITEM read(String xml) {
        EBAY_ITEM item = new EBAY_ITEM();
        new Ebay_XmlReader(item, new Ebay_itemXmlParser(item), new InputSource(new StringReader(xml)));
        return item;
    }

    @Test
    public void getSingleItemDocumentFillsTheItem() {
        EBAY_ITEM item = read(DOC);
        assertEquals("110000000679", item.itemID);
        assertEquals("2009-10-12T08:41:00.000Z", item.endTime);
        assertEquals("http://cgi.ebay.com/HP-12C_W0QQitemZ110000000679QQcmdZViewItem", item.naturalSearchUrl);
        assertEquals("http://thumbs.ebaystatic.com/pict/110000000679.jpg", item.galleryURL);
        assertEquals("11071", item.primaryCategoryID);
        assertEquals("Office:Scientific Calculators", item.primaryCategoryName);
        assertEquals("6", item.bidCount);
        assertEquals("57.1", item.convertedCurrentPrice);
        assertEquals("USD", item.currencyId);
        assertEquals("Active", item.listingStatus);
        assertEquals("PT50M", item.timeLeft);
        assertEquals("HP 12C Financial Calculator", item.title);
        assertEquals("Free", item.shippingType);
        assertEquals("0.0", item.shippingServiceCost);
    }

    @Test
    public void textSplitByAnEntityIsKeptWholeAndASearchUrlLeavesTheItemAlone() {
        // The &amp; inside Title may reach a SAX handler as several character runs around the
        // entity. The title must come out as their join, HP 12C & Case.
        EBAY_ITEM item = read(DOC.replace("<Title>HP 12C Financial Calculator</Title>",
                "<ItemSearchURL>http://search.ebay.com/search/?satitle=hp&amp;_ipg=50</ItemSearchURL>\n"
                + "<Title>HP 12C &amp; Case</Title>"));
        assertEquals("HP 12C & Case", item.title);
        assertEquals("Free", item.shippingType);
    }

    @Test
    public void brokenDocumentIsLoggedAndLeavesWhatWasReadBeforeTheFault() {
        // The text ends inside Title, so the parse fails there, and no exception may leave read.
        // ItemID 42 stays set, and title stays null because its text never closed.
        EBAY_ITEM item = read("<GetSingleItemResponse><Item><ItemID>42</ItemID><Title>cut");
        assertEquals("42", item.itemID);
        assertNull(item.title);
    }
}
