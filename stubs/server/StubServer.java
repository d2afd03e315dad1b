/*
 * Stand-in for the app's server, which cannot be had here. It is used by the tests (started
 * in-process with StubServer.start(port)) and by the start command
 * (java stubs/server/StubServer.java 8080).
 *
 * One URL ("/"), form POSTs told apart by the field "page" (the pages the app sends, and what it reads back).
 * State lives in memory in one StubServer instance, seeded fresh by every start(); every reply is
 * computed from that state and the request. Replies are JSON with string values only, HTTP 200.
 * JDK 17 only: com.sun.net.httpserver, hand-written JSON and form/multipart parsing.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer implements HttpHandler {

    /** Points shown on the pending wallet row added by a bill upload. */
    static final int BILL_POINTS = 50;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

    // ---- state ----------------------------------------------------------------------------

    static final class WalletRow {
        final LocalDate date; final String description; final int points; final String mode;
        WalletRow(LocalDate date, String description, int points, String mode) {
            this.date = date; this.description = description; this.points = points; this.mode = mode;
        }
    }

    static final class HistoryRow {
        final String redeemId; final Voucher voucher; final LocalDate date; final String code;
        HistoryRow(String redeemId, Voucher voucher, LocalDate date, String code) {
            this.redeemId = redeemId; this.voucher = voucher; this.date = date; this.code = code;
        }
    }

    static final class Customer {
        final String id, phone, name, referralCode, referRate, referralRate, profilePoint;
        final boolean blocked;
        int balance, lastQuestion;
        boolean profileCredited;
        LocalDateTime lastLogin;
        final Map<Integer, String> profileAnswers = new HashMap<>();
        final List<WalletRow> wallet = new ArrayList<>();
        final List<HistoryRow> history = new ArrayList<>();
        final Set<String> redeemed = new HashSet<>();
        final Set<String> campaignsDone = new HashSet<>();
        final List<byte[]> bills = new ArrayList<>();
        Customer(String id, String phone, String name, int balance, String referralCode,
                 int lastQuestion, boolean blocked) {
            this.id = id; this.phone = phone; this.name = name; this.balance = balance;
            this.referralCode = referralCode; this.referRate = "50"; this.referralRate = "25";
            this.profilePoint = "100"; this.lastQuestion = lastQuestion; this.blocked = blocked;
        }
    }

    static final class Voucher {
        final String id, title, details, pin, serial, shop;
        final int points, stock, validDays, redeemDays;
        int used;
        Voucher(String id, String title, int points, int stock, int used, String shop, String details) {
            this.id = id; this.title = title; this.points = points; this.stock = stock; this.used = used;
            this.shop = shop; this.details = details;
            this.pin = "PIN" + (1000 + Integer.parseInt(id)); this.serial = "SR" + (1000 + Integer.parseInt(id));
            this.validDays = 30; this.redeemDays = 60;
        }
    }

    static final class Question {
        final String id, text, choices, type, right; // type "1" typed, "2" choice, "3" picture
        Question(String id, String text, String choices, String type, String right) {
            this.id = id; this.text = text; this.choices = choices; this.type = type; this.right = right;
        }
    }

    static final class Campaign {
        final String id, title, code, type, description, link;
        final int points, expiryDays;
        final List<Question> questions = new ArrayList<>();
        Campaign(String id, String title, String code, int points, String type, String description, String link) {
            this.id = id; this.title = title; this.code = code; this.points = points; this.type = type;
            this.description = description; this.link = link; this.expiryDays = 15;
        }
    }

    private final Map<String, Customer> customers = new LinkedHashMap<>(); // by customer id
    private final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    private final Map<String, Campaign> campaigns = new LinkedHashMap<>();
    private final Map<String, Campaign> campaignOfQuestion = new HashMap<>();
    private final List<String> festivals = List.of("Diwali", "Holi", "Eid", "Christmas", "Onam", "Pongal");
    private final List<String> familyOccasions = List.of("Birthday", "Anniversary", "Housewarming", "Graduation");
    private final List<String> news = new ArrayList<>();
    private int redeemCounter = 0;

    // ---- start ----------------------------------------------------------------------------

    /** Binds 127.0.0.1:port (0 = any free port), seeds a fresh state and starts serving. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new StubServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("Stub server listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    StubServer() {
        LocalDate today = LocalDate.now();
        LocalDateTime now = LocalDateTime.now();

        vouchers.put("1", new Voucher("1", "Coffee for Two", 100, 50, 3, "Brew Corner", "<p>Two regular coffees at any Brew Corner outlet.</p>"));
        vouchers.put("2", new Voucher("2", "Movie Ticket", 250, 20, 5, "Cine Plaza", "<p>One ticket for any 2D show, Monday to Thursday.</p>"));
        vouchers.put("3", new Voucher("3", "Spa Afternoon", 900, 5, 1, "Calm Spa", "<p>A 60-minute spa session.</p>"));
        vouchers.put("4", new Voucher("4", "Grocery Gift Card", 200, 10, 10, "Daily Basket", "<p>Rs. 200 off a bill above Rs. 1000.</p>"));
        vouchers.put("5", new Voucher("5", "Pizza 20% Off", 150, 30, 0, "Slice House", "<p>20% off any large pizza.</p>"));
        vouchers.put("6", new Voucher("6", "Book Store Rs. 300 Off", 300, 10, 2, "Page Turner", "<p>Rs. 300 off a purchase above Rs. 1500.</p>"));
        vouchers.put("7", new Voucher("7", "Salon Discount", 120, 15, 0, "Style Studio", "<p>15% off any hair service.</p>"));

        Campaign video = new Campaign("1", "Watch the Short Film", "CAMP-VID", 40, "1",
                "Watch the short film and answer two questions.", "aqz-KE-bpKQ");
        video.questions.add(new Question("1", "Which animal is the hero of the film?", "", "1", "Bunny"));
        video.questions.add(new Question("2", "What colour is the sky in the opening scene?", "Red,Blue,Green", "2", "Blue"));
        Campaign picture = new Campaign("2", "Show Us Your Purchase", "CAMP-PIC", 60, "2",
                "Upload a photo of your latest purchase.", "");
        picture.questions.add(new Question("6", "Which shop is it from?", "", "1", "Daily Basket"));
        picture.questions.add(new Question("3", "Upload a picture of your purchase", "", "3", ""));
        Campaign game = new Campaign("3", "Play the Puzzle Game", "CAMP-GAME", 30, "3",
                "Play the puzzle game and tell us about it.", "https://example.com/puzzle-game");
        game.questions.add(new Question("4", "What is the name of the game's hero?", "", "1", "Bolt"));
        game.questions.add(new Question("5", "How many levels does the game have?", "5,10,12", "2", "12"));
        for (Campaign c : List.of(video, picture, game)) {
            campaigns.put(c.id, c);
            for (Question q : c.questions) campaignOfQuestion.put(q.id, c);
        }

        Customer asha = new Customer("1", "9000000001", "Asha", 500, "ASHA500", 0, false);
        asha.wallet.add(new WalletRow(today.minusDays(20), "Welcome bonus", 300, "1"));
        asha.wallet.add(new WalletRow(today.minusDays(10), "Referral bonus", 200, "1"));
        asha.lastLogin = now.minusDays(1);
        Customer blocked = new Customer("2", "9000000002", "Ravi", 250, "RAVI250", 3, true);
        blocked.wallet.add(new WalletRow(today.minusDays(30), "Welcome bonus", 250, "1"));
        blocked.lastLogin = now.minusDays(40);
        Customer meera = new Customer("3", "9000000003", "Meera", 1200, "MEERA1200", 7, false);
        meera.wallet.add(new WalletRow(today.minusDays(40), "Welcome bonus", 800, "1"));
        meera.wallet.add(new WalletRow(today.minusDays(25), "Bill upload", 470, "1"));
        meera.wallet.add(new WalletRow(today.minusDays(12), "Campaign: " + game.title, 30, "1"));
        meera.campaignsDone.add(game.id);
        Voucher coffee = vouchers.get("1");
        meera.wallet.add(new WalletRow(today.minusDays(5), "Redeemed: " + coffee.title, 100, "0"));
        meera.history.add(new HistoryRow("1", coffee, today.minusDays(5), coffee.serial + "-0001"));
        meera.redeemed.add(coffee.id);
        for (int q = 1; q <= 7; q++) meera.profileAnswers.put(q, "seeded");
        meera.lastLogin = now.minusHours(5);
        redeemCounter = 1;
        for (Customer c : List.of(asha, blocked, meera)) customers.put(c.id, c);

        news.add("Double brownies on every bill upload this weekend!");
        news.add("New vouchers from Slice House and Style Studio are live.");
        news.add("Complete your profile to earn 100 bonus brownies.");
    }

    // ---- HTTP -----------------------------------------------------------------------------

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Json reply;
        try {
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, type, form, files);
                } else {
                    parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
                }
            }
            reply = dispatch(form.getOrDefault("page", ""), form, files);
        } catch (RuntimeException e) {
            reply = o("code", o("status", "0", "message", "Bad request: " + e.getMessage()));
        }
        byte[] out = reply.text().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Json dispatch(String page, Map<String, String> f, Map<String, byte[]> files) {
        switch (page) {
            case "login": return login(f.getOrDefault("phone_number", ""));
            case "home": return home(f.getOrDefault("phone_number", ""));
            case "know_last_ques": return knowLastQuestion(f.getOrDefault("customer_id", ""));
            case "earn_more_brownies": return earnMoreBrownies(f);
            case "question7": return o("code1", occasions(festivals), "code2", occasions(familyOccasions));
            case "wallet": return wallet(f.getOrDefault("phone_number", ""));
            case "voucher_history": return voucherHistory(f.getOrDefault("customer_id", ""));
            case "reg_offer": return regOffer(f.getOrDefault("customer_id", ""), f.getOrDefault("voucher_id", ""));
            case "collect_brownies": return collectBrownies(f.getOrDefault("customer_id", ""));
            case "collect_brownies_question": return campaignQuestions(f.getOrDefault("campaign_id", ""));
            case "question_answer": return questionAnswer(f, files.getOrDefault("uploaded_file", new byte[0]));
            case "bill_upload": return billUpload(f.getOrDefault("customer_id", ""), files.getOrDefault("uploaded_file", new byte[0]));
            default: return o("code", o("status", "0", "message", "Unknown page"));
        }
    }

    // ---- pages ----------------------------------------------------------------------------

    private Json login(String phone) {
        Customer c = byPhone(phone);
        // A blocked customer signs in; the home page then tells the block (status "401").
        if (c == null) {
            return o("code", a(o("status", "404", "customer_id", "", "customer_name", "", "referral_code", "",
                    "refer_rate", "", "referral_rate", "", "profile_complete_point", "",
                    "message", "This phone number is not registered.")));
        }
        c.lastLogin = LocalDateTime.now();
        return o("code", a(o("status", "200", "customer_id", c.id, "customer_name", c.name,
                "referral_code", c.referralCode, "refer_rate", c.referRate, "referral_rate", c.referralRate,
                "profile_complete_point", c.profilePoint, "message", "Welcome back, " + c.name + "!")));
    }

    private Json home(String phone) {
        Customer c = byPhone(phone);
        if (c == null) {
            return o("code", a(o("status", "404", "customer_name", "", "customer_last_login", "",
                            "customer_balance", "", "customer_service_count", "", "today", "", "browsing_expiry", "",
                            "customer_profile_point", "", "customer_profile_pic", "null",
                            "message", "This phone number is not registered.")),
                    "product", a(List.of()), "flash_news", a(List.of()));
        }
        if (c.blocked) return o("code", a(o("status", "401")));
        LocalDate today = LocalDate.now();
        long open = campaigns.keySet().stream().filter(id -> !c.campaignsDone.contains(id)).count();
        List<Json> products = new ArrayList<>();
        for (Voucher v : vouchers.values()) {
            products.add(o("voucher_id", v.id, "voucher_title", v.title, "voucher_points_reqd", str(v.points),
                    "voucher_image", "", "voucher_offer_validity", DAY.format(today.plusDays(v.validDays)),
                    "voucher_details", v.details, "redeem_expiry_date", DAY.format(today.plusDays(v.redeemDays)),
                    "voucher_pin_code", v.pin, "voucher_number", str(v.stock), "voucher_quantity_balance", str(v.used),
                    "serial_number", v.serial, "used", c.redeemed.contains(v.id) ? "2" : "1",
                    "message1", "You need " + v.points + " brownies to redeem this voucher; your balance is " + c.balance + ".",
                    "message2", "You have already redeemed this voucher.",
                    "message3", "Sorry, this voucher is sold out."));
        }
        List<Json> flash = new ArrayList<>();
        for (String n : news) flash.add(o("flash_news_description", n));
        String login = c.lastLogin == null ? "" : DAY_TIME.format(c.lastLogin);
        return o("code", a(o("status", "200", "customer_name", c.name, "customer_last_login", login,
                        "customer_balance", str(c.balance), "customer_service_count", str((int) open),
                        "today", DAY.format(today), "browsing_expiry", DAY.format(today.plusDays(365)),
                        "customer_profile_point", c.profilePoint, "customer_profile_pic", "null")),
                "product", a(products), "flash_news", a(flash));
    }

    private Json knowLastQuestion(String cid) {
        Customer c = customers.get(cid);
        if (c == null) return o("code", o("status", "404", "last_question", "0", "message", "Unknown customer."));
        return o("code", o("status", "200", "last_question", str(c.lastQuestion)));
    }

    private Json earnMoreBrownies(Map<String, String> f) {
        Customer c = customers.get(f.getOrDefault("customer_id", ""));
        String answer = f.getOrDefault("answer", "").trim();
        int q = parseInt(f.getOrDefault("question", ""));
        if (c == null) return status("0", "Unknown customer.");
        if (c.blocked) return status("0", "Sorry, your account has been blocked.");
        if (q < 1 || q > 8) return status("0", "Unknown question.");
        if (answer.isEmpty()) return status("0", "Please answer the question.");
        c.profileAnswers.put(q, answer);
        c.lastQuestion = Math.max(c.lastQuestion, q);
        if (q == 8 && !c.profileCredited) {
            int points = parseInt(c.profilePoint);
            c.profileCredited = true;
            c.balance += points;
            c.wallet.add(new WalletRow(LocalDate.now(), "Profile completed", points, "1"));
            return status("200", "Profile complete! " + points + " brownies credited.");
        }
        return status("200", "Answer saved.");
    }

    private Json wallet(String phone) {
        Customer c = byPhone(phone);
        if (c == null) {
            return o("code", a(o("status", "404", "customer_balance", "0", "message", "This phone number is not registered.")),
                    "product", a(List.of()));
        }
        List<Json> rows = new ArrayList<>();
        for (WalletRow r : c.wallet) { // oldest first; the app reverses
            rows.add(o("brownie_point_date", DAY.format(r.date), "point_description", r.description,
                    "brownie_point_received", str(r.points), "brownie_point_mode", r.mode));
        }
        return o("code", a(o("status", "200", "customer_balance", str(c.balance))), "product", a(rows));
    }

    private Json voucherHistory(String cid) {
        Customer c = customers.get(cid);
        List<Json> rows = new ArrayList<>();
        if (c != null) {
            for (HistoryRow h : c.history) { // oldest first; the app reverses
                rows.add(o("voucher_redeem_id", h.redeemId, "voucher_title", h.voucher.title,
                        "voucher_redeem_date", DAY.format(h.date),
                        "redeem_expiry_date", DAY.format(h.date.plusDays(h.voucher.redeemDays)),
                        "voucher_unique_code", h.code, "voucher_details", h.voucher.details));
            }
        }
        return o("code", a(rows));
    }

    private Json regOffer(String cid, String vid) {
        Customer c = customers.get(cid);
        Voucher v = vouchers.get(vid);
        String refusal = null;
        if (c == null) refusal = "Unknown customer.";
        else if (c.blocked) refusal = "Sorry, your account has been blocked.";
        else if (v == null) refusal = "Unknown voucher.";
        else if (v.stock - v.used <= 0) refusal = "Sorry, this voucher is sold out.";
        else if (c.redeemed.contains(v.id)) refusal = "You have already redeemed this voucher.";
        else if (c.balance < v.points) refusal = "You do not have enough brownies for this voucher.";
        if (refusal != null) {
            return o("code", a(o("status", "0", "code", "", "shop_name", "", "message", refusal)));
        }
        LocalDate today = LocalDate.now();
        redeemCounter++;
        String code = v.serial + "-" + String.format("%04d", redeemCounter);
        c.balance -= v.points;
        v.used++;
        c.redeemed.add(v.id);
        c.history.add(new HistoryRow(str(redeemCounter), v, today, code));
        c.wallet.add(new WalletRow(today, "Redeemed: " + v.title, v.points, "0"));
        return o("code", a(o("status", "200", "code", code, "shop_name", v.shop, "message", "Voucher redeemed.")));
    }

    private Json collectBrownies(String cid) {
        Customer c = customers.get(cid);
        List<Json> rows = new ArrayList<>();
        if (c != null) {
            LocalDate today = LocalDate.now();
            for (Campaign k : campaigns.values()) { // oldest first; the app reverses
                rows.add(o("campaign_id", k.id, "campaign_image", "", "campaign_title", k.title,
                        "campaign_code", k.code, "campaign_points", str(k.points), "campaign_type", k.type,
                        "campaign_expiry_date", DAY.format(today.plusDays(k.expiryDays)),
                        "question_completion", c.campaignsDone.contains(k.id) ? "2" : "1",
                        "campaign_description", k.description, "campaign_link", k.link));
            }
        }
        return o("code", a(rows));
    }

    private Json campaignQuestions(String campaignId) {
        Campaign k = campaigns.get(campaignId);
        List<Json> rows = new ArrayList<>();
        if (k != null) {
            for (Question q : k.questions) {
                rows.add(o("question_id", q.id, "campaign_question", q.text, "campaign_select", q.choices,
                        "campaign_type", q.type));
            }
        }
        return o("code", a(rows));
    }

    /** answer is "qid#answer," repeated; a picture question is named by q1 and answered by the file. */
    private Json questionAnswer(Map<String, String> f, byte[] file) {
        Customer c = customers.get(f.getOrDefault("customer_id", ""));
        if (c == null) return status("0", "Unknown customer.");
        if (c.blocked) return status("0", "Sorry, your account has been blocked.");
        Map<String, String> given = new HashMap<>();
        for (String piece : f.getOrDefault("answer", "").split(",")) {
            int hash = piece.indexOf('#');
            if (hash > 0) given.put(piece.substring(0, hash).trim(), piece.substring(hash + 1).trim());
        }
        String pictureQid = f.getOrDefault("q1", "0").trim();
        Set<Campaign> found = new HashSet<>();
        for (String qid : given.keySet()) if (campaignOfQuestion.containsKey(qid)) found.add(campaignOfQuestion.get(qid));
        if (campaignOfQuestion.containsKey(pictureQid)) found.add(campaignOfQuestion.get(pictureQid));
        if (found.size() != 1) return status("0", "No campaign matches these answers.");
        Campaign k = found.iterator().next();
        if (c.campaignsDone.contains(k.id)) return status("0", "You have already taken part in this campaign.");
        for (Question q : k.questions) {
            boolean ok;
            if (q.type.equals("3")) {
                ok = q.id.equals(pictureQid) && file.length > 0;
            } else {
                String g = given.get(q.id);
                ok = g != null && g.trim().equalsIgnoreCase(q.right.trim());
            }
            if (!ok) return status("0", "Sorry, that answer is not right. Please try again.");
        }
        c.campaignsDone.add(k.id);
        c.balance += k.points;
        c.wallet.add(new WalletRow(LocalDate.now(), "Campaign: " + k.title, k.points, "1"));
        return status("200", "Congratulations! " + k.points + " brownies credited");
    }

    private Json billUpload(String cid, byte[] file) {
        Customer c = customers.get(cid);
        if (c == null) return status("0", "Unknown customer.");
        if (c.blocked) return status("0", "Sorry, your account has been blocked.");
        if (file.length == 0) return status("0", "Please choose a picture of the bill.");
        c.bills.add(file);
        c.wallet.add(new WalletRow(LocalDate.now(), "Bill upload", BILL_POINTS, "2"));
        return status("200", "Bill uploaded. Brownies will be credited after review.");
    }

    // ---- helpers --------------------------------------------------------------------------

    private Customer byPhone(String phone) {
        for (Customer c : customers.values()) if (c.phone.equals(phone.trim())) return c;
        return null;
    }

    private Json occasions(List<String> names) {
        List<Json> rows = new ArrayList<>();
        for (String n : names) rows.add(o("occasion_name", n));
        return a(rows);
    }

    private static Json status(String status, String message) {
        return o("code", o("status", status, "message", message));
    }

    private static String str(int n) { return Integer.toString(n); }

    private static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    /** A piece of JSON text, nested as-is by o() and a(). */
    record Json(String text) {}

    private static Json a(Json... items) { return a(List.of(items)); }

    private static Json a(List<Json> items) {
        StringBuilder sb = new StringBuilder("[");
        for (Json j : items) sb.append(sb.length() > 1 ? "," : "").append(j.text());
        return new Json(sb.append(']').toString());
    }

    /** JSON object from key/value pairs; a Json value is nested, anything else becomes a string. */
    private static Json o(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            Object v = kv[i + 1];
            sb.append(quote((String) kv[i])).append(':').append(v instanceof Json ? ((Json) v).text() : quote(String.valueOf(v)));
        }
        return new Json(sb.append('}').toString());
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    private static void parseUrlEncoded(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Splits a multipart/form-data body: parts with a filename go to files, the rest to form. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> form, Map<String, byte[]> files) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) throw new IllegalArgumentException("multipart without boundary");
        // ISO-8859-1 maps bytes 1:1 to chars, so string indexes are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + bm.group(1).trim();
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) break; // closing delimiter
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (headersEnd < 0) break;
            int next = text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0) break;
            String headers = text.substring(start, headersEnd);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            Matcher nm = PART_NAME.matcher(headers);
            if (nm.find()) {
                if (headers.toLowerCase().contains("filename=")) files.put(nm.group(1), content);
                else form.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }
}
