package EvdeVan;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Stands in for Microsoft Graph v1.0 (drives, sites, drive items and uploads, worksheets, shares) and the SharePoint search API
// (_api/search/query) on a local port. Its state is held in memory, seeded from stubs/graph-data.txt; every answer is
// computed from it. Start: java EvdeVan.GraphStandIn [port] [data file].
public class GraphStandIn {
    /**
     * Three items a page here; Graph's default page size for collections is much larger.
     */
    static final int PAGE_SIZE = 3;
    final Map<String, Map<String, String>> sites = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> drives = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> items = new LinkedHashMap<>();
    final Map<String, List<Map<String, Object>>> sheets = new LinkedHashMap<>();
    final Map<String, String> user = new LinkedHashMap<>();
    final List<String> sessions = new java.util.concurrent.CopyOnWriteArrayList<>();
    final List<String> sessionRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
    final ThreadLocal<HttpExchange> exchange = new ThreadLocal<>();
    /**
     * By default no range is refused here, unlike Graph, which refuses a response over its payload
     * size limit.
     */
    long cellLimit = Long.MAX_VALUE;
    HttpServer server;
    String base;
    String sharePointHost;
    String oneDriveHost;

    public static GraphStandIn start(int port, Path data) throws IOException {
        return start(port, data, Long.MAX_VALUE);
    }

    // a range of more than cellLimit cells is refused with ResponsePayloadSizeLimitExceeded
    public static GraphStandIn start(int port, Path data, long cellLimit) throws IOException {
        GraphStandIn standIn = new GraphStandIn();
        standIn.cellLimit = cellLimit;
        standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        standIn.base = "http://127.0.0.1:" + standIn.server.getAddress().getPort();
        standIn.load(data);
        standIn.server.createContext("/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        GraphStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8800, Paths.get(args.length > 1 ? args[1] : "stubs/graph-data.txt"),
                args.length > 2 ? Long.parseLong(args[2]) : Long.MAX_VALUE);
        System.out.println("Graph stand-in at " + standIn.base + "/v1.0/");
    }

    public String getUrl() {
        return base + "/";
    }

    public void stop() {
        server.stop(0);
    }

