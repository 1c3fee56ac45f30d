// Stand-in for the app's backend: the backend replacement's answer to each request optcode.
package com.jalleza.tee.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * One method per optcode. Each runs under the store's lock, reads the request body (the app's request bean as
 * Jackson wrote it) and answers a {@link Reply}: rspcode, rspdesc and a body (JSON tree, or null).
 */
final class Ops {

    static final int OK = 200, ALREADY = 6, PENDING = 3, BAD = 400, MISMATCH = 401, TOKEN = 402, DENIED = 403,
            NOT_FOUND = 404, EXISTS = 405, NOT_ENOUGH = 406, ERROR = 500;

    /** Operations that need a live token. */
    static final Set<String> NEED_LOGIN = new HashSet<String>(Arrays.asList("editUser", "feedback",
            "editFocusInfo", "editLikeInfo", "editWorkInfo", "uploadPic", "releaseWork", "getRecentAddr", "editBill",
            "billList", "billInfo", "createOrder", "cartRecordList", "addCartRecord", "editCartRecord",
            "payAccountList", "editPayAccount", "accumulationRecordList", "cashRequest", "aliPayInfo"));

    static final List<String> SIZES = Arrays.asList("S", "M", "L", "XL", "XXL", "XXXL");

    static final class Reply {
        final int code;
        final String desc;
        final JsonElement body;

        Reply(int code, String desc, JsonElement body) {
            this.code = code;
            this.desc = desc;
            this.body = body;
        }
    }

    private final Store s;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    Ops(Store s) {
        this.s = s;
    }

    private static Reply ok(JsonElement body) {
        return new Reply(OK, "success", body);
    }

    private static Reply err(int code, String desc) {
        return new Reply(code, desc, null);
    }

    // ---- request field readers ------------------------------------------------------------------------------------
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String text(JsonObject o, String k) {
        String v = str(o, k);
        return v == null ? "" : v.trim();
    }

