// Stand-in for the app's backend: the backend replacement's in-memory data and settings.
package com.jalleza.tee.backend;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend's in-memory data and settings. Field names of the entity classes are the JSON keys the app reads
 * (its beans' field names); transient fields stay on the server. Every change goes through a lock on this object
 * (the HTTP handlers hold it too); a test may change the public settings at any time.
 */
public final class Store {

    // ---- seed data a test can rely on -------------------------------------------------------------------------
    public static final int ALICE = 1, BOB = 2, CAROL = 3;
    public static final String ALICE_EMAIL = "alice@tee.test", ALICE_PASSWD = "alice123";
    public static final String BOB_EMAIL = "bob@tee.test", BOB_PASSWD = "bob12345";
    public static final String CAROL_EMAIL = "carol@tee.test", CAROL_PASSWD = "carol123";
    /** QQ openid (authId) bound to Carol's account. */
    public static final String CAROL_QQ = "QQ-OPENID-CAROL";
    /** Alice's works 1-3 (3 is private), Bob's work 4. */
    public static final int WORK_SUNRISE = 1, WORK_NIGHT = 2, WORK_DRAFT = 3, WORK_WAVE = 4;
    public static final int TEE_CLASSIC = 1, TEE_VNECK = 2, FILTER_FRAMES = 1;
    public static final String ALICE_ALIPAY = "alice@alipay.test";

    // ---- settings ---------------------------------------------------------------------------------------------
    public volatile int versionCode = 7;
    public volatile int minVersionCode = 1;
    public volatile String versionName = "V1.0.3";
    public volatile String updateDesc = "First release";
    /** File name under /guests/; any name set here is served (generated on first request). */
    public volatile String packageUrl = "tee-7.apk";
    public volatile int apkSize = 200 * 1024;
    public volatile long tokenLifetimeMillis = 30L * 24 * 3600 * 1000;
    /** Added to the system clock for every server time (token expiry, record times). */
    public volatile long clockOffsetMillis = 0;
    public volatile int popularLimit = 10;
    public volatile float expressCost = 10f;
    /** Orders whose goods cost at least this ship free. */
    public volatile float freeExpressFrom = 200f;
    /** Part of each paid line's price credited to the work's designer. */
    public volatile float designerRate = 0.1f;
    public volatile String alipayPartner = "2088000000000001";
    public volatile String alipaySeller = "pay@jalleza-tee.test";

    public final String appKey;
    public final File dir;
    /** RSA key pair handed to the app by aliPayInfo (PKCS8 / X.509, Base64 without line breaks). */
    public final KeyPair alipayKeys;

    // ---- data ---------------------------------------------------------------------------------------------------
    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public final Map<Integer, Work> works = new LinkedHashMap<Integer, Work>();
    public final Map<Integer, Pic> pics = new LinkedHashMap<Integer, Pic>();
    public final Map<Integer, Tee> tees = new LinkedHashMap<Integer, Tee>();
    public final Map<Integer, Filter> filters = new LinkedHashMap<Integer, Filter>();
    public final Map<Integer, Cart> carts = new LinkedHashMap<Integer, Cart>();
    public final Map<Integer, Bill> bills = new LinkedHashMap<Integer, Bill>();
    public final Map<Integer, Address> addresses = new LinkedHashMap<Integer, Address>();
    public final Map<Integer, PayAccount> payAccounts = new LinkedHashMap<Integer, PayAccount>();
    public final Map<Integer, AccRecord> accRecords = new LinkedHashMap<Integer, AccRecord>();
    public final List<CashRequest> cashRequests = new ArrayList<CashRequest>();
    public final List<Feedback> feedbacks = new ArrayList<Feedback>();
    /** Accounts for which a password reset was asked (passwdForgot). */
    public final List<String> passwdResets = new ArrayList<String>();
    public final Map<String, Session> sessions = new HashMap<String, Session>();
    private int nextId = 100, nextUser = 1, nextWork = 1;

    // ---- entities ------------------------------------------------------------------------------------------------
    public static class User {
        public int userId;
        public String userName, userEmail, userPic, userTel, userBirthday;
        public int userGender, userScore;
        public float userAccumulation, accHistory;
        public transient String passwd, authId, authAccount;
        public final transient Set<Integer> follows = new LinkedHashSet<Integer>();
    }

    public static class Work {
        public int workId, userId, buyCount;
        public String workName, workTags, workPic, teeIdentity;
        public boolean publicSign;
        public transient String createTime;
        public final transient Set<Integer> likedBy = new LinkedHashSet<Integer>();
    }

    public static class Pic {
        public int picId;
        public transient int userId;
        public String picUrl, picMd5, picSha;
    }

    public static class Tee {
        public int teeId;
        public String teeIdentity, teeName, propertyTime, attachUrl, attachTime;
        public float teePrice;
        public boolean publicSign = true;
        /** colour name → ARGB; item identity = teeIdentity + "_" + colour name. */
        public final transient Map<String, Integer> colors = new LinkedHashMap<String, Integer>();
    }

    public static class Filter {
        public int filterId;
        public String filterDesc, filterExpiry, propertyTime, filterUrl, attachTime;
        public transient int items;
    }

    public static class Cart {
        public int cartId, teeType, teeCount, workId;
        public String teeIdentity, teeName, teeColor, addTime, teeSize, workPic;
        public float teePrice;
        public transient int userId;
    }

    public static class Bill {
        public int billId, userId, addressId;
        public String billNo, billTime, payTime, payType, transactionNo;
        public String receiverName, receiverPhone, receiverAddr, receiverEmail, addrZip;
        public float billTotal, expressCost;
        public boolean paySign;
        public List<BillDetail> list = new ArrayList<BillDetail>();
    }

    public static class BillDetail {
        public int infoId, billId, workId, teeType, teeCount;
        public String teeIdentity, teeName, teeColor, teeSize, workPic;
        public float teePrice;
        public transient int designerId;
    }

    public static class Address {
        public int addrId, userId;
        public String receiverName, receiverPhone, receiverAddr, receiverEmail, addrZip;
        public transient long usedAt;
    }

    public static class PayAccount {
        public int cardId;
        public transient int userId;
        public String cardNo, cardType;
    }

    public static class AccRecord {
        public int accumulationId, userId, buyerId, billInfo, teeCount;
        public String createTime, accType, buyerName, teeIdentity, workPic, recordDesc;
        public float accAmount, teePrice;
    }

    public static class CashRequest {
        public int userId;
        public float amount;
        public String time;
        public boolean pending = true;
    }

    public static class Feedback {
        public int userId;
        public String title, msg, time;
    }

    public static class Session {
        public int userId;
        public long expiry;
    }

    // ---- construction and seed -----------------------------------------------------------------------------------
    Store(File dir, String appKey) throws IOException {
        this.dir = dir;
        this.appKey = appKey;
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            alipayKeys = gen.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        seed();
    }

    private void seed() throws IOException {
        User alice = addUser(ALICE_EMAIL, ALICE_PASSWD, "Alice");
        alice.userGender = 2;
        alice.userTel = "13800000001";
        alice.userBirthday = "1990-05-01";
        alice.userScore = 120;
        User bob = addUser(BOB_EMAIL, BOB_PASSWD, "Bob");
        bob.userGender = 1;
        bob.userScore = 30;
        User carol = addUser(CAROL_EMAIL, CAROL_PASSWD, "Carol");
        carol.authId = CAROL_QQ;
        carol.authAccount = CAROL_QQ;
        // the picture the Tencent stand-in answers as figureurl_qq_2 (UserInfo.getUserInfo)
        Art.write(file("img", "qq/figure.png"), Art.avatar(4242L));
        follow(BOB, ALICE);
        follow(CAROL, ALICE);
        follow(ALICE, BOB);

        Tee classic = addTee("tee01", "Classic Tee", 59f, "white", "black", "red");
        classic.attachTime = "2015-01-01 10:00:00";
        classic.propertyTime = "2015-01-01 10:00:00";
        Tee vneck = addTee("tee02", "V-neck Tee", 69f, "blue", "grey", "pink");
        vneck.attachTime = "2015-02-01 10:00:00";
        vneck.propertyTime = "2015-02-01 10:00:00";
        Filter frames = addFilter("Classic frames", 3);
        frames.attachTime = "2015-01-01 10:00:00";
        frames.propertyTime = "2015-01-01 10:00:00";

        addWork(ALICE, "Sunrise", "sun,orange", "tee01_white", true).createTime = "2015-03-01 09:00:00";
        addWork(ALICE, "Night Sky", "night,star", "tee01_black", true).createTime = "2015-03-02 09:00:00";
        addWork(ALICE, "Draft", "draft", "tee02_pink", false).createTime = "2015-03-03 09:00:00";
        addWork(BOB, "Wave", "sea,blue", "tee02_blue", true).createTime = "2015-03-04 09:00:00";
        like(BOB, WORK_SUNRISE);
        like(CAROL, WORK_SUNRISE);
        like(CAROL, WORK_WAVE);
        like(ALICE, WORK_WAVE);
        works.get(WORK_SUNRISE).buyCount = 2;

        // Bob bought two Sunrise tees earlier: Alice's first earnings, and her pay account.
        AccRecord r = new AccRecord();
        r.accumulationId = id();
        r.userId = ALICE;
        r.createTime = "2015-04-01 12:00:00";
        r.accType = "in";
        r.buyerId = BOB;
        r.buyerName = "Bob";
        r.teeCount = 2;
        r.teePrice = 59f;
        r.teeIdentity = "tee01_white";
        r.workPic = works.get(WORK_SUNRISE).workPic;
        r.accAmount = 120f;
        r.recordDesc = "Sunrise x2";
        accRecords.put(r.accumulationId, r);
        alice.userAccumulation = 120f;
        alice.accHistory = 120f;
        PayAccount acc = new PayAccount();
        acc.cardId = id();
        acc.userId = ALICE;
        acc.cardNo = ALICE_ALIPAY;
        acc.cardType = "aliPay";
        payAccounts.put(acc.cardId, acc);
        Address a = new Address();
        a.addrId = id();
        a.userId = ALICE;
        a.receiverName = "Alice";
        a.receiverPhone = "13800000001";
        a.receiverAddr = "1 Garden Road, Hangzhou";
        a.receiverEmail = ALICE_EMAIL;
        a.addrZip = "310000";
        addresses.put(a.addrId, a);
    }

    // ---- helpers for tests and handlers --------------------------------------------------------------------------
    public long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    public String nowText() {
        return format(now());
    }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Millis of a "yyyy-MM-dd HH:mm:ss" text, or -1 when empty or not in that form. */
    public static long parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return -1;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setLenient(false);
            return f.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    synchronized int id() {
        return nextId++;
    }

    synchronized int newWorkId() {
        return nextWork++;
    }

    public File file(String area, String name) {
        return new File(new File(dir, area), name);
    }

    public synchronized User addUser(String email, String passwd, String name) {
        User u = new User();
        u.userId = nextUser++;
        u.userEmail = email;
        u.passwd = passwd;
        u.userName = name;
        u.userPic = "user/" + u.userId + ".png";
        try {
            Art.write(file("img", u.userPic), Art.avatar(u.userId * 31L));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users.put(u.userId, u);
        return u;
    }

    public synchronized Work addWork(int userId, String name, String tags, String teeIdentity, boolean publicSign) {
        Work w = new Work();
        w.workId = newWorkId();
        w.userId = userId;
        w.workName = name;
        w.workTags = tags;
        w.teeIdentity = teeIdentity;
        w.publicSign = publicSign;
        w.createTime = nowText();
        w.workPic = "work/" + w.workId + ".png";
        try {
            Art.write(file("img", w.workPic), Art.work(w.workId * 7919L));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        works.put(w.workId, w);
        return w;
    }

    public synchronized boolean follow(int from, int to) {
        return users.get(from).follows.add(to);
    }

    public synchronized boolean like(int userId, int workId) {
        return works.get(workId).likedBy.add(userId);
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByAccount(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.userEmail != null && u.userEmail.equalsIgnoreCase(account.trim())) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByAuthId(String authId) {
        if (authId == null || authId.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (authId.equals(u.authId)) {
                return u;
            }
        }
        return null;
    }

    /** Makes a session for the user (as login does) and returns its token. */
    public synchronized String login(int userId) {
        Session s = new Session();
        s.userId = userId;
        s.expiry = now() + tokenLifetimeMillis;
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, s);
        return token;
    }

    /** The user of a live token, or null when the token is unknown or expired. */
    public synchronized Integer userOfToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || s.expiry <= now()) {
            return null;
        }
        return s.userId;
    }

    /** Makes every current token expire now. */
    public synchronized void expireTokens() {
        for (Session s : sessions.values()) {
            s.expiry = now() - 1;
        }
    }

    /** Sets a new version and its package name "tee-&lt;code&gt;.apk". */
    public synchronized void setVersion(int code, int minCode, String name, String desc) {
        versionCode = code;
        minVersionCode = minCode;
        versionName = name;
        updateDesc = desc;
        packageUrl = "tee-" + code + ".apk";
    }

    static final Map<String, Integer> PALETTE = new LinkedHashMap<String, Integer>();

    static {
        PALETTE.put("white", 0xFFFFFFFF);
        PALETTE.put("black", 0xFF222222);
        PALETTE.put("red", 0xFFD03030);
        PALETTE.put("blue", 0xFF3060C0);
        PALETTE.put("grey", 0xFF9A9A9A);
        PALETTE.put("green", 0xFF30A050);
        PALETTE.put("yellow", 0xFFF0D020);
        PALETTE.put("pink", 0xFFF08CB0);
        PALETTE.put("navy", 0xFF1C2A5A);
    }

    /**
     * Adds a template (attachTime now, so newer than any earlier sync) with one shirt per colour (palette names:
     * white, black, red, blue, grey, green, yellow, pink, navy; others get a colour from their hash) and writes
     * its package &lt;identity&gt;.zip.
     */
    public synchronized Tee addTee(String identity, String name, float price, String... colors) {
        Tee t = new Tee();
        t.teeId = tees.size() + 1;
        t.teeIdentity = identity;
        t.teeName = name;
        t.teePrice = price;
        for (String c : colors) {
            Integer argb = PALETTE.get(c);
            t.colors.put(c, argb != null ? argb : (0xFF000000 | c.hashCode()));
        }
        t.propertyTime = nowText();
        t.attachTime = nowText();
        t.attachUrl = identity + ".zip";
        tees.put(t.teeId, t);
        writeTeePackage(t);
        return t;
    }

    /** Gives the template a new attachTime (now) so the app downloads it again. */
    public synchronized void touchTee(int teeId) {
        Tee t = tees.get(teeId);
        t.attachTime = nowText();
        writeTeePackage(t);
    }

    private void writeTeePackage(Tee t) {
        try {
            Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
            boolean first = true;
            for (Map.Entry<String, Integer> c : t.colors.entrySet()) {
                String icon = t.teeIdentity + "_" + c.getKey() + ".png";
                xml.append("  <item color=\"").append(c.getKey()).append("\" icon=\"").append(icon)
                        .append("\" colorValue=\"0x").append(String.format("%08X", c.getValue())).append("\"/>\n");
                byte[] shirt = Art.shirt(c.getValue(), Art.TEE_W, Art.TEE_H);
                entries.put(icon, shirt);
                Art.write(file("teepic", icon), shirt);
                if (first) {
                    byte[] typeIcon = Art.shirt(c.getValue(), 133, 171);
                    entries.put(t.teeIdentity + ".png", typeIcon);
                    Art.write(file("teepic", t.teeIdentity + ".png"), typeIcon);
                    first = false;
                }
            }
            xml.append("</root>\n");
            entries.put(t.attachUrl.replace(".zip", ".xml"), xml.toString().getBytes("UTF-8"));
            file("attach", "x").getParentFile().mkdirs();
            Art.zip(file("attach", t.attachUrl), entries);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a filter package (attachTime now) of the given number of frames, written as filterNN.zip. */
    public synchronized Filter addFilter(String desc, int items) {
        Filter f = new Filter();
        f.filterId = filters.size() + 1;
        f.filterDesc = desc;
        f.items = items;
        f.filterExpiry = "2099-12-31 23:59:59";
        f.propertyTime = nowText();
        f.attachTime = nowText();
        f.filterUrl = String.format("filter%02d.zip", f.filterId);
        filters.put(f.filterId, f);
        writeFilterPackage(f);
        return f;
    }

    public synchronized void touchFilter(int filterId) {
        Filter f = filters.get(filterId);
        f.attachTime = nowText();
        writeFilterPackage(f);
    }

    private void writeFilterPackage(Filter f) {
        try {
            String base = f.filterUrl.replace(".zip", "");
            int[] rims = {0xFFB03030, 0xFF3050B0, 0xFF30A050, 0xFFD0A020, 0xFF8030A0};
            Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
            for (int i = 1; i <= f.items; i++) {
                String effect = base + "_e" + i + ".png", full = base + "_f" + i + ".png";
                int rim = rims[(i - 1 + f.filterId) % rims.length];
                entries.put(effect, Art.filterThumb(i - 1, rim));
                entries.put(full, Art.filter(i - 1, rim));
                xml.append("  <item effect=\"").append(effect).append("\" filter=\"").append(full).append("\"/>\n");
            }
            xml.append("</root>\n");
            entries.put(base + ".png", Art.icon(rims[f.filterId % rims.length]));
            entries.put(base + ".xml", xml.toString().getBytes("UTF-8"));
            file("attach", "x").getParentFile().mkdirs();
            Art.zip(file("attach", f.filterUrl), entries);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The template of an item identity "&lt;teeIdentity&gt;_&lt;colour&gt;" when that colour exists, else null. */
    public synchronized Tee teeOfItem(String itemIdentity) {
        if (itemIdentity == null) {
            return null;
        }
        int k = itemIdentity.lastIndexOf('_');
        if (k <= 0) {
            return null;
        }
        for (Tee t : tees.values()) {
            if (t.teeIdentity.equals(itemIdentity.substring(0, k)) && t.colors.containsKey(itemIdentity.substring(k + 1))) {
                return t;
            }
        }
        return null;
    }

    public synchronized Bill billByNo(String billNo) {
        for (Bill b : bills.values()) {
            if (b.billNo.equals(billNo)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Marks the bill paid (as the Alipay notify does) and credits each line's designer with designerRate of the
     * line's price as an "in" record. False when no such bill; true (and nothing done) when already paid.
     */
    public synchronized boolean payBill(String billNo, String tradeNo) {
        Bill b = billByNo(billNo);
        if (b == null) {
            return false;
        }
        if (b.paySign) {
            return true;
        }
        b.paySign = true;
        b.payTime = nowText();
        b.payType = "aliPay";
        b.transactionNo = tradeNo != null && !tradeNo.isEmpty() ? tradeNo : "ALI" + b.billNo;
        User buyer = users.get(b.userId);
        for (BillDetail d : b.list) {
            Work w = works.get(d.workId);
            if (w != null) {
                w.buyCount += d.teeCount;
            }
            User designer = users.get(d.designerId);
            if (designer == null) {
                continue;
            }
            AccRecord r = new AccRecord();
            r.accumulationId = id();
            r.userId = designer.userId;
            r.createTime = nowText();
            r.accType = "in";
            r.buyerId = b.userId;
            r.buyerName = buyer != null ? buyer.userName : "";
            r.billInfo = b.billId;
            r.teeCount = d.teeCount;
            r.teePrice = d.teePrice;
            r.teeIdentity = d.teeIdentity;
            r.workPic = d.workPic;
            r.accAmount = Math.round(d.teePrice * d.teeCount * designerRate * 100) / 100f;
            r.recordDesc = (w != null ? w.workName : "work " + d.workId) + " x" + d.teeCount;
            accRecords.put(r.accumulationId, r);
            designer.userAccumulation += r.accAmount;
            designer.accHistory += r.accAmount;
        }
        return true;
    }

    /** Settles the user's pending cash requests, so a new one may be made. */
    public synchronized void finishCashRequests(int userId) {
        for (CashRequest c : cashRequests) {
            if (c.userId == userId) {
                c.pending = false;
            }
        }
    }

    public String alipayPrivateKey() {
        return Base64.getEncoder().encodeToString(alipayKeys.getPrivate().getEncoded());
    }

    public String alipayPublicKey() {
        return Base64.getEncoder().encodeToString(alipayKeys.getPublic().getEncoded());
    }
}
