// Stand-in for the servers' database (not available here): users, orgs, contacts, groups, flows and plugins, loaded from data.json.
package com.eltetec.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * In-memory data of both stand-in servers. The fields mirror data.json; everything changes in
 * memory only and is lost on stop. Callers lock on the Data object while they read or change it.
 */
public class Data {

    public List<User> users = new ArrayList<>();
    public List<Org> orgs = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<Flow> flows = new ArrayList<>();
    public List<Sign> signs = new ArrayList<>();
    public Version version;

    /**
     * Tokens the registration server handed out: tokenId to user id. The IM server accepts only
     * these.
     */
    public final transient Map<String, String> tokens = new ConcurrentHashMap<>();

    public static class User {
        public String id;
        public String name;
        public String password;
        public String mobile;
        public String email;
        public String deptId;
        public String deptName;
        public List<String> orgs = new ArrayList<>();
        public List<String> contacts = new ArrayList<>();
        /**
         * Null counts as true; false sends the login to the verify screens.
         */
        public Boolean validMobile;
        public Boolean validPassword;
        public boolean openInfo = true;
        public transient byte[] avatar;

        public boolean isValidMobile() {
            return validMobile == null || validMobile;
        }

        public boolean isValidPassword() {
            return validPassword == null || validPassword;
        }
    }

    public static class Org {
        public String id;
        public String fullName;
        public String shortName;
        public String instance;
        public List<Plugin> plugins = new ArrayList<>();
        public List<Function> functions = new ArrayList<>();
    }

    public static class Plugin {
        public String id;
        public String name;
        public String version;
        /**
         * Files of the plugin package, name to text; the zip is built from them on request.
         */
        public Map<String, String> files = new LinkedHashMap<>();
    }

    public static class Function {
        public String id;
        public String pluginId;
        public String name;
        public String icon;
        public String launchOptions;
        public String menuId;
        public String menuName;
        public String url;
        public boolean original;
    }

    public static class Group {
        public String id;
        public String name;
        public String remark;
        /**
         * 1 dept, 2 org, 3 person, 4 platform
         */
        public int type;
        public String orgId;
        public boolean joinNeedAdminAllow;
        public List<Member> members = new ArrayList<>();

        public Member member(String userId) {
            for (Member m : members) {
                if (m.id.equals(userId)) {
                    return m;
                }
            }
            return null;
        }

        public List<String> memberIds() {
            List<String> ids = new ArrayList<>();
            for (Member m : members) {
                ids.add(m.id);
            }
            return ids;
        }
    }

    public static class Member {
        public String id;
        /**
         * 1 creator, 2 admin, 3 normal
         */
        public int role = 3;
        public String remark;

        public Member() {
        }

        public Member(String id, int role) {
            this.id = id;
            this.role = role;
        }
    }

    public static class Flow {
        public String id;
        public String orgId;
        public String subject;
        public String flowType;
        public String pluginId;
        public boolean closed;
        public boolean allowChat = true;
        public List<String> members = new ArrayList<>();
        public JsonArray actions = new JsonArray();
        public JsonArray displayFields = new JsonArray();
    }

    /**
     * A sign-in away from the office: x and y in millionths of a degree, time as
     * "yyyy-MM-dd HH:mm:ss". The photo (base64) goes into the IM server's file store under photoId.
     */
    public static class Sign {
        public String userId;
        public String time;
        public int x;
        public int y;
        public String remark;
        public String photoId;
        public String photo;
    }

    /**
     * The app version the version check reports, all as text as the client parses them.
     */
    public static class Version {
        public String versionName;
        public String versionCode;
        public String fileName;
        public String fileSize;
    }

    /**
     * Loads data.json, which lies beside this class on the classpath.
     */
    public static Data load() throws IOException {
        InputStream in = Data.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IOException("data.json not found");
        }
        try {
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Data.class);
        } finally {
            in.close();
        }
    }

    /**
     * A new token for the user, as a login at the registration server gives.
     */
    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    public User user(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public Org org(String id) {
        for (Org o : orgs) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    public Group group(String id) {
        for (Group g : groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    public Flow flow(String id) {
        for (Flow f : flows) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    public Plugin plugin(String id) {
        for (Org o : orgs) {
            for (Plugin p : o.plugins) {
                if (p.id.equals(id)) {
                    return p;
                }
            }
        }
        return null;
    }

    public List<Group> groupsOf(String userId) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups) {
            if (g.member(userId) != null) {
                list.add(g);
            }
        }
        return list;
    }

    public List<Org> orgsOf(User user) {
        List<Org> list = new ArrayList<>();
        for (String id : user.orgs) {
            Org o = org(id);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }

    public List<String> orgMembers(String orgId) {
        List<String> ids = new ArrayList<>();
        for (User u : users) {
            if (u.orgs.contains(orgId)) {
                ids.add(u.id);
            }
        }
        return ids;
    }

    /**
     * The plugin package: a zip of its files with fixed entry times, so the same files always
     * give the same bytes and hash.
     */
    public static byte[] pluginZip(Plugin plugin) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bos);
        for (Map.Entry<String, String> file : plugin.files.entrySet()) {
            ZipEntry entry = new ZipEntry(file.getKey());
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(file.getValue().getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        return bos.toByteArray();
    }

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * The reply shape of the registration server and of remote calls: {success, errors, messages}.
     */
    static JsonObject success(JsonElement messages) {
        JsonObject ret = new JsonObject();
        ret.addProperty("success", true);
        ret.add("errors", JsonNull.INSTANCE);
        ret.add("messages", messages);
        return ret;
    }

    static JsonObject failure(String errors) {
        JsonObject ret = new JsonObject();
        ret.addProperty("success", false);
        ret.addProperty("errors", errors);
        ret.add("messages", JsonNull.INSTANCE);
        return ret;
    }
}
