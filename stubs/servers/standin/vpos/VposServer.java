/*
 * A non-empty x-cub-ext-auth header is needed on every request. GET /session accepts SAK 08, 18 or
 * 20 (20 means DESFire), keeps a Session under a random UUID and returns the commands that read
 * the card. Each POST /card/<action> first hands the terminal responses to progress, which
 * requires an OK from every sent command and steps the pending auth, read or write, answering
 * continue with further commands until none remain. Only then does act use the record: loads and
 * hot-listing rewrite a 16-byte copy with a fresh CRC and queue its write, and a load called again
 * after its write answers with the card summary instead of writing again.
 */
package standin.vpos;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.miravex.devicecommons.CRC16Helper;
import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.app.DesFireAuthType;
import com.miravex.vpos.cardapplication.CardApplication;
import com.miravex.vpos.cardapplication.CardApplicationFactory;
import com.miravex.vpos.cardapplication.DesFireSessionData;
import com.miravex.vpos.trm.TrmCommand;
import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.trm.TrmResponse;
import com.miravex.vpos.trm.TrmResponses;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.DatatypeConverter;

/**
 * Stand-in for the vPOS server, which drives a card through the phone: on this machine, it speaks
 * the protocol of the VPOS module's tasks. A session opens for the card a SAK names; its terminal
 * commands (Base64 TLV built with the project's TrmCommand) read the card's stored-value record,
 * authenticating first on a DESFire card; the terminal responses that come back (TrmResponses)
 * carry what the card holds, and value and pass loads, conversions and hot-listing write it.
 * The record: byte 0 its kind, 1-4 the balance in cents, 5-8 the product, 9 the hot-list flag,
 * 14-15 its CRC; MIFARE Classic block 8, or the first record of a DESFire card's T-Purse file.
 */
public class VposServer {

    private static final byte[] CLASSIC_KEY = { -1, -1, -1, -1, -1, -1 };
    private static final int CLASSIC_SECTOR = 2;
    private static final int CLASSIC_BLOCK = 8;
    private static final byte[] DESFIRE_READ_KEY = new byte[24];
    private static final byte DESFIRE_READ_KEY_NUMBER = 1;
    private static final byte TPURSE_FILE = 2;
    private static final Map<Integer, Object[]> PRODUCTS = new LinkedHashMap<>();

