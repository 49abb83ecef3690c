/*
 * Builds a GraphQL schema from the data file with one list field per TABLES entry; given a
 * serverUid string, that field returns the rows of the same-named JSON array whose serverUid text
 * matches it. Row types follow each model's static getFields list: an int, boolean or String Java
 * field of that name maps to Int, Boolean or String, and any other type becomes a nested object
 * built from the names inside the entry's braces. Every request body's query text is executed and
 * answered with status 200, with an errors list added when execution reports any.
 */
package standin.gcs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miravex.devicecommons.gcs.model.CsmConfig;
import com.miravex.devicecommons.gcs.model.CsmRegionConfig;
import com.miravex.devicecommons.gcs.model.DpsConfig;
import com.miravex.devicecommons.gcs.model.DpsRegionConfig;
import com.miravex.devicecommons.gcs.model.KmsConfig;
import com.miravex.devicecommons.gcs.model.TdsAutoStartConfig;
import com.miravex.devicecommons.gcs.model.TdsConfig;
import com.miravex.devicecommons.gcs.model.TmsConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLError;
import graphql.Scalars;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLSchema;

/**
 * Stand-in for the GraphQL configuration server that GcsClient queries: on this machine, it
 * answers POST /graphql for the eight configuration tables from a JSON data file (one array of
 * rows per table), with graphql-java executing the queries. Each table takes a serverUid argument
 * and gives the rows that hold it; its fields and their types are those of the project's model
 * class for the table.
 */
public class GcsServer {

    private static final Map<String, Class<?>> TABLES = new LinkedHashMap<>();

    static {
        TABLES.put("CsmConfig", CsmConfig.class);
        TABLES.put("CsmRegionConfig", CsmRegionConfig.class);
        TABLES.put("DpsConfig", DpsConfig.class);
        TABLES.put("DpsRegionConfig", DpsRegionConfig.class);
        TABLES.put("KmsConfig", KmsConfig.class);
        TABLES.put("TmsConfig", TmsConfig.class);
        TABLES.put("TdsConfig", TdsConfig.class);
        TABLES.put("TdsAutoStartConfig", TdsAutoStartConfig.class);
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;

    /**
     * Serves the rows of dataFile on port (0 picks a free one).
     */
    public GcsServer(int port, File dataFile) throws Exception {
        JsonNode data = mapper.readTree(dataFile);
        GraphQL graphQL = new GraphQL(schema(data));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/graphql", exchange -> {
            ExecutionResult result = graphQL.execute(mapper.readTree(exchange.getRequestBody()).path("query").asText());
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("data", result.getData());
            if (!result.getErrors().isEmpty()) {
                List<Map<String, Object>> errors = new ArrayList<>();
                for (GraphQLError error : result.getErrors()) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("message", error.getMessage());
                    json.put("locations", error.getLocations());
                    json.put("errorType", error.getErrorType());
                    errors.add(json);
                }
                body.put("errors", errors);
            }
            byte[] bytes = mapper.writeValueAsString(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String uri() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private GraphQLSchema schema(JsonNode data) throws ReflectiveOperationException {
        GraphQLObjectType.Builder query = GraphQLObjectType.newObject().name("Query");
        for (Map.Entry<String, Class<?>> table : TABLES.entrySet()) {
            @SuppressWarnings("unchecked")
            List<String> fields = (List<String>) table.getValue().getMethod("getFields").invoke(null);
            JsonNode rows = data.path(table.getKey());
            query.field(GraphQLFieldDefinition.newFieldDefinition()
                    .name(table.getKey())
                    .type(new GraphQLList(objectType(table.getKey(), table.getValue(), fields)))
                    .argument(GraphQLArgument.newArgument().name("serverUid").type(Scalars.GraphQLString).build())
                    .dataFetcher(environment -> {
                        List<Map<String, Object>> matching = new ArrayList<>();
                        for (JsonNode row : rows) {
                            if (row.path("serverUid").asText().equals(environment.getArgument("serverUid"))) {
                                matching.add(mapper.convertValue(row, Map.class));
                            }
                        }
                        return matching;
                    })
                    .build());
        }
        return GraphQLSchema.newSchema().query(query.build()).build();
    }

    /**
     * The type of a table's rows: each field named in the model's field list ("name" or
     * "name{sub,...}"), typed as the model's own field of that name.
     */
    private static GraphQLObjectType objectType(String name, Class<?> model, List<String> fields) throws NoSuchFieldException {
        GraphQLObjectType.Builder type = GraphQLObjectType.newObject().name(name);
        Set<String> seen = new LinkedHashSet<>();
        for (String field : fields) {
            String fieldName = field.replaceAll("\\{.*", "");
            if (seen.add(fieldName)) {
                Class<?> javaType = declaredField(model, fieldName).getType();
                type.field(GraphQLFieldDefinition.newFieldDefinition().name(fieldName).type(outputType(javaType, field)).build());
            }
        }
        return type.build();
    }

    private static GraphQLOutputType outputType(Class<?> javaType, String field) throws NoSuchFieldException {
        if (javaType == Integer.class || javaType == int.class) {
            return Scalars.GraphQLInt;
        } else if (javaType == Boolean.class || javaType == boolean.class) {
            return Scalars.GraphQLBoolean;
        } else if (javaType == String.class) {
            return Scalars.GraphQLString;
        }
        List<String> subFields = new ArrayList<>();
        for (String sub : field.replaceAll(".*\\{|}", "").split(",")) {
            subFields.add(sub);
        }
        return objectType(javaType.getSimpleName(), javaType, subFields);
    }

    private static Field declaredField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        throw new NoSuchFieldException(type.getSimpleName() + "." + name);
    }

    /**
     * Runs the server on its own: -Dgcs.port (default 8580) and -Dgcs.data.
     */
    public static void main(String[] args) throws Exception {
        GcsServer server = new GcsServer(Integer.getInteger("gcs.port", 8580),
                new File(System.getProperty("gcs.data", "stubs/servers/standin/gcs/config.json")));
        System.out.println("GCS stand-in on " + server.uri());
    }
}
