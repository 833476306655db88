// Stand-in for the app's backend, which can't be had: the in-memory state of the local stand-in server
// (accounts, companies and queues from the seed file, chat rooms, channels, assistance sessions, uploads).
package stubs.backend;

import com.corundumstudio.socketio.SocketIOClient;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Everything the stand-in knows. Callers hold the object's monitor ({@code synchronized (state)}) while they read
 * or change it; socket events and HTTP requests arrive on several netty threads.
 */
final class BackendState {

    static final ObjectMapper JSON = new ObjectMapper();

    /** A customer account: a member (email and password) or a guest (numeriqid and passwordid). */
    static final class Customer {
        String id;
        String email;
        String password;
        String passwordId;
        String firstName;
        String lastName;
        String companyCode;
        String webToken;
        String pushToken;
        Map<String, Object> device = new LinkedHashMap<>();
        SocketIOClient socket;

        /** The customer as a room message's sender: the app reads its id as the username. */
        Map<String, Object> asSender() {
            return map("firstname", firstName, "lastname", lastName, "username", id);
        }
    }

    /** One customer waiting in a company's queue. */
    static final class QueueEntry {
        Customer customer;
        String company;
        String group;
        String operatorEmail;
        String qrCode;
        boolean busy;
    }

    /** The chat of one customer with one company's experts. */
    static final class Room {
        String id;
        String company;
        String customer;
        final List<Map<String, Object>> messages = new ArrayList<>();
        final Set<String> present = new HashSet<>();
        /** Per expert, how many messages the room held when the expert last had it open. */
        final Map<String, Integer> seen = new LinkedHashMap<>();
        Map<String, Object> translation;

        /** The customer's messages since the expert (email) last had the room open; none while it is open. */
        int unread(String email) {
            int unread = 0;
            if (!present.contains(email)) {
                for (Map<String, Object> message : messages.subList(seen.getOrDefault(email, 0), messages.size())) {
                    if (!Boolean.TRUE.equals(message.get("from_oper"))) {
                        unread++;
                    }
                }
            }
            return unread;
        }
    }

    /** An experts' chat channel. */
    static final class Channel {
        String id;
        String name;
        String description;
        boolean isPublic;
        final Map<String, Boolean> operators = new LinkedHashMap<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        /** The experts whose app shows the channel (chatenterchannel, until chatexitchannel). */
        final Set<String> present = new HashSet<>();
        /** Per expert, how many messages the channel held when the expert last had it open. */
        final Map<String, Integer> seen = new LinkedHashMap<>();
    }

    /** An assistance session between an expert and a customer; accepted once the customer agrees. */
    static final class Assistance {
        String id;
        Customer customer;
        String expert;
        SocketIOClient customerSocket;
        SocketIOClient expertSocket;
        Object videoParm;
        boolean accepted;
        String meetingId;
    }

    static final class Upload {
        String id;
        String name;
        String contentType;
        byte[] data;
        byte[] thumbnail;
        Map<String, Object> fields = new LinkedHashMap<>();
    }

    final Map<String, Map<String, Object>> companies = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> experts = new LinkedHashMap<>();
    final List<String> hosts;
    final List<Map<String, Object>> languages;
    final List<Map<String, Object>> workflows;
    final List<Map<String, Object>> executions;
    final Map<String, Customer> customers = new LinkedHashMap<>();
    final List<QueueEntry> queue = new ArrayList<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Assistance> sessions = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> invitations = new LinkedHashMap<>();
    final Map<String, String> jwtTokens = new LinkedHashMap<>();
    /** When each workflows token stops being accepted: an hour after it was given. */
    final Map<String, Long> jwtExpiries = new LinkedHashMap<>();
    final List<Object> bugReports = new ArrayList<>();
    final List<Object> feedback = new ArrayList<>();
    /** The accounts whose password reset was asked (forgotpassword), by email. */
    final List<String> passwordResets = new ArrayList<>();
    /** Experts signed in by a test's own call (the stand-in refuses every licence itself), by email. */
    final Set<String> signedInExperts = new HashSet<>();
    final Date started = new Date();
    private long counter;

