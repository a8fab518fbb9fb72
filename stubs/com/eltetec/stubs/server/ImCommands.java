// Stand-in for the IM server's command handlers (not available here): groups, contacts, full refresh, flow sync and remote calls (301), answered from the stand-in data.
package com.eltetec.stubs.server;

import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.dto.GeoTraceInfo;
import com.eltetec.im.protocol.dto.GeoTraceItem;
import com.eltetec.im.protocol.packets.Command;
import com.eltetec.im.protocol.packets.Message;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the commands of one user. A command that cannot be done gets an error reply (type 2,
 * the reason in attribute 1); changes are told to the users they concern by notifications.
 */
class ImCommands {
    private final ImServer server;
    private final Data data;

    /**
     * Friend requests waiting for an answer: target to (requester to remark).
     */
    private final Map<String, Map<String, String>> friendRequests = new HashMap<>();
    /**
     * Group id to users invited (20) or asking to join (21).
     */
    private final Map<String, Set<String>> invitations = new HashMap<>();
    private final Map<String, Set<String>> joinRequests = new HashMap<>();
    /**
     * Uploaded trace points of each user.
     */
    private final Map<String, List<GeoTraceItem>> traces = new HashMap<>();

    /**
     * The trace points the user uploaded so far.
     */
    List<GeoTraceItem> traces(String userId) {
        List<GeoTraceItem> list = traces.get(userId);
        return list == null ? new ArrayList<GeoTraceItem>() : new ArrayList<>(list);
    }

    ImCommands(ImServer server, Data data) {
        this.server = server;
        this.data = data;
    }

    /**
     * The reply, or null for a command that gets none (72).
     */
    Command handle(String userId, Command c) {
        try {
            switch (c.getCommandId()) {
                case 11: return createGroup(userId, c);
                case 13: return disbandGroup(userId, c);
                case 14: return setAdmin(userId, c, 2);
                case 15: return setAdmin(userId, c, 3);
                case 16: return editGroup(userId, c);
                case 17: return agreeJoin(userId, c);
                case 18: return removeMember(userId, c);
                case 19: return memberRemark(userId, c, c.getStringAttribute(2), c.getStringAttribute(3));
                case 20: return invite(userId, c);
                case 21: return applyJoin(userId, c);
                case 22: return leaveGroup(userId, c);
                case 23: return memberRemark(userId, c, userId, c.getStringAttribute(2));
                case 24: return groupInfo(c);
                case 31: return setAvatar(userId, c);
                case 32: return setOpenInfo(userId, c);
                case 34: return avatar(c);
                case 51: return friendRequest(userId, c);
                case 52: return answerRequest(userId, c);
                case 53: return removeContact(userId, c);
                case 54: return matchMobiles(c);
                case 55: return userInfo(c);
                case 71: return flowMessageIds(userId, c);
                case 72: pushFlowMessages(userId, c); return null;
                case 91: return fullRefresh(userId, c);
                case 301: return remoteCall(userId, c);
                default: return c.createErrorResultCommand("不支持的命令 " + c.getCommandId());
            }
        } catch (Refused e) {
            return c.createErrorResultCommand(e.getMessage());
        }
    }

    /**
     * A command the server turns down; its message goes back to the client.
     */
    private static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    // ---------------------------------------------------------------- groups

    private Command createGroup(String userId, Command c) {
        Data.Group g = new Data.Group();
        g.id = UUID.randomUUID().toString();
        g.name = c.getStringAttribute(1);
        g.remark = c.getStringAttribute(2);
        Integer type = c.getByteAttribute(3);
        g.type = type == null ? 3 : type;
        g.orgId = c.getStringAttribute(4);
        Boolean allow = c.getBoolAttribute(5);
        g.joinNeedAdminAllow = allow != null && allow;
        g.members.add(new Data.Member(userId, 1));
        for (String id : strings(c.getByteArrayAttribute(6))) {
            if (data.user(id) != null && g.member(id) == null) {
                g.members.add(new Data.Member(id, 3));
            }
        }
        data.groups.add(g);
        server.notifyUsers(g.memberIds(), 32, n -> n.setByteArrayAttribute(1, CodecableDtoUtils.encode(server.groupInfo(g))));
        return c.createResultCommand();
    }

