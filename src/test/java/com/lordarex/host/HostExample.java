package com.lordarex.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.vpos.VposServer;

/**
 * The start: runs the app under Robolectric with JsHost as React Native and its JS side, and
 * plays the calls in the JSON file named by -Dcalls, printing all that comes back. Each entry is
 * one of
 * {"call": "Module.method", "args": [...]} (an object argument is passed as its JSON text),
 * {"view": "Manager", "tag": n, "props": {...}}, {"press": n},
 * {"answer": resultCode, "extras": {...}} (answers the activity last started for a result),
 * {"card": "DESFire" | "Classic"} (a card enters the NFC field), {"wait": "line prefix"} (until
 * a line of output starts so). "$VPOS_URL" in an argument is the vPOS server stand-in's address,
 * on the port -Dvpos.port gives (a free one by default).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        JsonNode calls = new ObjectMapper().readTree(new File(System.getProperty("calls", "example/calls.json")));
        VposServer vpos = new VposServer(Integer.getInteger("vpos.port", 0));
        JsHost host = new JsHost(line -> System.out.println("  " + line));
        Map<Integer, android.view.View> views = new LinkedHashMap<>();
        for (JsonNode step : calls) {
            System.out.println("> " + step);
            if (step.has("call")) {
                String[] name = step.get("call").asText().split("\\.");
                List<Object> args = new ArrayList<>();
                for (JsonNode arg : step.path("args")) {
                    args.add(arg.isObject() || arg.isArray() ? arg.toString().replace("$VPOS_URL", vpos.url())
                            : arg.isBoolean() ? (Object) arg.asBoolean() : arg.asText().replace("$VPOS_URL", vpos.url()));
                }
                host.call(name[0], name[1], args.toArray());
            } else if (step.has("view")) {
                Map<String, Object> props = new ObjectMapper().convertValue(step.path("props"), Map.class);
                views.put(step.get("tag").asInt(), host.createView(step.get("view").asText(), step.get("tag").asInt(),
                        props == null ? new LinkedHashMap<>() : props));
            } else if (step.has("press")) {
                views.get(step.get("press").asInt()).performClick();
                host.settle(200);
            } else if (step.has("card")) {
                host.presentCard(step.get("card").asText());
            } else if (step.has("wait")) {
                host.await(step.get("wait").asText(), 60000);
            } else if (step.has("answer")) {
                Map<String, String> extras = new ObjectMapper().convertValue(step.path("extras"), Map.class);
                host.answerStartedActivity(step.get("answer").asInt(), extras == null ? new LinkedHashMap<>() : extras);
            }
        }
        host.settle(500);
        vpos.stop();
    }
}
