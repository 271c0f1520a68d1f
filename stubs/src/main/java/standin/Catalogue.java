package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The web stand-in's own data: the items of catalogue.tsv beside this class, one a row.
 */
public class Catalogue {

    /** One catalogue row. bin is NaN when the item has no Buy It Now price. */
    public static class Item {
        public String itemID;
        public String categoryID;
        public String categoryName;
        public String title;
        public int bidCount;
        public double currentBid;
        public double bin = Double.NaN;
        public boolean freeShipping;
        public int minutesLeft;
    }

    public final List<Item> items = new ArrayList<Item>();

    public static Catalogue load() throws IOException {
        Catalogue catalogue = new Catalogue();
        InputStream in = Catalogue.class.getResourceAsStream("catalogue.tsv");
        if (in == null) {
            throw new IOException("catalogue.tsv is missing");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                Item item = new Item();
                item.itemID = f[0];
                item.categoryID = f[1];
                item.categoryName = f[2];
                item.title = f[3];
                item.bidCount = Integer.parseInt(f[4]);
                item.currentBid = Double.parseDouble(f[5]);
                if (!f[6].isEmpty()) {
                    item.bin = Double.parseDouble(f[6]);
                }
                item.freeShipping = f[7].equals("yes");
                item.minutesLeft = Integer.parseInt(f[8]);
                catalogue.items.add(item);
            }
        } finally {
            reader.close();
        }
        return catalogue;
    }

    /**
     * The items whose title or category name holds every word of the query, case ignored and a
     * final "s" of a word dropped, in catalogue order.
     */
    public List<Item> match(String query) {
        List<String> words = new ArrayList<String>();
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (word.length() > 1 && word.endsWith("s")) {
                word = word.substring(0, word.length() - 1);
            }
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        List<Item> found = new ArrayList<Item>();
        if (words.isEmpty()) {
            return found;
        }
        for (Item item : items) {
            String text = (item.title + " " + item.categoryName).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(item);
            }
        }
        return found;
    }

    public Item find(String itemID) {
        for (Item item : items) {
            if (item.itemID.equals(itemID)) {
                return item;
            }
        }
        return null;
    }
}
