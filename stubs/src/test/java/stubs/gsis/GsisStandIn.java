/*
 * Stand-in for the GSIS VAT-number registry lookup (the public RgWsPublic2 SOAP service that
 * GlobalFunctions.getVatfromGSIS asks): an HTTP server on 127.0.0.1 that answers the SOAP 1.2
 * rgWsPublic2AfmMethod request by the AFM in afm_called_for, from a tab-separated data file
 * (stubs/data/gsis-afm.tsv: a header row with the field names, then one row per AFM). It answers
 * the fields the app reads in the service's basic_rec / firm_act_tab form; an unknown AFM gets an
 * error_rec. The access codes in the request header are not checked.
 *
 * Tries/tests: GsisStandIn.start(0, data) (a free port), url() for the "gsisurl" setting, stop().
 * Start command: GsisStandIn [port [data file]] (default 8089 and stubs/data/gsis-afm.tsv).
 */
package stubs.gsis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GsisStandIn {

    private static final Pattern AFM_CALLED_FOR = Pattern.compile("<(?:\\w+:)?afm_called_for>\\s*([^<]*?)\\s*</");
    private static final String[] BASIC_FIELDS = {"afm", "doy_descr", "deactivation_flag", "onomasia", "commer_title",
            "legal_status_descr", "postal_address", "postal_address_no", "postal_zip_code", "postal_area_description"};

    private final HttpServer server;
    private final Map<String, Map<String, String>> companies = new HashMap<>();

    private GsisStandIn(int port, Path data) throws IOException {
        List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] values = line.split("\t", -1);
            Map<String, String> company = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                company.put(header[i], i < values.length ? values[i] : "");
            }
            companies.put(company.get("afm"), company);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static GsisStandIn start(int port, Path data) throws IOException {
        return new GsisStandIn(port, data);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The endpoint to put in the app's "gsisurl" setting. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/wsaade/RgWsPublic2/RgWsPublic2";
    }

    public void stop() {
        server.stop(0);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void answer(HttpExchange exchange) throws IOException {
        String request;
        try (InputStream in = exchange.getRequestBody()) {
            request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher matcher = AFM_CALLED_FOR.matcher(request);
        Map<String, String> company = matcher.find() ? companies.get(matcher.group(1)) : null;
        StringBuilder result = new StringBuilder("<rg_ws_public2_result_rtType><call_seq_id>1</call_seq_id>");
        if (!"POST".equals(exchange.getRequestMethod()) || company == null) {
            result.append("<error_rec><error_code>RG_WS_PUBLIC_AFM_CALLED_FOR_NOT_FOUND</error_code>")
                    .append("<error_descr>Ο Α.Φ.Μ. για τον οποίο ζητούνται πληροφορίες δεν υπάρχει στο μητρώο</error_descr></error_rec>");
        } else {
            result.append("<error_rec><error_code/><error_descr/></error_rec><basic_rec>");
            for (String field : BASIC_FIELDS) {
                result.append('<').append(field).append('>').append(escape(company.getOrDefault(field, ""))).append("</").append(field).append('>');
            }
            result.append("</basic_rec><firm_act_tab>");
            if (!company.getOrDefault("firm_act_descr", "").isEmpty()) {
                result.append("<item><firm_act_descr>").append(escape(company.get("firm_act_descr")))
                        .append("</firm_act_descr><firm_act_kind>1</firm_act_kind><firm_act_kind_descr>ΚΥΡΙΑ</firm_act_kind_descr></item>");
            }
            result.append("</firm_act_tab>");
        }
        result.append("</rg_ws_public2_result_rtType>");
        byte[] body = ("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Header/><env:Body>"
                + "<srvc:rgWsPublic2AfmMethodResponse xmlns:srvc=\"http://rgwspublic2/RgWsPublic2Service\" xmlns=\"http://rgwspublic2/RgWsPublic2\">"
                + "<srvc:result>" + result + "</srvc:result></srvc:rgWsPublic2AfmMethodResponse></env:Body></env:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        GsisStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Paths.get(args.length > 1 ? args[1] : "stubs/data/gsis-afm.tsv"));
        System.out.println("GSIS VAT lookup stand-in at " + standIn.url());
    }
}