    private Command disbandGroup(String userId, Command c) {
        Data.Group g = group(c.getStringAttribute(1), userId);
        if (g.member(userId).role != 1) {
            throw new Refused("只有群主可以解散群");
        }
        data.groups.remove(g);
        server.notifyUsers(g.memberIds(), 34, n -> n.setStringAttribute(1, g.id));
        return c.createResultCommand();
    }

    private Command setAdmin(String userId, Command c, int role) {
        Data.Group g = group(c.getStringAttribute(1), userId);
        if (g.member(userId).role != 1) {
            throw new Refused("只有群主可以设置管理员");
        }
        Data.Member m = member(g, c.getStringAttribute(2));
        m.role = role;
        memberChanged(g, m);
        return c.createResultCommand();
    }

    private Command editGroup(String userId, Command c) {
        Data.Group g = managedGroup(c.getStringAttribute(1), userId);
        g.name = c.getStringAttribute(2);
        g.remark = c.getStringAttribute(3);
        Boolean allow = c.getBoolAttribute(4);
        g.joinNeedAdminAllow = allow != null && allow;
        server.notifyUsers(g.memberIds(), 33, n -> n.setByteArrayAttribute(1, CodecableDtoUtils.encode(server.groupInfo(g))));
        return c.createResultCommand();
    }

    private Command agreeJoin(String userId, Command c) {
        Data.Group g = managedGroup(c.getStringAttribute(1), userId);
        String memberId = c.getStringAttribute(2);
        if (!set(joinRequests, g.id).remove(memberId)) {
            throw new Refused("没有该入群申请");
        }
        join(g, memberId);
        return c.createResultCommand();
    }

    private Command removeMember(String userId, Command c) {
        Data.Group g = managedGroup(c.getStringAttribute(1), userId);
        Data.Member m = member(g, c.getStringAttribute(2));
        if (m.role == 1) {
            throw new Refused("不能移除群主");
        }
        g.members.remove(m);
        server.notifyUsers(g.memberIds(), 37, n -> {
            n.setStringAttribute(1, g.id);
            n.setStringAttribute(2, m.id);
        });
        server.notifyUsers(Collections.singletonList(m.id), 34, n -> n.setStringAttribute(1, g.id));
        return c.createResultCommand();
    }

    private Command memberRemark(String userId, Command c, String memberId, String remark) {
        Data.Group g = group(c.getStringAttribute(1), userId);
        Data.Member m = member(g, memberId);
        m.remark = remark;
        memberChanged(g, m);
        return c.createResultCommand();
    }

    /**
     * The invited get notification 38; they join by applying (21), without approval.
     */
    private Command invite(String userId, Command c) {
        Data.Group g = group(c.getStringAttribute(1), userId);
        Data.User inviter = data.user(userId);
        List<String> invited = new ArrayList<>();
        for (String id : strings(c.getByteArrayAttribute(2))) {
            if (data.user(id) != null && g.member(id) == null) {
                set(invitations, g.id).add(id);
                invited.add(id);
            }
        }
        server.notifyUsers(invited, 38, n -> {
            n.setStringAttribute(1, inviter.id);
            n.setStringAttribute(2, inviter.name);
            n.setStringAttribute(3, g.id);
            n.setStringAttribute(4, g.name);
        });
        return c.createResultCommand();
    }

