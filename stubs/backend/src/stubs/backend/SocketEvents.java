// Stand-in for the app's backend, which can't be had: the socket.io side of the local stand-in server,
// the commands the app emits on /fecliio (customers) and /feopeio (experts) and the events it listens for.
package stubs.backend;

import static stubs.backend.BackendState.error;
import static stubs.backend.BackendState.iso;
import static stubs.backend.BackendState.map;
import static stubs.backend.BackendState.toJson;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.backend.BackendState.Assistance;
import stubs.backend.BackendState.Channel;
import stubs.backend.BackendState.Customer;
import stubs.backend.BackendState.QueueEntry;
import stubs.backend.BackendState.Room;

/**
 * Command wire names are the app's (SocketCommand). Event names are the client's event constants in lower case
 * (SocketEventType.X is sent as "x"). Replies echo the request's msgid where it has one.
 */
final class SocketEvents {

    private interface Handler {
        void handle(SocketIOClient client, Object data);
    }

    private final BackendState state;
    private final Map<SocketIOClient, Customer> customerSockets = new LinkedHashMap<>();
    private final Map<SocketIOClient, String> expertSockets = new LinkedHashMap<>();
    /** The email each expert socket last sent with logon. */
    private final Map<SocketIOClient, String> logons = new LinkedHashMap<>();
    private SocketIONamespace customerNamespace;
    private SocketIONamespace expertNamespace;

    SocketEvents(BackendState state) {
        this.state = state;
    }

    void register(SocketIOServer server) {
        customerNamespace = server.addNamespace("/fecliio");
        expertNamespace = server.addNamespace("/feopeio");
        SocketIONamespace c = customerNamespace;
        SocketIONamespace e = expertNamespace;
        on(c, "idask", this::guestSignUp);
        on(c, "connectid", this::guestSignIn);
        on(c, "connectuser", this::memberSignIn);
        on(c, "register", this::memberSignUp);
        on(c, "registerbysms", this::smsSignUp);
        on(c, "registersocial", this::socialSignUp);
        on(c, "deleteuser", this::deleteCustomer);
        on(c, "getcompanyinfo", this::companyInfo);
        on(c, "searchcompany", this::searchCompany);
        on(c, "getcompanyqueuelists", this::queueLists);
        on(c, "validatequeuepin", this::validatePin);
        on(c, "acdenterqueue", this::enterQueue);
        on(c, "acdexitqueue", (client, data) -> {
            Customer customer = customerSockets.get(client);
            if (customer != null) {
                leaveQueue(customer);
            }
            send(client, "customer_action_done", reply(data));
        });
        on(c, "ackstartsession", this::acceptSession);
        on(c, "ackdenysession", this::denySession);
        on(c, "sendavfeedback", (client, data) -> state.feedback.add(data));
        on(c, "sendfeedback", (client, data) -> state.feedback.add(data));
        on(c, "pushid", (client, data) -> {
            Customer customer = customerSockets.get(client);
            if (customer != null) {
                customer.pushToken = str(obj(data).get("pushtoken"));
            }
        });
        on(e, "logon", this::expertSignIn);
        on(c, "forgotpassword", this::recoverPassword);
        on(e, "forgotpassword", this::recoverPassword);
        on(e, "acdstartsession", this::startSession);
        on(e, "acdkickuser", this::kick);
        on(e, "acdmeetstart", (client, data) -> meeting(client, true));
        on(e, "acdmeetstop", (client, data) -> meeting(client, false));
        on(e, "enteredchatmsgcompany", (client, data) -> roomPresence(client, data, true));
        on(e, "exitedchatmsgcompany", (client, data) -> roomPresence(client, data, false));
        on(e, "chatlistchannels", (client, data) -> listChannels(client, data, false));
        on(e, "chatsearchchannels", (client, data) -> listChannels(client, data, true));
        on(e, "chatgetcompanyoperators", this::companyOperators);
        on(e, "chatinfochannel", this::channelInfo);
        on(e, "chatupdatechannel", this::updateChannel);
        on(e, "chatcreatechannel", this::createChannel);
        on(e, "chatdeletechannel", this::deleteChannel);
        on(e, "chatenterchannel", (client, data) -> channelPresence(client, data, true));
        on(e, "chatjoinchannel", (client, data) -> channelMembership(client, data, true));
        on(e, "chatexitchannel", (client, data) -> channelPresence(client, data, false));
        on(e, "chatquitchannel", (client, data) -> channelMembership(client, data, false));
        on(e, "chatinvitechannel", (client, data) -> inviteOrKick(client, data, true));
        on(e, "chatkickchannel", (client, data) -> inviteOrKick(client, data, false));
        on(e, "chatlistchannelmessages", this::channelMessages);
        on(e, "sendmsgchatchannel", this::sendChannelMessage);
        for (SocketIONamespace namespace : new SocketIONamespace[] {c, e}) {
            on(namespace, "sendmsg", this::relay);
            on(namespace, "acdclosesession", this::closeSession);
            on(namespace, "sendchatmsgcompany", this::sendRoomMessage);
            on(namespace, "chatmsgcompanystatus", this::roomMessageStatus);
            on(namespace, "getchattranslation", (client, data) -> translation(client, data, false));
            on(namespace, "setchattranslation", (client, data) -> translation(client, data, true));
            on(namespace, "logoff", this::signOut);
            on(namespace, "alive", (client, data) -> client.sendEvent("keep_alive", map()));
            namespace.addDisconnectListener(this::gone);
        }
    }

