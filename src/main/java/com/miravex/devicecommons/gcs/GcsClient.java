package com.miravex.devicecommons.gcs;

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
import com.miravex.devicecommons.gcs.model.CsmRegionConfig;
import com.miravex.devicecommons.gcs.model.DpsConfig;
import com.miravex.devicecommons.gcs.model.DpsRegionConfig;
import com.miravex.devicecommons.gcs.model.KmsConfig;
import com.miravex.devicecommons.gcs.model.TdsAutoStartConfig;
import com.miravex.devicecommons.gcs.model.TdsAutoStartConfigs;
import com.miravex.devicecommons.gcs.model.TdsConfig;
import com.miravex.devicecommons.gcs.model.TmsConfig;
import com.miravex.devicecommons.http.BaseChannel;
import com.miravex.devicecommons.http.HttpResponseData;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the GCS Client for single GCS client.
 *
 */
public class GcsClient extends BaseChannel {

	private static final String DEFAULT_GCS_URI = "http://127.0.0.1:8580";
	private static final String GRAPH_QL_ENDPOINT = "graphql";
	private static final Logger LOGGER = LoggerFactory.getLogger(GcsClient.class);

	/**
	 * Created only in the constructors through init(). A field marked transient is not restored by
	 * Java deserialization, and init() is not rerun then.
	 */
	protected transient ObjectMapper objectMapper;

	/**
	 * Create a new GcsClient.
	 */
	public GcsClient() {
		// Local address on port 8580, used when no URI is given.
		super(DEFAULT_GCS_URI);
		init();
	}

	/**
	 * Create a GcsClient which wraps another GcsClient.
	 *
	 * @param client , the client the wrap
	 */
	public GcsClient(GcsClient client) {
		super(DEFAULT_GCS_URI);
		if (client != null) {
			setUri(client.getUri());
		}
		init();
	}

	/**
	 * Create a new GcsClient with specified GCS URI.
	 *
	 * @param uri the gcs end point
	 */
	public GcsClient(String uri) {
		super(uri);
		init();
	}

	private void init() {
		objectMapper = new ObjectMapper();
	}

	/**
	 * Send a query to the configuration server and returns the response as a Java object.
	 *
	 * @param tableName  , configuration type name for example DpsConfig
	 * @param conditions , a map of conditions for the query, for example for single group condition:<br>
	 *                   { "serverUid": "12345" }
	 * @param fields     , list of fields to query for example LocalIP
	 * @return GcsResponseType , return query configuration response as a Java object that may contain any of the selected fields specified.
	 */
	public GcsResponse getConfiguration(String tableName, Map<String, String> conditions, final String... fields) {
		// Error strings from getGcsResponseString go through the same parse, so failures surface
		// inside the returned GcsResponse.
		String gcsResponseString = getGcsResponseString(tableName, conditions, fields);
		GcsResponse response = GcsResponseStringType.valueOf(gcsResponseString);
		return response;
	}

	/**
	 * Send a query to the configuration server and returns the response as a Java object.
	 *
	 * @param tableName  , configuration type name for example DpsConfig
	 * @param conditions , a map of conditions for the query, for example for single group condition:
	 *                   { "serverUid": "12345" }
	 * @param fields     , list of fields to query for example LocalIP
	 * @return :
	 * return query configuration response as String - may contain any of the selected fields specified.
	 */
	public String getGcsResponseString(String tableName, Map<String, String> conditions, String... fields) {

		GcsQuery query = new GcsQuery(tableName, conditions, fields);
		String gcsResponseString = null;

		String errorMessage = null;
		if (query.isValid()) {
			try {
				// The body is the JSON built by GcsQuery, posted to "/graphql" relative to the
				// channel URI.
				HttpResponseData responseData = processServerPostWithBody("/" + GRAPH_QL_ENDPOINT, query.getQuery());
				if (responseData.isSuccess()) {
					gcsResponseString = responseData.getHttpResponse();
				} else {
					errorMessage = "GCS returned error:" + objectMapper.writeValueAsString(responseData);
					LOGGER.error(errorMessage);
				}
			} catch (Exception e) {
				LOGGER.error("GCS IO error", e);
				errorMessage = "GCS IO error";
			}
		} else {
			// getQuery returns an empty string for an invalid query, so this message holds only
			// the prefix.
			errorMessage = "Invalid query:" + query.getQuery();
			LOGGER.error(errorMessage);
		}
		// use error message if provided, or the result from the request
		String result = errorMessage != null ? GcsResponse.buildGcsErrorResponse(errorMessage) : gcsResponseString;
		return result;
	}

	/**
	 * Always queries with the single condition serverUid. A null serverUid makes the query
	 * invalid, which yields an error response rather than an exception. A null fieldList throws
	 * NullPointerException.
	 */
	private String getVposGcsResponseString(String tableName, List<String> fieldList, String serverUid) {

		String[] fields = fieldList.toArray(new String[fieldList.size()]);

		Map<String, String> conditions = new HashMap<>();
		conditions.put("serverUid", serverUid);

		String gcsResponseString = getGcsResponseString(tableName, conditions, fields);
		return gcsResponseString;
	}

