/*
 * Starts the fetch of one item by number: it builds the single-item URL for itemNo and hands it to
 * an HttpReader, together with a DataInputEbaySoloItem bound to eb_item.
 */
package search.process;

import java.util.LinkedList;

import search.struct.EBAY_ITEM;
import search.util.Routine;
import search.xml.HttpReader;

public class DataItemAcquisition {

    public EBAY_ITEM eb_item = null;
    public String itemNo = null;
    DataInput dataInput = null;
    String item_no_marker = "itemZ";

    public DataItemAcquisition(String itemNo,  EBAY_ITEM eb_item, DataInput dataInput) {
        this.itemNo = itemNo;
        this.eb_item = eb_item;
        this.dataInput = dataInput;
    }

    /**
     * Does nothing when eb_item is null. The parsed result lands in eb_item, not in the dataInput
     * field.
     */
    public void doGetItem(Object parent) {
        if (eb_item != null) {
            DataInputEbaySoloItem soloItemDataInput = new DataInputEbaySoloItem(eb_item);
            String url = Routine.make_eBaySingleItemUrl(itemNo);
            new HttpReader(parent, url, soloItemDataInput);
        }
    }

    /**
     * Same as the other overload, but also passes a thread name and a shared name list on to
     * HttpReader.
     */
    public void doGetItem(Object parent, String threadName, LinkedList<String> threadNameList) {
        if (eb_item != null) {
            DataInputEbaySoloItem soloItemDataInput = new DataInputEbaySoloItem(eb_item);
            String url = Routine.make_eBaySingleItemUrl(itemNo);
            new HttpReader(parent, url, soloItemDataInput, threadName, threadNameList);
        }
    }

}
