/*
 * Stand-in for the app's server (the gw and fileup hosts of ApiUrl and SyncUploadMp3Req), which is not
 * reachable: a small HTTP server (JDK com.sun.net.httpserver, fastjson) answering what the app sends.
 * Data is kept in memory, uploaded files in a temp folder. Requests are matched on the end of their
 * path, so any host works; the app is pointed here with -Dydls.server.
 * Request fields are read from a JSON body, form fields or a multipart body, and the query string.
 */
package com.xz.ydls.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StubServer {
    private static final String FILES_PATH = "/files/";
    /** Works in one page of query_work_list. */
    private static final int PAGE_SIZE = 20;

    private final int mPort;
    private HttpServer mServer;
    private File mFilesDir;
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * Works of each user, oldest first; each {id, name, play_url, create_time, work_id, manuscript_id}.
     * Listed without author and description, which save_work does not carry.
     */
    private final Map<String, List<JSONObject>> mWorks = new HashMap<String, List<JSONObject>>();
    private long mNextWorkId = 1;
    private long mNextUserId = 10001;
    private int mNextFileNo = 1;
    private final List<JSONObject> mLogs = new ArrayList<JSONObject>();
    /** Last login code sent to each phone. */
    private final Map<String, String> mLoginCodes = new HashMap<String, String>();
    /** User id given to each phone at its first login. */
    private final Map<String, String> mUserIds = new HashMap<String, String>();
    private final Set<String> mPaidUsers = new HashSet<String>();

    /** port 0 takes a free port (see getPort()). */
    public StubServer(int port) {
        mPort = port;
    }

    public synchronized void start() throws IOException {
        mFilesDir = Files.createTempDirectory("stubserver").toFile();
        mServer = HttpServer.create(new InetSocketAddress(mPort), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        mServer.start();
        System.out.println("[StubServer] listening on " + getBaseUrl() + ", files in " + mFilesDir);
    }

    /** Stops the server and deletes the uploaded files. */
    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
        if (mFilesDir != null) {
            File[] files = mFilesDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            mFilesDir.delete();
        }
    }

    public int getPort() {
        return mServer != null ? mServer.getAddress().getPort() : mPort;
    }

    /** The address to give the app as -Dydls.server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The code last sent to that phone by send_login_code, null when none was asked for. */
    public synchronized String getLoginCode(String phone) {
        return mLoginCodes.get(phone);
    }

    /** Lets verify_set and open_set pass for that user. */
    public synchronized void markPaid(String userId) {
        mPaidUsers.add(userId);
    }

    /** The fields of every log/save request so far, oldest first. */
    public synchronized List<JSONObject> getLogs() {
        return new ArrayList<JSONObject>(mLogs);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new StubServer(port).start();
        try {
            Thread.currentThread().join(); // serve until the process is ended
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.contains(FILES_PATH) && "GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path.substring(path.lastIndexOf(FILES_PATH) + FILES_PATH.length()));
                return;
            }
            Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
            Map<String, String> uploadNames = new HashMap<String, String>();
            JSONObject req = readRequest(ex, uploads, uploadNames);
            JSONObject resp;
            if (path.endsWith("client/user/query_work_list")) {
                resp = queryWorkList(req);
            } else if (path.endsWith("client/user/save_work")) {
                resp = saveWork(req);
            } else if (path.endsWith("client/user/delete_work")) {
                resp = deleteWork(req);
            } else if (path.endsWith("upload/sync_mp3")) {
                resp = uploadMp3(ex, uploads, uploadNames);
            } else if (path.endsWith("client/log/save")) {
                resp = saveLog(req);
            } else if (path.endsWith("client/biz/send_login_code")) {
                resp = sendLoginCode(req);
            } else if (path.endsWith("client/user/login")) {
                resp = login(req);
            } else if (path.endsWith("client/biz/verify_set") || path.endsWith("client/biz/open_set")) {
                resp = setCrbt(req, path.endsWith("open_set"));
            } else {
                send(ex, 404, reply(false, "unknown path " + path));
                return;
            }
            send(ex, 200, resp);
        } catch (Exception e) {
            // Also a client that hung up while a file was sent (a stopped download).
            System.out.println("[StubServer] " + ex.getRequestURI() + ": " + e);
            try {
                send(ex, 500, reply(false, String.valueOf(e)));
            } catch (IOException ignored) {
                // the reply could not be sent either
            } finally {
                ex.close();
            }
        }
    }

    private synchronized JSONObject queryWorkList(JSONObject req) {
        String userId = req.getString("user_id");
        if (isBlank(userId)) {
            return reply(false, "user_id missing");
        }
        List<JSONObject> works = mWorks.get(userId);
        int total = works == null ? 0 : works.size();
        int first = (Math.max(req.getIntValue("pageIndex"), 1) - 1) * PAGE_SIZE; // newest first, pages from 1
        JSONArray list = new JSONArray();
        if (works != null) {
            for (int i = total - 1 - first; i >= 0 && i > total - 1 - first - PAGE_SIZE; i--) {
                JSONObject w = works.get(i);
                JSONObject item = new JSONObject(true);
                item.put("id", w.getString("id"));
                item.put("name", w.getString("name"));
                item.put("play_url", w.getString("play_url"));
                item.put("create_time", w.getString("create_time"));
                list.add(item);
            }
        }
        JSONObject resp = reply(true, "ok");
        resp.put("record_count", total);
        resp.put("has_more", first + PAGE_SIZE < total);
        resp.put("list", list);
        return resp;
    }

    private synchronized JSONObject saveWork(JSONObject req) {
        String userId = req.getString("user_id");
        if (isBlank(userId)) {
            return reply(false, "user_id missing");
        }
        JSONObject work = new JSONObject(true);
        work.put("id", String.valueOf(mNextWorkId++));
        work.put("name", req.getString("work_name"));
        work.put("play_url", req.getString("work_url"));
        work.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        work.put("work_id", req.getString("work_id"));
        work.put("manuscript_id", req.getString("manuscript_id"));
        mWorks.computeIfAbsent(userId, k -> new ArrayList<JSONObject>()).add(work);
        return reply(true, "保存成功");
    }

    private synchronized JSONObject deleteWork(JSONObject req) {
        String userId = req.getString("user_id");
        String ids = req.getString("work_id");
        if (isBlank(userId) || isBlank(ids)) {
            return reply(false, "user_id or work_id missing");
        }
        List<String> idList = new ArrayList<String>();
        for (String id : ids.split(",")) {
            idList.add(id.trim());
        }
        List<JSONObject> works = mWorks.get(userId);
        int removed = 0;
        if (works != null) {
            int before = works.size();
            works.removeIf(w -> idList.contains(w.getString("id")));
            removed = before - works.size();
        }
        return reply(removed > 0, "删除" + removed + "条");
    }

    private JSONObject uploadMp3(HttpExchange ex, Map<String, byte[]> uploads, Map<String, String> uploadNames)
            throws IOException {
        if (uploads.isEmpty()) {
            return reply(false, "no file");
        }
        String field = uploads.keySet().iterator().next();
        String original = uploadNames.get(field);
        int dot = original == null ? -1 : original.lastIndexOf('.');
        String ext = dot >= 0 ? original.substring(dot) : ".mp3";
        String name;
        synchronized (this) {
            name = "f" + (mNextFileNo++) + ext;
        }
        Files.write(new File(mFilesDir, name).toPath(), uploads.get(field));
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host != null ? "http://" + host : getBaseUrl();
        JSONObject resp = reply(true, "ok");
        resp.put("file_url", base + FILES_PATH + name);
        return resp;
    }

    private synchronized JSONObject saveLog(JSONObject req) {
        mLogs.add(req);
        return reply(true, "ok");
    }

    private synchronized JSONObject sendLoginCode(JSONObject req) {
        String phone = req.getString("phone");
        if (isBlank(phone)) {
            return reply(false, "手机号为空");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mLoginCodes.put(phone, code);
        System.out.println("[StubServer] login code for " + phone + ": " + code);
        return reply(true, "验证码已发送");
    }

    /** login(user_id, vcode): the app sends the typed phone number as user_id. */
    private synchronized JSONObject login(JSONObject req) {
        String phone = req.getString("user_id");
        if (isBlank(phone)) {
            phone = req.getString("phone");
        }
        String code = req.getString("vcode");
        if (isBlank(phone) || isBlank(code) || !code.equals(mLoginCodes.get(phone))) {
            return reply(false, "验证码错误");
        }
        String id = mUserIds.get(phone);
        if (id == null) {
            id = String.valueOf(mNextUserId++);
            mUserIds.put(phone, id);
        }
        JSONObject user = new JSONObject(true);
        user.put("id", id);
        user.put("phone", phone);
        JSONObject resp = reply(true, "登录成功");
        resp.put("user", user);
        return resp;
    }

    /** Billing stand-in for verify_set and open_set: passes only for users marked paid. */
    private synchronized JSONObject setCrbt(JSONObject req, boolean open) {
        String userId = req.getString("user_id");
        if (userId == null || !mPaidUsers.contains(userId)) {
            return reply(false, "not subscribed");
        }
        return reply(true, open ? "彩铃设置成功" : "ok");
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(mFilesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            send(ex, 404, reply(false, "no such file"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** Fields of the query string and of the body (JSON, form or multipart); files go to uploads. */
    private JSONObject readRequest(HttpExchange ex, Map<String, byte[]> uploads, Map<String, String> uploadNames)
            throws IOException {
        JSONObject req = new JSONObject(true);
        parseForm(ex.getRequestURI().getRawQuery(), req);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, boundaryOf(ex.getRequestHeaders().getFirst("Content-Type")), req, uploads, uploadNames);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                req.putAll(JSON.parseObject(text));
            } else {
                parseForm(text, req);
            }
        }
        return req;
    }

    private static void parseForm(String text, JSONObject into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    /** Splits a multipart body: parts with a filename go to uploads, the others are fields. */
    private static void parseMultipart(byte[] body, String boundary, JSONObject fields, Map<String, byte[]> uploads,
            Map<String, String> uploadNames) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + headerEnd.length, next);
            String name = null;
            String filename = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = paramOf(line, "name");
                    filename = paramOf(line, "filename");
                }
            }
            if (name != null) {
                if (filename != null) {
                    uploads.put(name, content);
                    uploadNames.put(name, filename);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    /** The value of key="..." in a header line. */
    private static String paramOf(String line, String key) {
        for (String part : line.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) {
                String v = part.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }

    private static JSONObject reply(boolean flag, String message) {
        JSONObject resp = new JSONObject(true);
        resp.put("flag", flag);
        resp.put("message", message);
        return resp;
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
