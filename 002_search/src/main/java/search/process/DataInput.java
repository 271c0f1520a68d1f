/*
 * Abstract sink that a caller feeds an XML input source into.
 */
package search.process;

import org.xml.sax.InputSource;

abstract public class DataInput {

    abstract public void inputEbayXml(InputSource inputSource);
    
}