    private void on(SocketIONamespace namespace, String event, Handler handler) {
        namespace.addEventListener(event, Object.class, (client, data, ack) -> {
            synchronized (state) {
                handler.handle(client, data);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object data) {
        return data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<>();
    }

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static void send(SocketIOClient client, String event, Map<String, Object> payload) {
        if (client != null && client.isChannelOpen()) {
            client.sendEvent(event, payload);
        }
    }

    private static Map<String, Object> reply(Object request, Object... pairs) {
        Map<String, Object> result = map(pairs);
        Object msgId = obj(request).get("msgid");
        if (msgId != null) {
            result.put("msgid", msgId);
        }
        return result;
    }

    // region Customer accounts

    private void signedIn(SocketIOClient client, Customer customer, Map<String, Object> request) {
        for (String key : new String[] {"appid", "appversion", "devicemodel", "glasses", "ostype", "osversion"}) {
            customer.device.put(key, request.get(key));
        }
        customer.webToken = BackendState.token();
        if (customer.socket != null && !customer.socket.equals(client) && customerSockets.remove(customer.socket) != null) {
            // One account, one device: the older connection is told it was signed out.
            send(customer.socket, "kicked", map());
        }
        customer.socket = client;
        customerSockets.put(client, customer);
        customerPresence(customer, true);
    }

    /** Tells the experts who have the customer's chat room open that the customer came or went. */
    private void customerPresence(Customer customer, boolean online) {
        for (Room room : state.rooms.values()) {
            if (room.customer.equals(customer.id)) {
                for (Map.Entry<SocketIOClient, String> expert : expertSockets.entrySet()) {
                    if (room.present.contains(expert.getValue())) {
                        send(expert.getKey(), "chat_room_customer_updated", map("sticky_code", customer.id,
                                "last_connection", iso(new Date()), "online", online));
                    }
                }
            }
        }
    }

    private void guestSignUp(SocketIOClient client, Object data) {
        Customer customer = new Customer();
        customer.id = state.newNumeriqId();
        customer.passwordId = str(obj(data).get("passwordid"));
        state.customers.put(customer.id, customer);
        send(client, "customer_numeriq_id_done", map("numeriqid", customer.id));
    }

    private void guestSignIn(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        Customer customer = state.customers.get(str(request.get("numeriqid")));
        if (customer == null || customer.passwordId == null || !customer.passwordId.equals(request.get("passwordid"))) {
            send(client, "customer_authorization_failed", map("error", error(401, "Wrong credential.")));
            return;
        }
        signedIn(client, customer, request);
        send(client, "customer_web_token_done", map("webtoken", customer.webToken));
    }

    private void memberSignIn(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        Customer customer = state.customerByEmail(str(request.get("username")));
        if (customer == null || customer.password == null || !customer.password.equals(request.get("password"))) {
            send(client, "customer_login_credentials_failed", map("error", error(401, "Wrong credential.")));
            return;
        }
        signedIn(client, customer, request);
        send(client, "customer_sign_in_done", map("numeriqid", customer.id, "firstname", customer.firstName,
                "lastname", customer.lastName, "webtoken", customer.webToken, "shuser", false,
                "comforcomcode", customer.companyCode));
    }

    private void memberSignUp(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        String email = str(request.get("username"));
        String password = str(request.get("password"));
        String firstName = str(request.get("firstname"));
        if (email == null || email.isEmpty() || password == null || password.isEmpty() || firstName == null || firstName.isEmpty()) {
            send(client, "customer_request_done", reply(data, "error", error(400, "Missing data.")));
            return;
        }
        if (state.customerByEmail(email) != null) {
            send(client, "customer_request_done", reply(data, "error", error(409, "Account already exists.")));
            return;
        }
        Customer customer = new Customer();
        customer.id = state.newNumeriqId();
        customer.email = email;
        customer.password = password;
        customer.firstName = firstName;
        customer.lastName = str(request.get("lastname"));
        state.customers.put(customer.id, customer);
        send(client, "customer_request_done", reply(data));
    }

    /**
     * Sign-up with a Google account: the token is the ID token of the app's Google sign-in (its
     * stand-in signs none), whose payload names the account. A known e-mail gets its account back.
     */
    private void socialSignUp(SocketIOClient client, Object data) {
        Map<String, Object> account;
        try {
            String payload = str(obj(data).get("token")).split("\\.")[1];
            account = BackendState.JSON.readValue(java.util.Base64.getUrlDecoder().decode(payload),
                    new com.fasterxml.jackson.core.type.TypeReference<Map<String, Object>>() {});
        } catch (Exception e) {
            send(client, "customer_account_done", reply(data, "error", error(401, "Invalid token.")));
            return;
        }
        Customer customer = state.customerByEmail(str(account.get("email")));
        if (customer == null) {
            customer = new Customer();
            customer.id = state.newNumeriqId();
            customer.email = str(account.get("email"));
            customer.password = BackendState.token();
            customer.firstName = str(account.get("given_name"));
            customer.lastName = str(account.get("family_name"));
            state.customers.put(customer.id, customer);
        }
        send(client, "customer_account_done", reply(data, "numeriqid", customer.id, "firstname", customer.firstName,
                "lastname", customer.lastName, "username", customer.email, "password", customer.password));
    }

    /** Sign-up with the code of an invitation an expert sent (wsope/sendsms). */
    private void smsSignUp(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        Map<String, Object> invitation = null;
        for (Map<String, Object> candidate : state.invitations.values()) {
            if (String.valueOf(candidate.get("smscode")).equals(str(request.get("smscode")))
                    && String.valueOf(candidate.get("company_code")).equalsIgnoreCase(str(request.get("companycode")))) {
                invitation = candidate;
            }
        }
        if (invitation == null) {
            // No event of the client answers a failed SMS sign-up, so the request runs into its timeout.
            return;
        }
        state.invitations.values().remove(invitation);
        Customer customer = new Customer();
        customer.id = state.newNumeriqId();
        customer.email = customer.id + "@sms.invalid";
        customer.password = BackendState.token();
        customer.companyCode = str(invitation.get("company_code"));
        state.customers.put(customer.id, customer);
        send(client, "customer_sign_up_done", map("numeriqid", customer.id, "password", customer.password,
                "email", customer.email, "companycode", customer.companyCode));
    }

    private void deleteCustomer(SocketIOClient client, Object data) {
        Customer customer = customerSockets.remove(client);
        if (customer != null) {
            state.customers.remove(customer.id);
            leaveQueue(customer);
        }
    }

    private void signOut(SocketIOClient client, Object data) {
        Customer customer = customerSockets.remove(client);
        if (customer != null) {
            leaveQueue(customer);
        }
        String expert = expertSockets.remove(client);
        if (expert != null) {
            state.signedInExperts.remove(expert);
        }
        logons.remove(client);
        endSession(client, true);
        send(client, "sign_out_done", map());
    }

    private void gone(SocketIOClient client) {
        synchronized (state) {
            Customer customer = customerSockets.remove(client);
            if (customer != null) {
                leaveQueue(customer);
                customerPresence(customer, false);
            }
            expertSockets.remove(client);
            logons.remove(client);
            endSession(client, true);
        }
    }

    // endregion

    // region Companies and queues

    private void companyInfo(SocketIOClient client, Object data) {
        Map<String, Object> company = state.company(str(obj(data).get("company_code")));
        if (company == null) {
            send(client, "customer_company_failed", reply(data, "error", error(404, "Unknown company.")));
            return;
        }
        Map<String, Object> payload = BackendState.publicCompany(company);
        payload.putAll(reply(data));
        send(client, "customer_company_done", payload);
    }

    private void searchCompany(SocketIOClient client, Object data) {
        String search = String.valueOf(obj(data).getOrDefault("search", "")).toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> company : state.companies.values()) {
            if (String.valueOf(company.get("company_name")).toLowerCase(Locale.ROOT).contains(search)
                    || String.valueOf(company.get("company_code")).toLowerCase(Locale.ROOT).contains(search)) {
                found.add(BackendState.publicCompany(company));
            }
        }
        client.sendEvent("customer_search_company_done", found);
    }

    /** "online", "busy" (in an assistance session) or "offline", for an expert. */
    private String presence(String email) {
        if (!expertSockets.containsValue(email)) {
            return "offline";
        }
        for (Assistance session : state.sessions.values()) {
            if (email.equals(session.expert)) {
                return "busy";
            }
        }
        return "online";
    }

    private void queueLists(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        Map<String, Object> company = state.company(str(request.getOrDefault("company_code", request.get("companyid"))));
        if (company == null) {
            company = map("company_code", "");
        }
        List<Map<String, Object>> operators = new ArrayList<>();
        String groupStatus = "offline";
        for (Map<String, Object> expert : state.experts.values()) {
            if (company.get("company_code").equals(expert.get("company_code"))) {
                String status = presence((String) expert.get("email"));
                groupStatus = status.equals("online") || groupStatus.equals("online") ? "online"
                        : status.equals("busy") ? "busy" : groupStatus;
                operators.add(map("operator_email", expert.get("email"), "operator_name", expert.get("first_name"),
                        "operator_lastname", expert.get("last_name"), "status", status));
            }
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> group : BackendState.list(company.get("groups"))) {
            groups.add(map("group_id", group.get("group_id"), "group_name", group.get("group_name"),
                    "info", group.get("info"), "status", groupStatus));
        }
        List<Map<String, Object>> phones = new ArrayList<>();
        for (Object phone : (List<?>) company.getOrDefault("phones", List.of())) {
            phones.add(map("phone", phone));
        }
        send(client, "customer_assistance_queue_lists_done", reply(data, "operators", operators, "groups", groups,
                "phones", phones));
    }

    private void validatePin(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        Map<String, Object> company = state.company(str(request.get("company_code")));
        Object pin = company != null ? company.get("queue_pin") : null;
        if (company != null && (pin == null || pin.equals(request.get("pin")))) {
            send(client, "customer_request_done", reply(data));
            return;
        }
        send(client, "customer_validate_queue_pin_failed", reply(data, "error", error(403, "Wrong PIN."),
                "title", "Wrong PIN", "text", "The PIN does not match this company's queue.", "links", List.of()));
    }

    private void enterQueue(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        Customer customer = customerSockets.get(client);
        Map<String, Object> company = state.company(str(request.get("companyid")));
        if (customer == null || company == null || Boolean.FALSE.equals(company.get("company_queue_allowed"))) {
            send(client, "customer_assistance_enter_queue_failed", reply(data, "error", error(403, "Queue refused.")));
            return;
        }
        QueueEntry entry = state.queueEntry(customer);
        if (entry == null) {
            entry = new QueueEntry();
            entry.customer = customer;
            state.queue.add(entry);
        }
        entry.company = (String) company.get("company_code");
        entry.group = str(request.get("group_id"));
        entry.operatorEmail = str(request.get("operator_email"));
        entry.qrCode = str(request.get("qrcode"));
        String groupName = null;
        for (Map<String, Object> group : BackendState.list(company.get("groups"))) {
            if (group.get("group_id").equals(entry.group)) {
                groupName = (String) group.get("group_name");
            }
        }
        Map<String, Object> operator = entry.operatorEmail != null
                ? state.experts.get(entry.operatorEmail.toLowerCase(Locale.ROOT)) : null;
        int online = 0;
        for (String email : expertSockets.values()) {
            if (entry.company.equals(state.experts.get(email).get("company_code"))) {
                online++;
            }
        }
        send(client, "customer_company_data_done", reply(data, "company_name", company.get("company_name"),
                "group_name", groupName, "opersnum", online, "operator", operator == null ? null
                        : map("first_name", operator.get("first_name"), "last_name", operator.get("last_name"))));
        pushQueue(entry.company);
    }

    private void leaveQueue(Customer customer) {
        QueueEntry entry = state.queueEntry(customer);
        if (entry != null) {
            state.queue.remove(entry);
            pushQueue(entry.company);
        }
    }

    private List<Map<String, Object>> usersList(String company) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (QueueEntry entry : state.queue) {
            if (entry.company.equals(company)) {
                users.add(map("username", entry.customer.id, "firstname", entry.customer.firstName,
                        "lastname", entry.customer.lastName, "busy", entry.busy ? "true" : null));
            }
        }
        return users;
    }

    private void pushQueue(String company) {
        for (Map.Entry<SocketIOClient, String> expert : expertSockets.entrySet()) {
            if (company.equals(state.experts.get(expert.getValue()).get("company_code"))) {
                send(expert.getKey(), "queue_updated", map("userslist", usersList(company)));
            }
        }
    }

    // endregion

    // region Experts

    /** The stand-in refuses every expert licence: sign-in always fails with the invalid-licence event. */
    private void expertSignIn(SocketIOClient client, Object data) {
        String email = str(obj(data).get("username"));
        if (email != null) {
            logons.put(client, email.toLowerCase(Locale.ROOT));
        }
        // Its code is the app's own (errors.ErrorCode.INVALID_LICENSE): the sign-in dialog reads the server code.
        send(client, "expert_sign_in_ko_invalid_license", map("error", error(30, "License is not valid.")));
    }

    /** forgotpassword: a known account's password reset is asked (the real service mails a link); no reply. */
    private void recoverPassword(SocketIOClient client, Object data) {
        String email = String.valueOf(obj(data).get("email")).toLowerCase(Locale.ROOT);
        if (state.experts.containsKey(email) || state.customerByEmail(email) != null) {
            state.passwordResets.add(email);
        }
    }

    /**
     * Binds an expert put in by {@link BackendServer#signInExpert} to a socket that already sent logon for it; else
     * to the open sockets that sent no logon and have no expert yet (the app's own, reopened after the refusal).
     */
    void expertSignedIn(String email) {
        for (Map.Entry<SocketIOClient, String> logon : logons.entrySet()) {
            if (logon.getValue().equals(email.toLowerCase(Locale.ROOT)) && !expertSockets.containsKey(logon.getKey())) {
                bind(logon.getKey(), logon.getValue());
                return;
            }
        }
        for (SocketIOClient client : expertNamespace.getAllClients()) {
            if (!logons.containsKey(client) && !expertSockets.containsKey(client)) {
                bind(client, email.toLowerCase(Locale.ROOT));
            }
        }
    }

    /**
     * The signed-in expert of this socket: the one bound to it; else the one it sent logon for, once a test signed
     * that expert in; else (no logon) a test's signed-in expert that has no socket yet. Null for an unlicensed expert.
     */
    private String expert(SocketIOClient client) {
        String email = expertSockets.get(client);
        if (email == null) {
            String logon = logons.get(client);
            if (logon != null) {
                email = state.signedInExperts.contains(logon) ? logon : null;
            } else {
                for (String candidate : state.signedInExperts) {
                    if (!expertSockets.containsValue(candidate)) {
                        email = candidate;
                    }
                }
            }
            if (email != null) {
                bind(client, email);
            }
        }
        return email;
    }

    private void bind(SocketIOClient client, String email) {
        expertSockets.put(client, email);
        String company = (String) state.experts.get(email).get("company_code");
        // The events the expert's app takes its queue and message counters from (QUEUE_UPDATED, PROFILE_UPDATED).
        send(client, "queue_updated", map("userslist", usersList(company)));
        send(client, "profile_updated", messageStatus(company, email));
    }

    /** The expert's (email) counters: the unread messages of the company's rooms, and the rooms that have some. */
    Map<String, Object> messageStatus(String company, String email) {
        int messages = 0;
        int users = 0;
        for (Room room : state.rooms.values()) {
            int unread = room.company.equals(company) ? room.unread(email) : 0;
            if (unread > 0) {
                users++;
                messages += unread;
            }
        }
        return map("num_msgs", messages, "num_users", users);
    }

    private Map<String, Object> expertData(String email) {
        return email == null ? null : state.experts.get(email);
    }

    // endregion

    // region Assistance sessions

    private void startSession(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        String email = expert(client);
        if (email == null || !state.signedInExperts.contains(email)) {
            send(client, "expert_assistance_request_ko_no_license", reply(data, "error", error(402, "No license for assistance.")));
            return;
        }
        Customer customer = state.customers.get(str(request.get("username")));
        QueueEntry entry = customer != null ? state.queueEntry(customer) : null;
        if (entry == null || customer.socket == null || !customer.socket.isChannelOpen()
                || !entry.company.equals(state.experts.get(email).get("company_code"))) {
            send(client, "expert_assistance_request_ko_invalid_customer", reply(data, "error", error(404, "Customer invalid.")));
            return;
        }
        if (entry.busy) {
            send(client, "expert_assistance_request_ko_customer_busy", reply(data, "error", error(409, "Customer busy.")));
            return;
        }
        entry.busy = true;
        Assistance session = new Assistance();
        session.id = state.newId();
        session.customer = customer;
        session.customerSocket = customer.socket;
        session.expert = email;
        session.expertSocket = client;
        session.videoParm = request.get("videoParm");
        state.sessions.put(session.id, session);
        Map<String, Object> expert = state.experts.get(email);
        Map<String, Object> company = state.company(entry.company);
        send(customer.socket, "assistance_start_requested", map("privacy_options", company.getOrDefault("privacy_options", List.of()),
                "firstname", expert.get("first_name"), "lastname", expert.get("last_name"), "userid", expert.get("operator_id"),
                "operatorName", expert.get("first_name") + " " + expert.get("last_name")));
        pushQueue(entry.company);
    }

    private Assistance pending(SocketIOClient client) {
        Assistance session = state.sessionOf(client);
        return session != null && !session.accepted && client.equals(session.customerSocket) ? session : null;
    }

    private void acceptSession(SocketIOClient client, Object data) {
        Assistance session = pending(client);
        if (session == null) {
            return;
        }
        session.accepted = true;
        Customer customer = session.customer;
        Map<String, Object> expert = state.experts.get(session.expert);
        Map<String, Object> company = state.company((String) expert.get("company_code"));
        Map<String, Object> rtc = map("iceServers", List.of());
        send(session.customerSocket, "assistance_started", map("customer", true, "assistanceid", session.id,
                "company_code", company.get("company_code"), "company_name", company.get("company_name"),
                "company_chat_allowed", company.get("company_chat_allowed"),
                "company_queue_allowed", company.get("company_queue_allowed"), "drawcolor", company.get("drawcolor"),
                "videoParm", session.videoParm, "rtcpeerconfig", rtc, "restartnegotiation", true,
                "use_back_camera", company.get("use_back_camera"),
                "firstname", expert.get("first_name"), "lastname", expert.get("last_name"),
                "userid", expert.get("operator_id"), "operator", expert.get("email")));
        send(session.expertSocket, "assistance_started", map("assistanceid", session.id,
                "appversion", customer.device.get("appversion"), "devicemodel", customer.device.get("devicemodel"),
                "ostype", customer.device.get("ostype"), "osversion", customer.device.get("osversion"),
                "drawcolor", company.get("drawcolor"), "meeting", false, "role", "host", "videoParm", session.videoParm,
                "rtcpeerconfig", rtc, "firstname", customer.firstName, "lastname", customer.lastName,
                "userid", customer.id, "username", customer.email != null ? customer.email : customer.id));
        QueueEntry entry = state.queueEntry(customer);
        if (entry != null) {
            state.queue.remove(entry);
            pushQueue(entry.company);
        }
    }

    private void denySession(SocketIOClient client, Object data) {
        Assistance session = pending(client);
        if (session == null) {
            return;
        }
        state.sessions.remove(session.id);
        QueueEntry entry = state.queueEntry(session.customer);
        if (entry != null) {
            entry.busy = false;
            pushQueue(entry.company);
        }
        send(session.expertSocket, "expert_assistance_request_ko_denied", map("error", error(403, "Assistance denied.")));
    }

    /** sendmsg: acknowledged to the sender and passed unchanged to the other side of the sender's session. */
    private void relay(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        Assistance session = state.sessionOf(client);
        if (session == null || !session.accepted) {
            send(client, "ack", reply(data, "error", error(404, "No assistance session.")));
            return;
        }
        boolean fromCustomer = client.equals(session.customerSocket);
        Object sender = fromCustomer ? session.customer.id : state.experts.get(session.expert).get("operator_id");
        send(client, "ack", reply(data));
        send(fromCustomer ? session.expertSocket : session.customerSocket, "assistance_message_received",
                map("msgid", "BE-" + state.newId(), "sender", sender, "msg", request.get("msg")));
    }

    private void closeSession(SocketIOClient client, Object data) {
        if (state.sessionOf(client) == null) {
            send(client, "assistance_stop_failed", reply(data, "error", error(404, "No assistance session.")));
            return;
        }
        endSession(client, Boolean.TRUE.equals(obj(data).get("iceDisconnected")));
        send(client, "assistance_stop_ok", reply(data));
    }

    /** Ends the socket's session, if any, and tells the other side. */
    private void endSession(SocketIOClient client, boolean lost) {
        Assistance session = state.sessionOf(client);
        if (session == null) {
            return;
        }
        state.sessions.remove(session.id);
        QueueEntry entry = state.queueEntry(session.customer);
        if (entry != null) {
            entry.busy = false;
            pushQueue(entry.company);
        }
        SocketIOClient peer = client.equals(session.customerSocket) ? session.expertSocket : session.customerSocket;
        send(peer, "assistance_stopped", map("assistanceid", session.id, "iceDisconnected", lost, "lostpeer", lost));
    }

    private void kick(SocketIOClient client, Object data) {
        String email = expert(client);
        Customer customer = state.customers.get(str(obj(data).get("username")));
        QueueEntry entry = customer != null ? state.queueEntry(customer) : null;
        if (email == null || entry == null || !entry.company.equals(state.experts.get(email).get("company_code"))) {
            return;
        }
        if (customer.socket != null) {
            endSession(customer.socket, false);
        }
        state.queue.remove(entry);
        pushQueue(entry.company);
        send(customer.socket, "assistance_kicked", map("exitonly", false, "reason", "kick"));
    }

    private void meeting(SocketIOClient client, boolean start) {
        Assistance session = expert(client) != null ? state.sessionOf(client) : null;
        if (session == null) {
            return;
        }
        session.meetingId = start ? state.newId() : null;
        if (start) {
            send(client, "assistance_meeting_started", map("meetingid", session.meetingId));
        } else {
            send(client, "assistance_meeting_stopped", map());
        }
    }

    // endregion

    // region Company chat rooms (customer and the company's experts)

    private void sendRoomMessage(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        Map<String, Object> msg;
        try {
            msg = BackendState.JSON.readValue(str(request.get("msg")), BackendState.JSON.getTypeFactory()
                    .constructMapType(LinkedHashMap.class, String.class, Object.class));
        } catch (Exception e) {
            send(client, "ack", reply(data, "error", error(400, "Message is not JSON.")));
            return;
        }
        Customer customer = customerSockets.get(client);
        Map<String, Object> expert = expertData(customer == null ? expert(client) : null);
        Room room;
        if (customer != null) {
            Map<String, Object> company = state.company(str(request.get("company_code")));
            if (company == null) {
                send(client, "ack", reply(data, "error", error(404, "Unknown company.")));
                return;
            }
            room = state.room((String) company.get("company_code"), customer.id);
        } else if (expert != null && state.customers.containsKey(str(request.get("receiver")))) {
            room = state.room((String) expert.get("company_code"), str(request.get("receiver")));
        } else {
            send(client, "ack", reply(data, "error", error(404, "Unknown chat room.")));
            return;
        }
        Map<String, Object> sender = customer != null
                ? customer.asSender()
                : map("firstname", expert.get("first_name"), "lastname", expert.get("last_name"), "email", expert.get("email"));
        Map<String, Object> event;
        if ("Writing".equals(msg.get("type"))) {
            // The app takes an acknowledgement without a message id as a failed send, so a writing
            // notice gets an id of its own, kept nowhere.
            send(client, "ack", reply(data, "chatmsgid", state.newId()));
            Map<String, Object> typing = map("type", "Writing", "date", msg.get("date"), "from_oper", expert != null);
            event = map("company_code", room.company, "sender", toJson(sender), "msg", toJson(typing));
        } else {
            Map<String, Object> message = state.addRoomMessage(room, str(msg.getOrDefault("type", "Text")), str(msg.get("text")),
                    null, str(msg.get("quoteid")), str(msg.get("date")), expert);
            send(client, "ack", reply(data, "chatmsgid", message.get("_id")));
            event = BackendState.roomMessageEvent(room, message, sender, "BE-" + state.newId());
        }
        toRoom(room, customer != null, "chat_room_message_received", event);
        if (customer != null) {
            profileUpdated(room.company);
        }
    }

    /** Sends an event to the other side of a room: the customer's socket, or the company's signed-in experts. */
    void toRoom(Room room, boolean toExperts, String event, Map<String, Object> payload) {
        if (toExperts) {
            for (Map.Entry<SocketIOClient, String> expert : expertSockets.entrySet()) {
                if (room.company.equals(state.experts.get(expert.getValue()).get("company_code"))) {
                    send(expert.getKey(), event, payload);
                }
            }
        } else {
            Customer customer = state.customers.get(room.customer);
            send(customer != null ? customer.socket : null, event, payload);
        }
    }

    /** Tells each of the company's signed-in experts its own counters (PROFILE_UPDATED). */
    void profileUpdated(String company) {
        for (Map.Entry<SocketIOClient, String> expert : expertSockets.entrySet()) {
            if (company.equals(state.experts.get(expert.getValue()).get("company_code"))) {
                send(expert.getKey(), "profile_updated", messageStatus(company, expert.getValue()));
            }
        }
    }

    private void roomMessageStatus(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        for (Room room : state.rooms.values()) {
            for (Map<String, Object> message : room.messages) {
                if (message.get("_id").equals(request.get("chatmsgid"))) {
                    message.put("state", request.get("status"));
                    send(client, "ack", reply(data));
                    toRoom(room, customerSockets.containsKey(client), "chat_room_message_updated",
                            map("msgid", "BE-" + state.newId(), "chatmsgid", message.get("_id"), "status", request.get("status")));
                    return;
                }
            }
        }
        send(client, "ack", reply(data, "error", error(404, "Unknown message.")));
    }

    private void roomPresence(SocketIOClient client, Object data, boolean entered) {
        String email = expert(client);
        String code = data instanceof String ? (String) data : str(obj(data).get("sticky_code"));
        Customer customer = state.customers.get(code);
        if (email == null || customer == null) {
            return;
        }
        Room room = state.room((String) state.experts.get(email).get("company_code"), customer.id);
        if (entered) {
            room.present.add(email);
        } else {
            room.present.remove(email);
        }
        room.seen.put(email, room.messages.size());
        send(client, "profile_updated", messageStatus(room.company, email));
        send(client, "expert_chat_channel_update_cust_sticky_code_ok_remote", map("sticky_code", customer.id,
                "last_connection", iso(new Date()), "online", customer.socket != null && customer.socket.isChannelOpen()));
    }

    private void translation(SocketIOClient client, Object data, boolean save) {
        Map<String, Object> request = obj(data);
        Customer customer = customerSockets.get(client);
        String email = customer == null ? expert(client) : null;
        String customerId = customer != null ? customer.id : str(request.get("numeriqid"));
        String company = customer != null ? str(request.getOrDefault("company_code", customer.companyCode))
                : email != null ? (String) state.experts.get(email).get("company_code") : null;
        if (customerId == null || company == null || !state.customers.containsKey(customerId)) {
            return;
        }
        Room room = state.room(company.toUpperCase(Locale.ROOT), customerId);
        // The room's translation is off (null) until both languages are saved; saving without them
        // turns it off again. The event carries the languages in a nested "translation" object
        // (TranslationSettings.fromJson), the voice flag beside it.
        if (save) {
            room.translation = null;
            if (request.get("company_lang") != null && request.get("customer_lang") != null) {
                room.translation = map("voice_detection", request.get("voice_detection"));
                for (String side : new String[] {"company", "customer"}) {
                    room.translation.put(side + "_lang", request.get(side + "_lang"));
                    room.translation.put(side + "_bcp47", request.get(side + "_bcp47"));
                    for (Map<String, Object> language : state.languages) {
                        if (language.get("lang").equals(request.get(side + "_lang"))) {
                            room.translation.put(side + "_lang_name", language.get("name"));
                        }
                    }
                }
            }
        }
        // Speech to text and text to speech are the company's features (its seed data), told beside the languages; an
        // expert's change reaches the room's customer too.
        Map<String, Object> payload = map("tts_stt_status", Boolean.TRUE.equals(state.company(room.company).get("tts_stt_status")),
                "translation", room.translation);
        if (save && customer == null) {
            send(state.customers.get(customerId).socket, "chat_room_translation_settings_updated", new LinkedHashMap<>(payload));
        }
        payload.putAll(reply(data));
        send(client, "chat_room_translation_settings_updated", payload);
    }

    // endregion

    // region Experts' chat channels

    private int status(String email) {
        String presence = presence(email);
        return presence.equals("online") ? 1 : presence.equals("busy") ? 2 : 0;
    }

    private Map<String, Object> operator(String email, boolean admin) {
        Map<String, Object> expert = state.experts.get(email);
        return map("email", email, "firstname", expert.get("first_name"), "lastname", expert.get("last_name"),
                "admin", admin, "customercode", expert.get("company_code"), "status", status(email));
    }

    /** The channel as the expert (email) sees it: unread counts the others' messages since the expert last had it open. */
    private Map<String, Object> channel(Channel channel, String email) {
        List<Map<String, Object>> operators = new ArrayList<>();
        channel.operators.forEach((member, admin) -> operators.add(operator(member, admin)));
        int unread = 0;
        if (!channel.present.contains(email)) {
            for (Map<String, Object> message : channel.messages.subList(channel.seen.getOrDefault(email, 0), channel.messages.size())) {
                if (!email.equals(((Map<?, ?>) message.get("sender")).get("authorid"))) {
                    unread++;
                }
            }
        }
        return map("channelid", channel.id, "channelname", channel.name, "description", channel.description,
                "public", channel.isPublic, "unread", unread, "operators", operators);
    }

    /** The channel of the request, if the expert may see it (a member, or a public channel). */
    private Channel channelFor(SocketIOClient client, Object data, String failure) {
        String email = expert(client);
        Channel channel = state.channels.get(str(obj(data).get("channelid")));
        if (email != null && channel != null && (channel.isPublic || channel.operators.containsKey(email))) {
            return channel;
        }
        if (email != null) {
            send(client, failure, reply(data, "error", error(404, "Unknown channel.")));
        }
        return null;
    }

    private void listChannels(SocketIOClient client, Object data, boolean search) {
        String email = expert(client);
        if (email == null) {
            return;
        }
        String pattern = String.valueOf(obj(data).getOrDefault("pattern", "")).toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Channel channel : state.channels.values()) {
            boolean match = search ? channel.isPublic && channel.name.toLowerCase(Locale.ROOT).contains(pattern)
                    : channel.operators.containsKey(email);
            if (match) {
                found.add(channel(channel, email));
            }
        }
        send(client, search ? "expert_chat_channels_search_ok" : "expert_chat_channels_ok", reply(data, "channels", found));
    }