    /**
     * Joins at once when invited or when the group needs no approval; otherwise the creator and
     * admins get the request (39).
     */
    private Command applyJoin(String userId, Command c) {
        Data.Group g = data.group(c.getStringAttribute(1));
        if (g == null) {
            throw new Refused("群不存在");
        }
        if (g.member(userId) != null) {
            throw new Refused("已经是群成员");
        }
        if (set(invitations, g.id).remove(userId) || !g.joinNeedAdminAllow) {
            join(g, userId);
        } else {
            set(joinRequests, g.id).add(userId);
            Data.User user = data.user(userId);
            String remark = c.getStringAttribute(2);
            List<String> managers = new ArrayList<>();
            for (Data.Member m : g.members) {
                if (m.role != 3) {
                    managers.add(m.id);
                }
            }
            server.notifyUsers(managers, 39, n -> {
                n.setStringAttribute(1, user.id);
                n.setStringAttribute(2, user.name);
                n.setStringAttribute(3, g.id);
                n.setStringAttribute(4, remark);
            });
        }
        return c.createResultCommand();
    }

    private Command leaveGroup(String userId, Command c) {
        Data.Group g = group(c.getStringAttribute(1), userId);
        Data.Member m = g.member(userId);
        if (m.role == 1) {
            throw new Refused("群主不能退出群，请解散群");
        }
        g.members.remove(m);
        Data.User user = data.user(userId);
        server.notifyUsers(g.memberIds(), 40, n -> {
            n.setStringAttribute(1, user.id);
            n.setStringAttribute(2, user.name);
            n.setStringAttribute(3, g.id);
        });
        server.notifyUsers(Collections.singletonList(userId), 34, n -> n.setStringAttribute(1, g.id));
        return c.createResultCommand();
    }

    private Command groupInfo(Command c) {
        String groupId = c.getStringAttribute(1);
        Data.Group g = data.group(groupId);
        Command r = c.createResultCommand();
        r.setBoolAttribute(1, g != null);
        r.setStringAttribute(2, groupId);
        r.setStringAttribute(4, g == null ? "" : g.name);
        r.setIntAttribute(5, g == null ? 0 : g.type);
        return r;
    }

    /**
     * The new member gets the group (32), the others the member (35).
     */
    private void join(Data.Group g, String userId) {
        List<String> others = g.memberIds();
        Data.Member m = new Data.Member(userId, 3);
        g.members.add(m);
        server.notifyUsers(others, 35, n -> {
            n.setStringAttribute(1, g.id);
            n.setByteArrayAttribute(2, CodecableDtoUtils.encode(server.memberInfo(g, m)));
        });
        server.notifyUsers(Collections.singletonList(userId), 32,
                n -> n.setByteArrayAttribute(1, CodecableDtoUtils.encode(server.groupInfo(g))));
    }

    private void memberChanged(Data.Group g, Data.Member m) {
        server.notifyUsers(g.memberIds(), 36, n -> {
            n.setStringAttribute(1, g.id);
            n.setByteArrayAttribute(2, CodecableDtoUtils.encode(server.memberInfo(g, m)));
        });
    }

    /**
     * The group, which the user must belong to.
     */
    private Data.Group group(String groupId, String userId) {
        Data.Group g = data.group(groupId);
        if (g == null) {
            throw new Refused("群不存在");
        }
        if (g.member(userId) == null) {
            throw new Refused("不是群成员");
        }
        return g;
    }

    /**
     * The group, which the user must create or administer.
     */
    private Data.Group managedGroup(String groupId, String userId) {
        Data.Group g = group(groupId, userId);
        if (g.member(userId).role == 3) {
            throw new Refused("没有管理权限");
        }
        return g;
    }

    private static Data.Member member(Data.Group g, String memberId) {
        Data.Member m = g.member(memberId);
        if (m == null) {
            throw new Refused("群成员不存在");
        }
        return m;
    }

    // ---------------------------------------------------------------- users and contacts

    private Command setAvatar(String userId, Command c) {
        Data.User user = data.user(userId);
        user.avatar = c.getByteArrayAttribute(1);
        List<String> users = new ArrayList<>(user.contacts);
        users.add(userId);
        server.notifyUsers(users, 14, n -> n.setStringAttribute(1, userId));
        return c.createResultCommand();
    }

    private Command setOpenInfo(String userId, Command c) {
        Data.User user = data.user(userId);
        Integer open = c.getByteAttribute(1);
        user.openInfo = open != null && open > 0;
        for (String id : user.contacts) {
            Data.User contact = data.user(id);
            if (contact != null) {
                server.notifyUsers(Collections.singletonList(id), 13,
                        n -> n.setByteArrayAttribute(1, CodecableDtoUtils.encode(server.contactInfo(contact, user))));
            }
        }
        return c.createResultCommand();
    }

