/*
 * Starts a local GraphQL configuration server on a free port from a JSON file, and points one
 * shared client at it for every test. It reads each configuration type for a known id, then checks
 * that missing, duplicated, invalid, null and unreachable cases give null, empty lists or an error
 * JSON string. It also checks that truncated JSON fails the response check for all nine response
 * types.
 */
package com.miravex.devicecommons.gcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miravex.devicecommons.gcs.exchange.GcsResponse;
import com.miravex.devicecommons.gcs.exchange.GcsResponseCsmConfigType;
import com.miravex.devicecommons.gcs.exchange.GcsResponseCsmRegionConfigType;
import com.miravex.devicecommons.gcs.exchange.GcsResponseDpsConfigType;
import com.miravex.devicecommons.gcs.exchange.GcsResponseDpsRegionConfigType;
import com.miravex.devicecommons.gcs.exchange.GcsResponseKmsConfigType;
import com.miravex.devicecommons.gcs.exchange.GcsResponseStringType;
import com.miravex.devicecommons.gcs.exchange.GcsResponseTdsAutoStartConfigType;
import com.miravex.devicecommons.gcs.exchange.GcsResponseTdsConfigType;
import com.miravex.devicecommons.gcs.exchange.GcsResponseTmsConfigType;
import com.miravex.devicecommons.gcs.model.CsmConfig;
import com.miravex.devicecommons.gcs.model.KmsConfig;
import com.miravex.devicecommons.gcs.model.TmsConfig;

import java.io.File;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.gcs.GcsServer;

/**
 * GcsClient reads each configuration from the GraphQL configuration server stand-in, and
 * reports errors when it can't.
 */
public class GcsClientTest {

    /**
     * Shared by all tests; created once before them and stopped once after them.
     */
    private static GcsServer server;
    private static GcsClient client;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port, and uri() reports the address actually bound.
        server = new GcsServer(0, new File("stubs/servers/standin/gcs/config.json"));
        client = new GcsClient(server.uri());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void readsEveryConfiguration() {
        CsmConfig csm = client.getCsmConfig("vpos-1");
        assertEquals(Integer.valueOf(8443), csm.getServerPort());
        assertEquals("/var/vpos/failed", csm.getFailedTransactionPath());
        // The counts and values asserted here come from the JSON file loaded above.
        assertEquals(2, client.getCsmRegionConfigList("vpos-1").size());
        assertEquals("2", client.getDpsConfig("vpos-1").getNisDashboardRegions());
        assertEquals(Integer.valueOf(4), client.getDpsRegionConfigList("vpos-1").get(0).getProcessors());
        KmsConfig kms = client.getKmsConfig("vpos-1");
        assertEquals(Integer.valueOf(1), kms.getKeyStorageType().getId());
        TmsConfig tms = client.getTmsConfig("vpos-1");
        assertEquals(Boolean.TRUE, tms.getEnableEvents());
        assertEquals("DEBUG", client.getTdsConfig("vpos-1").getLogLevel());
        assertEquals(2, client.getTdsAutoStartConfigs("vpos-1").size());
    }

    @Test
    public void reportsWhatItCannotRead() {
        // A single-config query with no matching row gives null, while a list query gives an empty
        // list.
        assertNull("no row", client.getDpsConfig("nobody"));
        assertTrue(client.getCsmRegionConfigList("nobody").isEmpty());
        // More than one row for a single-config query also gives null.
        assertNull("two rows", client.getDpsConfig("vpos-2"));
        // A quote in the id makes the query invalid, and the result is null.
        assertNull("not a valid query", client.getCsmConfig("a\"b"));
        // A null id gives null here, unlike the empty list returned for an unknown id.
        assertNull(client.getTdsAutoStartConfigs(null));

        // The string form does not hide errors: an argument the server does not accept comes back
        // as JSON with an "errors" key.
        String unknownArgument = client.getGcsResponseString("DpsConfig", Collections.singletonMap("region", "2"), "logLevel");
        assertTrue(unknownArgument, unknownArgument.contains("\"errors\""));
        // A field name containing a space is rejected before any data is returned.
        assertEquals("{\"errors\":[{\"message\":\"Invalid query:\"}],\"data\":null}",
                client.getGcsResponseString("DpsConfig", null, "log level"));

        // Nothing listens on port 1, so the request fails with an IO error. The typed call returns
        // null, and the string call returns the built error response.
        GcsClient down = new GcsClient("http://localhost:1");
        assertNull(down.getTmsConfig("vpos-1"));
        assertEquals(GcsResponse.buildGcsErrorResponse("GCS IO error"), down.getGcsResponseString("TmsConfig", null, "logLevel"));

        // Each valueOf accepts the cut-off text without throwing, so validity is judged only by
        // checkGcsResponse.
        String truncated = "{\"data\":{\"CsmRegionConfig\":[";
        for (GcsResponse response : new GcsResponse[] { GcsResponseCsmConfigType.valueOf(truncated),
                GcsResponseCsmRegionConfigType.valueOf(truncated), GcsResponseDpsConfigType.valueOf(truncated),
                GcsResponseDpsRegionConfigType.valueOf(truncated), GcsResponseKmsConfigType.valueOf(truncated),
                GcsResponseStringType.valueOf(truncated), GcsResponseTdsAutoStartConfigType.valueOf(truncated),
                GcsResponseTdsConfigType.valueOf(truncated), GcsResponseTmsConfigType.valueOf(truncated) }) {
            assertFalse("truncated JSON is no valid response", GcsResponse.checkGcsResponse(response));
        }
    }
}