	/**
	 * Return the vpos server instance configuration object for the supplied vpos server uid from the GCS server.
	 *
	 * @param serverUid , the uid vpos
	 * @return CsmConfig, return CSM configuration as a Java object that may contain any of the selected fields specified.
	 */
	public CsmConfig getCsmConfig(String serverUid) {
		GcsResponseCsmConfigType gcsResponse = GcsResponseCsmConfigType.valueOf(getVposGcsResponseString("CsmConfig", CsmConfig.getFields(), serverUid));
		if (GcsResponseCsmConfigType.checkGcsResponse(gcsResponse)) {
			CsmConfig[] configs = gcsResponse.getCsmConfig();
			// Exactly one row is accepted. Zero or several rows both end in a null return, after
			// logging.
			if (configs.length == 1) {
				return configs[0];
			} else if (configs.length == 0) {
				LOGGER.error("CSM - no CsmConfig from GCS (serverUid:" + serverUid + ").");
			} else {
				LOGGER.error("CSM - too many CsmConfigs from GCS (serverUid:" + serverUid + "), ignoring DB config.");
			}
		} else {
			LOGGER.error("CSM - cannot get config from the GCS.");
		}
		return null;
	}

	/**
	 * Return the vpos server instance configuration object for the supplied vpos server uid from the GCS server.
	 *
	 * @param serverUid , the uid vpos
	 * @return CSM Region configuration object List
	 */
	public List<CsmRegionConfig> getCsmRegionConfigList(String serverUid) {
		// The list is returned empty when the response is valid but has no rows. On failure the
		// method returns null, so callers must check for both.
		List<CsmRegionConfig> csmRegionConfigList = new ArrayList<>();
		GcsResponseCsmRegionConfigType gcsResponse = GcsResponseCsmRegionConfigType.valueOf(getVposGcsResponseString("CsmRegionConfig", CsmRegionConfig.getFields(), serverUid));

		if (GcsResponseCsmRegionConfigType.checkGcsResponse(gcsResponse)) {
			CsmRegionConfig[] csmRegions = gcsResponse.getCsmRegionConfig();
			for (CsmRegionConfig csmRegion : csmRegions) {
				csmRegionConfigList.add(csmRegion);
			}
			return csmRegionConfigList;
		}
		if (LOGGER.isErrorEnabled()) {
			LOGGER.error("CSM - cannot get region config from the GCS.");
		}
		return null;
	}

	/**
	 * Return the vpos server instance configuration object for the supplied vpos server uid from the GCS server.
	 *
	 * @param serverUid , the uid vpos
	 * @return DPS configuration object
	 */
	public DpsConfig getDpsConfig(String serverUid) {
		// Holds the raw response string, which may be an error response; it is logged at debug
		// level before parsing.
		String time1 = getVposGcsResponseString("DpsConfig", DpsConfig.getFields(), serverUid);
		LOGGER.debug("got GCS response string: {}", time1);
		GcsResponseDpsConfigType gcsResponse = GcsResponseDpsConfigType.valueOf(time1);
		if (GcsResponseDpsConfigType.checkGcsResponse(gcsResponse)) {
			DpsConfig[] configs = gcsResponse.getDpsConfig();
			if (configs.length == 1) {
				return configs[0];
			} else if (configs.length == 0) {
				LOGGER.error("DPS - no DpsConfig from GCS (serverUid:{}).", serverUid);
			} else {
				LOGGER.error("DPS - too many DpsConfigs from GCS (serverUid:{}), ignoring DB config.", serverUid);
			}
		} else {
			LOGGER.error("DPS - cannot get config from the GCS.");
		}
		return null;
	}

	/**
	 * Return the vpos server instance region configuration object for the supplied vpos server uid from the GCS server.
	 *
	 * @param serverUid , the uid vpos
	 * @return DPS Region configuration object List
	 */
	public List<DpsRegionConfig> getDpsRegionConfigList(String serverUid) {
		// The list is returned empty when the response is valid but has no rows. On failure the
		// method returns null, so callers must check for both.
		List<DpsRegionConfig> dpsRegionConfigList = new ArrayList<>();
		GcsResponseDpsRegionConfigType gcsResponse = GcsResponseDpsRegionConfigType.valueOf(getVposGcsResponseString("DpsRegionConfig", DpsRegionConfig.getFields(), serverUid));

		if (GcsResponseDpsRegionConfigType.checkGcsResponse(gcsResponse)) {
			DpsRegionConfig[] dpsRegions = gcsResponse.getDpsRegionConfig();
			for (DpsRegionConfig dpsRegion : dpsRegions) {
				dpsRegionConfigList.add(dpsRegion);
			}
			return dpsRegionConfigList;
		}
		if (LOGGER.isErrorEnabled()) {
			LOGGER.error("DPS - cannot get region config from the GCS.");
		}
		return null;
	}

