// Stand-in for the registration server (not available here): HTTP login, account verification, SMS codes, password reset, plugin zips and the version check, issuing the tokens the IM server accepts.
package com.eltetec.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The registration server on the JDK's HTTP server. Requests are form-encoded POSTs (a JSON body
 * is read too); replies are JSON {success, errors, messages} unless noted.
 */
public class RegServer {
    private final Data data;
    private HttpServer httpServer;
    private volatile int imPort;
    private final Random random = new Random();

    /**
     * Last SMS code sent to each mobile, and the mobile of each JSESSIONID.
     */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();

    public RegServer(Data data) {
        this.data = data;
    }

    public void start(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ImServer.HOST), port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
        log("listening on " + getBaseUrl());
    }

    public void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
        }
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /**
     * With the trailing "/" the app's REG_ADDRESS needs.
     */
    public String getBaseUrl() {
        return "http://" + ImServer.HOST + ":" + getPort() + "/";
    }

    /**
     * The IM port the login reply sends clients to.
     */
    public void setImPort(int imPort) {
        this.imPort = imPort;
    }

    /**
     * The last SMS code sent to the mobile (it is also printed), or null.
     */
    public String getLastCode(String mobile) {
        synchronized (data) {
            return codes.get(mobile);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String cmd = form(ex.getRequestURI().getRawQuery()).get("cmd");
            Map<String, String> params = params(ex);
            synchronized (data) {
                if ("/login.svc".equals(path) && "mobileLogin".equals(cmd)) {
                    json(ex, 200, login(params));
                } else if ("/verify.svc".equals(path) && "configForMobile".equals(cmd)) {
                    json(ex, 200, verify(params));
                } else if ("/rand.ext".equals(path) && "sendMobileCode".equals(cmd)) {
                    sendCode(ex, params.get("mobile"));
                } else if ("/register.ext".equals(path) && "checkMobile1".equals(cmd)) {
                    // 原始文本：NORMAL 表示手机号已注册
                    send(ex, 200, "text/plain; charset=UTF-8",
                            (data.userByMobile(params.get("mobile")) != null ? "NORMAL" : "NOT_EXIST").getBytes("UTF-8"));
                } else if ("/reset.ext".equals(path) && "setPasswordByMobile".equals(cmd)) {
                    reset(ex, params);
                } else if (path.startsWith("/plugins/") && path.endsWith(".zip")) {
                    Data.Plugin plugin = data.plugin(path.substring("/plugins/".length(), path.length() - ".zip".length()));
                    if (plugin == null) {
                        send(ex, 404, "text/plain", new byte[0]);
                    } else {
                        send(ex, 200, "application/zip", Data.pluginZip(plugin));
                    }
                } else if ("/version.svc".equals(path)) {
                    JsonObject messages = new JsonObject();
                    messages.addProperty("versionName", data.version.versionName);
                    messages.addProperty("versionCode", data.version.versionCode);
                    messages.addProperty("fileSize", data.version.fileSize);
                    messages.addProperty("fileName", data.version.fileName);
                    json(ex, 200, Data.success(messages));
                } else if (path.startsWith("/download/") && path.endsWith(".txt")) {
                    String name = path.substring("/download/".length(), path.length() - ".txt".length());
                    send(ex, 200, "text/plain; charset=UTF-8", ("版本 " + name + " 更新说明").getBytes("UTF-8"));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            }
        } catch (RuntimeException e) {
            log("request failed: " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    /**
     * id is the user id or mobile; password is Base64(MD5(password)), or the MD5 in hex.
     */
    private JsonObject login(Map<String, String> params) {
        Data.User user = user(params.get("id"));
        String password = params.get("password");
        if (user == null || password == null || !passwordMatches(user.password, password)) {
            return Data.failure("用户名或密码错误");
        }
        return loginReply(user);
    }

    /**
     * First-login setup: a mobile code verifies the mobile it was sent to, a password (twice)
     * sets the password.
     */
    private JsonObject verify(Map<String, String> params) {
        Data.User user = user(params.get("id"));
        if (user == null) {
            return Data.failure("用户不存在");
        }
        String code = params.get("mobileCode");
        String password = params.get("password");
        if (code != null) {
            // 请求里没有手机号：取收到这个验证码的手机号
            String mobile = null;
            for (Map.Entry<String, String> e : codes.entrySet()) {
                if (e.getValue().equals(code)) {
                    mobile = e.getKey();
                }
            }
            if (mobile == null) {
                return Data.failure("验证码错误");
            }
            codes.remove(mobile);
            user.mobile = mobile;
            user.validMobile = true;
        }
        if (password != null) {
            if (!password.equals(params.get("rePassword"))) {
                return Data.failure("两次输入的密码不一致");
            }
            user.password = password;
            user.validPassword = true;
        }
        return loginReply(user);
    }

    /**
     * A new token for the user, and where the IM server is.
     */
    private JsonObject loginReply(Data.User user) {
        String token = data.issueToken(user.id);
        JsonObject messages = new JsonObject();
        messages.addProperty("tokenId", token);
        messages.addProperty("orgUserId", user.id);
        messages.addProperty("orgId", user.orgs.isEmpty() ? "" : user.orgs.get(0));
        messages.addProperty("validMobile", user.isValidMobile());
        messages.addProperty("validPassword", user.isValidPassword());
        messages.addProperty("host", ImServer.HOST);
        messages.addProperty("port", String.valueOf(imPort));
        return Data.success(messages);
    }

    /**
     * No SMS gateway here: the code is printed. The reply sets the JSESSIONID the reset needs.
     */
    private void sendCode(HttpExchange ex, String mobile) throws IOException {
        if (mobile == null || mobile.isEmpty()) {
            json(ex, 200, Data.failure("手机号不能为空"));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        codes.put(mobile, code);
        sessions.put(sessionId, mobile);
        System.out.println("[RegServer] 短信验证码 " + mobile + ": " + code);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
        json(ex, 200, Data.success(JsonNull.INSTANCE));
    }

    /**
     * The client counts any 200 as done, so a refusal is an HTTP error.
     */
    private void reset(HttpExchange ex, Map<String, String> params) throws IOException {
        String mobile = params.get("mobile");
        String password = params.get("password");
        String sessionMobile = sessions.get(cookie(ex, "JSESSIONID"));
        Data.User user = data.userByMobile(mobile);
        JsonObject ret;
        if (mobile == null || !mobile.equals(sessionMobile) || !codes.containsKey(mobile)
                || !codes.get(mobile).equals(params.get("mobileCode"))) {
            ret = Data.failure("验证码错误");
        } else if (user == null) {
            ret = Data.failure("用户不存在");
        } else if (password == null || !password.equals(params.get("rePassword"))) {
            ret = Data.failure("两次输入的密码不一致");
        } else {
            codes.remove(mobile);
            user.password = password;
            user.validPassword = true;
            ret = Data.success(JsonNull.INSTANCE);
        }
        json(ex, ret.get("success").getAsBoolean() ? 200 : 400, ret);
    }

    private Data.User user(String idOrMobile) {
        if (idOrMobile == null) {
            return null;
        }
        Data.User user = data.user(idOrMobile);
        return user != null ? user : data.userByMobile(idOrMobile);
    }

    private static boolean passwordMatches(String password, String sent) {
        if (password == null) {
            return false;
        }
        byte[] md5;
        try {
            md5 = Data.md5(password.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return sent.equals(Data.base64(md5)) || sent.equalsIgnoreCase(hex.toString());
    }

    /**
     * The body's parameters: form-encoded, or a JSON object.
     */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
        if (!body.startsWith("{")) {
            return form(body);
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return map;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        try {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", body.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void log(String msg) {
        System.out.println("[RegServer] " + msg);
    }
}
