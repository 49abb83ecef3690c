/*
 * Turns whatever JSON value sits at the annotated property, whether object, array or scalar, back
 * into JSON text, so the property holds raw JSON instead of a mapped object.
 */
package com.miravex.devicecommons.gcs.exchange;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class GcsDataStringDeserializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser jp,
                              DeserializationContext deserializationContext)
                                  throws IOException {

        // The codec is the mapper that started the read; readTree then consumes the current value
        // as a tree.
        ObjectCodec oc = jp.getCodec();
        JsonNode node = oc.readTree(jp);
        // Worked case: a value {"a":1} comes back as the text {"a":1}, and a string value abc
        // comes back with its quotes, as "abc".
        return node.toString();
    }

}