    private Command avatar(Command c) {
        Data.User user = data.user(c.getStringAttribute(1));
        Command r = c.createResultCommand();
        r.setByteArrayAttribute(1, user == null || user.avatar == null ? new byte[0] : user.avatar);
        return r;
    }

    private Command friendRequest(String userId, Command c) {
        Data.User target = data.user(c.getStringAttribute(1));
        if (target == null) {
            throw new Refused("用户不存在");
        }
        if (target.contacts.contains(userId)) {
            throw new Refused("已经是好友");
        }
        String remark = c.getStringAttribute(2);
        Map<String, String> requests = friendRequests.get(target.id);
        if (requests == null) {
            requests = new HashMap<>();
            friendRequests.put(target.id, requests);
        }
        requests.put(userId, remark);
        Data.User user = data.user(userId);
        server.notifyUsers(Collections.singletonList(target.id), 16, n -> {
            n.setStringAttribute(1, user.id);
            n.setStringAttribute(2, user.name);
            n.setStringAttribute(3, remark);
        });
        return c.createResultCommand();
    }

    /**
     * Agreed: the requester gets 17 and both get each other as a contact (12). Refused: the
     * requester gets 18.
     */
    private Command answerRequest(String userId, Command c) {
        String requesterId = c.getStringAttribute(1);
        Map<String, String> requests = friendRequests.get(userId);
        if (requests == null || !requests.containsKey(requesterId)) {
            throw new Refused("好友申请不存在");
        }
        requests.remove(requesterId);
        Boolean agree = c.getBoolAttribute(2);
        String remark = c.getStringAttribute(3);
        Data.User user = data.user(userId);
        Data.User requester = data.user(requesterId);
        if (agree != null && agree) {
            addContact(user, requester);
            addContact(requester, user);
            server.notifyUsers(Collections.singletonList(requesterId), 17, n -> n.setStringAttribute(1, userId));
            server.notifyUsers(Collections.singletonList(requesterId), 12,
                    n -> n.setByteArrayAttribute(1, ImServer.zipped(Collections.singletonList(server.contactInfo(requester, user)))));
            server.notifyUsers(Collections.singletonList(userId), 12,
                    n -> n.setByteArrayAttribute(1, ImServer.zipped(Collections.singletonList(server.contactInfo(user, requester)))));
        } else {
            server.notifyUsers(Collections.singletonList(requesterId), 18, n -> {
                n.setStringAttribute(1, userId);
                n.setStringAttribute(2, remark);
            });
        }
        return c.createResultCommand();
    }

    private static void addContact(Data.User user, Data.User contact) {
        if (!user.contacts.contains(contact.id)) {
            user.contacts.add(contact.id);
        }
    }

    private Command removeContact(String userId, Command c) {
        String otherId = c.getStringAttribute(1);
        Data.User user = data.user(userId);
        Data.User other = data.user(otherId);
        user.contacts.remove(otherId);
        if (other != null) {
            other.contacts.remove(userId);
            server.notifyUsers(Collections.singletonList(otherId), 15, n -> n.setStringAttribute(1, userId));
        }
        server.notifyUsers(Collections.singletonList(userId), 15, n -> n.setStringAttribute(1, otherId));
        return c.createResultCommand();
    }

    /**
     * The users with the given mobiles, as a JSON array of {mobile, userId, name}.
     */
    private Command matchMobiles(Command c) {
        JsonArray found = new JsonArray();
        for (String mobile : strings(c.getByteArrayAttribute(1))) {
            Data.User u = data.userByMobile(mobile);
            if (u != null) {
                JsonObject o = new JsonObject();
                o.addProperty("mobile", mobile);
                o.addProperty("userId", u.id);
                o.addProperty("name", u.name);
                found.add(o);
            }
        }
        Command r = c.createResultCommand();
        r.setStringAttribute(1, found.toString());
        return r;
    }

