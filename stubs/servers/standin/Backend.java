/*
 * Stand-in for SOLO's REST backend (JSON:API shaped), which can't be had here: a small HTTP server
 * that holds its data in memory, seeded from seed.json beside it, and serves every call the app
 * makes. Times in the seed are relative to the server's start.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter FILTER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int ORDERS_PER_PAGE = 5;
    private static final int EMPLOYEES_PER_PAGE = 10;

    private final HttpServer server;
    private final JsonObject seed;
    private final LocalDateTime started = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, JsonArray> coordinates = new HashMap<>();
    private int nextId = 1;

    public Backend(int port, Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The coordinates an employee has posted, oldest first */
    public synchronized JsonArray coordinatesOf(String employeeId) {
        return coordinates.getOrDefault(employeeId, new JsonArray());
    }

    /** The devices registered now */
    public synchronized Map<String, JsonObject> devices() {
        return new HashMap<>(devices);
    }

    private static class Reply extends Exception {
        final int code;

        Reply(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject answer;
        try {
            answer = route(exchange);
            if (answer == null) {
                code = 204;
            }
        } catch (Reply reply) {
            code = reply.code;
            answer = error(reply.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = error("Bad request: " + e.getMessage());
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.api+json");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("detail", detail);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("error", errors);
        return answer;
    }

    private JsonObject route(HttpExchange exchange) throws Reply, IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = null;
        if (method.equals("POST") || method.equals("PATCH")) {
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                body = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host");

        if (method.equals("POST") && path.equals("/auth/login")) {
            return login(body);
        }
        Matcher m;
        if (method.equals("GET") && (m = match("/concepts/([^/]+)", path)) != null) {
            return data(concept(m.group(1)));
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String me = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
        if (method.equals("POST") && path.equals("/devices") && auth == null) {
            return data(register(body));
        }
        if (me == null) {
            throw new Reply(401, "Unauthenticated: please log in again");
        }

        if (method.equals("POST") && path.equals("/devices")) {
            return data(register(body));
        }
        if (method.equals("DELETE") && (m = match("/devices/([^/]+)", path)) != null) {
            if (devices.remove(m.group(1)) == null) {
                throw new Reply(404, "Device not found");
            }
            return null;
        }
        if (method.equals("GET") && path.equals("/order-statuses")) {
            JsonArray statuses = new JsonArray();
            for (JsonElement status : seed.getAsJsonArray("statuses")) {
                statuses.add(statusResource(status.getAsJsonObject()));
            }
            return data(statuses);
        }
        if (method.equals("GET") && path.equals("/employees")) {
            return drivers(query);
        }
        if ((m = match("/employees/([^/]+)", path)) != null) {
            JsonObject employee = find("employees", m.group(1));
            if (method.equals("PATCH")) {
                for (String field : new String[]{"status", "username"}) {
                    if (body.has(field)) {
                        employee.add(field, body.get(field));
                    }
                }
            }
            return data(employeeResource(employee));
        }
        if (method.equals("GET") && (m = match("/employees/([^/]+)/locations", path)) != null) {
            JsonArray locations = new JsonArray();
            for (JsonElement id : find("employees", m.group(1)).getAsJsonArray("locations")) {
                locations.add(locationResource(find("locations", id.getAsString())));
            }
            return data(locations);
        }
        if ((m = match("/employees/([^/]+)/coordinates", path)) != null) {
            find("employees", m.group(1));
            JsonArray posted = coordinates.computeIfAbsent(m.group(1), k -> new JsonArray());
            if (method.equals("GET")) {
                return data(posted);
            }
            JsonObject point = resource("coordinates", String.valueOf(nextId++));
            point.getAsJsonObject("attributes").add("lat", body.get("lat"));
            point.getAsJsonObject("attributes").add("long", body.get("long"));
            point.getAsJsonObject("attributes").addProperty("created-at", TIME.format(now()));
            posted.add(point);
            return data(point);
        }
        if (method.equals("POST") && (m = match("/employees/([^/]+)/orders", path)) != null) {
            JsonObject driver = find("employees", m.group(1));
            if (!driver.getAsJsonArray("roles").contains(new JsonPrimitive("driver"))) {
                throw new Reply(422, "Only a driver can be assigned an order");
            }
            JsonObject order = find("orders", body.get("order").getAsString());
            order.addProperty("driver", driver.get("id").getAsString());
            return data(orderResource(order, self));
        }
        if (method.equals("GET") && path.equals("/employee/orders")) {
            return driverOrders(me, query, self);
        }
        if (method.equals("GET") && path.equals("/orders")) {
            return openOrders(query, self);
        }
        if ((m = match("/orders/([^/]+)", path)) != null) {
            JsonObject order = find("orders", m.group(1));
            if (method.equals("PATCH")) {
                String code = body.has("order-status") ? body.get("order-status").getAsString() : "";
                status(code);
                order.addProperty("status", code);
                order.addProperty("status-changed-at", TIME.format(now()));
                return data(orderResource(order, self));
            }
            JsonObject answer = data(orderResource(order, self));
            JsonArray included = new JsonArray();
            included.add(locationResource(find("locations", order.get("location").getAsString())));
            JsonObject customer = find("customers", order.get("customer").getAsString());
            JsonObject address = resource("customer-addresses", customer.get("id").getAsString());
            address.add("attributes", customer.getAsJsonObject("address"));
            address.add("relationships", customerLink(customer, self));
            included.add(address);
            int itemId = 1;
            for (JsonElement item : order.getAsJsonArray("items")) {
                JsonObject orderItem = resource("order-items", order.get("id").getAsString() + "-" + itemId++);
                orderItem.add("attributes", item);
                included.add(orderItem);
            }
            answer.add("included", included);
            return answer;
        }
        if (method.equals("GET") && (m = match("/orders/([^/]+)/payments", path)) != null) {
            JsonObject order = find("orders", m.group(1));
            JsonObject payment = resource("payments", order.get("id").getAsString());
            payment.add("attributes", order.getAsJsonObject("payment"));
            JsonArray payments = new JsonArray();
            payments.add(payment);
            return data(payments);
        }
        if (method.equals("GET") && (m = match("/customers/([^/]+)", path)) != null) {
            JsonObject customer = find("customers", m.group(1));
            JsonObject resource = resource("customers", customer.get("id").getAsString());
            for (String field : new String[]{"first-name", "last-name", "mobile"}) {
                resource.getAsJsonObject("attributes").add(field, customer.get(field));
            }
            return data(resource);
        }
        throw new Reply(404, "Not found: " + method + " " + path);
    }

    private JsonObject login(JsonObject body) throws Reply {
        String username = body.has("username") ? body.get("username").getAsString() : "";
        String password = body.has("password") ? body.get("password").getAsString() : "";
        for (JsonElement element : seed.getAsJsonArray("employees")) {
            JsonObject employee = element.getAsJsonObject();
            if (employee.get("username").getAsString().equals(username)
                    && employee.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, employee.get("id").getAsString());
                JsonObject resource = resource("auth", employee.get("id").getAsString());
                resource.addProperty("id", employee.get("id").getAsInt());
                resource.getAsJsonObject("attributes").addProperty("token", token);
                JsonArray concepts = new JsonArray();
                for (JsonElement concept : seed.getAsJsonArray("concepts")) {
                    JsonObject c = new JsonObject();
                    c.add("id", concept.getAsJsonObject().get("id"));
                    c.add("key", concept.getAsJsonObject().get("key"));
                    concepts.add(c);
                }
                resource.getAsJsonObject("attributes").add("concepts", concepts);
                return data(resource);
            }
        }
        throw new Reply(401, "The username or password is incorrect");
    }

    private JsonObject register(JsonObject body) {
        JsonObject device = resource("devices", String.valueOf(nextId++));
        JsonObject attrs = device.getAsJsonObject("attributes");
        attrs.add("type", body.get("type"));
        attrs.add("user-id", body.get("user-id"));
        attrs.add("device-id", body.get("device-id"));
        attrs.add("device-token", body.get("token"));
        devices.put(device.get("id").getAsString(), device);
        return device;
    }

    private JsonObject concept(String key) throws Reply {
        for (JsonElement element : seed.getAsJsonArray("concepts")) {
            JsonObject concept = element.getAsJsonObject();
            if (concept.get("key").getAsString().equals(key)) {
                JsonObject resource = resource("concepts", concept.get("id").getAsString());
                resource.add("attributes", concept.deepCopy());
                resource.getAsJsonObject("attributes").addProperty("current-datetime", TIME.format(now()));
                return resource;
            }
        }
        throw new Reply(404, "Concept not found");
    }

    private JsonObject drivers(Map<String, String> query) {
        String role = query.getOrDefault("filter[role]", "driver");
        String location = query.getOrDefault("filter[location]", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("employees")) {
            JsonObject employee = element.getAsJsonObject();
            boolean hasRole = employee.getAsJsonArray("roles").toString().contains("\"" + role + "\"");
            boolean atLocation = location.isEmpty()
                    || employee.getAsJsonArray("locations").toString().contains("\"" + location + "\"");
            if (hasRole && atLocation) {
                found.add(employeeResource(employee));
            }
        }
        return page(found, query, EMPLOYEES_PER_PAGE);
    }

    private JsonObject driverOrders(String employeeId, Map<String, String> query, String self) {
        boolean closed = "closed".equals(query.get("filter[status]"));
        LocalDateTime from = LocalDateTime.parse(query.get("filter[from]"), FILTER_TIME);
        LocalDateTime to = LocalDateTime.parse(query.get("filter[to]"), FILTER_TIME);
        List<JsonObject> found = new ArrayList<>();
        JsonArray included = new JsonArray();
        for (JsonObject order : ordersNewestFirst()) {
            LocalDateTime created = createdAt(order);
            if (order.get("driver").isJsonNull() || !order.get("driver").getAsString().equals(employeeId)
                    || created.isBefore(from) || created.isAfter(to) || isFinished(order) != closed) {
                continue;
            }
            found.add(orderResource(order, self));
            JsonObject location = locationResource(findQuietly("locations", order.get("location").getAsString()));
            if (!included.contains(location)) {
                included.add(location);
            }
        }
        JsonObject answer = page(found, query, 50);
        answer.add("included", included);
        return answer;
    }

    private JsonObject openOrders(Map<String, String> query, String self) {
        List<String> locations = Arrays.asList(query.getOrDefault("filter[location]", "").split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : ordersNewestFirst()) {
            if (locations.contains(order.get("location").getAsString()) && !isFinished(order)) {
                found.add(orderResource(order, self));
            }
        }
        return page(found, query, ORDERS_PER_PAGE);
    }

    private static JsonObject page(List<JsonObject> all, Map<String, String> query, int perPage) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            data.add(all.get(i));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", all.size());
        pagination.addProperty("count", data.size());
        pagination.addProperty("per_page", perPage);
        pagination.addProperty("current_page", page);
        pagination.addProperty("total_pages", (all.size() + perPage - 1) / perPage);
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        JsonObject answer = data(data);
        answer.add("meta", meta);
        return answer;
    }

    private List<JsonObject> ordersNewestFirst() {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement order : seed.getAsJsonArray("orders")) {
            orders.add(order.getAsJsonObject());
        }
        orders.sort((a, b) -> createdAt(b).compareTo(createdAt(a)));
        return orders;
    }

    private boolean isFinished(JsonObject order) {
        return order.get("status").getAsString().equals("finished");
    }

    private LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0);
    }

    private LocalDateTime createdAt(JsonObject order) {
        return started.minusMinutes(order.get("created-minutes-ago").getAsLong());
    }

    private JsonObject status(String code) throws Reply {
        for (JsonElement status : seed.getAsJsonArray("statuses")) {
            if (status.getAsJsonObject().get("code").getAsString().equals(code)) {
                return status.getAsJsonObject();
            }
        }
        throw new Reply(422, "Invalid order status: " + code);
    }

    private JsonObject orderResource(JsonObject order, String self) {
        JsonObject resource = resource("orders", order.get("id").getAsString());
        JsonObject attrs = resource.getAsJsonObject("attributes");
        JsonObject customer = findQuietly("customers", order.get("customer").getAsString());
        JsonObject location = findQuietly("locations", order.get("location").getAsString());
        double subtotal = 0;
        for (JsonElement item : order.getAsJsonArray("items")) {
            subtotal += item.getAsJsonObject().get("price").getAsDouble() * item.getAsJsonObject().get("quantity").getAsInt();
        }
        double deliveryCharge = order.get("delivery-charge").getAsDouble();
        double discount = order.get("discount").getAsDouble();
        double vat = Math.round((subtotal + deliveryCharge - discount) * order.get("vat-rate").getAsInt()) / 100.0;
        LocalDateTime created = createdAt(order);
        attrs.addProperty("type", order.get("type").getAsString());
        attrs.addProperty("reference", "R" + order.get("id").getAsString());
        attrs.addProperty("code", order.get("id").getAsString());
        attrs.addProperty("source", "app");
        attrs.addProperty("created-at", TIME.format(created));
        attrs.addProperty("updated-at", TIME.format(created));
        attrs.addProperty("promised-time", TIME.format(created.plusMinutes(order.get("promised-in-minutes").getAsLong())));
        attrs.addProperty("subtotal", subtotal);
        attrs.addProperty("delivery-charge", deliveryCharge);
        attrs.addProperty("discount", discount);
        attrs.addProperty("vat-rate", order.get("vat-rate").getAsInt());
        attrs.addProperty("vat-amount", String.valueOf(vat));
        attrs.addProperty("total", subtotal + deliveryCharge - discount + vat);
        attrs.addProperty("customer-name", customer.get("first-name").getAsString() + " " + customer.get("last-name").getAsString());
        attrs.addProperty("mobile", customer.get("mobile").getAsString());
        attrs.addProperty("location-id", location.get("id").getAsInt());
        attrs.addProperty("location-name", location.get("name").getAsString());
        String driverName = "";
        if (!order.get("driver").isJsonNull()) {
            JsonObject driver = findQuietly("employees", order.get("driver").getAsString());
            driverName = driver.get("first-name").getAsString() + " " + driver.get("last-name").getAsString();
        }
        attrs.addProperty("driver-name", driverName);
        JsonObject status = findStatus(order.get("status").getAsString());
        JsonObject currentStatus = new JsonObject();
        currentStatus.add("sequence", status.get("sequence"));
        currentStatus.add("code", status.get("code"));
        currentStatus.add("description", status.get("description"));
        currentStatus.addProperty("changed-at", order.has("status-changed-at")
                ? order.get("status-changed-at").getAsString() : TIME.format(created));
        attrs.add("current-status", currentStatus);
        resource.add("relationships", customerLink(customer, self));
        return resource;
    }

    private JsonObject findStatus(String code) {
        try {
            return status(code);
        } catch (Reply reply) {
            throw new IllegalStateException(reply);
        }
    }

    private static JsonObject customerLink(JsonObject customer, String self) {
        JsonObject links = new JsonObject();
        links.addProperty("self", self + "/customers/" + customer.get("id").getAsString());
        JsonObject relation = new JsonObject();
        relation.add("links", links);
        JsonObject relationships = new JsonObject();
        relationships.add("customer", relation);
        return relationships;
    }

    private static JsonObject statusResource(JsonObject status) {
        JsonObject resource = resource("order-statuses", status.get("id").getAsString());
        JsonObject attrs = resource.getAsJsonObject("attributes");
        attrs.add("code", status.get("code"));
        attrs.add("type", status.get("type"));
        attrs.add("delivery-description", status.get("description"));
        attrs.add("sequence", status.get("sequence"));
        return resource;
    }

    private static JsonObject employeeResource(JsonObject employee) {
        JsonObject resource = resource("employees", employee.get("id").getAsString());
        JsonObject attrs = resource.getAsJsonObject("attributes");
        for (String field : new String[]{"username", "email", "mobile", "status", "first-name", "last-name", "roles"}) {
            attrs.add(field, employee.get(field));
        }
        attrs.add("employee-id", employee.get("id"));
        return resource;
    }

    private static JsonObject locationResource(JsonObject location) {
        JsonObject resource = resource("locations", location.get("id").getAsString());
        resource.add("attributes", location.deepCopy());
        resource.getAsJsonObject("attributes").remove("id");
        return resource;
    }

    private static JsonObject resource(String type, String id) {
        JsonObject resource = new JsonObject();
        resource.addProperty("type", type);
        resource.addProperty("id", id);
        resource.add("attributes", new JsonObject());
        return resource;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private JsonObject find(String collection, String id) throws Reply {
        JsonObject found = findQuietly(collection, id);
        if (found == null) {
            throw new Reply(404, "Not found: " + collection + " " + id);
        }
        return found;
    }

    private JsonObject findQuietly(String collection, String id) {
        for (JsonElement element : seed.getAsJsonArray(collection)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Matcher match(String pattern, String path) {
        Matcher m = Pattern.compile(pattern).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
