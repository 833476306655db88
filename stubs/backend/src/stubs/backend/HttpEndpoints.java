// Stand-in for the app's backend, which can't be had: the HTTPS endpoints of the local stand-in server
// (fecli/, feope/, wsope/, workf/), answered in the netty pipeline before socket.io sees the request.
package stubs.backend;

import static stubs.backend.BackendState.iso;
import static stubs.backend.BackendState.map;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stubs.backend.BackendState.Channel;
import stubs.backend.BackendState.Customer;
import stubs.backend.BackendState.Room;
import stubs.backend.BackendState.Upload;

/** One instance a connection; requests under /socket.io/ pass on to netty-socketio. */
final class HttpEndpoints extends ChannelInboundHandlerAdapter {

    /** A reply: status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** What a request carries: path segments, query, auth header values, JSON body or multipart parts. */
    private static final class Request {
        String method;
        String host;
        List<String> path;
        Map<String, List<String>> query;
        List<String> auth = new ArrayList<>();
        Map<String, Object> json = new LinkedHashMap<>();
        Map<String, String> fields = new LinkedHashMap<>();
        FileUpload file;
        byte[] fileData;

        String segment(int index) {
            return index < path.size() ? path.get(index) : null;
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    private final BackendState state;
    private final SocketEvents events;

    HttpEndpoints(BackendState state, SocketEvents events) {
        this.state = state;
        this.events = events;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io/")) {
            ctx.fireChannelRead(msg);
            return;
        }
        FullHttpRequest http = (FullHttpRequest) msg;
        Reply reply;
        try {
            Request request = read(http);
            synchronized (state) {
                reply = route(request);
            }
        } catch (Exception e) {
            reply = text(400, e.toString());
        } finally {
            http.release();
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(reply.body));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.type);
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, reply.body.length);
        boolean keepAlive = HttpUtil.isKeepAlive(http);
        if (keepAlive) {
            response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
        }
        if (keepAlive) {
            ctx.writeAndFlush(response);
        } else {
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private static Request read(FullHttpRequest http) throws Exception {
        Request request = new Request();
        QueryStringDecoder decoder = new QueryStringDecoder(http.uri());
        request.method = http.method().name();
        request.host = http.headers().get(HttpHeaderNames.HOST, "localhost");
        request.path = new ArrayList<>();
        for (String segment : decoder.path().split("/")) {
            if (!segment.isEmpty()) {
                request.path.add(QueryStringDecoder.decodeComponent(segment));
            }
        }
        request.query = decoder.parameters();
        for (String header : new String[] {"x-acty-token", "x-acty-user", "x-access-token"}) {
            if (http.headers().contains(header)) {
                request.auth.add(http.headers().get(header));
            }
        }
        String type = http.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
        if (http.method() == HttpMethod.POST && type.startsWith("multipart/form-data")) {
            HttpPostRequestDecoder multipart = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), http);
            try {
                for (InterfaceHttpData data : multipart.getBodyHttpDatas()) {
                    if (data instanceof FileUpload && request.file == null) {
                        request.file = (FileUpload) data;
                        request.fileData = request.file.get();
                    } else if (data instanceof Attribute) {
                        request.fields.put(data.getName(), ((Attribute) data).getValue());
                    }
                }
            } finally {
                multipart.destroy();
            }
        } else if (http.content().readableBytes() > 0 && type.contains("json")) {
            request.json = BackendState.JSON.readValue(http.content().toString(StandardCharsets.UTF_8),
                    BackendState.JSON.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, Object.class));
        }
        return request;
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8",
                BackendState.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** When an invitation sent now stops being valid: its duration label ("4h", "1d", "1w", "1M", "10y"), or never. */
    private static Long expiry(Object label) {
        java.util.regex.Matcher duration = java.util.regex.Pattern.compile("(\\d+)([hdwMy])").matcher(String.valueOf(label));
        if (!duration.matches()) {
            return null;
        }
        java.time.temporal.ChronoUnit unit = switch (duration.group(2)) {
            case "h" -> java.time.temporal.ChronoUnit.HOURS;
            case "d" -> java.time.temporal.ChronoUnit.DAYS;
            case "w" -> java.time.temporal.ChronoUnit.WEEKS;
            case "M" -> java.time.temporal.ChronoUnit.MONTHS;
            default -> java.time.temporal.ChronoUnit.YEARS;
        };
        return java.time.ZonedDateTime.now().plus(Long.parseLong(duration.group(1)), unit).toInstant().toEpochMilli();
    }

    private static Reply notFound() {
        return text(404, "Not found");
    }

    private Reply route(Request r) throws Exception {
        String area = r.segment(0);
        String first = r.segment(1);
        boolean get = r.method.equals("GET");
        boolean post = r.method.equals("POST");
        if (area == null || first == null) {
            return notFound();
        }
        if (area.equals("fecli") || area.equals("feope")) {
            if (post && (first.equals("stt") || first.equals("tts"))) {
                return text(501, "Speech services are not part of the backend stand-in.");
            }
            if (post && first.equals("chatphoto")) {
                return chatPhoto(r, area.equals("feope"));
            }
            if (post && first.equals("photo")) {
                return assistancePhoto(r);
            }
            if (post && first.equals("channelchatphoto")) {
                return channelPhoto(r);
            }
        }
        if (area.equals("fecli")) {
            if (get && first.equals("server") && r.path.size() == 3) {
                return serverHost(r.segment(2));
            }
            if (get && first.equals("company") && r.path.size() >= 4) {
                return company(r);
            }
            if (post && first.equals("report")) {
                state.bugReports.add(r.json);
                return json(200, map());
            }
            if (get && first.equals("getjwttoken")) {
                Map<String, Object> company = state.company(r.query("company"));
                if (company == null) {
                    return notFound();
                }
                Customer customer = state.customerByAny(r.auth);
                if (customer == null || !r.auth.contains(customer.webToken)) {
                    return text(401, "Wrong credential.");
                }
                String token = BackendState.token();
                state.jwtTokens.put(token, (String) company.get("company_code"));
                state.jwtExpiries.put(token, System.currentTimeMillis() + 3_600_000L);
                return json(200, map("token", token));
            }
            if (get && first.equals("customerparameter")) {
                Map<String, Object> invitation = state.invitations.get(r.segment(2));
                if (invitation != null && invitation.get("expires") instanceof Long expires && expires <= System.currentTimeMillis()) {
                    return text(410, "Invitation expired");
                }
                return invitation == null ? text(400, "Invitation not found") : json(200, invitation);
            }
            if (get && first.equals("messages") && r.path.size() == 4) {
                return history(r, r.segment(2), r.segment(3));
            }
            if (post && first.equals("chatfile")) {
                return chatFile(r);
            }
            if (get && first.equals("chatphoto") && "download".equals(r.segment(2)) && r.path.size() == 5) {
                return download(r.segment(4), false);
            }
            if (get && (first.equals("about") || first.equals("help"))) {
                String title = first.equals("about") ? "About" : "Help";
                return new Reply(200, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1><p>Backend stand-in, "
                        + r.segment(2) + "_" + r.segment(3) + ".</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        }
        if (area.equals("wsope")) {
            return webService(r, first, get, post);
        }
        if (area.equals("workf") && get && "v1".equals(first)) {
            return workflows(r);
        }
        return notFound();
    }

    private Reply serverHost(String host) {
        if (!state.hosts.contains(host.toLowerCase(Locale.ROOT))) {
            return json(200, map("enabled", false));
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return json(200, map("enabled", true, "validUntil", day.format(new Date(System.currentTimeMillis() + 30L * 86400000L))));
    }

    private Reply company(Request r) {
        Map<String, Object> company = state.company(r.segment(2));
        if (company == null) {
            return notFound();
        }
        String what = r.segment(3);
        if (what.equals("personalization")) {
            return json(200, map("code", 200, "lastModifiedDate", iso(state.started)));
        }
        if (what.equals("assets") && "android".equals(r.segment(4)) && company.containsKey("skin")) {
            // The app skin (attributes: its colours) that the app installs for the company.
            return json(200, company.get("skin"));
        }
        if (what.equals("skinapp")) {
            return json(200, company.getOrDefault("skin", map()));
        }
        return notFound();
    }

    /** Chat history of a room, as HTTP chat messages; around=true gives messages on both sides of msgId. */
    private Reply history(Request r, String roomName, String messageId) {
        Room room = state.findRoom(roomName, r.auth);
        if (room == null) {
            return json(200, List.of());
        }
        List<Map<String, Object>> messages = room.messages;
        int index = messages.size();
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).get("_id").equals(messageId)) {
                index = i;
            }
        }
        int page = 20;
        boolean around = "true".equals(r.query("around"));
        int from = Math.max(0, index - page);
        int to = around ? Math.min(messages.size(), index + page + 1) : index;
        return json(200, new ArrayList<>(messages.subList(from, Math.max(from, to))));
    }

    private static byte[] thumbnail(byte[] image) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
            if (source == null) {
                return null;
            }
            double scale = Math.min(1.0, 160.0 / Math.max(source.getWidth(), source.getHeight()));
            int width = Math.max(1, (int) (source.getWidth() * scale));
            int height = Math.max(1, (int) (source.getHeight() * scale));
            BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = small.createGraphics();
            graphics.drawImage(source, 0, 0, width, height, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private Map<String, Object> msgField(Request r) throws Exception {
        String msg = r.fields.get("msg");
        return msg == null ? new LinkedHashMap<>() : BackendState.JSON.readValue(msg,
                BackendState.JSON.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, Object.class));
    }

    private Upload store(Request r, String id) {
        Upload upload = new Upload();
        upload.id = id;
        upload.name = r.file.getFilename();
        upload.contentType = r.file.getContentType();
        upload.data = r.fileData;
        upload.thumbnail = thumbnail(r.fileData);
        upload.fields.putAll(r.fields);
        state.uploads.put(id, upload);
        return upload;
    }

    /** A photo in a customer's company chat: fecli from the customer (company_code), feope from an expert (sticky_code). */
    private Reply chatPhoto(Request r, boolean fromExpert) throws Exception {
        Map<String, Object> msg = msgField(r);
        if (r.file == null) {
            return text(400, "No Photo part");
        }
        Room room;
        Map<String, Object> expert = null;
        Map<String, Object> sender;
        if (fromExpert) {
            expert = state.expertByAny(r.auth);
            Customer customer = state.customers.get(String.valueOf(msg.get("sticky_code")));
            if (expert == null || customer == null) {
                return text(403, "Unknown expert or customer");
            }
            room = state.room((String) expert.get("company_code"), customer.id);
            sender = map("firstname", expert.get("first_name"), "lastname", expert.get("last_name"), "email", expert.get("email"));
        } else {
            Customer customer = state.customerByAny(r.auth);
            Map<String, Object> company = state.company(String.valueOf(msg.get("company_code")));
            if (customer == null || company == null) {
                return text(403, "Unknown customer or company");
            }
            room = state.room((String) company.get("company_code"), customer.id);
            sender = customer.asSender();
        }
        byte[] thumb = thumbnail(r.fileData);
        String thumbText = thumb != null ? Base64.getEncoder().encodeToString(thumb) : null;
        Map<String, Object> message = state.addRoomMessage(room, "Image", null, thumbText,
                (String) msg.get("quoteid"), (String) msg.get("date"), expert);
        store(r, (String) message.get("_id"));
        events.toRoom(room, !fromExpert, "chat_room_message_received",
                BackendState.roomMessageEvent(room, message, sender, "BE-" + state.newId()));
        if (!fromExpert) {
            events.profileUpdated(room.company);
        }
        return json(200, map("chatmsgid", message.get("_id"), "thumbnail", thumbText));
    }

    /** A file in a customer's company chat: kept, and announced in the chat by a text with its download address. */
    private Reply chatFile(Request r) throws Exception {
        Map<String, Object> msg = msgField(r);
        Customer customer = state.customerByAny(r.auth);
        Map<String, Object> company = state.company(String.valueOf(msg.get("company_code")));
        if (r.file == null || customer == null || company == null) {
            return text(403, "Unknown customer, company or file");
        }
        Room room = state.room((String) company.get("company_code"), customer.id);
        String id = state.newId();
        Upload upload = store(r, id);
        String text = upload.name + ": https://" + r.host + "/fecli/chatphoto/download/" + room.id + "/" + id;
        Map<String, Object> message = state.addRoomMessage(room, "Text", text, null, (String) msg.get("quoteid"),
                (String) msg.get("date"), null);
        state.uploads.put((String) message.get("_id"), upload);
        Map<String, Object> sender = customer.asSender();
        events.toRoom(room, true, "chat_room_message_received",
                BackendState.roomMessageEvent(room, message, sender, "BE-" + state.newId()));
        events.profileUpdated(room.company);
        return json(200, map("chatmsgid", message.get("_id"), "text_genereted", text));
    }

    /** A snapshot taken during an assistance session (assistanceid, date, optional latitude and longitude). */
    private Reply assistancePhoto(Request r) {
        if (r.file == null || !state.sessions.containsKey(r.fields.get("assistanceid"))) {
            return text(404, "Unknown assistance session or no Photo part");
        }
        return text(200, store(r, state.newId()).id);
    }

    private Reply channelPhoto(Request r) throws Exception {
        Map<String, Object> msg = msgField(r);
        Map<String, Object> expert = state.expertByAny(r.auth);
        Channel channel = state.channels.get(String.valueOf(msg.get("channelid")));
        if (r.file == null || expert == null || channel == null || !channel.operators.containsKey(expert.get("email"))) {
            return text(403, "Unknown expert or channel");
        }
        byte[] thumb = thumbnail(r.fileData);
        String thumbText = thumb != null ? Base64.getEncoder().encodeToString(thumb) : null;
        Map<String, Object> message = state.addChannelMessage(channel, "Image", null, thumbText, (String) msg.get("date"), expert);
        store(r, (String) message.get("chatmsgid"));
        // The sender has the picture already, as with a text message (sendmsgchatchannel).
        events.toMembers(channel, expert.get("email"), "chat_message_received",
                map("msgid", "BE-" + state.newId(), "msg", message));
        return json(200, map("chatmsgid", message.get("chatmsgid"), "thumbnail", thumbText));
    }

    private Reply download(String id, boolean thumbnail) {
        Upload upload = state.uploads.get(id);
        if (upload == null) {
            return notFound();
        }
        if (thumbnail && upload.thumbnail != null) {
            return new Reply(200, "image/jpeg", upload.thumbnail);
        }
        return new Reply(200, upload.contentType != null ? upload.contentType : "application/octet-stream", upload.data);
    }

    private Reply webService(Request r, String first, boolean get, boolean post) {
        Map<String, Object> expert = state.expertByAny(r.auth);
        if (get && first.equals("operators") && r.path.size() == 3) {
            Map<String, Object> operator = state.expertByAny(List.of(r.segment(2)));
            if (operator == null) {
                return notFound();
            }
            String first_name = (String) operator.get("first_name");
            String last_name = (String) operator.get("last_name");
            return json(200, map("first_name", first_name, "last_name", last_name,
                    "initials", first_name.substring(0, 1) + last_name.substring(0, 1), "id", operator.get("operator_id")));
        }
        if (get && first.equals("chats") && "languages-for-translation".equals(r.segment(2))) {
            return json(200, state.languages);
        }
        if (expert == null) {
            return text(401, "Unknown expert");
        }
        String company = (String) expert.get("company_code");
        if (post && first.equals("sendsms")) {
            String pid = state.newId();
            String smsCode = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
            state.invitations.put(pid, map("pid", pid, "company_code", company, "companycode", company, "smscode", smsCode,
                    "phoneNumber", r.json.get("phoneNumber"), "noSms", r.json.get("noSms"),
                    "dateExpiration", r.json.get("dateExpiration"), "platform", r.json.get("platform"),
                    "visibilityOperator", r.json.get("visibilityOperator"), "operator", expert.get("email")));
            state.invitations.get(pid).put("expires", expiry(r.json.get("dateExpiration")));
            return json(200, map("id", pid, "inviteClientLink", "https://" + r.host + "/invite?c=" + company + "&p=" + pid));
        }
        if (get && first.equals("messages")) {
            if (r.path.size() == 2) {
                return json(200, summaries(company, (String) expert.get("email")));
            }
            if ("status".equals(r.segment(2)) && r.path.size() == 3) {
                return json(200, events.messageStatus(company, (String) expert.get("email")));
            }
            if (("photo".equals(r.segment(2)) || "channelphoto".equals(r.segment(2))) && r.path.size() == 5) {
                return download(r.segment(4), false);
            }
            if (r.path.size() == 4) {
                Room room = roomOfMessage(r.segment(2));
                return room == null ? json(200, List.of()) : history(r, room.id, r.segment(2));
            }
            if (r.path.size() == 3) {
                Room room = state.findRoom(r.segment(2), r.auth);
                return json(200, room == null ? List.of() : room.messages);
            }
        }
        if (get && first.equals("attachment") && r.path.size() == 5) {
            return download(r.segment(3), "thumbnail".equals(r.segment(4)));
        }
        return notFound();
    }

    private Room roomOfMessage(String messageId) {
        for (Room room : state.rooms.values()) {
            for (Map<String, Object> message : room.messages) {
                if (message.get("_id").equals(messageId)) {
                    return room;
                }
            }
        }
        return null;
    }

    /** One ChatSummary a customer who chatted with the company, as the expert (email) sees it. */
    private List<Map<String, Object>> summaries(String company, String email) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Room room : state.rooms.values()) {
            if (!room.company.equals(company) || room.messages.isEmpty()) {
                continue;
            }
            Map<String, Object> last = room.messages.get(room.messages.size() - 1);
            Customer customer = state.customers.get(room.customer);
            @SuppressWarnings("unchecked")
            Map<String, Object> operator = (Map<String, Object>) last.get("operator");
            Map<String, Object> expert = operator != null ? state.experts.get(String.valueOf(operator.get("email"))) : null;
            result.add(map("_id", room.id, "unread_messages", room.unread(email), "from_oper", last.get("from_oper"),
                    "last_message_text", last.get("text"), "last_message_date", last.get("date"), "__v", 0,
                    "operator", expert == null ? null : map("uniqueID", expert.get("operator_id"), "email", expert.get("email"),
                            "firstName", expert.get("first_name"), "lastName", expert.get("last_name"),
                            "initials", String.valueOf(expert.get("first_name")).substring(0, 1)
                                    + String.valueOf(expert.get("last_name")).substring(0, 1)),
                    "customer_company", map("name", state.company(company).get("company_name")),
                    "customer", map("code", room.customer, "firstName", customer != null ? customer.firstName : null,
                            "lastName", customer != null ? customer.lastName : null)));
        }
        return result;
    }

    private Reply workflows(Request r) {
        String company = r.auth.isEmpty() ? null : state.jwtTokens.get(r.auth.get(0));
        if (company == null) {
            return json(401, map("code", "FAST_JWT_INVALID_SIGNATURE"));
        }
        if (System.currentTimeMillis() >= state.jwtExpiries.get(r.auth.get(0))) {
            return json(401, map("code", "FAST_JWT_EXPIRED"));
        }
        String kind = r.segment(2);
        List<Map<String, Object>> items = "workflows".equals(kind) ? state.workflows : state.executions;
        if ("workflows".equals(kind) && "count".equals(r.segment(3))) {
            int count = 0;
            for (Map<String, Object> workflow : state.workflows) {
                count += company.equals(workflow.get("company_code")) ? 1 : 0;
            }
            return json(200, map("tot", count));
        }
        Map<String, Object> item = null;
        for (Map<String, Object> candidate : items) {
            if (candidate.get("_id").equals(r.segment(3))) {
                item = candidate;
            }
        }
        if ("exists".equals(r.segment(4))) {
            return json(200, map("exists", item != null));
        }
        return item == null || !"executions".equals(kind) ? notFound() : json(200, item);
    }
}