    private Command userInfo(Command c) {
        Data.User user = data.user(c.getStringAttribute(1));
        Command r = c.createResultCommand();
        r.setBoolAttribute(1, user != null);
        if (user != null) {
            r.setStringAttribute(2, user.id);
            r.setStringAttribute(3, user.name);
            r.setByteArrayAttribute(4, user.avatar == null ? new byte[0] : user.avatar);
        }
        return r;
    }

    /**
     * Contacts, groups and orgs, each a zipped list.
     */
    private Command fullRefresh(String userId, Command c) {
        Data.User user = data.user(userId);
        Command r = c.createResultCommand();
        r.setByteArrayAttribute(1, ImServer.zipped(server.contactInfos(user)));
        r.setByteArrayAttribute(2, ImServer.zipped(server.groupInfos(userId)));
        r.setByteArrayAttribute(3, ImServer.zipped(server.orgInfos(user)));
        return r;
    }

    // ---------------------------------------------------------------- flows

    /**
     * Ids of all messages of the flow (attribute 1).
     */
    private Command flowMessageIds(String userId, Command c) {
        Data.Flow flow = flow(c.getStringAttribute(1), userId);
        List<String> ids = new ArrayList<>();
        for (Message m : server.flowHistory(flow.id)) {
            ids.add(m.getId().toString());
        }
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeStringArray(ids.toArray(new String[ids.size()]));
        Command r = c.createResultCommand();
        r.setByteArrayAttribute(1, buffer.toByteArray());
        return r;
    }

    /**
     * Sends the asked flow messages again: the user's own as sent (the client files them as its
     * own), the others' as delivered. The ids come as a string array in attribute 1, or as
     * UUIDs in attribute 4.
     */
    private void pushFlowMessages(String userId, Command c) {
        Set<String> ids = new HashSet<>();
        byte[] array = c.getByteArrayAttribute(1);
        if (array != null) {
            Collections.addAll(ids, strings(array));
        }
        byte[] uuids = c.getByteArrayAttribute(4);
        if (uuids != null) {
            PacketBuffer buffer = new PacketBuffer(uuids);
            while (buffer.hasRemaining()) {
                ids.add(buffer.getUUID().toString());
            }
        }
        for (List<Message> history : server.flowHistory.values()) {
            for (Message m : history) {
                if (!ids.contains(m.getId().toString())) {
                    continue;
                }
                Data.Flow flow = data.flow(m.getTo().getId());
                if (flow == null || !flow.members.contains(userId)) {
                    continue;
                }
                if (userId.equals(m.getSender())) {
                    server.deliver(userId, m);
                } else {
                    server.deliver(userId, ImServer.copy(m, new PeerId(flow.id, m.getTo().getComponentId()), userId));
                }
            }
        }
    }

    private Data.Flow flow(String flowId, String userId) {
        Data.Flow flow = data.flow(flowId);
        if (flow == null || !flow.members.contains(userId)) {
            throw new Refused("流程不存在");
        }
        return flow;
    }

    // ---------------------------------------------------------------- remote calls (301)

