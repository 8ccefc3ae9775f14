/*
 * Stand-in for the app's PHP server, which can't be had here. It serves getDueDetail.php and
 * getWaterSupplyData.php on 127.0.0.1 and computes each answer, on every request, from a data
 * folder that holds two CSV files, each with a header line:
 *   supplies.csv: custID,date (yyyy-MM-dd),supplyQty,returnQty,rate,deposit,plan_name,emp_name,Truck_No,Remarks
 *   messages.csv: custID,Message
 * rate is what a delivery is charged and deposit what was paid for it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class StubServer {
    private static final String[] PERIODS = {"Today", "Week", "Month", "Year", "Total"};
    private static final String[] LIST_KEYS = {"custID", "supply_date", "supplyQtyWeek", "returnQtyWeek",
            "rateWeek", "depositWeek", "plan_name", "emp_name", "Truck_No", "Remarks"};

    private final Path data;
    private final HttpServer http;

    /** Starts serving the data folder on a free port of 127.0.0.1. */
    public StubServer(Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/getDueDetail.php", ex -> answer(ex, false));
        http.createContext("/getWaterSupplyData.php", ex -> answer(ex, true));
        http.start();
    }

    /** The base URL, ending in "/", for the app's "webaddress" setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange ex, boolean list) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String custID = query.getOrDefault("custID", "");
        List<String[]> rows = new ArrayList<>();
        for (String[] row : read("supplies.csv", LIST_KEYS.length)) {
            if (row[0].equals(custID)) rows.add(row);
        }
        List<Map<String, String>> result = new ArrayList<>();
        if (list) {
            Predicate<LocalDate> in = period(query.getOrDefault("dateType", ""));
            rows.removeIf(row -> !in.test(LocalDate.parse(row[1])));
            rows.sort(Comparator.comparing((String[] row) -> row[1]).reversed());
            for (String[] row : rows) {
                Map<String, String> item = new LinkedHashMap<>();
                for (int k = 1; k < LIST_KEYS.length; k++) item.put(LIST_KEYS[k], row[k]);
                result.add(item);
            }
        } else if (!rows.isEmpty()) {
            result.add(due(custID, rows));
        }
        StringBuilder json = new StringBuilder("{\"result\":[");
        for (Map<String, String> item : result) {
            json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
            item.forEach((k, v) -> json.append(quote(k)).append(':').append(quote(v)).append(','));
            json.setCharAt(json.length() - 1, '}');
        }
        byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sums of supplyQty, returnQty, rate and deposit for each period, the amount due and the message. */
    private Map<String, String> due(String custID, List<String[]> rows) throws IOException {
        Map<String, String> item = new LinkedHashMap<>();
        for (String name : PERIODS) {
            Predicate<LocalDate> in = period(name);
            BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            for (String[] row : rows) {
                if (!in.test(LocalDate.parse(row[1]))) continue;
                for (int k = 0; k < 4; k++) sums[k] = sums[k].add(new BigDecimal(row[2 + k].trim()));
            }
            item.put("supplyQty" + name, sums[0].toPlainString());
            item.put("returnQty" + name, sums[1].toPlainString());
            item.put("rate" + name, sums[2].toPlainString());
            item.put("deposit" + name, sums[3].toPlainString());
        }
        item.put("Due", new BigDecimal(item.get("rateTotal")).subtract(new BigDecimal(item.get("depositTotal")))
                .toPlainString());
        String message = "";
        for (String[] row : read("messages.csv", 2)) {
            if (row[0].equals(custID)) message = row[1];
        }
        item.put("Message", message);
        return item;
    }

    /** Today is today; a week is the last 7 days up to today; Month and Year are the current ones. */
    static Predicate<LocalDate> period(String name) {
        LocalDate today = LocalDate.now();
        switch (name) {
            case "Today": return today::equals;
            case "Week": case "Weekly": return d -> !d.isAfter(today) && d.isAfter(today.minusDays(7));
            case "Month": case "Monthly": return d -> YearMonth.from(d).equals(YearMonth.from(today));
            case "Year": case "Yearly": return d -> d.getYear() == today.getYear();
            case "Total": return d -> true;
            default: return d -> false;
        }
    }

    private List<String[]> read(String file, int columns) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8);
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) rows.add(line.split(",", columns));
        }
        return rows;
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < ' ') out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
