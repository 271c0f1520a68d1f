package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the web servers this project talks to and that can't be had: eBay's old search
 * pages and Shopping API, the two sites of the internet check (www.yahoo.com, www.google.com) and
 * the vendor's licence and update server (www.vendor.example). It is an HTTP proxy in form, on this
 * machine only: programs reach it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, every
 * http:// URL of the code arrives unchanged in the request line and the answer is chosen by its
 * host. It answers from its own data, catalogue.tsv; the licence server always refuses.
 *
 * It reads the requests itself rather than through com.sun.net.httpserver, whose contexts can't
 * take a proxy request without a path, such as "GET http://www.yahoo.com HTTP/1.1" of the internet
 * check. Each connection carries one request and is closed after the answer.
 *
 * Start: java standin.WebStandIn PORT [UPDATES_FOLDER]
 */
public class WebStandIn {

    static final Pattern UPDATE_FILE = Pattern.compile("([A-Za-z]+)\\.(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)\\.\\w+");

    public final Catalogue catalogue;
    public final File updatesDir;
    final ServerSocket serverSocket;
    final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "web-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    /** An answer: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    public WebStandIn(int port, File updatesDir) throws IOException {
        this.catalogue = Catalogue.load();
        this.updatesDir = updatesDir;
        serverSocket = new ServerSocket(port, 1024, InetAddress.getLoopbackAddress());
        executor.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    executor.execute(() -> serve(socket));
                } catch (IOException ex) {
                    // closed by stop()
                }
            }
        });
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ex) {
            // already closed
        }
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File updates = args.length > 1 ? new File(args[1]) : null;
        WebStandIn standIn = new WebStandIn(port, updates);
        System.out.println("web stand-in listening on 127.0.0.1 port " + standIn.getPort());
        Thread.currentThread().join();
    }

    void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            String[] request = requestLine == null ? new String[0] : requestLine.split(" ");
            if (request.length < 2) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            // A request body is taken only by Content-Length. A chunked Transfer-Encoding body,
            // which an HTTP/1.1 server has to accept, is not read, so such a request is answered
            // as if it had no body.
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = in.readNBytes(length);

            Reply reply;
            try {
                reply = answer(request[0], new URI(request[1]), headers.get("host"), body);
            } catch (URISyntaxException | RuntimeException ex) {
                reply = new Reply(500, "text/plain", String.valueOf(ex));
            }
            OutputStream out = socket.getOutputStream();
            // Every status other than 200 goes out with the reason phrase Error, where real HTTP
            // servers send the phrase of the code, such as 404 Not Found.
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: " + reply.type + "\r\n"
                    + "Content-Length: " + reply.body.length + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException ex) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ex) {
                // closed
            }
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    Reply answer(String method, URI uri, String hostHeader, byte[] body) throws IOException {
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(hostHeader).replaceFirst(":\\d+$", "");
        }
        host = host.toLowerCase(Locale.ROOT);
        if (host.equals("open.api.ebay.com")) {
            return shopping(query(uri.getRawQuery()));
        } else if (host.endsWith(".ebay.com")) {
            return searchPage(uri);
        } else if (host.equals("www.yahoo.com") || host.equals("www.google.com")) {
            // Any path on these two hosts gets the same short page naming the host with status
            // 200, not the sites' own pages.
            return new Reply(200, "text/html", "<html><body>" + host + "</body></html>");
        } else if (host.equals("www.vendor.example")) {
            return vendor(method, uri.getPath(), body);
        }
        return new Reply(404, "text/plain", "the stand-in does not serve " + host);
    }

    // ---------------------------------------------------------------- eBay search pages

    Reply searchPage(URI uri) {
        Map<String, String> params = query(uri.getRawQuery());
        String text = params.containsKey("satitle") ? params.get("satitle") : params.get("_nkw");
        if (text == null) {
            return new Reply(404, "text/plain", "no query");
        }
        int perPage = params.containsKey("_ipg") ? Integer.parseInt(params.get("_ipg")) : 50;
        int page = params.containsKey("_pgn") ? Integer.parseInt(params.get("_pgn")) : 1;
        List<Catalogue.Item> items = catalogue.match(text);
        int pages = Math.max(1, (items.size() + perPage - 1) / perPage);
        if (page < 1 || page > pages) {
            return new Reply(404, "text/html", "<html><body>no such page</body></html>");
        }

        StringBuilder html = new StringBuilder();
        html.append("<html><head><title>eBay search results</title></head><body>\n");
        html.append("<table class=\"results\">\n");
        for (Catalogue.Item item : items.subList((page - 1) * perPage, Math.min(items.size(), page * perPage))) {
            html.append("<tr><td class=\"details\"><a href=\"http://cgi.ebay.com/")
                .append(item.title.replace(' ', '-')).append("_W0QQitemZ").append(item.itemID)
                .append("QQcmdZViewItem\">").append(item.title).append("</a></td>\n");
            html.append("<td class=\"bids\"><div>").append(item.bidCount)
                .append(item.bidCount == 1 ? " bid" : " bids").append("</div></td>\n");
            if (Double.isNaN(item.bin)) {
                html.append("<td class=\"prices g-b\">").append(dollars(item.currentBid)).append("</td>\n");
            } else {
                html.append("<td class=\"prices\"><div class=\"g-b\">").append(dollars(item.currentBid))
                    .append("</div><div>").append(dollars(item.bin)).append("</div></td>\n");
            }
            if (item.freeShipping) {
                html.append("<td class=\"fshp\">Free shipping</td>\n");
            }
            html.append("<td class=\"time  time rt\">").append(timeLeft(item.minutesLeft)).append("</td></tr>\n");
        }
        html.append("</table>\n");

        // links to the other pages, host-relative, each ending in &amp;_pgn=P
        StringBuilder base = new StringBuilder(uri.getRawPath()).append('?');
        String sep = "";
        for (String param : uri.getRawQuery().split("&")) {
            if (!param.startsWith("_pgn=")) {
                base.append(sep).append(param);
                sep = "&amp;";
            }
        }
        html.append("<div class=\"pages\">");
        for (int p = 1; p <= pages; p++) {
            if (p != page) {
                html.append("<a href=\"").append(base).append(sep).append("_pgn=").append(p).append("\">")
                    .append(p).append("</a> ");
            }
        }
        html.append("</div>\n</body></html>\n");
        return new Reply(200, "text/html", html.toString());
    }

    static String dollars(double value) {
        return "$" + new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** For example 3190 minutes give "2d;5h;10m"; parts that are 0 are left out. */
    static String timeLeft(int minutes) {
        List<String> parts = new ArrayList<String>();
        if (minutes / 1440 > 0) {
            parts.add(minutes / 1440 + "d");
        }
        if (minutes % 1440 / 60 > 0) {
            parts.add(minutes % 1440 / 60 + "h");
        }
        if (minutes % 60 > 0 || parts.isEmpty()) {
            parts.add(minutes % 60 + "m");
        }
        return String.join(";", parts);
    }

    // ---------------------------------------------------------------- eBay Shopping API

    Reply shopping(Map<String, String> params) {
        Catalogue.Item item = null;
        // Only callname and ItemID are read, and appid, version and every other parameter are
        // ignored. eBay's Shopping API refuses a call without a valid application ID. Any other
        // callname still gets a GetSingleItemResponse, here with Ack Failure.
        if ("GetSingleItem".equals(params.get("callname")) && params.get("ItemID") != null) {
            item = catalogue.find(params.get("ItemID"));
        }
        Instant now = Instant.now();
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<GetSingleItemResponse xmlns=\"urn:ebay:apis:eBLBaseComponents\">\n");
        // Instant.toString writes no, three, six or nine fraction digits, as the clock gives them.
        // So this Timestamp and the EndTime below need not have the three millisecond digits of
        // eBay's form, as in 2009-10-05T12:00:00.000Z.
        xml.append("<Timestamp>").append(now).append("</Timestamp>\n");
        xml.append("<Ack>").append(item == null ? "Failure" : "Success").append("</Ack>\n");
        xml.append("<Build>E517_STANDIN</Build>\n");
        xml.append("<Version>517</Version>\n");
        if (item != null) {
            Duration left = Duration.ofMinutes(item.minutesLeft);
            xml.append("<Item>\n");
            xml.append("<ItemID>").append(item.itemID).append("</ItemID>\n");
            xml.append("<EndTime>").append(now.plus(left)).append("</EndTime>\n");
            xml.append("<ViewItemURLForNaturalSearch>http://cgi.ebay.com/").append(item.title.replace(' ', '-'))
                .append("_W0QQitemZ").append(item.itemID).append("QQcmdZViewItem</ViewItemURLForNaturalSearch>\n");
            xml.append("<GalleryURL>http://thumbs.ebaystatic.com/pict/").append(item.itemID).append(".jpg</GalleryURL>\n");
            xml.append("<PrimaryCategoryID>").append(item.categoryID).append("</PrimaryCategoryID>\n");
            xml.append("<PrimaryCategoryName>").append(item.categoryName).append("</PrimaryCategoryName>\n");
            xml.append("<BidCount>").append(item.bidCount).append("</BidCount>\n");
            xml.append("<ConvertedCurrentPrice currencyID=\"USD\">").append(item.currentBid).append("</ConvertedCurrentPrice>\n");
            xml.append("<ListingStatus>Active</ListingStatus>\n");
            // Duration.toString counts no days, so 3190 minutes give PT53H10M, where eBay's
            // TimeLeft writes whole days, as P2DT5H10M.
            xml.append("<TimeLeft>").append(left).append("</TimeLeft>\n");
            xml.append("<Title>").append(item.title).append("</Title>\n");
            xml.append("<ShippingCostSummary>\n");
            xml.append("<ShippingType>").append(item.freeShipping ? "Free" : "Calculated").append("</ShippingType>\n");
            if (item.freeShipping) {
                xml.append("<ShippingServiceCost currencyID=\"USD\">0.0</ShippingServiceCost>\n");
            }
            xml.append("</ShippingCostSummary>\n");
            xml.append("</Item>\n");
        } else {
            // eBay's Errors element also carries fields such as LongMessage, ErrorCode and
            // SeverityCode; this one holds only ShortMessage.
            xml.append("<Errors><ShortMessage>Invalid item ID</ShortMessage></Errors>\n");
        }
        xml.append("</GetSingleItemResponse>\n");
        return new Reply(200, "text/xml", xml.toString());
    }

    // ---------------------------------------------------------------- the vendor's server

    Reply vendor(String method, String path, byte[] body) throws IOException {
        if (method.equalsIgnoreCase("POST") && path.equals("/calc/license/authenticate.php")) {
            Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
            String request = String.valueOf(form.get("request"));
            StringBuilder answer = new StringBuilder("request: " + request + "\n");
            if (request.equalsIgnoreCase("T30")) {
                answer.append("authentication: NEW(-1)\n");
            } else if (request.equalsIgnoreCase("LICENSE")) {
                answer.append("authentication: USERID NOT_PURCHASED\n");
            } else if (request.equalsIgnoreCase("UPDATE?")) {
                String update = newestUpdate(form);
                if (update != null) {
                    answer.append("update: ").append(update).append('\n');
                }
            } else {
                answer.append("authentication: REFUSED\n");
            }
            return new Reply(200, "text/plain", answer.toString());
        } else if (path.startsWith("/calc/download/")) {
            String name = path.substring("/calc/download/".length());
            File file = updatesDir == null ? null : new File(updatesDir, name);
            if (file == null || name.contains("/") || !file.isFile()) {
                return new Reply(404, "text/plain", "no such file");
            }
            return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
        return new Reply(200, "text/html", "<html><body><p>Purchases are not available here:"
                + " this is a stand-in of the vendor's server.</p></body></html>");
    }

    /**
     * The newest file of the updates folder named type.major.minor.revision.built.ext that is newer
     * than the posted swv_* version, as "type.major.minor.revision.built?download URL"; null if none.
     */
    String newestUpdate(Map<String, String> form) {
        if (updatesDir == null || !updatesDir.isDirectory()) {
            return null;
        }
        long newest = version(form.get("swv_major"), form.get("swv_minor"), form.get("swv_revision"), form.get("swv_built"));
        String update = null;
        for (String name : updatesDir.list()) {
            Matcher m = UPDATE_FILE.matcher(name);
            if (!m.matches()) {
                continue;
            }
            long v = version(m.group(2), m.group(3), m.group(4), m.group(5));
            if (v > newest) {
                newest = v;
                update = name.substring(0, name.lastIndexOf('.')) + "?http://www.vendor.example/calc/download/" + name;
            }
        }
        return update;
    }

    static long version(String major, String minor, String revision, String built) {
        long v = 0;
        for (String part : new String[] {major, minor, revision, built}) {
            v = v * 100000 + (part == null ? 0 : Long.parseLong(part.trim()));
        }
        return v;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