    BackendState(File seedFile) throws Exception {
        Map<String, Object> seed = JSON.readValue(seedFile, new TypeReference<Map<String, Object>>() {});
        for (Map<String, Object> company : list(seed.get("companies"))) {
            companies.put(((String) company.get("company_code")).toUpperCase(Locale.ROOT), company);
        }
        for (Map<String, Object> expert : list(seed.get("experts"))) {
            experts.put(((String) expert.get("email")).toLowerCase(Locale.ROOT), expert);
        }
        hosts = new ArrayList<>();
        for (Object host : (List<?>) seed.getOrDefault("hosts", List.of())) {
            hosts.add(String.valueOf(host).toLowerCase(Locale.ROOT));
        }
        languages = list(seed.get("languages"));
        workflows = list(seed.get("workflows"));
        executions = list(seed.get("executions"));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object value) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<Object>) value) {
                if (item instanceof Map) {
                    result.add((Map<String, Object>) item);
                }
            }
        }
        return result;
    }

    /** An ordered map from key, value pairs; pairs with a null value are left out. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                result.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return result;
    }

    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static String toJson(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> error(int code, String text) {
        return map("code", code, "text", text);
    }

    /** A new id made of 24 hex digits, in the form of the ids the client reads (_id, chatmsgid). */
    String newId() {
        return String.format(Locale.US, "%08x%016x", (int) (started.getTime() / 1000), ++counter);
    }

    /** A new numeric customer id (numeriqid), nine digits as the app shows them (Customer2.formatCode). */
    String newNumeriqId() {
        return String.format(Locale.US, "%09d", 100000000 + ++counter);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    Map<String, Object> company(String codeOrId) {
        if (codeOrId == null) {
            return null;
        }
        Map<String, Object> company = companies.get(codeOrId.toUpperCase(Locale.ROOT));
        if (company == null) {
            for (Map<String, Object> candidate : companies.values()) {
                if (codeOrId.equals(candidate.get("_id"))) {
                    return candidate;
                }
            }
        }
        return company;
    }

    /** The company as the client reads it (Company.fromJson): the seed entry less the stand-in's own keys. */
    static Map<String, Object> publicCompany(Map<String, Object> company) {
        Map<String, Object> result = new LinkedHashMap<>(company);
        for (String key : new String[] {"queue_pin", "groups", "phones", "privacy_options", "assets", "skin", "drawcolor", "use_back_camera"}) {
            result.remove(key);
        }
        return result;
    }

    Customer customerByEmail(String email) {
        for (Customer customer : customers.values()) {
            if (email != null && email.equalsIgnoreCase(customer.email)) {
                return customer;
            }
        }
        return null;
    }

    /** The customer named by any of the given values (numeriqid, web token or email), as the auth headers carry them. */
    Customer customerByAny(Iterable<String> values) {
        for (String value : values) {
            for (Customer customer : customers.values()) {
                if (value != null && (value.equals(customer.id) || value.equals(customer.webToken)
                        || value.equalsIgnoreCase(String.valueOf(customer.email)))) {
                    return customer;
                }
            }
        }
        return null;
    }

    /** The expert named by any of the given values (email, operator id or web token). */
    Map<String, Object> expertByAny(Iterable<String> values) {
        for (String value : values) {
            for (Map<String, Object> expert : experts.values()) {
                if (value != null && (value.equalsIgnoreCase((String) expert.get("email")) || value.equals(expert.get("operator_id"))
                        || value.equals(expert.get("webtoken")))) {
                    return expert;
                }
            }
        }
        return null;
    }

    Map<String, Object> signInExpert(String email) {
        Map<String, Object> expert = experts.get(email.toLowerCase(Locale.ROOT));
        if (expert == null) {
            throw new IllegalArgumentException("No expert " + email + " in the seed");
        }
        signedInExperts.add(email.toLowerCase(Locale.ROOT));
        expert.putIfAbsent("webtoken", token());
        expert.putIfAbsent("numeriqid", newNumeriqId());
        Map<String, Object> company = company((String) expert.get("company_code"));
        return map("company_code", company.get("company_code"), "company_name", company.get("company_name"),
                "company_id", company.get("_id"), "company_chat_allowed", company.get("company_chat_allowed"),
                "numeriqid", expert.get("numeriqid"), "webtoken", expert.get("webtoken"),
                "customer_webtoken", expert.get("webtoken"), "first_name", expert.get("first_name"),
                "last_name", expert.get("last_name"), "license_type", "stand-in", "operator_id", expert.get("operator_id"));
    }

    Room room(String company, String customer) {
        for (Room room : rooms.values()) {
            if (room.company.equals(company) && room.customer.equals(customer)) {
                return room;
            }
        }
        Room room = new Room();
        room.id = newId();
        room.company = company;
        room.customer = customer;
        rooms.put(room.id, room);
        return room;
    }

    /** The room named by its id, or by the company or customer code of one side; the headers tell the other side. */
    Room findRoom(String name, Iterable<String> headerValues) {
        if (rooms.containsKey(name)) {
            return rooms.get(name);
        }
        Customer customer = customerByAny(headerValues);
        Map<String, Object> expert = expertByAny(headerValues);
        for (Room room : rooms.values()) {
            boolean companySide = room.company.equalsIgnoreCase(name)
                    && (customer == null || customer.id.equals(room.customer));
            boolean customerSide = room.customer.equals(name)
                    && (expert == null || room.company.equalsIgnoreCase((String) expert.get("company_code")));
            if (companySide || customerSide) {
                return room;
            }
        }
        return null;
    }

    /** A chat message kept in a room, in the form of the HTTP history (AgreementData.fromHttp). */
    Map<String, Object> addRoomMessage(Room room, String type, String text, String thumb, String quoteId, String date,
            Map<String, Object> expert) {
        Customer customer = customers.get(room.customer);
        Map<String, Object> message = map("_id", newId(), "type", type, "date", date != null ? date : iso(new Date()),
                "state", "RECEIVED", "customer", map("sticky_code", room.customer,
                        "firstname", customer != null ? customer.firstName : null,
                        "lastname", customer != null ? customer.lastName : null),
                "text", text, "attachment", thumb != null ? map("thumb_img", thumb) : null, "quoteid", quoteId,
                "from_oper", expert != null,
                "operator", expert != null ? map("email", expert.get("email"), "first_name", expert.get("first_name"),
                        "last_name", expert.get("last_name")) : null);
        room.messages.add(message);
        return message;
    }

    /** The socket payload of a room message (AgreementData.fromCustomerSocket / fromExpertSocket). */
    static Map<String, Object> roomMessageEvent(Room room, Map<String, Object> message, Map<String, Object> sender,
            String msgId) {
        @SuppressWarnings("unchecked")
        Map<String, Object> operator = (Map<String, Object>) message.get("operator");
        @SuppressWarnings("unchecked")
        Map<String, Object> attachment = (Map<String, Object>) message.get("attachment");
        Map<String, Object> msg = map("type", message.get("type"), "date", message.get("date"), "text", message.get("text"),
                "imagethumb", attachment != null ? attachment.get("thumb_img") : null, "quoteid", message.get("quoteid"),
                "from_oper", message.get("from_oper"),
                "operator", operator != null ? toJson(map("email", operator.get("email"), "firstname",
                        operator.get("first_name"), "lastname", operator.get("last_name"))) : null);
        return map("msgid", msgId, "company_code", room.company, "chatmsgid", message.get("_id"),
                "sender", toJson(sender), "msg", toJson(msg));
    }

    /** ChannelMsg as the client reads it (SocketDataConverter.parseChatMessage). */
    Map<String, Object> addChannelMessage(Channel channel, String type, String text, String thumb, String date,
            Map<String, Object> expert) {
        Map<String, Object> message = map("chatmsgid", newId(), "roomid", channel.id, "date",
                date != null ? date : iso(new Date()), "type", type, "text", text, "imagethumb", thumb,
                "sender", map("firstname", expert.get("first_name"), "lastname", expert.get("last_name"),
                        "authorid", expert.get("email"), "operator", true));
        channel.messages.add(message);
        return message;
    }

    QueueEntry queueEntry(Customer customer) {
        for (QueueEntry entry : queue) {
            if (entry.customer == customer) {
                return entry;
            }
        }
        return null;
    }

    Assistance sessionOf(SocketIOClient socket) {
        for (Assistance session : sessions.values()) {
            if (socket.equals(session.customerSocket) || socket.equals(session.expertSocket)) {
                return session;
            }
        }
        return null;
    }
}
