/*
 * Stand-in for the MyAnimeList web site (not part of the app): a tiny HTTP server on loopback that
 * searches a small local catalogue and answers manga pages in the form that the metadata editor's
 * MyAnimeListMetadata parser reads (og:title, og:description, the "Authors:" block, genre links).
 * The app reaches it through the "mal_base_url" setting (default https://myanimelist.net).
 *
 *   GET /manga.php?q=TEXT&cat=manga   search page: one link BASE/manga/ID/Name per catalogue hit
 *   GET /manga/ID[/Name]              the manga page of catalogue entry ID (404 when unknown)
 *
 * Tests start it with MalServer.start(0) and read its base URL; a run starts it with
 * `java stubs/mal/MalServer.java [port]` and sets mal_base_url to the printed address.
 */
package mal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class MalServer {
    /** id, title, authors ("Last, First (Role)" joined by ", "), genres (comma-separated), synopsis. */
    public static final String[][] CATALOGUE = {
        {"2", "Berserk", "Miura, Kentarou (Story & Art)", "Action,Adventure,Drama",
            "Guts, a former mercenary now known as the \"Black Swordsman,\" is out for revenge."},
        {"13", "One Piece", "Oda, Eiichiro (Story & Art)", "Action,Adventure,Fantasy",
            "Gol D. Roger was known as the Pirate King."},
        {"1706", "JoJo no Kimyou na Bouken Part 7: Steel Ball Run", "Araki, Hirohiko (Story & Art)",
            "Action,Adventure,Mystery", "In the American Old West, the world's greatest race is about to begin."},
        {"25", "Fullmetal Alchemist", "Arakawa, Hiromu (Story & Art)", "Action,Adventure,Drama,Fantasy",
            "Alchemists are knowledgeable and naturally talented individuals."},
        {"642", "Vinland Saga", "Yukimura, Makoto (Story & Art)", "Action,Adventure,Drama",
            "Young Thorfinn grew up listening to the stories of old sailors."},
        {"21", "Death Note", "Ohba, Tsugumi (Story), Obata, Takeshi (Art)", "Mystery,Psychological,Supernatural",
            "A shinigami, as a god of death, can kill any person."},
    };

    private MalServer() {}

    /** Starts the server on 127.0.0.1 (port 0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", MalServer::handle);
        server.start();
        return server;
    }

    /** The base URL of a started server, the value for the "mal_base_url" setting. */
    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("MyAnimeList stand-in at " + baseUrl(server));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String body = null;
        if (path.equals("/manga.php")) {
            body = search(base, query(exchange.getRequestURI().getRawQuery(), "q"));
        } else if (path.startsWith("/manga/")) {
            String id = path.substring(7).split("/")[0];
            for (String[] entry : CATALOGUE) {
                if (entry[0].equals(id)) {
                    body = page(base, entry);
                }
            }
        }
        byte[] bytes = (body != null ? body : "<html><body>404 Not Found</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String query(String raw, String name) {
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** Entries whose title holds every word of the query (case ignored). */
    private static String search(String base, String q) {
        StringBuilder html = new StringBuilder("<html><head><title>Manga - MyAnimeList.net</title></head><body>\n");
        // Only the six catalogue titles are searched, with each query word as a case-free
        // substring and every hit on one page, whereas the site searches its whole database.
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (String[] entry : CATALOGUE) {
            boolean hit = true;
            for (String word : words) {
                hit &= entry[1].toLowerCase(Locale.ROOT).contains(word);
            }
            if (hit) {
                html.append("<a class=\"hoverinfo_trigger fw-b\" href=\"").append(link(base, entry)).append("\"><strong>")
                    .append(escape(entry[1])).append("</strong></a>\n");
            }
        }
        return html.append("</body></html>\n").toString();
    }

    private static String link(String base, String[] entry) {
        return base + "/manga/" + entry[0] + "/" + entry[1].replaceAll("[^A-Za-z0-9]+", "_");
    }

    private static String page(String base, String[] entry) {
        StringBuilder authors = new StringBuilder();
        for (String author : entry[2].split("\\), ")) {
            String name = author.endsWith(")") ? author : author + ")";
            int role = name.lastIndexOf(" (");
            if (authors.length() > 0) {
                authors.append(", ");
            }
            // Every author links under /people/1/, one shared id, whereas the site gives each
            // person their own id in the link.
            authors.append("<a href=\"/people/1/").append(name.substring(0, role).replaceAll("[^A-Za-z]+", "_"))
                .append("\">").append(escape(name.substring(0, role))).append("</a>").append(escape(name.substring(role)));
        }
        StringBuilder genres = new StringBuilder();
        int n = 1;
        // Genre ids count up by position within the entry (1, 2, 3), so one genre can get
        // different ids on different pages, whereas the site gives each genre one fixed id.
        for (String genre : entry[3].split(",")) {
            genres.append("<span itemprop=\"genre\" style=\"display: none\">").append(genre).append("</span>")
                .append("<a href=\"/manga/genre/").append(n++).append('/').append(genre).append("\" title=\"")
                .append(genre).append("\">").append(genre).append("</a>, ");
        }
        // The page carries only the og tags, title, genres and authors, while the site's manga
        // pages also hold scores, pictures and much more.
        return "<html>\n<head>\n"
            + "<meta property=\"og:title\" content=\"" + escape(entry[1]) + "\">\n"
            + "<meta property=\"og:url\" content=\"" + link(base, entry) + "\">\n"
            + "<meta property=\"og:description\" content=\"" + escape(entry[4]) + "\">\n"
            + "</head>\n<body>\n<h1 class=\"title-name\">" + escape(entry[1]) + "</h1>\n"
            + "<div class=\"spaceit_pad\">\n<span class=\"dark_text\">Genres:</span>\n" + genres + "\n</div>\n"
            + "<div class=\"spaceit_pad\"><span class=\"dark_text\">Authors:</span> " + authors + "\n</div>\n"
            + "</body>\n</html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