    static long num(JsonObject o, String k) {
        String v = str(o, k);
        try {
            return v == null || v.trim().isEmpty() ? 0 : new java.math.BigDecimal(v.trim()).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int integer(JsonObject o, String k) {
        return (int) num(o, k);
    }

    static float decimal(JsonObject o, String k) {
        String v = str(o, k);
        try {
            return v == null || v.trim().isEmpty() ? 0f : Float.parseFloat(v.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    static boolean bool(JsonObject o, String k) {
        String v = str(o, k);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    static List<Integer> ids(String list) {
        List<Integer> out = new ArrayList<Integer>();
        if (list != null) {
            for (String p : list.split(",")) {
                try {
                    out.add(Integer.parseInt(p.trim()));
                } catch (NumberFormatException ignore) {
                    // not an id
                }
            }
        }
        return out;
    }

    // ---- DES as EncryptionUtil does it (key = first 8 UTF-8 bytes of appKey, DES/ECB/PKCS5, Base64 lines) -----
    String desDecrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(s.appKey.getBytes(StandardCharsets.UTF_8))));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String desEncrypt(String plain, String appKey) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(appKey.getBytes(StandardCharsets.UTF_8))));
            byte[] bytes = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // android.util.Base64.DEFAULT: lines of 76 characters, each ended by '\n'
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(bytes) + "\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hex digest as EncryptionUtil.getFileCode makes it (BigInteger, leading zeros dropped). */
    static String fileCode(byte[] data, String algorithm) {
        try {
            return new BigInteger(1, MessageDigest.getInstance(algorithm).digest(data)).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean sameHex(String sent, String actual) {
        if (sent == null || sent.trim().isEmpty()) {
            return true;
        }
        String a = sent.trim().toLowerCase(Locale.ROOT).replaceFirst("^0+", "");
        return a.equals(actual.replaceFirst("^0+", ""));
    }

    // ---- views ---------------------------------------------------------------------------------------------------
    JsonObject userView(Store.User u) {
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        int fans = 0;
        for (Store.User x : s.users.values()) {
            if (x.follows.contains(u.userId)) {
                fans++;
            }
        }
        o.addProperty("followCount", u.follows.size());
        o.addProperty("fansCount", fans);
        return o;
    }

    JsonObject workView(Store.Work w) {
        JsonObject o = gson.toJsonTree(w).getAsJsonObject();
        Store.User u = s.users.get(w.userId);
        o.addProperty("likeCount", w.likedBy.size());
        if (u != null) {
            if (u.userName != null) {
                o.addProperty("userName", u.userName);
            }
            o.addProperty("userPic", u.userPic);
        }
        return o;
    }

    private JsonArray users(Collection<Store.User> list) {
        JsonArray a = new JsonArray();
        for (Store.User u : list) {
            a.add(userView(u));
        }
        return a;
    }

    private JsonArray works(Collection<Store.Work> list) {
        JsonArray a = new JsonArray();
        for (Store.Work w : list) {
            a.add(workView(w));
        }
        return a;
    }

    private JsonArray tree(Collection<?> list) {
        return gson.toJsonTree(list).getAsJsonArray();
    }

    private Reply session(Store.User u) {
        String token = s.login(u.userId);
        JsonObject o = userView(u);
        o.addProperty("userToken", token);
        o.addProperty("tokenExpiry", Store.format(s.sessions.get(token).expiry));
        return ok(o);
    }

    // ---- dispatch ------------------------------------------------------------------------------------------------
    Reply handle(String op, String token, JsonObject b) {
        if (op == null) {
            return err(BAD, "no optcode");
        }
        if (b == null) {
            b = new JsonObject();
        }
        synchronized (s) {
            Integer me = s.userOfToken(token);
            if (NEED_LOGIN.contains(op)) {
                if (me == null) {
                    return err(TOKEN, "token expired, please log in again");
                }
                int uid = integer(b, "userId");
                if (uid != 0 && uid != me) {
                    return err(MISMATCH, "userId does not match the token");
                }
            }
            int my = me == null ? 0 : me;
            switch (op) {
                case "versionInfo": return versionInfo(b);
                case "teeInfo": return teeInfo(b);
                case "filterInfo": return filterInfo(b);
                case "workList": return workList(b, my);
                case "userInfo": return userInfo(b);
                case "login": return login(b);
                case "register": return register(b);
                case "editUser": return editUser(b, my);
                case "passwdForgot": return passwdForgot(b);
                case "feedback": return feedback(b, my);
                case "editFocusInfo": return editFocusInfo(b, my);
                case "editLikeInfo": return editLikeInfo(b, my);
                case "editWorkInfo": return editWorkInfo(b, my);
                case "releaseWork": return releaseWork(b, my);
                case "getRecentAddr": return getRecentAddr(my);
                case "editBill": return editBill(b, my);
                case "billList": return billList(my);
                case "billInfo": return billInfo(b, my);
                case "createOrder": return createOrder(b, my);
                case "cartRecordList": return cartRecordList(my);
                case "addCartRecord": return addCartRecord(b, my);
                case "editCartRecord": return editCartRecord(b, my);
                case "payAccountList": return payAccountList(my);
                case "editPayAccount": return editPayAccount(b, my);
                case "accumulationRecordList": return accumulationRecordList(b, my);
                case "cashRequest": return cashRequest(b, my);
                case "aliPayInfo": return aliPayInfo();
                case "uploadPic": return err(BAD, "uploadPic goes to the upload URL as multipart");
                default: return err(BAD, "unknown optcode " + op);
            }
        }
    }

    // ---- catalogue -----------------------------------------------------------------------------------------------
    private Reply versionInfo(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("versionCode", s.versionCode);
        o.addProperty("minVersionCode", s.minVersionCode);
        o.addProperty("versionName", s.versionName);
        o.addProperty("updateDesc", s.updateDesc);
        o.addProperty("packageUrl", s.packageUrl);
        o.addProperty("guestType", b.has("guestType") ? integer(b, "guestType") : 2);
        return ok(o);
    }

    private Reply teeInfo(JsonObject b) {
        long since = Store.parse(str(b, "lastTime"));
        List<Store.Tee> out = new ArrayList<Store.Tee>();
        for (Store.Tee t : s.tees.values()) {
            if (Store.parse(t.attachTime) > since) {
                out.add(t);
            }
        }
        return ok(tree(out));
    }

    private Reply filterInfo(JsonObject b) {
        JsonElement e = b.get("lastTime");
        long since = -1;
        if (e != null && !e.isJsonNull()) {
            since = e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : Store.parse(e.getAsString());
        }
        List<Store.Filter> out = new ArrayList<Store.Filter>();
        for (Store.Filter f : s.filters.values()) {
            if (Store.parse(f.attachTime) > since) {
                out.add(f);
            }
        }
        return ok(tree(out));
    }

    // ---- works ---------------------------------------------------------------------------------------------------
    private boolean visible(Store.Work w, int me) {
        return w.publicSign || (me != 0 && w.userId == me);
    }

    private Reply workList(JsonObject b, int me) {
        String type = text(b, "teeType");
        List<Store.Work> out = new ArrayList<Store.Work>();
        switch (type) {
            case "popularList":
                for (Store.Work w : s.works.values()) {
                    if (w.publicSign) {
                        out.add(w);
                    }
                }
                out.sort(new Comparator<Store.Work>() {
                    @Override
                    public int compare(Store.Work x, Store.Work y) {
                        int c = Integer.compare(y.likedBy.size(), x.likedBy.size());
                        c = c != 0 ? c : Integer.compare(y.buyCount, x.buyCount);
                        return c != 0 ? c : Integer.compare(y.workId, x.workId);
                    }
                });
                if (out.size() > s.popularLimit) {
                    out = out.subList(0, s.popularLimit);
                }
                break;
            case "userTeeList": {
                int uid = integer(b, "userId");
                for (Store.Work w : s.works.values()) {
                    if (w.userId == uid && visible(w, me)) {
                        out.add(w);
                    }
                }
                break;
            }
            case "likeTeeList": {
                int uid = integer(b, "userId");
                for (Store.Work w : s.works.values()) {
                    if (w.likedBy.contains(uid) && visible(w, me)) {
                        out.add(w);
                    }
                }
                break;
            }
            case "searchTeeList": {
                String key = text(b, "keyWord").toLowerCase(Locale.ROOT);
                for (Store.Work w : s.works.values()) {
                    if (!key.isEmpty() && visible(w, me) && (contains(w.workName, key) || contains(w.workTags, key))) {
                        out.add(w);
                    }
                }
                break;
            }
            case "designatingList":
                for (Integer id : ids(str(b, "teeIds"))) {
                    Store.Work w = s.works.get(id);
                    if (w != null && visible(w, me)) {
                        out.add(w);
                    }
                }
                break;
            default:
                return err(BAD, "unknown teeType " + type);
        }
        return ok(works(out));
    }

    private static boolean contains(String value, String key) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(key);
    }

    private Reply releaseWork(JsonObject b, int me) {
        String identity = text(b, "teeIdentity");
        if (s.teeOfItem(identity) == null) {
            return err(BAD, "unknown tee " + identity);
        }
        Store.Pic pic = s.pics.get(integer(b, "workPic"));
        if (pic == null || pic.userId != me) {
            return err(NOT_FOUND, "picture not uploaded");
        }
        String name = text(b, "workName");
        if (name.length() > 30) {
            return err(BAD, "work name too long");
        }
        Store.Work w = new Store.Work();
        w.workId = s.newWorkId();
        w.userId = me;
        w.workName = name;
        w.workTags = text(b, "workTags");
        w.workPic = pic.picUrl;
        w.teeIdentity = identity;
        w.publicSign = bool(b, "publicSign");
        w.createTime = s.nowText();
        s.works.put(w.workId, w);
        return ok(workView(w));
    }

    private Reply editWorkInfo(JsonObject b, int me) {
        Store.Work w = s.works.get(integer(b, "workId"));
        if (w == null) {
            return err(NOT_FOUND, "work not found");
        }
        if (w.userId != me) {
            return err(DENIED, "not your work");
        }
        String type = text(b, "editType");
        if ("delete".equals(type)) {
            s.works.remove(w.workId);
            return ok(null);
        }
        if ("edit".equals(type)) {
            if (str(b, "workName") != null) {
                if (text(b, "workName").length() > 30) {
                    return err(BAD, "work name too long");
                }
                w.workName = text(b, "workName");
            }
            if (str(b, "workTags") != null) {
                w.workTags = text(b, "workTags");
            }
            if (b.has("publicSign")) {
                w.publicSign = bool(b, "publicSign");
            }
            return ok(null);
        }
        return err(BAD, "unknown editType " + type);
    }

    private Reply editLikeInfo(JsonObject b, int me) {
        Store.Work w = s.works.get(integer(b, "targetTeeId"));
        if (w == null || !visible(w, me)) {
            return err(NOT_FOUND, "work not found");
        }
        String type = text(b, "editType");
        if ("add".equals(type)) {
            return w.likedBy.add(me) ? ok(null) : err(ALREADY, "already liked");
        }
        if ("remove".equals(type)) {
            return w.likedBy.remove(me) ? ok(null) : err(ALREADY, "not liked");
        }
        return err(BAD, "unknown editType " + type);
    }

    // ---- users ---------------------------------------------------------------------------------------------------
    private Reply userInfo(JsonObject b) {
        String type = text(b, "userType");
        List<Store.User> out = new ArrayList<Store.User>();
        List<Integer> ids = ids(str(b, "userIds"));
        switch (type) {
            case "define":
                for (Integer id : ids) {
                    if (s.users.containsKey(id)) {
                        out.add(s.users.get(id));
                    }
                }
                break;
            case "follow":
                if (!ids.isEmpty() && s.users.containsKey(ids.get(0))) {
                    for (Integer id : s.users.get(ids.get(0)).follows) {
                        if (s.users.containsKey(id)) {
                            out.add(s.users.get(id));
                        }
                    }
                }
                break;
            case "fans":
                if (!ids.isEmpty()) {
                    for (Store.User u : s.users.values()) {
                        if (u.follows.contains(ids.get(0))) {
                            out.add(u);
                        }
                    }
                }
                break;
            case "search": {
                String key = text(b, "keyWord").toLowerCase(Locale.ROOT);
                for (Store.User u : s.users.values()) {
                    if (!key.isEmpty() && (contains(u.userName, key) || contains(u.userEmail, key))) {
                        out.add(u);
                    }
                }
                break;
            }
            default:
                return err(BAD, "unknown userType " + type);
        }
        return ok(users(out));
    }

    private Reply login(JsonObject b) {
        String type = text(b, "loginType");
        if ("qq".equals(type)) {
            Store.User u = s.userByAuthId(text(b, "authId"));
            return u == null ? err(NOT_FOUND, "account not found") : session(u);
        }
        if (!"normal".equals(type) && !type.isEmpty()) {
            return err(BAD, "unknown loginType " + type);
        }
        Store.User u = s.userByAccount(str(b, "account"));
        if (u == null) {
            return err(NOT_FOUND, "account not found");
        }
        String passwd = desDecrypt(str(b, "passwd"));
        if (passwd == null || !passwd.equals(u.passwd)) {
            return err(DENIED, "wrong password");
        }
        return session(u);
    }

    private static boolean goodPasswd(String p) {
        return p != null && p.length() >= 6 && p.length() <= 16;
    }

    private Reply register(JsonObject b) {
        String type = text(b, "registerType");
        String account = text(b, "account");
        if (!account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || account.length() > 50) {
            return err(BAD, "bad e-mail address");
        }
        String passwd = desDecrypt(str(b, "passwd"));
        if (!goodPasswd(passwd)) {
            return err(BAD, "password must have 6 to 16 characters");
        }
        boolean qq = "qq".equals(type);
        if (qq && text(b, "authId").isEmpty()) {
            return err(BAD, "no QQ identity");
        }
        if (s.userByAccount(account) != null || (qq && s.userByAuthId(text(b, "authId")) != null)) {
            return err(EXISTS, "account exists");
        }
        String name = text(b, "userName");
        Store.User u = s.addUser(account, passwd, name.isEmpty() ? null : name);
        if (qq) {
            u.authId = text(b, "authId");
            u.authAccount = text(b, "authAccount");
            if (!text(b, "userPic").isEmpty()) {
                u.userPic = text(b, "userPic");
            }
            u.userGender = integer(b, "userGender");
        }
        return session(u);
    }

    private Reply editUser(JsonObject b, int me) {
        Store.User u = s.users.get(me);
        if (str(b, "passwd") != null || str(b, "oldPasswd") != null) {
            String old = desDecrypt(str(b, "oldPasswd"));
            String now = desDecrypt(str(b, "passwd"));
            if (old == null || !old.equals(u.passwd)) {
                return err(DENIED, "old password is wrong");
            }
            if (!goodPasswd(now)) {
                return err(BAD, "password must have 6 to 16 characters");
            }
            u.passwd = now;
            return ok(null);
        }
        String birthday = str(b, "userBirthday");
        if (birthday != null && !birthday.trim().isEmpty()) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                f.setLenient(false);
                f.parse(birthday.trim());
            } catch (ParseException e) {
                return err(BAD, "birthday must be yyyy-MM-dd");
            }
        }
        int gender = integer(b, "userGender");
        if (gender < 0 || gender > 2) {
            return err(BAD, "bad gender");
        }
        int picId = integer(b, "userPic");
        Store.Pic pic = s.pics.get(picId);
        if (picId > 0 && (pic == null || pic.userId != me)) {
            return err(NOT_FOUND, "picture not uploaded");
        }
        if (str(b, "userName") != null) {
            if (text(b, "userName").length() > 20) {
                return err(BAD, "name too long");
            }
            u.userName = text(b, "userName");
        }
        if (str(b, "userTel") != null) {
            u.userTel = text(b, "userTel");
        }
        if (birthday != null) {
            u.userBirthday = birthday.trim();
        }
        if (b.has("userGender")) {
            u.userGender = gender;
        }
        if (pic != null) {
            u.userPic = pic.picUrl;
        }
        return ok(null);
    }

    private Reply passwdForgot(JsonObject b) {
        Store.User u = s.userByAccount(str(b, "account"));
        if (u == null) {
            return err(NOT_FOUND, "account not found");
        }
        s.passwdResets.add(u.userEmail);
        return ok(null);
    }

    private Reply feedback(JsonObject b, int me) {
        // the app needs a title; the message may be empty (FeedbackAct.checkParams)
        if (text(b, "feedbackTitle").isEmpty()) {
            return err(BAD, "empty feedback");
        }
        Store.Feedback f = new Store.Feedback();
        f.userId = me;
        f.title = text(b, "feedbackTitle");
        f.msg = text(b, "feedbackMsg");
        f.time = s.nowText();
        s.feedbacks.add(f);
        return ok(null);
    }

    private Reply editFocusInfo(JsonObject b, int me) {
        int target = integer(b, "targetUserId");
        if (!s.users.containsKey(target)) {
            return err(NOT_FOUND, "user not found");
        }
        if (target == me) {
            return err(BAD, "cannot follow yourself");
        }
        String type = text(b, "editType");
        Set<Integer> follows = s.users.get(me).follows;
        if ("add".equals(type)) {
            return follows.add(target) ? ok(null) : err(ALREADY, "already followed");
        }
        if ("remove".equals(type)) {
            return follows.remove(target) ? ok(null) : err(ALREADY, "not followed");
        }
        return err(BAD, "unknown editType " + type);
    }

    /** Multipart upload: the picture bytes, its file name and the request body of the json part. */
    Reply upload(String token, JsonObject b, byte[] data, String fileName) {
        synchronized (s) {
            Integer me = s.userOfToken(token);
            if (me == null) {
                return err(TOKEN, "token expired, please log in again");
            }
            if (b == null) {
                b = new JsonObject();
            }
            int uid = integer(b, "userId");
            if (uid != 0 && uid != me) {
                return err(MISMATCH, "userId does not match the token");
            }
            if (data == null || data.length == 0) {
                return err(BAD, "no picture");
            }
            String md5 = fileCode(data, "MD5"), sha = fileCode(data, "SHA");
            if (!sameHex(str(b, "md5"), md5) || !sameHex(str(b, "sha"), sha)) {
                return err(BAD, "picture checksum does not match");
            }
            String ext = "png";
            if (fileName != null && fileName.matches(".*\\.(?i)(jpe?g|png|gif|webp)$")) {
                ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            }
            Store.Pic p = new Store.Pic();
            p.picId = s.id();
            p.userId = me;
            p.picMd5 = md5;
            p.picSha = sha;
            p.picUrl = "pic/" + p.picId + "." + ext;
            try {
                Art.write(s.file("img", p.picUrl), data);
            } catch (IOException e) {
                return err(ERROR, "cannot keep the picture");
            }
            s.pics.put(p.picId, p);
            return ok(gson.toJsonTree(p));
        }
    }

    // ---- purchase ------------------------------------------------------------------------------------------------
    private Reply getRecentAddr(int me) {
        List<Store.Address> out = new ArrayList<Store.Address>();
        for (Store.Address a : s.addresses.values()) {
            if (a.userId == me) {
                out.add(a);
            }
        }
        out.sort(new Comparator<Store.Address>() {
            @Override
            public int compare(Store.Address x, Store.Address y) {
                int c = Long.compare(y.usedAt, x.usedAt);
                return c != 0 ? c : Integer.compare(y.addrId, x.addrId);
            }
        });
        return ok(tree(out));
    }

    private Store.Bill myBill(JsonObject b, int me) {
        Store.Bill bill = s.bills.get(integer(b, "billId"));
        return bill != null && bill.userId == me ? bill : null;
    }

    private Reply editBill(JsonObject b, int me) {
        Store.Bill bill = myBill(b, me);
        if (bill == null) {
            return err(NOT_FOUND, "bill not found");
        }
        String type = text(b, "editType");
        if ("delete".equals(type)) {
            s.bills.remove(bill.billId);
            return ok(null);
        }
        if (!"editAddr".equals(type)) {
            return err(BAD, "unknown editType " + type);
        }
        if (bill.paySign) {
            return err(BAD, "bill already paid");
        }
        Store.Address a = null;
        int addrId = integer(b, "addrId");
        if (addrId > 0) {
            a = s.addresses.get(addrId);
            if (a == null || a.userId != me) {
                return err(NOT_FOUND, "address not found");
            }
        }
        String name = pick(b, "receiverName", a == null ? null : a.receiverName);
        String phone = pick(b, "receiverPhone", a == null ? null : a.receiverPhone);
        String addr = pick(b, "receiverAddr", a == null ? null : a.receiverAddr);
        String email = pick(b, "receiverEmail", a == null ? null : a.receiverEmail);
        String zip = pick(b, "addrZip", a == null ? null : a.addrZip);
        if (name.isEmpty() || phone.isEmpty() || addr.isEmpty()) {
            return err(BAD, "receiver name, phone and address are needed");
        }
        if (a == null) {
            for (Store.Address x : s.addresses.values()) {
                if (x.userId == me && name.equals(x.receiverName) && phone.equals(x.receiverPhone)
                        && addr.equals(x.receiverAddr)) {
                    a = x;
                }
            }
        }
        if (a == null) {
            a = new Store.Address();
            a.addrId = s.id();
            a.userId = me;
            s.addresses.put(a.addrId, a);
        }
        a.receiverName = name;
        a.receiverPhone = phone;
        a.receiverAddr = addr;
        a.receiverEmail = email;
        a.addrZip = zip;
        a.usedAt = s.now();
        bill.addressId = a.addrId;
        bill.receiverName = name;
        bill.receiverPhone = phone;
        bill.receiverAddr = addr;
        bill.receiverEmail = email;
        bill.addrZip = zip;
        return ok(null);
    }

    private static String pick(JsonObject b, String key, String fallback) {
        String v = text(b, key);
        return !v.isEmpty() ? v : fallback == null ? "" : fallback;
    }

    private Reply billList(int me) {
        List<Store.Bill> out = new ArrayList<Store.Bill>();
        for (Store.Bill bill : s.bills.values()) {
            if (bill.userId == me) {
                out.add(0, bill);
            }
        }
        return ok(tree(out));
    }

    private Reply billInfo(JsonObject b, int me) {
        Store.Bill bill = myBill(b, me);
        return bill == null ? err(NOT_FOUND, "bill not found") : ok(tree(bill.list));
    }

    private Reply createOrder(JsonObject b, int me) {
        List<Integer> cartIds = ids(str(b, "cartIds"));
        List<Integer> counts = ids(str(b, "counts"));
        if (cartIds.isEmpty() || cartIds.size() != counts.size() || new HashSet<Integer>(cartIds).size() != cartIds.size()) {
            return err(BAD, "cartIds and counts must pair up");
        }
        for (int i = 0; i < cartIds.size(); i++) {
            Store.Cart c = s.carts.get(cartIds.get(i));
            if (c == null || c.userId != me) {
                return err(NOT_FOUND, "cart record " + cartIds.get(i) + " not found");
            }
            if (counts.get(i) < 1) {
                return err(BAD, "count must be at least 1");
            }
            if (s.teeOfItem(c.teeIdentity) == null) {
                return err(BAD, "tee " + c.teeIdentity + " is no longer sold");
            }
        }
        Store.Bill bill = new Store.Bill();
        bill.billId = s.id();
        bill.userId = me;
        bill.billTime = s.nowText();
        bill.billNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(s.now())) + bill.billId;
        float goods = 0;
        for (int i = 0; i < cartIds.size(); i++) {
            Store.Cart c = s.carts.remove(cartIds.get(i));
            Store.Tee t = s.teeOfItem(c.teeIdentity);
            Store.BillDetail d = new Store.BillDetail();
            d.infoId = s.id();
            d.billId = bill.billId;
            d.workId = c.workId;
            d.teeIdentity = c.teeIdentity;
            d.teeType = t.teeId;
            d.teeName = t.teeName;
            d.teeColor = c.teeIdentity.substring(c.teeIdentity.lastIndexOf('_') + 1);
            d.teeSize = c.teeSize;
            d.teeCount = counts.get(i);
            d.teePrice = t.teePrice;
            d.workPic = c.workPic;
            Store.Work w = s.works.get(c.workId);
            d.designerId = w != null ? w.userId : 0;
            goods += d.teePrice * d.teeCount;
            bill.list.add(d);
        }
        bill.expressCost = goods >= s.freeExpressFrom ? 0f : s.expressCost;
        bill.billTotal = Math.round((goods + bill.expressCost) * 100) / 100f;
        s.bills.put(bill.billId, bill);
        return ok(gson.toJsonTree(bill));
    }

