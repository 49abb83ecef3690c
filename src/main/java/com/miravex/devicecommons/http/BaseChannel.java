/*
 * Wraps a pooled Apache HttpClient bound to a base URI and sends REST calls built from that URI,
 * optional path arguments and an API name. setUri stores the URI, has initializeHttpClient build a
 * fresh client, which can use TLS when the URI starts with "https", and closes the client it
 * replaced. Subclasses call serverCall, serverPostWithBody or serverGet to get a raw response.
 * They can instead call the synchronized processServer* methods, which pass the response through
 * processHttpResponse to read the body, release the entity and return an HttpResponseData.
 */
package com.miravex.devicecommons.http;

import com.miravex.devicecommons.annotations.NoLogging;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BaseChannel {

    private static final Log LOG = LogFactory.getLog(BaseChannel.class);

    /**
     * Replaced on every setUri. It is protected so subclasses can execute their own requests on it
     * or assign it in an override of initializeHttpClient.
     */
    protected CloseableHttpClient httpclient;
    /**
     * Base of every request path. initializeHttpClient reads it, so it must be assigned before
     * that method runs.
     */
    private String uri;

    public BaseChannel(final String uri) {
        setUri(uri);
    }

    /**
     * This runs on every setUri, including from the constructor, so an override runs before the
     * subclass constructor body. A URI whose scheme is "https" takes the TLS branch.
     */
    protected void initializeHttpClient() {

        final CredentialsProvider credsProvider = new BasicCredentialsProvider();

        if (uri.startsWith("https")) {

            SSLContext ctx = null;
            try {
                ctx = SSLContext.getInstance("TLS");
                // Null key and trust managers make the context use the JVM's default key managers
                // and default trust store.
                ctx.init(null, null, new SecureRandom());
            } catch (final KeyManagementException e) {
                LOG.error("", e);
            } catch (final NoSuchAlgorithmException e) {
                LOG.error("", e);
            }

            final SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(ctx);

            // Only "https" is registered, so this client's pool can open TLS connections only; a
            // plain "http" request through it fails with an unsupported-scheme error.
            final Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("https", sslSocketFactory).build();

            final PoolingHttpClientConnectionManager httpClientConnectionManager = new PoolingHttpClientConnectionManager(
                socketFactoryRegistry);

            httpclient = HttpClients.custom().setSSLSocketFactory(sslSocketFactory)
                .setConnectionManager(httpClientConnectionManager)
                .build();
        } else {
            // The default connection manager registers both plain "http" and "https" socket
            // factories with system defaults.
            final PoolingHttpClientConnectionManager httpClientConnectionManager = new PoolingHttpClientConnectionManager();

            httpclient = HttpClients.custom().setConnectionManager(httpClientConnectionManager)
                .build();
        }
    }

    /**
     * The request URL is the base URI, then each arg, then api, all joined by "/". A GET carries
     * the parameters as a query string; any other verb posts them as JSON. The response is
     * returned unread, so the caller must consume its entity.
     */
    protected HttpResponse serverCall(final HttpVerb verb, final String api,
        final Map<String, Object> parameters, final Object... args) throws IOException {
        String parameterizedUri = uri;

        // allow arguments to be added to the REST URI
        for (final Object arg : args) {
            parameterizedUri += "/" + arg.toString();
        }

        parameterizedUri += "/" + api;

        LOG.trace("Contacting " + parameterizedUri);

        HttpResponse response;

        // Only GET builds a query string; POST and every other verb take the JSON branch.
        if (verb == HttpVerb.GET) {
            final List<NameValuePair> qparams = new LinkedList<NameValuePair>();
            for (final Map.Entry<String, Object> parameter : parameters.entrySet()) {
                // Null values are dropped, so the query never carries a "key=null" pair.
                if (parameter.getValue() == null) {
                    continue;
                }
                qparams.add(new BasicNameValuePair(parameter.getKey(), parameter.getValue().toString()));
            }

            // An empty parameter map still appends "?", giving a URL that ends in "?" with no
            // query. The map itself must be non-null, because entrySet is called on it.
            final HttpGet httpget = new HttpGet(parameterizedUri + "?" + URLEncodedUtils.format(qparams, "utf-8"));

            response = httpclient.execute(httpget);
        } else {

            final HttpPost httppost = new HttpPost(parameterizedUri);

            // Parameters are sent as a JSON body.

            final ContentType contentType = ContentType.create("application/json", "UTF-8");
            // A new ObjectMapper serializes the map, so a map of id to 5 becomes {"id":5}. A
            // serialization failure is a JsonProcessingException, which is an IOException and
            // propagates.
            final org.apache.http.entity.StringEntity stringEntity = new org.apache.http.entity.StringEntity(
                new ObjectMapper().writeValueAsString(parameters), contentType);

            httppost.setEntity(stringEntity);

            response = httpclient.execute(httppost);
        }
        // Both outcomes are logged at trace level, and the response is returned whether or not the
        // status is 200.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            LOG.trace("HTTP Response Status: " + response.getStatusLine().toString());
        } else {
            LOG.trace("HTTP Response Status: " + response.getStatusLine().toString());
        }

        return response;
    }

    /**
     * Posts a JSON string the caller has already built, rather than serializing a map. A non-200
     * status is logged at error level.
     */
    protected HttpResponse serverPostWithBody(final String api, final String body, final Object... args)
        throws IOException {
        String parameterizedUri = uri;

        // allow arguments to be added to the REST URI
        for (final Object arg : args) {
            parameterizedUri += "/" + arg.toString();
        }

        parameterizedUri += "/" + api;

        LOG.trace("[" + getClass().getName() + "] contacting " + parameterizedUri);

        final HttpPost httppost = new HttpPost(parameterizedUri);

        final ContentType contentType = ContentType.create("application/json", "UTF-8");
        final org.apache.http.entity.StringEntity stringEntity = new org.apache.http.entity.StringEntity(body, contentType);

        httppost.setEntity(stringEntity);

        final HttpResponse response = httpclient.execute(httppost);

        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            LOG.trace("HTTP Response Status: " + response.getStatusLine().toString());
        } else {
            LOG.error("HTTP Response Status: " + response.getStatusLine().toString());
        }

        return response;
    }

    /**
     * Unlike serverCall, a null args array adds no path segments. A null parameter list adds no
     * "?" at all, but an empty list still appends "?".
     */
    protected HttpResponse serverGet(final String api, final List<NameValuePair> parameters, final Object... args)
        throws IOException {
        String parameterizedUri = uri;

        // allow arguments to be added to the REST URI
        if (args != null) {
            for (final Object arg : args) {
                parameterizedUri += "/" + arg.toString();
            }
        }

        parameterizedUri += "/" + api;

        LOG.trace("Contacting " + parameterizedUri);

        String fullUri = parameterizedUri;

        if (parameters != null) {
            fullUri = parameterizedUri + "?" + URLEncodedUtils.format(parameters, "utf-8");
        }

        final HttpGet httpget = new HttpGet(fullUri);

        final HttpResponse response = httpclient.execute(httpget);

        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            LOG.trace("HTTP Response Status: " + response.getStatusLine().toString());
        } else {
            LOG.error("HTTP Response Status: " + response.getStatusLine().toString());
        }

        return response;
    }

    @NoLogging
    public final void setUri(final String uri) {
        // Captured first because initializeHttpClient overwrites the field with the new client.
        final CloseableHttpClient previous = httpclient;
        // The URI is assigned before initialization because initializeHttpClient picks its branch
        // from it.
        this.uri = uri;
        initializeHttpClient();
        // On the first call there is no previous client. The identity check stops an override that
        // keeps the same client object from having it closed.
        if (previous != null && previous != httpclient) {
            try {
                previous.close();
            } catch (final IOException e) {
                LOG.error("", e);
            }
        }

        LOG.trace(String.format("[" + getClass().getName() + "] set rest client uri to [%s]", this.uri));
    }

    @NoLogging
    public final String getUri() {
        return uri;
    }

    /**
     * Synchronized on the channel, so only one processServer* call per instance runs at a time.
     * Each call sends the request and turns the response into an HttpResponseData.
     */
    protected synchronized HttpResponseData processServerCall(final HttpVerb type, final String api,
        final Map<String, Object> parameters, final Object... uriArgs) throws IOException{
        final HttpResponse response = serverCall(type, api, parameters, uriArgs);
        return processHttpResponse(api, response);
    }

    protected synchronized HttpResponseData processServerPostWithBody(final String api, final String body, final Object... uriArgs) throws IOException{
        final HttpResponse response = serverPostWithBody(api, body, uriArgs);
        return processHttpResponse(api, response);
    }

    /**
     * The whole body is read into a string before the status is taken. A response without an
     * entity gives empty content.
     */
    protected HttpResponseData processHttpResponse(final String api, final HttpResponse response)
        throws IOException {
        final String content = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());

        final int status = response.getStatusLine().getStatusCode();

        // Release the response entity
        EntityUtils.consume(response.getEntity());

        LOG.trace("Server call to " + api + ", response:(" + status + ") " + content);

        // The recorded call joins getUri() and api directly, with no "/" and without the path
        // arguments.
        return new HttpResponseData(getUri() + api, content, status);
    }
}
