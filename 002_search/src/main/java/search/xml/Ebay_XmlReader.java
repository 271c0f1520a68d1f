package search.xml;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import search.struct.EBAY_ITEM;

/**
 * Parses an eBay XML source with the JDK's SAX parser, handing every event to the given handler,
 * which fills the item. The parse runs in the constructor.
 */
public class Ebay_XmlReader
{
    public EBAY_ITEM eb_item = null;
    Ebay_XmlParser handler = null;

    public Ebay_XmlReader(EBAY_ITEM eb_item, Ebay_XmlParser handler, InputSource inputSource)
    {
        this.eb_item = eb_item;
        this.handler = handler;
        try
        {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(inputSource);
        } catch (ParserConfigurationException ex)
        {
            Logger.getLogger(Ebay_XmlReader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex)
        {
            Logger.getLogger(Ebay_XmlReader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex)
        {
            Logger.getLogger(Ebay_XmlReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