    private Reply cartRecordList(int me) {
        List<Store.Cart> out = new ArrayList<Store.Cart>();
        for (Store.Cart c : s.carts.values()) {
            if (c.userId == me) {
                out.add(c);
            }
        }
        return ok(tree(out));
    }

    private Reply addCartRecord(JsonObject b, int me) {
        Store.Work w = s.works.get(integer(b, "workId"));
        if (w == null) {
            return err(NOT_FOUND, "work not found");
        }
        if (!visible(w, me)) {
            return err(DENIED, "this work is not for sale");
        }
        String identity = text(b, "teeIdentity");
        Store.Tee t = s.teeOfItem(identity);
        if (t == null) {
            return err(BAD, "unknown tee " + identity);
        }
        String size = text(b, "teeSize").toUpperCase(Locale.ROOT);
        if (!SIZES.contains(size)) {
            return err(BAD, "unknown size " + size);
        }
        int count = integer(b, "teeCount");
        if (count < 1) {
            return err(BAD, "count must be at least 1");
        }
        for (Store.Cart c : s.carts.values()) {
            if (c.userId == me && c.workId == w.workId && c.teeIdentity.equals(identity) && c.teeSize.equals(size)) {
                c.teeCount += count;
                c.teePrice = t.teePrice;
                return ok(null);
            }
        }
        Store.Cart c = new Store.Cart();
        c.cartId = s.id();
        c.userId = me;
        c.workId = w.workId;
        c.workPic = w.workPic;
        c.teeIdentity = identity;
        c.teeType = t.teeId;
        c.teeName = t.teeName;
        c.teeColor = identity.substring(identity.lastIndexOf('_') + 1);
        c.teeSize = size;
        c.teeCount = count;
        c.teePrice = t.teePrice;
        c.addTime = s.nowText();
        s.carts.put(c.cartId, c);
        return ok(null);
    }