    void load(Path data) throws IOException {
        Map<String, Object> sheet = null;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] fields = line.split("\\|", -1);
            switch (fields[0]) {
                case "host":
                    sharePointHost = fields[1];
                    oneDriveHost = fields[2];
                    break;
                case "user":
                    user.putAll(Map.of("id", fields[1], "displayName", fields[2], "mail", fields[3], "path", "/personal/" + fields[4]));
                    break;
                case "site":
                    Map<String, String> site = new LinkedHashMap<>(Map.of("key", fields[1], "path", fields[2], "name", fields[3], "title", fields[4], "description", fields[5], "docId", fields[6], "created", fields[7]));
                    site.put("id", "127.0.0.1," + fields[1] + "-" + fields[6] + "," + fields[1] + "-web");
                    sites.put(fields[1], site);
                    break;
                case "drive":
                    Map<String, Object> drive = map("id", fields[1], "driveType", fields[2], "name", fields[3], "description", fields[5], "createdDateTime", fields[6], "lastModifiedDateTime", fields[6]);
                    drive.put("owner", fields[4]);
                    drive.put("webUrl", sites.containsKey(fields[4]) ? sharePointHost + (sites.get(fields[4]).get("path") + "/").replace("//", "/") + fields[7] : oneDriveHost + user.get("path") + "/" + fields[7]);
                    drives.put(fields[1], drive);
                    items.put("root:" + fields[1], map("id", "root:" + fields[1], "name", "root", "drive", fields[1], "folder", true, "parent", null, "modified", fields[6]));
                    break;
                case "folder":
                case "file":
                    Map<String, Object> item = map("id", fields[2], "name", fields[4], "drive", fields[1], "folder", fields[0].equals("folder"), "parent", fields[3].equals("root") ? "root:" + fields[1] : fields[3]);
                    item.put("size", fields[0].equals("file") ? fields[5] : "0");
                    item.put("modified", fields[fields.length - 1]);
                    items.put(fields[2], item);
                    break;
                case "sheet":
                    sheet = map("id", fields[2], "name", fields[3], "visibility", fields[4], "rows", new ArrayList<String[]>());
                    sheet.put("position", String.valueOf(sheets.computeIfAbsent(fields[1], k -> new ArrayList<>()).size()));
                    sheets.get(fields[1]).add(sheet);
                    break;
                case "row":
                    ((List<String[]>) sheet.get("rows")).add(fields[1].isEmpty() ? new String[0] : fields[1].split(";", -1));
                    break;
            }
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank() || !TokenStandIn.accepts(auth.substring(7))) {
                status = 401;
                body = error("InvalidAuthenticationToken", "Access token is empty.");
            } else {
                this.exchange.set(exchange);
                body = route(exchange);
            }
        } catch (NotFound e) {
            status = 404;
            body = error("itemNotFound", "The resource could not be found.");
        } catch (Failure e) {
            status = e.status;
            body = error(e.code, e.getMessage());
        }
        byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class NotFound extends RuntimeException {
    }

    static class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static <T> T found(T value) {
        if (value == null)
            throw new NotFound();
        return value;
    }

    static Map<String, Object> error(String code, String message) {
        return map("error", map("code", code, "message", message));
    }

    Object route(HttpExchange exchange) {
        String rawPath = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
        if (path.endsWith("/_api/search/query"))
            return search(query);
        found(path.startsWith("/v1.0/") ? path : null);
        path = path.substring(6).replaceAll("/+$", "");
        String requestUrl = base + rawPath;
        boolean expandList = "list".equals(query.get("expand"));
        if (path.equals("sites/root"))
            return site(sites.get("root"));
        if (path.startsWith("shares/u!") && path.endsWith("/driveItem")) {
            String url = new String(Base64.getUrlDecoder().decode(path.substring(9, path.length() - 10)), StandardCharsets.UTF_8);
            for (Map<String, Object> item : items.values()) {
                if (url.equals(webUrl(item)))
                    return item(item);
            }
            throw new NotFound();
        }
        Map<String, Object> drive = null;
        String rest;
        if (path.startsWith("me/drive") || path.equals("drive") || path.startsWith("drive/")) {
            drive = personalDrive();
            rest = path.substring(path.indexOf("drive") + 5);
        } else if (path.startsWith("users/")) {
            String[] parts = path.split("/", 4);
            found(parts[1].equalsIgnoreCase(user.get("id")) || parts[1].equalsIgnoreCase(user.get("mail")) ? parts[1] : null);
            drive = personalDrive();
            rest = parts.length > 3 ? "/" + parts[3] : "";
        } else if (path.startsWith("drives/")) {
            String[] parts = path.split("/", 3);
            drive = found(drives.get(parts[1]));
            rest = parts.length > 2 ? "/" + parts[2] : "";
        } else if (path.startsWith("sites/")) {
            String[] parts = path.substring(6).split(":/");
            Map<String, String> site;
            if (parts.length > 1) {
                site = siteByPath("/" + parts[1]);
                rest = parts.length > 2 ? "/" + parts[2] : "";
            } else {
                String[] segments = parts[0].split("/", 2);
                site = segments[0].contains(",") ? siteById(segments[0]) : sites.get("root");
                rest = segments.length > 1 ? "/" + segments[1] : "";
            }
            found(site);
            if (rest.isEmpty())
                return site(site);
            List<Map<String, Object>> siteDrives = new ArrayList<>();
            for (Map<String, Object> d : drives.values()) {
                if (d.get("owner").equals(site.get("key")))
                    siteDrives.add(d);
            }
            if (rest.equals("/drives"))
                return page(requestUrl, query, siteDrives.stream().map(d -> drive(d, expandList)).toList());
            if (rest.startsWith("/lists/")) {
                String listId = rest.split("/")[2];
                drive = found(siteDrives.stream().filter(d -> listId.equals(d.get("id") + "-list")).findFirst().orElse(null));
                List<Object> listItems = new ArrayList<>();
                for (Map<String, Object> item : descendants(items.get("root:" + drive.get("id"))))
                    listItems.add(map("id", item.get("id"), "driveItem", item(item)));
                return page(requestUrl, query, listItems);
            }
            drive = found(rest.startsWith("/drive") && !siteDrives.isEmpty() ? siteDrives.get(0) : null);
            rest = rest.substring(6);
        } else {
            throw new NotFound();
        }
        return driveRequest(drive, rest, requestUrl, query, expandList);
    }

    Object driveRequest(Map<String, Object> drive, String rest, String requestUrl, Map<String, String> query, boolean expandList) {
        if (rest.isEmpty())
            return drive(drive, expandList);
        Matcher upload = Pattern.compile("/items/([^/:]+):/([^/]+):/content").matcher(rest);
        if (exchange.get().getRequestMethod().equals("PUT") && upload.matches())
            return upload(drive, upload.group(1), upload.group(2));
        Map<String, Object> item;
        String action;
        if (rest.startsWith("/root")) {
            item = items.get("root:" + drive.get("id"));
            action = rest.substring(5);
        } else if (rest.startsWith("/items/")) {
            String[] parts = rest.split("/", 4);
            item = found(items.get(parts[2]));
            found(item.get("drive").equals(drive.get("id")) ? item : null);
            action = parts.length > 3 ? "/" + parts[3] : "";
        } else {
            throw new NotFound();
        }
        if (action.isEmpty())
            return item(item);
        if (action.equals("/children")) {
            List<Object> children = new ArrayList<>();
            for (Map<String, Object> child : children(item)) {
                // Any $filter other than "folder ne null" is ignored here, where Graph would apply
                // it or reject the request.
                if (!"folder ne null".equals(query.get("$filter")) || (Boolean) child.get("folder"))
                    children.add(item(child));
            }
            return page(requestUrl, query, children);
        }
        if (action.startsWith("/search(q='")) {
            String text = action.substring(11, action.length() - 2).toLowerCase();
            List<Object> hits = new ArrayList<>();
            for (Map<String, Object> hit : descendants(item)) {
                if (((String) hit.get("name")).toLowerCase().contains(text))
                    hits.add(item(hit));
            }
            return page(requestUrl, query, hits);
        }
        if (action.startsWith("/workbook/") && !action.equals("/workbook/worksheets"))
            return workbookRequest(item, action.substring(9), query);
        if (action.equals("/workbook/worksheets")) {
            List<Object> value = new ArrayList<>();
            for (Map<String, Object> sheet : found(sheets.get(item.get("id"))))
                value.add(map("id", sheet.get("id"), "name", sheet.get("name"), "position", Integer.valueOf((String) sheet.get("position")), "visibility", sheet.get("visibility")));
            return map("value", value);
        }
        throw new NotFound();
    }

    // sessions, the used range and the cells of a range of a worksheet, found by id or name
    Object workbookRequest(Map<String, Object> item, String action, Map<String, String> query) {
        String session = exchange.get().getRequestHeaders().getFirst("workbook-session-id");
        // A session lives here until closeSession; Graph also ends a session after a span without
        // requests.
        if (session != null && !sessions.contains(session))
            throw new Failure(400, "InvalidSession", "The session specified in the request does not exist or is invalid.");
        if (session != null)
            sessionRequests.add(session);
        if (action.equals("/createSession")) {
            // persistChanges is always true here and the request body is ignored, unlike Graph,
            // which takes persistChanges from the body.
            sessions.add("session-" + item.get("id") + "-" + sessions.size());
            return map("id", sessions.get(sessions.size() - 1), "persistChanges", true);
        }
        if (action.equals("/closeSession")) {
            sessions.remove(session);
            return map();
        }
        Object written = write(item, action, query);
        if (written != null)
            return written;
        String[] parts = action.split("/", 4);
        found(parts.length == 4 && parts[1].equals("worksheets") ? parts : null);
        Map<String, Object> sheet = found(found(sheets.get(item.get("id"))).stream().filter(x -> parts[2].equals(x.get("id")) || parts[2].equals(x.get("name"))).findFirst().orElse(null));
        List<String[]> rows = (List<String[]>) sheet.get("rows");
        int width = rows.stream().mapToInt(r -> r.length).max().orElse(0);
        if (parts[3].equals("usedRange/address"))
            return map("value", sheet.get("name") + "!A1:" + column(Math.max(width, 1)) + Math.max(rows.size(), 1));
        found(parts[3].startsWith("range(address='") && parts[3].endsWith("')") ? sheet : null);
        String[] ends = parts[3].substring(15, parts[3].length() - 2).split(":");
        int firstRow = row(ends[0].replaceAll("[A-Z]", "")), lastRow = row(ends[1].replaceAll("[A-Z]", ""));
        int firstColumn = columnNumber(ends[0].replaceAll("[0-9]", "")), lastColumn = columnNumber(ends[1].replaceAll("[0-9]", ""));
        if ((long) (lastRow - firstRow + 1) * (lastColumn - firstColumn + 1) > cellLimit)
            throw new Failure(413, "ResponsePayloadSizeLimitExceeded", "The response payload size is over the limit.");
        Map<String, Object> range = map("address", sheet.get("name") + "!" + ends[0] + ":" + ends[1], "columnCount", lastColumn - firstColumn + 1);
        for (String field : query.getOrDefault("$select", "values").split(",")) {
            List<List<Object>> grid = new ArrayList<>();
            for (int r = firstRow; r <= lastRow; r++) {
                List<Object> cells = new ArrayList<>();
                for (int c = firstColumn; c <= lastColumn; c++)
                    cells.add(cell(r <= rows.size() && c <= rows.get(r - 1).length ? rows.get(r - 1)[c - 1] : "", field));
                grid.add(cells);
            }
            if (!field.equals("columnCount") && !field.equals("address"))
                range.put(field, grid);
        }
        return range;
    }

    // PUT {drive}/items/{parent}:/{name}:/content: a new file, or the file of that name replaced; a workbook gets an empty sheet
    Object upload(Map<String, Object> drive, String parentId, String name) {
        Map<String, Object> parent = found(items.get(parentId.equals("root") ? "root:" + drive.get("id") : parentId));
        found((Boolean) parent.get("folder") && parent.get("drive").equals(drive.get("id")) ? parent : null);
        Map<String, Object> item = children(parent).stream().filter(i -> name.equalsIgnoreCase((String) i.get("name"))).findFirst()
                .orElse(map("id", String.format("01NEWITEM%016d", items.size()), "name", name, "drive", drive.get("id"), "folder", false, "parent", parent.get("id")));
        // The request body is never read: size stays 0 and a workbook gets one empty Sheet1, where
        // Graph stores the uploaded bytes and reports their size.
        item.put("size", "0");
        item.put("modified", java.time.Instant.now().toString().substring(0, 19) + "Z");
        items.put((String) item.get("id"), item);
        if (name.matches("(?i).*\\.xls[xm]"))
            sheets.put((String) item.get("id"), new ArrayList<>(List.of(sheet("Sheet1", 0))));
        return item(item);
    }

    static Map<String, Object> sheet(String name, int position) {
        Map<String, Object> sheet = map("id", "{" + java.util.UUID.randomUUID().toString().toUpperCase() + "}", "name", name, "visibility", "Visible", "rows", new ArrayList<String[]>());
        sheet.put("position", String.valueOf(position));
        return sheet;
    }

    // the changes to a workbook: worksheets/add, PATCH of a range (a null leaves its cell), range(...)/delete shifting up
    Object write(Map<String, Object> item, String action, Map<String, String> query) {
        String method = exchange.get().getRequestMethod();
        if (method.equals("GET"))
            return null;
        Map<String, Object> body = body();
        List<Map<String, Object>> book = found(sheets.get(item.get("id")));
        if (method.equals("POST") && action.equals("/worksheets/add")) {
            Map<String, Object> sheet = sheet((String) body.getOrDefault("name", "Sheet" + (book.size() + 1)), book.size());
            book.add(sheet);
            return map("id", sheet.get("id"), "name", sheet.get("name"), "position", book.size() - 1, "visibility", "Visible");
        }
        Matcher range = Pattern.compile("(?i)/worksheets/([^/]+)/range\\(address='([A-Z]+)([0-9]+)(?::([A-Z]+)([0-9]+))?'\\)(/delete)?").matcher(action);
        if (!range.matches())
            return null;
        Map<String, Object> sheet = found(book.stream().filter(s -> s.get("id").equals(range.group(1)) || range.group(1).equalsIgnoreCase((String) s.get("name"))).findFirst().orElse(null));
        List<String[]> rows = (List<String[]>) sheet.get("rows");
        int firstColumn = columnNumber(range.group(2).toUpperCase()), firstRow = row(range.group(3));
        int lastColumn = range.group(4) == null ? firstColumn : columnNumber(range.group(4).toUpperCase()), lastRow = range.group(5) == null ? firstRow : row(range.group(5));
        if (range.group(6) != null && method.equals("POST")) {
            // Only shift up is accepted; Graph also accepts Left, which gets 404 here.
            found("up".equalsIgnoreCase(query.getOrDefault("shift", String.valueOf(body.get("shift")))) ? rows : null);
            for (int row = firstRow; row <= rows.size(); row++) {
                for (int column = firstColumn; column <= lastColumn; column++)
                    set(rows, row, column, text(rows, row + lastRow - firstRow + 1, column));
            }
            while (!rows.isEmpty() && String.join("", rows.get(rows.size() - 1)).isEmpty())
                rows.remove(rows.size() - 1);
            return map();
        }
        found(method.equals("PATCH") ? body : null);
        List<Object> values = (List<Object>) body.getOrDefault("values", List.of());
        for (int i = 0; i < values.size(); i++) {
            List<Object> cells = (List<Object>) values.get(i);
            for (int j = 0; j < cells.size(); j++) {
                if (cells.get(j) != null)
                    set(rows, firstRow + i, firstColumn + j, cells.get(j).toString().matches("(?i)true|false") ? cells.get(j).toString().toUpperCase() : cells.get(j).toString());
            }
        }
        List<Object> result = new ArrayList<>();
        for (int row = firstRow; row <= lastRow; row++) {
            List<Object> cells = new ArrayList<>();
            for (int column = firstColumn; column <= lastColumn; column++)
                cells.add(cell(text(rows, row, column), "values"));
            result.add(cells);
        }
        return map("address", sheet.get("name") + "!" + column(firstColumn) + firstRow + ":" + column(lastColumn) + lastRow, "rowIndex", firstRow - 1, "columnIndex", firstColumn - 1, "values", result);
    }

    // a row number of an address: Graph refuses row 0 as an invalid argument
    static int row(String number) {
        if (Integer.parseInt(number) < 1)
            throw new Failure(400, "InvalidArgument", "The argument is invalid or missing or has an incorrect format.");
        return Integer.parseInt(number);
    }

    static String text(List<String[]> rows, int row, int column) {
        return row <= rows.size() && column <= rows.get(row - 1).length ? rows.get(row - 1)[column - 1] : "";
    }

    static void set(List<String[]> rows, int row, int column, String value) {
        while (rows.size() < row)
            rows.add(new String[0]);
        String[] cells = rows.get(row - 1);
        if (cells.length < column) {
            cells = java.util.Arrays.copyOf(cells, column);
            java.util.Arrays.fill(cells, rows.get(row - 1).length, column, "");
            rows.set(row - 1, cells);
        }
        cells[column - 1] = value;
    }

    // the JSON object of the request body, or an empty one
    Map<String, Object> body() {
        try (JsonParser parser = new JsonFactory().createParser(exchange.get().getRequestBody())) {
            Object body = parser.nextToken() == null ? null : value(parser);
            return body instanceof Map ? (Map<String, Object>) body : map();
        } catch (IOException e) {
            throw new Failure(400, "InvalidRequest", e.getMessage());
        }
    }

    static Object value(JsonParser parser) throws IOException {
        switch (parser.currentToken()) {
            case START_OBJECT:
                Map<String, Object> object = new LinkedHashMap<>();
                while (parser.nextToken() == JsonToken.FIELD_NAME) {
                    String name = parser.currentName();
                    parser.nextToken();
                    object.put(name, value(parser));
                }
                return object;
            case START_ARRAY:
                List<Object> array = new ArrayList<>();
                while (parser.nextToken() != JsonToken.END_ARRAY)
                    array.add(value(parser));
                return array;
            case VALUE_NULL:
                return null;
            case VALUE_TRUE:
            case VALUE_FALSE:
                return parser.getBooleanValue();
            default:
                return parser.getText();
        }
    }

    // a cell as Excel keeps it: numbers and TRUE/FALSE typed, a yyyy-mm-dd date as its serial number with a date format
    static Object cell(String text, String field) {
        boolean number = text.matches("-?\\d+(\\.\\d+)?"), bool = text.equals("TRUE") || text.equals("FALSE"), date = text.matches("\\d{4}-\\d{2}-\\d{2}");
        Object value = number ? (Object) Double.valueOf(text) : bool ? (Object) Boolean.valueOf(text.toLowerCase())
                : date ? (Object) Double.valueOf(java.time.LocalDate.parse(text).toEpochDay() + 25569) : text;
        switch (field) {
            case "text":
                return text;
            case "numberFormat":
                return date ? "yyyy-mm-dd" : "General";
            case "valueTypes":
                return text.isEmpty() ? "Empty" : number || date ? "Double" : bool ? "Boolean" : "String";
            default:
                return value;
        }
    }

    static String column(int number) {
        return number <= 0 ? "" : column((number - 1) / 26) + (char) ('A' + (number - 1) % 26);
    }

    static int columnNumber(String letters) {
        int number = 0;
        for (char c : letters.toCharArray())
            number = number * 26 + c - 'A' + 1;
        return number;
    }

    // a collection, PAGE_SIZE (or $top) items a page, with @odata.nextLink to the next
    static Map<String, Object> page(String requestUrl, Map<String, String> query, List<?> all) {
        // $skiptoken is a plain item offset here; Graph's skiptokens are opaque and meant to be
        // followed only through @odata.nextLink.
        int skip = Integer.parseInt(query.getOrDefault("$skiptoken", "0"));
        int size = Integer.parseInt(query.getOrDefault("$top", String.valueOf(PAGE_SIZE)));
        Map<String, Object> page = map("value", all.subList(Math.min(skip, all.size()), Math.min(skip + size, all.size())));
        if (skip + size < all.size()) {
            StringBuilder next = new StringBuilder(requestUrl).append('?');
            query.forEach((k, v) -> next.append(k.equals("$skiptoken") ? "" : k + "=" + v.replace(" ", "%20") + "&"));
            page.put("@odata.nextLink", next.append("$skiptoken=").append(skip + size).toString());
        }
        return page;
    }

    Map<String, Object> personalDrive() {
        return drives.values().stream().filter(d -> d.get("owner").equals(user.get("id"))).findFirst().orElseThrow(NotFound::new);
    }

    Map<String, String> siteByPath(String path) {
        return sites.values().stream().filter(s -> s.get("path").equalsIgnoreCase(path.replaceAll("/+$", "").isEmpty() ? "/" : path.replaceAll("/+$", ""))).findFirst().orElse(null);
    }

    Map<String, String> siteById(String id) {
        return sites.values().stream().filter(s -> s.get("id").equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    List<Map<String, Object>> children(Map<String, Object> parent) {
        return items.values().stream().filter(i -> parent.get("id").equals(i.get("parent"))).toList();
    }

    List<Map<String, Object>> descendants(Map<String, Object> parent) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> child : children(parent)) {
            all.add(child);
            all.addAll(descendants(child));
        }
        return all;
    }

    String webUrl(Map<String, Object> item) {
        Map<String, Object> drive = drives.get(item.get("drive"));
        return item.get("parent") == null ? ((String) drive.get("webUrl")).replace(" ", "%20") : webUrl(items.get(item.get("parent"))) + "/" + item.get("name").toString().replace(" ", "%20");
    }

    Map<String, Object> creator() {
        return map("user", map("displayName", user.get("displayName"), "id", user.get("id")));
    }

    Map<String, Object> site(Map<String, String> site) {
        return map("id", site.get("id"), "name", site.get("name"), "displayName", site.get("title"), "description", site.get("description"),
                "webUrl", sharePointHost + (site.get("path").equals("/") ? "" : site.get("path")), "createdDateTime", site.get("created"));
    }

    Map<String, Object> drive(Map<String, Object> drive, boolean expandList) {
        Map<String, Object> json = map("id", drive.get("id"), "driveType", drive.get("driveType"), "name", drive.get("name"), "description", drive.get("description"),
                "createdDateTime", drive.get("createdDateTime"), "lastModifiedDateTime", drive.get("lastModifiedDateTime"), "createdBy", creator(), "webUrl", ((String) drive.get("webUrl")).replace(" ", "%20"));
        if (expandList && sites.containsKey(drive.get("owner")))
            json.put("list", map("id", drive.get("id") + "-list", "parentReference", map("siteId", sites.get(drive.get("owner")).get("id"))));
        return json;
    }

    Map<String, Object> item(Map<String, Object> item) {
        Map<String, Object> json = map("id", item.get("id"), "name", item.get("name"), "size", Long.valueOf((String) item.getOrDefault("size", "0")),
                "webUrl", webUrl(item), "createdDateTime", item.get("modified"), "lastModifiedDateTime", item.get("modified"), "createdBy", creator());
        Map<String, Object> parentReference = map("driveId", item.get("drive"), "driveType", drives.get(item.get("drive")).get("driveType"));
        if (item.get("parent") != null) {
            Map<String, Object> parent = items.get(item.get("parent"));
            String parentPath = "/drive/root:" + webUrl(parent).substring(webUrl(items.get("root:" + item.get("drive"))).length()).replace("%20", " ");
            parentReference.putAll(map("id", parent.get("id"), "name", parent.get("name"), "path", parentPath));
        }
        json.put("parentReference", parentReference);
        if ((Boolean) item.get("folder"))
            json.put("folder", map("childCount", children(item).size()));
        else
            json.put("file", map("mimeType", item.get("name").toString().endsWith(".xlsm") ? "application/vnd.ms-excel.sheet.macroEnabled.12"
                    : item.get("name").toString().endsWith(".xls") ? "application/vnd.ms-excel" : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        return json;
    }

    // the sites and webs matching querytext, in DocId order: contentclass terms are kinds, indexdocid>N pages, Key:Value and Key:"a phrase" filters
    Object search(Map<String, String> query) {
        String text = query.getOrDefault("querytext", "").replaceAll("^'|'$", "").replace("''", "'");
        int limit = Integer.parseInt(query.getOrDefault("rowlimit", "500"));
        long after = -1;
        List<String[]> filters = new ArrayList<>();
        java.util.regex.Matcher terms = java.util.regex.Pattern.compile("[^\\s:]+:\"[^\"]*\"|\\S+").matcher(text);
        while (terms.find()) {
            String term = terms.group();
            if (term.startsWith("indexdocid>"))
                after = Long.parseLong(term.substring(11));
            else if (term.contains(":") && !term.startsWith("contentclass:"))
                filters.add(term.replaceFirst(":\"(.*)\"$", ":$1").split(":", 2));
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> site : sites.values()) {
            Map<String, String> cells = searchCells(site);
            boolean match = Long.parseLong(site.get("docId")) > after && rows.size() < limit;
            for (String[] filter : filters)
                match &= cells.keySet().stream().anyMatch(k -> k.equalsIgnoreCase(filter[0]) && cells.get(k).equalsIgnoreCase(filter[1]));
            if (match) {
                List<Object> list = new ArrayList<>();
                cells.forEach((k, v) -> list.add(map("Key", k, "Value", v, "ValueType", "Edm.String")));
                rows.add(map("Cells", list));
            }
        }
        // TotalRows is always the count of all sites here, not the count of matches as in
        // SharePoint search.
        return map("PrimaryQueryResult", map("RelevantResults", map("RowCount", rows.size(), "TotalRows", sites.size(), "Table", map("Rows", rows))));
    }

    Map<String, String> searchCells(Map<String, String> site) {
        String[] ids = site.get("id").split(",");
        String url = sharePointHost + (site.get("path").equals("/") ? "" : site.get("path"));
        Map<String, String> cells = new LinkedHashMap<>();
        cells.putAll(Map.of("Title", site.get("title"), "SiteName", url, "SiteDescription", site.get("description"), "Path", url, "SPWebUrl", url));
        cells.putAll(Map.of("SiteId", ids[1], "WebId", ids[2], "DocId", site.get("docId"), "Write", site.get("created"), "LastModifiedTime", site.get("created")));
        cells.putAll(Map.of("Author", user.get("displayName"), "contentclass", site.get("path").split("/").length > 3 ? "STS_Web" : "STS_Site", "WebTemplate", "STS", "IsDocument", "false"));
        return cells;
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static String json(Object value) {
        if (value == null)
            return "null";
        if (value instanceof Number || value instanceof Boolean)
            return value.toString();
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            ((Map<String, Object>) value).forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(json(k)).append(':').append(json(v)));
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object element : (List<?>) value)
                sb.append(sb.length() > 1 ? "," : "").append(json(element));
            return sb.append(']').toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
