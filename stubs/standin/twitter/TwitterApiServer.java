/*
 * Stand-in for Twitter's API, which can't be had here: a small HTTP server on loopback that answers
 * what twitter4j 4.0.7 calls for OAuth 1.0a and for posting a status. It listens where twitter4j's
 * settings (twitter4j.properties) point its restBaseURL.
 */
package standin.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.JSONException;
import twitter4j.JSONObject;
import twitter4j.conf.ConfigurationContext;

public class TwitterApiServer {

    /** A status that was posted. */
    public static class Post {
        public final String text;
        public final boolean withMedia;

        Post(String text, boolean withMedia) {
            this.text = text;
            this.withMedia = withMedia;
        }
    }

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Map<String, String> mCallbacks = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mVerifiers = new ConcurrentHashMap<String, String>();
    private final Set<String> mAccessTokens = ConcurrentHashMap.newKeySet();
    private final List<Post> mPosts = new CopyOnWriteArrayList<Post>();

    /**
     * Starts the server on the host and port of twitter4j's restBaseURL.
     */
    public static TwitterApiServer start() throws IOException {
        URI base = URI.create(ConfigurationContext.getInstance().getRestBaseURL());
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName(base.getHost()), base.getPort()), 0);
        TwitterApiServer api = new TwitterApiServer();
        server.createContext("/", exchange -> {
            try {
                api.handle(exchange, base.getPath());
            } catch (JSONException e) {
                throw new IOException(e);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return api;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    private void handle(HttpExchange exchange, String restPath) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // The OAuth parameters are read, but the signature, nonce, timestamp and consumer key are
        // never checked, unlike Twitter.
        Matcher m = OAUTH_PARAM.matcher(authorization == null ? "" : authorization);
        while (m.find()) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        String token = params.get("oauth_token");

        if (path.endsWith("/oauth/request_token")) {
            String requestToken = newToken();
            mCallbacks.put(requestToken, params.get("oauth_callback"));
            respond(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + newToken()
                    + "&oauth_callback_confirmed=true");
        } else if (path.endsWith("/oauth/authorize") && token != null && mCallbacks.containsKey(token)) {
            String verifier = newToken();
            mVerifiers.put(token, verifier);
            String callback = mCallbacks.get(token);
            exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + verifier);
            respond(exchange, 302, "");
        } else if (path.endsWith("/oauth/access_token") && token != null
                && params.get("oauth_verifier") != null
                && params.get("oauth_verifier").equals(mVerifiers.remove(token))) {
            mCallbacks.remove(token);
            String accessToken = mAccessTokens.size() + 1 + "-" + newToken();
            mAccessTokens.add(accessToken);
            respond(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + newToken()
                    + "&user_id=" + mAccessTokens.size() + "&screen_name=standin");
        } else if (path.equals(restPath + "statuses/update.json")
                || path.equals(restPath + "statuses/update_with_media.json")) {
            if (token == null || !mAccessTokens.contains(token)) {
                respond(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                return;
            }
            boolean withMedia = false;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Map<String, String> parts = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
                params.putAll(parts);
                withMedia = parts.containsKey("media[]");
            }
            // Statuses are stored with no length limit or duplicate check, unlike Twitter, which
            // rejects over-long and repeated statuses.
            mPosts.add(new Post(params.get("status"), withMedia));
            // The reply holds only id, id_str and text, whereas Twitter's status also carries
            // created_at, user and other fields.
            JSONObject status = new JSONObject();
            status.put("id", mPosts.size());
            status.put("id_str", String.valueOf(mPosts.size()));
            status.put("text", params.get("status"));
            respond(exchange, 200, status.toString());
        } else if (path.contains("/oauth/")) {
            respond(exchange, 401, "Invalid request token.");
        } else {
            respond(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /**
     * Each part's name with its content as UTF-8 text.
     */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> parts = new HashMap<String, String>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            parts.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
