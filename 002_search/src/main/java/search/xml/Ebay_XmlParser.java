/*
 * Common abstract base for the SAX content handlers in this package.
 */
package search.xml;

import org.xml.sax.ContentHandler;

public abstract class Ebay_XmlParser implements ContentHandler 
{
    
}
