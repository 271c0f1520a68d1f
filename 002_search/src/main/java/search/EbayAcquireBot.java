/*
 * Thread that fetches a full item record for each item number in a sample. The constructor
 * registers its name in the caller's list and starts itself. run hands each SEARCH_ITEM_ELT's item
 * number to a DataItemAcquisition, passing this bot and a private list for the fetch thread names.
 * It then spins until Threading reports those names done. addItem is synchronized so that
 * concurrent calls can store items into the sample's shared ebay_item_set keyed by itemID.
 */
package search;

import java.util.LinkedList;

import search.process.DataInputEbaySoloItem;
import search.process.DataItemAcquisition;
import search.struct.EBAY_ITEM;
import search.util.Routine;
import search.util.Threading;

public class EbayAcquireBot extends Thread {

    SEARCH_SAMPLE_SET sample = null;
    String threadPrefix = "itm_";
    String threadName = null;
    LinkedList<String> threadNameList = null;
    LinkedList<String> ht_threadNameList = null;
    int verbose_level = 0;
    Object parent = null;
    int nitem = 0 ;

    public EbayAcquireBot(
            Object parent,
            String threadName,
            LinkedList<String> threadNameList,
            SEARCH_SAMPLE_SET sample,
            int verbose_level) {

        this.parent = parent;
        this.threadName = threadName;
        this.threadNameList = threadNameList;
        setName(threadName);
        // The name is added before start(), so it is already in the caller's list when the
        // constructor returns.
        threadNameList.add(threadName);
        this.ht_threadNameList = new LinkedList<String>();
        this.sample = sample;
        this.verbose_level = verbose_level;
        start();

    }

    public synchronized void addItem(EBAY_ITEM ebay_item) {
        // nitem counts every call, including null items, which are then ignored.
        ++nitem ;
        if (ebay_item == null) {
            return;

        }
        if (verbose_level == 2) {
            System.out.println("+++++ " + ebay_item.itemID + ": " + ebay_item.primaryCategoryID);
        }
        // An item without a valid itemID is counted but not stored.
        if (Routine.validString(ebay_item.itemID)) {
            sample.item_vector.ebay_item_set.item_vector.series.put(ebay_item.itemID, ebay_item);
        }
    }

    public void getEbayItem(String itemNo) {

        if (itemNo == null || itemNo.length() == 0) {
            return;
        }

        EBAY_ITEM eb_item = new EBAY_ITEM();
        DataItemAcquisition data_aquisition = new DataItemAcquisition(itemNo, eb_item, new DataInputEbaySoloItem(eb_item));
        // Each fetch thread is named from the bot name, the itm_ prefix and the item number: bot
        // acq_ and item 123 give acq_itm_123, registered in ht_threadNameList.
        data_aquisition.doGetItem(this, threadName + threadPrefix + itemNo, ht_threadNameList);

    }

    public void run() {
        for (SEARCH_ITEM_ELT elt : sample.item_vector.item_elt_vector.values()) {

            getEbayItem(elt.itemNo);
        }
        // Busy-waits without sleeping until all fetch threads in ht_threadNameList are done, so
        // this thread ends only after its fetches.
        while (true) {
            if (Threading.allThreadsDone(this.ht_threadNameList)) {
                break;
            }
        }
    }
}