    /**
     * Replies with JSON {success, errors, messages} in attribute 1. A trace upload carries its
     * points as bytes in attribute 1 instead of JSON parameters.
     */
    private Command remoteCall(String userId, Command c) {
        String method = c.getStringAttribute(22);
        String bean = c.getStringAttribute(21);
        JsonObject params = parse(c.getStringAttribute(23));
        JsonObject ret;
        byte[] points = c.getByteArrayAttribute(1);
        if (points != null) {
            GeoTraceInfo info = new GeoTraceInfo();
            info.decode(new PacketBuffer(points));
            List<GeoTraceItem> list = traces.get(userId);
            if (list == null) {
                list = new ArrayList<>();
                traces.put(userId, list);
            }
            list.addAll(info.getTraceItems());
            ret = Data.success(new JsonObject());
        } else if ("user".equals(bean) && "getUserFunctions".equals(method)) {
            ret = userFunctions(userId, string(params, "orgId", c.getStringAttribute(2)));
        } else if ("user".equals(bean) && "pluginPackageDownNegotiate".equals(method)) {
            ret = pluginNegotiate(string(params, "pluginId", null));
        } else if ("flowChat".equals(bean) && "getFlowChatInfo".equals(method)) {
            ret = flowChatInfo(userId, string(params, "id", null));
        } else if ("getGeoTraceItems".equals(method)) {
            ret = recentLocations(userId, c.getStringAttribute(2));
        } else if ("getGeoTraceLog".equals(method)) {
            ret = traceLog(string(params, "userId", userId), string(params, "sessionId", null));
        } else if (isFlowAction(bean, method)) {
            ret = flowAction(userId, params);
        } else {
            // 其他业务调用：原样返回参数
            ret = Data.success(params);
        }
        Command r = c.createResultCommand();
        r.setStringAttribute(1, ret.toString());
        return r;
    }

