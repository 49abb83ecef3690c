/*
 * Drains an InputStream on its own thread, reading it line by line and logging each line longer
 * than two characters at debug level until the stream ends or fails. Call start once after
 * construction; run closes the stream when it finishes, through the try-with-resources reader.
 */
package com.miravex.devicecommons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BurnerStream implements Runnable {
    private Logger log = LoggerFactory.getLogger(this.getClass());
    private InputStream inStream;

    public BurnerStream(final InputStream inStream) {
        this.inStream = inStream;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        try (
                BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
        ) {
            String line;
            while ((line = br.readLine()) != null) {
                // Lines of zero to two characters are read but dropped.
                if (line.length() > 2) {
                    log.debug(line);
                }
            }
        } catch (IOException e) {
            log.debug("Burner Stream error. IO", e);
        } catch (Exception e) {
            log.debug("Burner Stream error.", e);
        }

    }

}