    static {
        Arrays.fill(DESFIRE_READ_KEY, (byte) 0x33);
        PRODUCTS.put(101, new Object[] { "Day pass", 500 });
        PRODUCTS.put(102, new Object[] { "Week pass", 2000 });
        PRODUCTS.put(103, new Object[] { "Month pass", 7000 });
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    /**
     * One card session: what was last asked of the card, and what it holds.
     */
    private static class Session {
        final boolean desfire;
        final String uid;
        final String deviceId;
        String pending;
        int commandsSent;
        DesfireTerminal terminal;
        byte[] file;
        byte[] fileToWrite;
        String written;
        String workflowId;
        String rmpAttemptId;

        Session(boolean desfire, String uid, String deviceId) {
            this.desfire = desfire;
            this.uid = uid;
            this.deviceId = deviceId;
        }
    }

    /**
     * The card refused a command, or answered what it cannot have: the action ends in error.
     */
    private static class CardError extends Exception {
        CardError(String message) {
            super(message);
        }
    }

    public VposServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String auth = exchange.getRequestHeaders().getFirst("x-cub-ext-auth");
        try {
            if (auth == null || auth.isEmpty()) {
                respond(exchange, 401, message("no auth token"));
            } else if (path.equals("/session") && method.equals("GET")) {
                respond(exchange, 200, open(query(exchange.getRequestURI().getRawQuery())));
            } else if (path.equals("/session") && method.equals("DELETE")) {
                // a session closes only for the device that opened it
                String id = String.valueOf(exchange.getRequestHeaders().getFirst("x-cub-sessionid"));
                Session session = sessions.get(id);
                boolean closed = session != null && session.deviceId.equals(exchange.getRequestHeaders().getFirst("x-cub-device")) && sessions.remove(id, session);
                respond(exchange, closed ? 200 : 404, closed ? result("ok") : message("no such session"));
            } else if (path.equals("/card/nxp/digitizationreference/refresh") && method.equals("POST")) {
                JsonNode body = mapper.readTree(exchange.getRequestBody());
                if (!body.path("csn").asText().matches("[0-9A-Fa-f]+") || body.path("nonce").asText().isEmpty()) {
                    respond(exchange, 400, message("csn and nonce are needed"));
                } else {
                    respond(exchange, 200, refresh(body.get("csn").asText(), body.get("nonce").asText()));
                }
            } else if (path.startsWith("/card/") && method.equals("POST")) {
                Session session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("x-cub-sessionid")));
                if (session == null) {
                    respond(exchange, 404, message("no such session"));
                } else {
                    respond(exchange, 200, act(session, path.substring("/card/".length()), mapper.readTree(exchange.getRequestBody())));
                }
            } else {
                respond(exchange, 404, message("no such resource"));
            }
        } catch (IOException | RuntimeException | GeneralSecurityException e) {
            respond(exchange, 500, message(e.toString()));
        }
    }

    private ObjectNode open(Map<String, String> query) {
        String sak = query.getOrDefault("sak", "");
        if (query.getOrDefault("region", "").isEmpty() || query.getOrDefault("deviceId", "").isEmpty()) {
            return error("region and deviceId are needed");
        }
        if (!sak.equals("08") && !sak.equals("18") && !sak.equals("20")) {
            return error("unsupported card (SAK " + sak + ")");
        }
        Session session = new Session(sak.equals("20"), query.get("cscUID"), query.get("deviceId"));
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        ObjectNode answer = result("ok");
        answer.put("sessionId", id);
        ((ObjectNode) answer.get("result")).put("terminalCommands", read(session).toString());
        return answer;
    }

    /**
     * Steps the card work the session's commands started; the commands still to run, or null
     * once the card has been read (or written).
     */
    private TrmCommands progress(Session session, JsonNode body) throws CardError, GeneralSecurityException {
        if (session.pending == null) {
            return null;
        }
        TrmResponses responses = TrmResponses.valueOf(body.path("terminalResponses").asText(null));
        if (responses == null || responses.getSize() < session.commandsSent) {
            throw new CardError("the card did not answer all commands");
        }
        for (TrmResponse response : responses) {
            if (response.getData() == null || response.getData()[0] != TrmResponse.OK) {
                throw new CardError("the card refused " + response.getType());
            }
        }
        switch (session.pending) {
            case "auth":
                byte[] challenge = responses.get(1).getData();
                byte[] rndA = new byte[8];
                random.nextBytes(rndA);
                session.terminal = new DesfireTerminal(DESFIRE_READ_KEY, rndA);
                TrmCommands read = new TrmCommands();
                read.add(TrmCommand.createAuthenticate2ndPassDesFireEV1Command(session.terminal.answer(Arrays.copyOfRange(challenge, 1, 9))));
                read.add(TrmCommand.createDesFireEV1ReadCommand(TPURSE_FILE, 0, 2, 16));
                session.pending = "read";
                session.commandsSent = read.getSize();
                return read;
            case "read":
                byte[] data = responses.get(1).getData();
                if (session.desfire) {
                    if (!session.terminal.cardProved(Arrays.copyOfRange(responses.get(0).getData(), 1, 9))) {
                        throw new CardError("the card does not hold the key");
                    }
                    byte[] file = Arrays.copyOfRange(data, 1, 33);
                    if (!Arrays.equals(CardApplication.calculateTDESMAC(file, session.terminal.sessionKey()), Arrays.copyOfRange(data, 33, 37))) {
                        throw new CardError("the read's MAC is wrong");
                    }
                    session.file = file;
                } else {
                    session.file = Arrays.copyOfRange(data, 1, 17);
                }
                break;
            default:
                session.file = session.fileToWrite;
                session.fileToWrite = null;
                break;
        }
        session.pending = null;
        return null;
    }

    private TrmCommands read(Session session) {
        TrmCommands commands = new TrmCommands();
        if (session.desfire) {
            commands.add(TrmCommand.createSelectDesFireEV1ApplicationCommand(new byte[] { (byte) DesFireAppType.MPC_RIS_T.getId(), 0, 0 }));
            commands.add(TrmCommand.createAuthenticate1stPassDesFireEV1Command(DESFIRE_READ_KEY_NUMBER));
            session.pending = "auth";
        } else {
            commands.add(TrmCommand.createAuthA(CLASSIC_SECTOR, CLASSIC_KEY));
            commands.add(TrmCommand.createRead(CLASSIC_BLOCK, 1));
            session.pending = "read";
        }
        session.commandsSent = commands.getSize();
        return commands;
    }

    /**
     * The commands that write record as the card's stored-value record, MACed on a DESFire card.
     */
    private TrmCommands write(Session session, byte[] record, String action) {
        byte[] file = session.file.clone();
        System.arraycopy(record, 0, file, 0, 16);
        TrmCommands commands = new TrmCommands();
        if (session.desfire) {
            CardApplication tPurse = CardApplicationFactory.createCardApplication(DesFireAppType.MPC_RIS_T, null, 0);
            tPurse.setAppData(session.file);
            tPurse.setAppDataToWrite(file);
            DesFireSessionData sessionData = new DesFireSessionData();
            sessionData.setSessionKey(session.terminal.sessionKey());
            tPurse.addTrmCommandsToWrite(commands, sessionData, DesFireAuthType.TRIPLE_DES);
        } else {
            commands.add(TrmCommand.createAuthA(CLASSIC_SECTOR, CLASSIC_KEY));
            commands.add(TrmCommand.createWrite(CLASSIC_BLOCK, file));
        }
        session.fileToWrite = file;
        session.written = action;
        session.pending = "write";
        session.commandsSent = commands.getSize();
        return commands;
    }

    private ObjectNode act(Session session, String action, JsonNode body) throws GeneralSecurityException {
        String step = body.path("nextStep").asText(null);
        try {
            TrmCommands next = progress(session, body);
            if (next != null) {
                ObjectNode answer = result("continue", next);
                if (step != null) {
                    ((ObjectNode) answer.get("result")).put("nextStep", step);
                }
                addWorkflow(session, answer);
                return answer;
            }
        } catch (CardError e) {
            return error(e.getMessage());
        }
        boolean written = action.equals(session.written) || "nxp/rmp/tap2".equals(action) && session.written != null;
        session.written = null;
        byte[] record = Arrays.copyOf(session.file, 16);
        ByteBuffer fields = ByteBuffer.wrap(record);
        switch (action) {
            case "summary":
                return summary(session, result("ok"));
            case "productcatalog":
                return catalog(session);
            case "value/load":
                if (written) {
                    return summary(session, result("ok"));
                }
                int amount = body.path("amount").asInt(0);
                if (amount <= 0) {
                    return error("the amount must be a positive number of cents");
                }
                fields.putInt(1, fields.getInt(1) + amount);
                return result("continue", write(session, withCrc(record), action));
            case "pass/load":
                if (written) {
                    return summary(session, result("ok"));
                }
                int product = body.path("fareInstrumentId").asInt(0);
                if (!PRODUCTS.containsKey(product)) {
                    return error("no such product: " + product);
                }
                fields.putInt(5, product);
                return result("continue", write(session, withCrc(record), action));
            case "hce/convert":
                return convert(session, step, record);
            case "nxp/rmp/tap1":
                return tap1(session, body.path("workflowId").asText(null));
            case "nxp/rmp/tap2":
                return tap2(session, step, record);
            default:
                return error("no such card action: " + action);
        }
    }

    private ObjectNode convert(Session session, String step, byte[] record) {
        if ("PhysicalCardRead".equals(step)) {
            session.rmpAttemptId = UUID.randomUUID().toString();
            record[9] = 1;
            ObjectNode answer = result("ok", write(session, withCrc(record), "hce/convert"));
            ((ObjectNode) answer.get("result")).put("nextStep", "HotlistPhysicalCard").put("rmpAttemptId", session.rmpAttemptId);
            return answer;
        } else if ("HotlistPhysicalCard".equals(step)) {
            ObjectNode answer = result("ok");
            ((ObjectNode) answer.get("result")).put("nextStep", "CloseSession");
            return answer;
        } else if ("CloseSession".equals(step)) {
            ObjectNode answer = summary(session, result("ok"));
            answer.set("virtualCard", answer.remove("cardSummary"));
            return answer;
        }
        return error("no such step: " + step);
    }

    private ObjectNode tap1(Session session, String workflowId) {
        if (workflowId == null) {
            session.workflowId = UUID.randomUUID().toString();
            ObjectNode answer = result("continue", read(session));
            addWorkflow(session, answer);
            return answer;
        } else if (!workflowId.equals(session.workflowId)) {
            return error("no such workflow: " + workflowId);
        }
        ObjectNode answer = summary(session, result("ok"));
        addWorkflow(session, answer);
        answer.put("digitizationReference", digest(session.uid + workflowId));
        return answer;
    }

    private ObjectNode tap2(Session session, String step, byte[] record) {
        String next;
        TrmCommands commands = null;
        String code = "ok";
        switch (String.valueOf(step)) {
            case "InitiatePhysicalCardRead":
                next = "PhysicalCardRead";
                break;
            case "PhysicalCardRead":
                next = "InitiateHotlistPhysicalCard";
                break;
            case "InitiateHotlistPhysicalCard":
                record[9] = 1;
                commands = write(session, withCrc(record), "nxp/rmp/tap2");
                next = "HotlistPhysicalCard";
                code = "continue";
                break;
            case "HotlistPhysicalCard":
                next = "Completed";
                break;
            case "Completed":
                return summary(session, result("ok"));
            default:
                return error("no such step: " + step);
        }
        ObjectNode answer = commands == null ? result(code) : result(code, commands);
        ((ObjectNode) answer.get("result")).put("nextStep", next);
        return answer;
    }

    private ObjectNode summary(Session session, ObjectNode answer) {
        ByteBuffer record = ByteBuffer.wrap(session.file);
        ObjectNode summary = answer.putObject("cardSummary");
        summary.put("cardUid", session.uid);
        summary.put("cardType", session.desfire ? "DESFIRE" : "MIFARE_CLASSIC");
        summary.put("balance", record.getInt(1));
        if (record.getInt(5) != 0) {
            summary.put("fareInstrumentId", record.getInt(5));
        }
        if (record.get(9) != 0) {
            summary.put("hotlisted", true);
        }
        return answer;
    }

    private ObjectNode catalog(Session session) {
        ObjectNode answer = summary(session, result("ok"));
        int balance = answer.get("cardSummary").get("balance").asInt();
        ArrayNode products = answer.putArray("products");
        PRODUCTS.forEach((id, product) -> {
            ObjectNode item = products.addObject();
            item.put("fareInstrumentId", id).put("name", (String) product[0]).put("price", (Integer) product[1]);
            item.put("payableFromBalance", balance >= (Integer) product[1]);
        });
        return answer;
    }

    private ObjectNode refresh(String csn, String nonce) {
        ObjectNode answer = result("ok");
        String reference = digest(csn.toUpperCase() + nonce);
        answer.put("digitizationReference", reference);
        answer.put("digitizationUri", "https://wallet.example/digitize?ref=" + reference);
        return answer;
    }

    private void addWorkflow(Session session, ObjectNode answer) {
        if (session.workflowId != null) {
            ((ObjectNode) answer.get("result")).put("workflowId", session.workflowId);
        }
    }

    private static byte[] withCrc(byte[] record) {
        int crc = CRC16Helper.calculateCRC16CCITTFalse(Arrays.copyOf(record, 14));
        record[14] = (byte) crc;
        record[15] = (byte) (crc >> 8);
        return record;
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return DatatypeConverter.printHexBinary(Arrays.copyOf(hash, 16));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private ObjectNode result(String responseCode) {
        ObjectNode answer = mapper.createObjectNode();
        answer.putObject("result").put("responseCode", responseCode);
        return answer;
    }

    private ObjectNode result(String responseCode, TrmCommands commands) {
        ObjectNode answer = result(responseCode);
        ((ObjectNode) answer.get("result")).put("terminalCommands", commands.toString());
        return answer;
    }

    private ObjectNode error(String message) {
        ObjectNode answer = result("error");
        ((ObjectNode) answer.get("result")).put("message", message);
        return answer;
    }

    private ObjectNode message(String message) {
        return mapper.createObjectNode().put("error", message);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void respond(HttpExchange exchange, int status, ObjectNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