    private void companyOperators(SocketIOClient client, Object data) {
        String email = expert(client);
        if (email == null) {
            return;
        }
        String pattern = String.valueOf(obj(data).getOrDefault("pattern", "")).toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> expert : state.experts.values()) {
            String name = expert.get("email") + " " + expert.get("first_name") + " " + expert.get("last_name");
            if (expert.get("company_code").equals(state.experts.get(email).get("company_code"))
                    && name.toLowerCase(Locale.ROOT).contains(pattern)) {
                found.add(operator((String) expert.get("email"), false));
            }
        }
        send(client, "expert_chat_operators_ok", reply(data, "operators", found));
    }

    private void channelInfo(SocketIOClient client, Object data) {
        Channel channel = channelFor(client, data, "expert_chat_channel_info_error");
        if (channel != null) {
            Map<String, Object> payload = channel(channel, expertSockets.get(client));
            payload.putAll(reply(data));
            send(client, "expert_chat_channel_info_ok", payload);
        }
    }

    /** Adds the listed operators ([{email, admin}] or [email]); returns the failures as [{email, error}]. */
    private List<Map<String, Object>> addOperators(Channel channel, Object operators, boolean add) {
        List<Map<String, Object>> exceptions = new ArrayList<>();
        for (Object item : operators instanceof List ? (List<?>) operators : List.of()) {
            String email = item instanceof Map ? str(((Map<?, ?>) item).get("email")) : str(item);
            email = email == null ? "" : email.toLowerCase(Locale.ROOT);
            if (!state.experts.containsKey(email)) {
                exceptions.add(map("email", email, "error", error(404, "Unknown operator.")));
            } else if (add) {
                channel.operators.put(email, item instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) item).get("admin")));
            } else {
                channel.operators.remove(email);
            }
        }
        return exceptions;
    }

    private void createChannel(SocketIOClient client, Object data) {
        Map<String, Object> request = obj(data);
        String email = expert(client);
        if (email == null) {
            return;
        }
        Channel channel = new Channel();
        channel.id = state.newId();
        channel.name = str(request.get("name"));
        channel.description = str(request.get("description"));
        channel.isPublic = Boolean.TRUE.equals(request.get("public"));
        channel.operators.put(email, true);
        List<Map<String, Object>> exceptions = addOperators(channel, request.get("operators"), true);
        state.channels.put(channel.id, channel);
        send(client, "expert_chat_channel_create_ok", reply(data, "channelid", channel.id, "exceptions", exceptions));
        toMembers(channel, client, "chat_channel_changed", map("channelid", channel.id, "name", channel.name));
    }

    private void updateChannel(SocketIOClient client, Object data) {
        Channel channel = channelFor(client, data, "expert_chat_channel_members_ko");
        if (channel != null) {
            addOperators(channel, obj(data).get("operators"), true);
            Map<String, Object> payload = channel(channel, expertSockets.get(client));
            payload.putAll(reply(data));
            send(client, "expert_chat_channel_members_ok", payload);
        }
    }

    private void deleteChannel(SocketIOClient client, Object data) {
        Channel channel = channelFor(client, data, "expert_chat_channel_delete_error");
        if (channel == null) {
            return;
        }
        if (!Boolean.TRUE.equals(channel.operators.get(expertSockets.get(client)))) {
            send(client, "expert_chat_channel_delete_error", reply(data, "error", error(403, "Only an admin deletes a channel.")));
            return;
        }
        state.channels.remove(channel.id);
        send(client, "expert_chat_channel_delete_ok", reply(data, "channelid", channel.id));
        toMembers(channel, client, "chat_channel_changed", map("channelid", channel.id));
    }

    private void channelMembership(SocketIOClient client, Object data, boolean join) {
        Channel channel = channelFor(client, data, join ? "expert_chat_channel_join_ko" : "expert_chat_channel_leave_error");
        if (channel == null) {
            return;
        }
        String email = expertSockets.get(client);
        if (join) {
            channel.operators.putIfAbsent(email, false);
        } else {
            channel.operators.remove(email);
        }
        send(client, join ? "expert_chat_channel_join_ok" : "expert_chat_channel_leave_ok", reply(data, "channelid", channel.id));
        toMembers(channel, client, "chat_channel_changed", map("channelid", channel.id));
    }

    /** Enter and exit: the expert's app opens or leaves the channel's screen; the membership stays as it is. */
    private void channelPresence(SocketIOClient client, Object data, boolean entered) {
        Channel channel = channelFor(client, data, entered ? "expert_chat_channel_join_ko" : "expert_chat_channel_leave_error");
        if (channel == null) {
            return;
        }
        if (entered) {
            channel.present.add(expertSockets.get(client));
        } else {
            channel.present.remove(expertSockets.get(client));
        }
        channel.seen.put(expertSockets.get(client), channel.messages.size());
        send(client, entered ? "expert_chat_channel_join_ok" : "expert_chat_channel_leave_ok", reply(data, "channelid", channel.id));
    }

    private void inviteOrKick(SocketIOClient client, Object data, boolean invite) {
        Channel channel = channelFor(client, data, invite ? "expert_chat_channel_invite_error" : "expert_chat_channel_kick_error");
        if (channel == null) {
            return;
        }
        List<String> before = new ArrayList<>(channel.operators.keySet());
        List<Map<String, Object>> exceptions = addOperators(channel, obj(data).get("operators"), invite);
        send(client, invite ? "expert_chat_channel_invite_ok" : "expert_chat_channel_kick_ok",
                reply(data, "channelid", channel.id, "exceptions", exceptions));
        for (Map.Entry<SocketIOClient, String> expert : expertSockets.entrySet()) {
            boolean changed = invite ? !before.contains(expert.getValue()) && channel.operators.containsKey(expert.getValue())
                    : before.contains(expert.getValue()) && !channel.operators.containsKey(expert.getValue());
            if (changed) {
                // The event the expert's app takes a remote invite or kick from (CHAT_CHANNEL_CHANGED).
                send(expert.getKey(), "chat_channel_changed", map("channelid", channel.id, "name", channel.name));
            }
        }
    }

    private void channelMessages(SocketIOClient client, Object data) {
        Channel channel = channelFor(client, data, "expert_chat_channel_messages_error");
        if (channel == null) {
            return;
        }
        Map<String, Object> request = obj(data);
        String before = str(request.get("before_date"));
        int number = request.get("number") instanceof Number ? ((Number) request.get("number")).intValue() : 50;
        List<Map<String, Object>> older = new ArrayList<>();
        for (Map<String, Object> message : channel.messages) {
            if (before == null || before.isEmpty() || String.valueOf(message.get("date")).compareTo(before) < 0) {
                older.add(message);
            }
        }
        send(client, "expert_chat_channel_messages_ok",
                reply(data, "messages", older.subList(Math.max(0, older.size() - number), older.size())));
    }

    private void sendChannelMessage(SocketIOClient client, Object data) {
        Map<String, Object> msg = obj(obj(data).get("msg"));
        String email = expert(client);
        Channel channel = state.channels.get(str(msg.get("roomid")));
        if (email == null) {
            return;
        }
        if (channel == null || !channel.operators.containsKey(email)) {
            send(client, "ack", reply(data, "error", error(404, "Unknown channel.")));
            return;
        }
        Map<String, Object> message = state.addChannelMessage(channel, "Text", str(msg.get("text")), null,
                str(msg.get("date")), state.experts.get(email));
        send(client, "ack", reply(data, "chatmsgid", message.get("chatmsgid")));
        toMembers(channel, client, "chat_message_received", map("msgid", "BE-" + state.newId(), "msg", message));
    }

    /** Sends an event to every signed-in member of a channel except the given socket, or the given expert's (email). */
    void toMembers(Channel channel, Object except, String event, Map<String, Object> payload) {
        for (Map.Entry<SocketIOClient, String> expert : expertSockets.entrySet()) {
            if (!expert.getKey().equals(except) && !expert.getValue().equals(except) && channel.operators.containsKey(expert.getValue())) {
                send(expert.getKey(), event, payload);
            }
        }
    }

    // endregion
}