    private Reply editCartRecord(JsonObject b, int me) {
        Store.Cart c = s.carts.get(integer(b, "cartId"));
        if (c == null || c.userId != me) {
            return err(NOT_FOUND, "cart record not found");
        }
        String type = text(b, "editType");
        if ("delete".equals(type)) {
            s.carts.remove(c.cartId);
            return ok(null);
        }
        if ("edit".equals(type) && integer(b, "teeCount") >= 1) {
            c.teeCount = integer(b, "teeCount");
            return ok(null);
        }
        return err(BAD, "unknown editType " + type);
    }

    private List<Store.PayAccount> accountsOf(int me) {
        List<Store.PayAccount> out = new ArrayList<Store.PayAccount>();
        for (Store.PayAccount a : s.payAccounts.values()) {
            if (a.userId == me) {
                out.add(a);
            }
        }
        return out;
    }

    private Reply payAccountList(int me) {
        return ok(tree(accountsOf(me)));
    }

    private Reply editPayAccount(JsonObject b, int me) {
        String cardNo = text(b, "cardNo");
        String type = text(b, "cardType").isEmpty() ? "aliPay" : text(b, "cardType");
        if (cardNo.isEmpty()) {
            return err(BAD, "no account number");
        }
        for (Store.PayAccount a : s.payAccounts.values()) {
            if (a.userId != me && a.cardType.equals(type) && a.cardNo.equalsIgnoreCase(cardNo)) {
                return err(EXISTS, "this account is bound to another user");
            }
        }
        Store.PayAccount acc = null;
        int cardId = integer(b, "cardId");
        if (cardId > 0) {
            acc = s.payAccounts.get(cardId);
            if (acc == null || acc.userId != me) {
                return err(NOT_FOUND, "pay account not found");
            }
        } else {
            for (Store.PayAccount a : accountsOf(me)) {
                if (a.cardType.equals(type)) {
                    acc = a;
                }
            }
        }
        if (acc == null) {
            acc = new Store.PayAccount();
            acc.cardId = s.id();
            acc.userId = me;
            acc.cardType = type;
            s.payAccounts.put(acc.cardId, acc);
        }
        acc.cardNo = cardNo;
        return ok(gson.toJsonTree(acc));
    }