    /**
     * Whether bean and method name one of the flows' actions (a plug-in page calls them).
     */
    private boolean isFlowAction(String bean, String method) {
        for (Data.Flow flow : data.flows) {
            for (JsonElement e : flow.actions) {
                JsonObject action = e.getAsJsonObject();
                if (action.has("beanName") && action.get("beanName").getAsString().equals(bean)
                        && action.has("method") && action.get("method").getAsString().equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A flow action on the flow "id" of the user: it ends the flow unless "agree" is false.
     * Answers the flow's id, subject and state.
     */
    private JsonObject flowAction(String userId, JsonObject params) {
        Data.Flow flow = data.flow(string(params, "id", ""));
        if (flow == null || !flow.members.contains(userId)) {
            return Data.failure("流程不存在");
        }
        if (flow.closed) {
            return Data.failure("流程已结束");
        }
        flow.closed = !"false".equals(string(params, "agree", "true"));
        JsonObject messages = new JsonObject();
        messages.addProperty("id", flow.id);
        messages.addProperty("subject", flow.subject);
        messages.addProperty("closed", flow.closed);
        return Data.success(messages);
    }

    private JsonObject userFunctions(String userId, String orgId) {
        Data.Org org = data.org(orgId);
        if (org == null || !data.user(userId).orgs.contains(orgId)) {
            return Data.failure("没有该组织的权限");
        }
        JsonArray plugins = new JsonArray();
        for (Data.Plugin p : org.plugins) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("name", p.name);
            o.addProperty("version", p.version);
            o.addProperty("appFileHash", Data.base64(Data.md5(zip(p))));
            o.addProperty("path", pluginUrl(p));
            plugins.add(o);
        }
        JsonArray functions = new JsonArray();
        for (Data.Function f : org.functions) {
            Data.Plugin p = data.plugin(f.pluginId);
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("pluginId", f.pluginId);
            o.addProperty("pluginName", p == null ? "" : p.name);
            o.addProperty("name", f.name);
            o.addProperty("icon", f.icon);
            o.addProperty("launchOptions", f.launchOptions);
            o.addProperty("menuId", f.menuId);
            o.addProperty("menuName", f.menuName);
            o.addProperty("url", f.url);
            o.addProperty("original", f.original);
            functions.add(o);
        }
        JsonObject messages = new JsonObject();
        messages.add("plugins", plugins);
        messages.add("functions", functions);
        return Data.success(messages);
    }

    /**
     * The plugin's download url, and a file id that stays the same for one version.
     */
    private JsonObject pluginNegotiate(String pluginId) {
        Data.Plugin p = pluginId == null ? null : data.plugin(pluginId);
        if (p == null) {
            return Data.failure("插件不存在");
        }
        JsonObject messages = new JsonObject();
        messages.addProperty("url", pluginUrl(p));
        messages.addProperty("fileId", UUID.nameUUIDFromBytes((p.id + ":" + p.version).getBytes()).toString());
        return Data.success(messages);
    }

    private JsonObject flowChatInfo(String userId, String flowId) {
        Data.Flow flow = flowId == null ? null : data.flow(flowId);
        if (flow == null || !flow.members.contains(userId)) {
            return Data.failure("流程不存在");
        }
        JsonObject messages = new JsonObject();
        messages.addProperty("subject", flow.subject);
        messages.addProperty("flowType", flow.flowType);
        messages.addProperty("pluginId", flow.pluginId);
        messages.addProperty("isClosed", flow.closed);
        messages.addProperty("isAllowChat", flow.allowChat);
        messages.add("actions", flow.actions);
        messages.add("displayFields", flow.displayFields);
        return Data.success(messages);
    }

    /**
     * How far back the subordinates' last positions (getGeoTraceItems) reach: half an hour.
     */
    private static final long RECENT_MILLIS = 30 * 60 * 1000L;

    /**
     * The last uploaded point of each other member of the org, if it is from the last half hour
     * (the screen reads "查询到半小时内"), positions in millionths of a degree.
     */
    private JsonObject recentLocations(String userId, String orgId) {
        JsonArray list = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> members = data.orgMembers(orgId);
        long since = System.currentTimeMillis() - RECENT_MILLIS;
        for (Map.Entry<String, List<GeoTraceItem>> e : traces.entrySet()) {
            if (e.getKey().equals(userId) || !members.contains(e.getKey())) {
                continue;
            }
            GeoTraceItem last = null;
            for (GeoTraceItem item : e.getValue()) {
                if (last == null || item.getTraceTime().after(last.getTraceTime())) {
                    last = item;
                }
            }
            Data.User user = data.user(e.getKey());
            if (last == null || user == null || last.getTraceTime().getTime() < since) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("imNumber", user.id);
            o.addProperty("userGlobalId", user.id);
            o.addProperty("userName", user.name);
            o.addProperty("latitude", last.getLatitude());
            o.addProperty("longitude", last.getLongitude());
            o.addProperty("traceTime", format.format(last.getTraceTime()));
            o.addProperty("sessionId", String.valueOf(last.getTraceSessionId()));
            list.add(o);
        }
        return Data.success(list);
    }

    /**
     * The points of the user's trace session, and the user's signs on the days they cover.
     */
    private JsonObject traceLog(String userId, String sessionId) {
        JsonArray items = new JsonArray();
        Set<String> days = new HashSet<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<GeoTraceItem> list = traces.get(userId);
        if (list != null) {
            for (GeoTraceItem item : list) {
                if (sessionId != null && !sessionId.equals(String.valueOf(item.getTraceSessionId()))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("traceSessionId", String.valueOf(item.getTraceSessionId()));
                o.addProperty("traceTime", item.getTraceTime().getTime());
                o.addProperty("latitude", item.getLatitude());
                o.addProperty("longitude", item.getLongitude());
                o.addProperty("accuracy", item.getAccuracy());
                items.add(o);
                days.add(day.format(item.getTraceTime()));
            }
        }
        JsonArray signs = new JsonArray();
        for (Data.Sign sign : data.signs) {
            if (sign.userId.equals(userId) && days.contains(sign.time.substring(0, 10))) {
                JsonObject o = new JsonObject();
                o.addProperty("x", sign.x);
                o.addProperty("y", sign.y);
                o.addProperty("time", sign.time);
                o.addProperty("remark", sign.remark);
                o.addProperty("photoId", sign.photoId);
                signs.add(o);
            }
        }
        JsonObject messages = new JsonObject();
        messages.add("traceItems", items);
        messages.add("signs", signs);
        return Data.success(messages);
    }

    private String pluginUrl(Data.Plugin p) {
        return server.getRegBaseUrl() + "plugins/" + p.id + ".zip";
    }

    private static byte[] zip(Data.Plugin p) {
        try {
            return Data.pluginZip(p);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = new JsonParser().parse(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    private static String[] strings(byte[] bytes) {
        return bytes == null ? new String[0] : new PacketBuffer(bytes).getStringArray();
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> set = map.get(key);
        if (set == null) {
            set = new HashSet<>();
            map.put(key, set);
        }
        return set;
    }
}
