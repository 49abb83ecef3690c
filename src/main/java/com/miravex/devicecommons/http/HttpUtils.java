/*
 * Static helpers for one-shot HTTP transfers and reachability checks. The HttpClient-based
 * downloads and uploads each get a new client from createHttpClientWithTimeout, run one GET or
 * POST, and close that client in a finally block. Text downloads go through performDownload, which
 * can also save the data to a file; downloadBinaryFile streams the body to disk; the postFile
 * variants upload a file as multipart or as a raw body. I/O and protocol failures are logged and
 * reported as null or false. All helpers log through the static LOGGER, which changeLogger can
 * rename.
 */
package com.miravex.devicecommons.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtils {

    /**
     * Used for the connect, connection-lease and socket-read timeouts when no positive timeout is
     * given: 30000 ms is 30 seconds.
     */
    private static final int DEFAULT_TIMEOUT_IN_MS = 30000;

    /**
     * The value downloadBinaryFile's response handler returns on success; the caller compares
     * against it, ignoring case.
     */
    private static final String GOOD_RESPONSE = "OK";

    /**
     * Not final so changeLogger can replace it. Being static, the replacement applies to every
     * later call in the class.
     */
    protected static Logger LOGGER = LoggerFactory.getLogger(HttpUtils.class);

    public static String downloadTextFile(final String url, final String outputFile, final int timeout) {
        String returnResponse = null;

        // A zero or negative timeout falls back to the overload that uses the default.
        if (timeout > 0) {
            returnResponse = performDownload(url, outputFile, timeout);
        } else {
            returnResponse = downloadTextFile(url, outputFile);
        }

        return returnResponse;
    }

    public static String downloadTextFile(final String url, final String outputFile) {

        return performDownload(url, outputFile, DEFAULT_TIMEOUT_IN_MS);
    }

    public static String downloadData(final String url, final int timeout) {

        if (timeout > 0) {
            // An empty output path makes performDownload return the data without writing a file.
            return performDownload(url, "", timeout);
        } else {
            return performDownload(url, "", DEFAULT_TIMEOUT_IN_MS);
        }
    }

    public static String downloadData(final String url) {

        return performDownload(url, "", DEFAULT_TIMEOUT_IN_MS);
    }

    public static boolean downloadBinaryFileNIO(final String url, final String localFilePath, final boolean useHttp) {
        boolean downloadStatus = false;
        try {
            URL httpURL = null;
            if (useHttp) {
                httpURL = new URL("http://" + url);
            } else {
                httpURL = new URL(url);
            }

            try (final ReadableByteChannel rbc = Channels.newChannel(httpURL.openStream());
                 final FileOutputStream fos = new FileOutputStream(localFilePath)) {
                // A count of Long.MAX_VALUE makes transferFrom copy until the source is exhausted.
                // Both channels are closed by the try-with-resources block.
                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            }
            // Reached only when the copy finished without an exception; any exception, including a
            // malformed URL, leaves the result false.
            downloadStatus = true;
        } catch (final Exception e) {
            LOGGER.warn("Exception downloading file" + e);
        }

        return downloadStatus;
    }

    public static boolean downloadBinaryFile(final String url, final String localFilePath, final boolean useHttp) {
        return downloadBinaryFile(url, localFilePath, useHttp, DEFAULT_TIMEOUT_IN_MS);
    }

    /**
     * A 2xx body is streamed to localFilePath. The method returns true only when the handler
     * returns "OK"; other statuses and I/O errors give false.
     */
    public static boolean downloadBinaryFile(final String url, final String localFilePath, final boolean useHttp, final int timeout) {
        boolean downloadStatus = false;
        final CloseableHttpClient httpClient = createHttpClientWithTimeout(timeout);
        try {
            HttpGet httpget;

            if (useHttp) {
                httpget = new HttpGet("http://" + url);
            } else {
                httpget = new HttpGet(url);
            }

            LOGGER.debug("Executing request {}", httpget.getRequestLine());
            final ResponseHandler<String> responseHandler = response -> {
                final int status = response.getStatusLine().getStatusCode();
                // Only statuses 200 to 299 count as success, so a redirect or 304 goes to the
                // error branch.
                if (status >= 200 && status < 300) {
                    final InputStream inputStream = response.getEntity().getContent();
                    final File targetFile = new File(localFilePath);
                    try (final OutputStream outStream = new FileOutputStream(targetFile)) {

                        // Copies in 32 KiB chunks. The loop ends when read returns -1 at end of
                        // stream.
                        final byte[] buffer = new byte[32 * 1024];
                        int bytesRead;

                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            outStream.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        inputStream.close();
                    }
                } /* End of if */
                else {
                    LOGGER.error("Returned status code({}), reason({})", status,
                        response.getStatusLine().getReasonPhrase());
                    // Thrown from the handler and passed on by execute; the catch below turns it
                    // into a false result.
                    throw new ClientProtocolException("Unexpected response status: " + status);
                } /* End of else */
                return "OK";
            }; /* End of responseHandler */

            try {
                // Executing with a handler makes HttpClient consume the entity and release the
                // connection once the handler returns.
                final String response = httpClient.execute(httpget, responseHandler);
                if (response.equalsIgnoreCase(GOOD_RESPONSE)) {
                    downloadStatus = true;
                }
            } catch (final ClientProtocolException e) {
                LOGGER.error("ClientProtocolException - " + e);
            } catch (final IOException e) {
                LOGGER.error("IOException - " + e);
            }
        } /* End of try */
        finally {
            // Each call owns its client, so it is closed on every path, including failures.
            try {
                httpClient.close();
            } catch (final IOException e) {
                LOGGER.error("IOException in handle response", e);
            }

            LOGGER.debug("Connection closed.");
        }
        return downloadStatus;
    }

    public static boolean downloadBinaryFile(final String url, final String localFilePath) {
        // Defaults useHttp to true, so the url is expected without a scheme.
        return downloadBinaryFile(url, localFilePath, true);
    }
    
    public static ResourceData isReachable(final String url) {
        final String[] split = url.split(":");
        boolean isReachable = false;
        final String hostName = split[0];
        String errorMessage = null;
        try {
            if (split.length == 1) {
                // With no colon, the whole string is resolved and probed with
                // InetAddress.isReachable, using a 2000 ms timeout.
                final InetAddress ipAddress = InetAddress.getByName(url);
                isReachable = ipAddress.isReachable(2000);
            } else if (split.length > 1 && org.apache.commons.lang.StringUtils.isNotBlank(split[1])) {
                // A non-numeric port throws NumberFormatException, which is not caught here.
                final int port = Integer.parseInt(split[1]);
                final SocketAddress socketAddress = new InetSocketAddress(hostName, port);
                Socket socket = null;
                socket = new Socket();
                try {
                    // A TCP connect that succeeds within 2000 ms counts as reachable; the socket
                    // is closed right away in the finally block.
                    socket.connect(socketAddress, 2000);
                    isReachable = true;
                } finally {
                    socket.close();
                }
            }
    
        } catch (final UnknownHostException e) {
            // An unresolvable host is caught before the broader IOException and recorded without
            // logging.
            errorMessage = e.toString();
        } catch (final IOException e) {
            LOGGER.error("IO exception when checking is reachable for " + url, e);            
            errorMessage = e.toString();

        }
        final ResourceData resourceData = new ResourceData();
        resourceData.setErrorMessage(errorMessage);
        resourceData.setIsReachable(isReachable);
        return resourceData;
    }
 
    public static boolean postFile(final String inputFile, final String postUrl) {
        return postFile(inputFile, postUrl, DEFAULT_TIMEOUT_IN_MS);
    }
    
    /**
     * Sends a multipart POST with a single part, whose part name and file name are both the
     * inputFile path. Any 2xx status counts as success; the response body is never read.
     */
    public static boolean postFile(final String inputFile, final String postUrl, final int timeout) {
        final CloseableHttpClient httpclient = createHttpClientWithTimeout(timeout);

        final HttpPost httppost = new HttpPost(postUrl);
        final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        final FileBody fileBody = new FileBody(new File(inputFile), ContentType.APPLICATION_OCTET_STREAM,
            inputFile);
        builder.addPart(inputFile, fileBody);
        final HttpEntity entity = builder.build();
        httppost.setEntity(entity);

        HttpResponse response;
        boolean postStatus = false;
        try {
            response = httpclient.execute(httppost);
            final int responseCode = response.getStatusLine().getStatusCode();
            if ( responseCode < 300 && responseCode >= 200 ){
                postStatus = true;
            }
            
        } catch (final IOException e) {
            // An I/O failure, including an unreadable file, leaves the result false.
            e.printStackTrace();
            LOGGER.error("Unable to send file:"+inputFile + " to url:"+postUrl);
        } finally {
            try {
                httpclient.close();
            } catch (final IOException e) {
                LOGGER.error("IOException in handle response", e);
            }
        }

        return postStatus;
    }

    public static boolean postFile(final String contentLocation, final String inputFile, final String postUrl) {
        return postFile(contentLocation, inputFile, postUrl, DEFAULT_TIMEOUT_IN_MS);
    }
    
    public static boolean postFile(final String contentLocation, final String inputFile, final String postUrl, final int timeout) {
        final CloseableHttpClient httpclient = createHttpClientWithTimeout(timeout);
        final HttpPost httppost = new HttpPost(postUrl);

        // The only difference from the three-argument postFile: this Content-Location header
        // carries contentLocation.
        httppost.addHeader("Content-Location", contentLocation);

        final FileBody fileBody = new FileBody(new File(inputFile), ContentType.APPLICATION_OCTET_STREAM,
            inputFile);
        final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addPart(inputFile, fileBody);
        final HttpEntity entity = builder.build();

        httppost.setEntity(entity);

        HttpResponse response;
        boolean httpResponseStatus = false;
        try {
            response = httpclient.execute(httppost);
            final int responseCode = response.getStatusLine().getStatusCode();
            if ( responseCode < 300 && responseCode >= 200 ){
                httpResponseStatus = true;
            }
        } catch (final IOException e) {
            e.printStackTrace();
            LOGGER.error("Unable to send file:"+inputFile + " to url:"+postUrl);
        } finally {
            try {
                httpclient.close();
            } catch (final IOException e) {
                LOGGER.error("IOException in handle response", e);
            }
        }

        return httpResponseStatus;
    }

    public static boolean postFilePlainBinary(final String inputFile, final String postUrl) {
        return postFilePlainBinary(inputFile, postUrl, DEFAULT_TIMEOUT_IN_MS);
    }

    /**
     * Posts the file as the raw request body rather than as multipart. Any 2xx status counts as
     * success.
     */
    public static boolean postFilePlainBinary(final String inputFile, final String postUrl, final int timeout) {
        final CloseableHttpClient httpclient = createHttpClientWithTimeout(timeout);

        final HttpPost httppost = new HttpPost(postUrl);

        final FileEntity fileEntity = new FileEntity(new File(inputFile),
            ContentType.create("application/x-zip-compressed"));

        httppost.setEntity(fileEntity);
        // Sets the header explicitly, in addition to the content type given to the entity.
        httppost.setHeader("Content-Type", "application/x-zip-compressed");

        HttpResponse response;
        boolean postStatus = false;
        try {
            response = httpclient.execute(httppost);

            final int responseCode = response.getStatusLine().getStatusCode();
            if ( responseCode < 300 && responseCode >= 200 ){
                postStatus = true;
            }

            LOGGER.debug("postFilePlainBinary: Status Code is " + response.getStatusLine().getStatusCode());
        } catch (final IOException e) {
            e.printStackTrace();
            LOGGER.error("Unable to send file:"+inputFile + " to url:"+postUrl);
        } finally {
            try {
                httpclient.close();
            } catch (final IOException e) {
                LOGGER.error("IOException in handle response", e);
            }
        }

        return postStatus;
    }

    public static void changeLogger(final String parentClassName) {
        if ((parentClassName != null) && (parentClassName.length() != 0)) {
            // Renames the logger to the parent name plus ".HttpUtils", so "a.b.Device" becomes
            // "a.b.Device.HttpUtils". A null or empty name leaves the logger unchanged.
            LOGGER = LoggerFactory.getLogger(parentClassName + "." + HttpUtils.class.getSimpleName());
        }
    }

    public static void changeLogger(final Logger parentClassLogger) {
        if (parentClassLogger != null) {
            // Delegates using the given logger's name; a null logger changes nothing.
            final String parentClassName = parentClassLogger.getName();
            changeLogger(parentClassName);
        }
    }

    private static CloseableHttpClient createHttpClientWithTimeout(final int timeout){
        // One value sets all three timeouts: connect, leasing a pooled connection, and waiting for
        // data on the socket.
        final RequestConfig requestConfig = RequestConfig.custom()
                            .setConnectTimeout(timeout)
                            .setConnectionRequestTimeout(timeout)
                            .setSocketTimeout(timeout)
                            .build();

        // useSystemProperties makes the client read JVM system properties such as proxy settings.
        // Each call builds a new client, which the caller must close.
        final CloseableHttpClient httpclient = HttpClientBuilder.create()
            .setDefaultRequestConfig(requestConfig)
            .useSystemProperties()
            .build();

        return httpclient;
    }

    private static String performDownload(final String url, final String outputFile, final int timeout) {
        String downloadStatus = null;
        final CloseableHttpClient httpclient = createHttpClientWithTimeout(timeout);
        try {
            // Create a custom response handler
            final ResponseHandler<String> responseHandler = response -> {
                final int status = response.getStatusLine().getStatusCode();
                if (status >= 200 && status < 300) {
                    // Reads the whole body into memory with IOUtils.toString, which uses the
                    // platform default charset. FileUtils.writeStringToFile also writes with that
                    // charset.
                    final String theData = IOUtils.toString(response.getEntity().getContent());
                    if (!outputFile.isEmpty()) {
                        FileUtils.writeStringToFile(new File(outputFile), theData);
                    }

                    return theData;
                }

                LOGGER.error("Returned status code({}), reason({})", status,
                    response.getStatusLine().getReasonPhrase());
                // An empty string marks a non-2xx status for the caller below.
                return "";
            }; /* End of responseHandler */

            LOGGER.info("url = {}", url);
            try {
                final HttpGet httpGet = new HttpGet(url);
                LOGGER.debug("Executing request: {}", httpGet.getRequestLine());

                final String response = httpclient.execute(httpGet, responseHandler);
                // An empty 2xx body looks the same as an error status, and both give null.
                // Returning here still runs the finally block, which closes the client.
                if (response.equalsIgnoreCase("")) {
                    // Error status displayed in handler, no need to print here again
                    return null;
                } else {
                    downloadStatus = response;
                }
            } catch (final ClientProtocolException ex) {
                // Each caught exception leaves downloadStatus null, so the caller gets null.
                LOGGER.error("ClientProtocolException", ex);
            } catch (final IOException ex) {
                LOGGER.error("IOException ", ex);
            } catch (final Exception ex) {
                LOGGER.error("Exception: ", ex);
            }           
        } /* End of try */
        finally {
            try {
                httpclient.close();

            } catch (final IOException e) {
                LOGGER.error("IOException in handle response.", e);
            }

            LOGGER.debug("Connection closed.");
        }
        return downloadStatus;
    }

}