    private Reply accumulationRecordList(JsonObject b, int me) {
        long since = Store.parse(str(b, "lastTime"));
        List<Store.AccRecord> out = new ArrayList<Store.AccRecord>();
        for (Store.AccRecord r : s.accRecords.values()) {
            if (r.userId == me && Store.parse(r.createTime) > since) {
                out.add(r);
            }
        }
        return ok(tree(out));
    }

    private Reply cashRequest(JsonObject b, int me) {
        float amount = decimal(b, "requestAmount");
        if (amount <= 0) {
            return err(BAD, "amount must be positive");
        }
        if (accountsOf(me).isEmpty()) {
            return err(NOT_FOUND, "no pay account");
        }
        for (Store.CashRequest c : s.cashRequests) {
            if (c.userId == me && c.pending) {
                return err(PENDING, "a cash request is pending");
            }
        }
        Store.User u = s.users.get(me);
        if (u.userAccumulation < amount) {
            return err(NOT_ENOUGH, "balance too low");
        }
        Store.CashRequest c = new Store.CashRequest();
        c.userId = me;
        c.amount = amount;
        c.time = s.nowText();
        s.cashRequests.add(c);
        u.userAccumulation = Math.round((u.userAccumulation - amount) * 100) / 100f;
        Store.AccRecord r = new Store.AccRecord();
        r.accumulationId = s.id();
        r.userId = me;
        r.createTime = c.time;
        r.accType = "out";
        r.accAmount = amount;
        r.recordDesc = "cash request";
        s.accRecords.put(r.accumulationId, r);
        return ok(null);
    }

    private Reply aliPayInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("partner", s.alipayPartner);
        info.addProperty("seller", s.alipaySeller);
        info.addProperty("rsaPrivate", s.alipayPrivateKey());
        info.addProperty("rsaPublic", s.alipayPublicKey());
        return ok(new JsonPrimitive(desEncrypt(gson.toJson(info), s.appKey)));
    }
}