	/**
	 * Return the vpos server instance KMS configuration object for the supplied vpos server uid from the GCS server.
	 *
	 * @param serverUid , the uid vpos
	 * @return Null is returned in cases of error.
	 */
	public KmsConfig getKmsConfig(String serverUid) {

		GcsResponseKmsConfigType gcsResponse = GcsResponseKmsConfigType.valueOf(getVposGcsResponseString("KmsConfig", KmsConfig.getFields(), serverUid));
		if (GcsResponse.checkGcsResponse(gcsResponse)) {
			KmsConfig[] configs = gcsResponse.getKmsConfig();
			if (configs.length == 1) {
				return configs[0];
			} else if (configs.length == 0) {
				LOGGER.error("KMS - no KmsConfig from GCS (serverUid:{}).", serverUid);
			} else {
				LOGGER.error("KMS - too many KmsConfigs from GCS (serverUid:{}), ignoring DB config.", serverUid);
			}
		} else {
			LOGGER.error("KMS - cannot get config from the GCS.");
		}
		return null;
	}

	/**
	 * Return the vpos server instance TMS configuration object for the supplied vpos server uid from the GCS server.
	 *
	 * @param serverUid , the uid vpos
	 * @return TMS configuration object, or null in cases of error
	 */
	public TmsConfig getTmsConfig(String serverUid) {
		GcsResponseTmsConfigType gcsResponse = GcsResponseTmsConfigType.valueOf(getVposGcsResponseString("TmsConfig", TmsConfig.getFields(), serverUid));
		if (GcsResponse.checkGcsResponse(gcsResponse)) {
			TmsConfig[] configs = gcsResponse.getTmsConfig();
			if (configs.length == 1) {
				return configs[0];
			} else if (configs.length == 0) {
				LOGGER.error("TMS - no TmsConfig from GCS (serverUid:{}).", serverUid);
			} else {
				LOGGER.error("TMS - too many TmsConfigs from GCS (serverUid:{}), ignoring DB config.", serverUid);
			}
		} else {
			LOGGER.error("TMS - cannot get config from the GCS.");
		}
		return null;
	}

	/**
	 * Return the vpos server instance TDS configuration object for the supplied vpos server uid from the GCS server.
	 *
	 * @param serverUid , the uid vpos
	 * @return TDS configuration object, or null in cases of error
	 */
	public TdsConfig getTdsConfig(String serverUid) {
		GcsResponseTdsConfigType gcsResponse = GcsResponseTdsConfigType.valueOf(getVposGcsResponseString("TdsConfig", TdsConfig.getFields(), serverUid));
		if (GcsResponse.checkGcsResponse(gcsResponse)) {
			TdsConfig[] configs = gcsResponse.getTdsConfig();
			if (configs.length == 1) {
				return configs[0];
			} else if (configs.length == 0) {
				LOGGER.error("no TdsConfig from GCS (serverUid:{}).", serverUid);
			} else {
				LOGGER.error("too many TdsConfigs from GCS (serverUid:{}), ignoring DB config.", serverUid);
			}
		} else {
			LOGGER.error("TDS - cannot get config from the GCS.");
		}
		return null;
	}

	/**
	 * Return the list of tds auto start configuration objects for the supplied vpos server uid from the GCS server.
	 *
	 * @param serverUid , the uid vpos
	 * @return list of tds auto start configs objects
	 */
	public TdsAutoStartConfigs getTdsAutoStartConfigs(String serverUid) {
		TdsAutoStartConfigs tdsAutoStartConfigs = new TdsAutoStartConfigs();
		// A null serverUid is rejected before any request is made; the other getters send it and
		// fail on query validation. On failure the result is null, not an empty
		// TdsAutoStartConfigs.
		if (serverUid != null) {
			GcsResponseTdsAutoStartConfigType gcsResponse = GcsResponseTdsAutoStartConfigType.valueOf(getVposGcsResponseString("TdsAutoStartConfig", TdsAutoStartConfig.getFields(), serverUid));
			if (GcsResponseTdsAutoStartConfigType.checkGcsResponse(gcsResponse)) {
				TdsAutoStartConfig[] tdsAutoStartConfigArray = gcsResponse.getTdsAutoStartConfig();
				tdsAutoStartConfigs.addAll(TdsAutoStartConfigs.fromArray(tdsAutoStartConfigArray, serverUid));
				return tdsAutoStartConfigs;
			} else {
				LOGGER.error("TDS AutoStart - cannot get config from the GCS.");
			}
		} else {
			LOGGER.error("TDS AutoStart - cannot process null serverUid.");
		}
		return null;
	}

}
