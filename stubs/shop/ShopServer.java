/*
 * Stands in for the shop's backend server (the REST service behind ApiConfig's base URL, which cannot
 * be had). A small working replacement: the JDK's HTTP server on 127.0.0.1 at a free port, in the
 * app's own JVM, serving the calls the app makes (see Shop for the handlers) on in-memory state
 * seeded from shop-data.json. It also holds the card-payment stand-in's switch (declines by default) and
 * the server's clock, which tests may move on (advanceClock).
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start, stop and reset the stand-in; the dispatcher maps method + normalized path to a Shop handler.
 */
public final class ShopServer {

    /** System property ApiConfig.getBaseUrl() reads. */
    public static final String BASE_URL_PROPERTY = "weldavel.baseUrl";

    /**
     * The base URL's path. The app's "/users"-style paths make "base/" + "/users" = ".../api//users";
     * on a bare host root that would be "//users", which the JDK server refuses as a request URI.
     */
    private static final String CONTEXT = "api";

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    private static Shop shop;
    private static boolean cardPaymentsAccepted;
    private static Duration clockOffset = Duration.ZERO;

    private static final List<Route> ROUTES = new ArrayList<>();

    static {
        // start-up and push
        route("GET", "min-version/{platform}", Shop::minVersion);
        route("GET", "categories", Shop::categories);
        route("GET", "users", Shop::currentUser);
        route("PUT", "push-notifications/read/{id}", Shop::readNotification);
        route("POST", "push-notifications", Shop::registerDevice);
        route("PUT", "push-notifications/{deviceId}", Shop::unregisterDevice);
        route("GET", "push-notifications", Shop::notifications);
        route("GET", "push-notifications/readAll", Shop::readAllNotifications);
        // catalogue
        route("GET", "splashes", Shop::banners);
        route("GET", "smartlists-V2", Shop::smartLists);
        route("GET", "products/campaign-v3", Shop::campaignProducts);
        route("GET", "products/daily-v3", Shop::dailyProducts);
        route("GET", "products/campaign", Shop::campaignProductPage);
        route("GET", "products/daily", Shop::dailyProductPage);
        route("GET", "categories/{categoryId}/products", Shop::categoryProducts);
        route("GET", "brands/{brandId}/products-v2", Shop::brandProducts);
        route("GET", "smartlists/{smartListId}/products", Shop::smartListProducts);
        route("GET", "products", Shop::searchProducts);
        route("POST", "products/track-product-detail", Shop::trackProductDetail);
        route("POST", "products/suggestion-v2", Shop::suggestProduct);
        route("GET", "products/{idOrSlug}", Shop::product);
        route("GET", "recommended-products", Shop::recommendedProducts);
        route("POST", "recommendation/event/send/click", Shop::recommendationClick);
        route("POST", "product-reminder", Shop::productReminder);
        // cart
        route("GET", "shopping-carts/items", Shop::cartItems);
        route("POST", "shopping-carts/items", Shop::addCartItems);
        route("PUT", "shopping-carts/items", Shop::setCartItems);
        route("DELETE", "shopping-carts/items", Shop::removeCartItems);
        route("GET", "shopping-carts/check-unavailable-products", Shop::checkUnavailableProducts);
        route("POST", "shopping-carts/bin-code/check", Shop::checkBinCode);
        route("POST", "shopping-carts/bin-code/apply", Shop::applyBinCode);
        route("GET", "discountproducts", Shop::discountProducts);
        // shopping lists
        route("GET", "shopping-lists/get-lists", Shop::shoppingLists);
        route("POST", "shopping-lists/add-product", Shop::addToShoppingList);
        route("POST", "shopping-lists/create-and-add-product-to-list", Shop::createShoppingList);
        route("DELETE", "shopping-lists/delete-product", Shop::removeFromShoppingList);
        // account
        route("POST", "login", Shop::login);
        route("GET", "logout", Shop::logout);
        route("POST", "connect/facebook", Shop::connectFacebook);
        route("POST", "users", Shop::register);
        route("POST", "users/facebook", Shop::registerWithFacebook);
        route("POST", "remindpassword", Shop::remindPassword);
        route("PUT", "users/userinfo", Shop::updateUserInfo);
        route("PUT", "users/email", Shop::updateEmail);
        route("PUT", "users/password", Shop::updatePassword);
        // addresses and locations
        route("GET", "users/addresses", Shop::addresses);
        route("POST", "users/addresses", Shop::addAddress);
        route("POST", "users/addresses-v2", Shop::addAddressWithPhone);
        route("DELETE", "users/addresses", Shop::deleteAddress);
        route("GET", "users/addresses-geocode", Shop::geocode);
        route("GET", "locations/cities", Shop::cities);
        route("GET", "locations/towns/{cityId}", Shop::towns);
        route("GET", "locations/districts/{townId}", Shop::districts);
        route("GET", "locations/streets/{districtId}", Shop::streets);
        route("GET", "locations/is-service-available", Shop::isServiceAvailable);
        // checkout
        route("POST", "checkouts", Shop::startCheckout);
        route("GET", "checkouts", Shop::checkout);
        route("GET", "delivery-points/{cityId}", Shop::deliveryPoints);
        route("PUT", "checkouts/addresses", Shop::selectCheckoutAddress);
        route("POST", "checkouts/addresses", Shop::addCheckoutAddress);
        route("PUT", "checkouts/delivery-points/{deliveryPointId}", Shop::selectDeliveryPoint);
        route("POST", "checkout/phone", Shop::savePhone);
        route("GET", "delivery-dates", Shop::deliveryDates);
        route("GET", "time-slots/{date}/{pickup}", Shop::timeSlots);
        route("GET", "time-slots/{date}/{pickup}/{lastMessage}", Shop::timeSlots);
        route("PUT", "checkouts/scheduleInfo-v2", Shop::saveSchedule);
        route("PUT", "checkouts/atp-action", Shop::atpAction);
        route("GET", "checkouts/coin-v2", Shop::coinAmount);
        route("PUT", "checkouts/coin-v2", Shop::applyCoin);
        route("DELETE", "checkouts/coin-v2", Shop::removeCoin);
        route("PUT", "checkouts/voucher-v2", Shop::applyVoucher);
        route("DELETE", "checkouts/voucher-v2", Shop::removeVoucher);
        // payment
        route("GET", "credit-cards/iyzico", Shop::savedCards);
        route("DELETE", "credit-cards/iyzico", Shop::deleteSavedCard);
        route("GET", "credit-cards/iyzico/check/bank-campaign", Shop::bankCampaign);
        route("POST", "purchases/iyzico", Shop::payWithSavedCard);
        route("POST", "purchases/iyzico-save", Shop::payWithNewCardAndSave);
        route("POST", "purchases/credit-card", Shop::payWithNewCard);
        route("POST", "purchases/cash-by-hand", Shop::payCashAtDoor);
        route("POST", "purchases/credit-card-by-hand", Shop::payCardAtDoor);
        // orders
        route("GET", "purchases/current", Shop::currentOrders);
        route("GET", "purchases/old", Shop::oldOrders);
        route("GET", "purchases/number-of-orders", Shop::numberOfOrders);
        route("GET", "purchases/{externalOrderId}", Shop::orderItems);
        route("DELETE", "purchases/{externalOrderId}", Shop::cancelOrder);
        // content
        route("GET", "referral/all-contents", Shop::referralContents);
        route("GET", "faqs", Shop::faqs);
        route("GET", "contacts/subjects", Shop::contactSubjects);
        route("GET", "agreement/membership", Shop::membershipAgreement);
        route("GET", "agreement/privacy", Shop::privacyAgreement);
        route("GET", "agreement/dynamic-selling-with-type", Shop::sellingAgreementWithType);
        route("GET", "agreement/selling", Shop::sellingAgreement);
        route("GET", "agreement/prerequisite", Shop::prerequisiteForm);
    }

    private ShopServer() {
    }

    /**
     * Starts the server once (later calls return the same URL), points ApiConfig at it and returns
     * the base URL, which ends with "/".
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("shop stand-in could not start", e);
            }
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + CONTEXT + "/";
            try {
                shop = new Shop(baseUrl);
            } catch (RuntimeException e) {
                server = null;
                throw e;
            }
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shop-stand-in");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.createContext("/" + CONTEXT + "/", ShopServer::serve);
            server.start();
        }
        System.setProperty(BASE_URL_PROPERTY, baseUrl);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            shop = null;
        }
    }

    /** Drops all sessions, users, carts and orders and re-seeds from the data file; card payments decline again, the clock is the system's again. */
    public static synchronized void reset() {
        cardPaymentsAccepted = false;
        clockOffset = Duration.ZERO;
        if (server != null) {
            shop = new Shop(baseUrl);
        }
    }

    /** The card-payment stand-in: false (the default) declines every card payment. */
    public static synchronized void setCardPaymentsAccepted(boolean accepted) {
        cardPaymentsAccepted = accepted;
    }

    /** The lowest app version the server lets start (min-version/ANDROID); reset() restores the data file's. */
    public static synchronized void setMinVersion(int version) {
        shop.setMinVersion(version);
    }

    static synchronized boolean cardPaymentsAccepted() {
        return cardPaymentsAccepted;
    }

    /** The shop's stock changing while the app runs (its back office): gives a product a new availability code. */
    public static synchronized void setAvailability(long productId, String availability) {
        shop.setAvailability(productId, availability);
    }

    /** Moves the stand-in's clock on, as time passing on the server (order statuses, open slots and dates follow it). */
    public static synchronized void advanceClock(Duration by) {
        clockOffset = clockOffset.plus(by);
    }

    /** The stand-in's clock: the system clock in the default zone, moved on by advanceClock. */
    static synchronized Clock clock() {
        return Clock.offset(Clock.systemDefaultZone(), clockOffset);
    }

    /** What the stand-in now holds for one registered user (profile, cart, lists, addresses, orders...), or null. */
    public static synchronized JSONObject userState(String email) {
        return shop == null ? null : shop.userState(email);
    }

    //---------------------------------------------------------------------------------------------
    // dispatcher

    interface Handler {
        Object handle(Shop shop, Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private static void route(String method, String pattern, Handler handler) {
        ROUTES.add(new Route(method, pattern, handler));
    }

    /** One incoming call: normalized path, path variables, query + form parameters, JSON body, session cookie. */
    static final class Request {
        String method;
        String path;
        Map<String, String> vars = new HashMap<>();
        final Map<String, List<String>> params = new LinkedHashMap<>();
        JSONObject json = new JSONObject();
        String sessionId;
        /** Set by a handler that opens a session; sent back as the JSESSIONID cookie. */
        String newSessionId;

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (Exception e) {
                return fallback;
            }
        }
    }

    /** A reply with a status other than 200; body null means no body (204). */
    static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Thrown by handlers to answer with an error status and body. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JSONObject body;

        Failure(int status, JSONObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status;
        Object body;
        String newSessionId = null;
        try {
            Request request = parse(exchange);
            String[] path = request.path.split("/");
            Route found = null;
            for (Route route : ROUTES) {
                Map<String, String> vars = route.match(request.method, path);
                if (vars != null) {
                    request.vars = vars;
                    found = route;
                    break;
                }
            }
            if (found == null) {
                status = 404;
                body = Shop.errors("Bulunamadı: " + request.method + " /" + request.path);
            } else {
                Object result;
                synchronized (ShopServer.class) {
                    if (shop == null) {
                        throw new Failure(503, Shop.errors("Sunucu kapalı"));
                    }
                    result = found.handler.handle(shop, request);
                }
                newSessionId = request.newSessionId;
                if (result instanceof Reply) {
                    status = ((Reply) result).status;
                    body = ((Reply) result).body;
                } else {
                    status = 200;
                    body = result;
                }
            }
        } catch (Failure f) {
            status = f.status;
            body = f.body;
        } catch (Exception e) {
            status = 500;
            body = Shop.errors("Sunucu hatası: " + e);
        }
        write(exchange, status, body, newSessionId);
    }

    private static Request parse(HttpExchange exchange) throws IOException, JSONException {
        Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase();
        // "//x", "/x" and "x/" all name the same resource: the app joins base URL and path as written
        StringBuilder path = new StringBuilder();
        String[] segments = exchange.getRequestURI().getRawPath().split("/");
        for (int i = 2; i < segments.length; i++) {
            String segment = segments[i];
            if (!segment.isEmpty()) {
                if (path.length() > 0) {
                    path.append('/');
                }
                path.append(URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8"));
            }
        }
        request.path = path.toString();
        addParams(request.params, exchange.getRequestURI().getRawQuery());

        String body = readBody(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
            addParams(request.params, body);
        } else if (body.trim().startsWith("{")) {
            request.json = new JSONObject(body.trim());
        }

        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                        request.sessionId = pair[1];
                    }
                }
            }
        }
        return request;
    }

    private static void addParams(Map<String, List<String>> params, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], "UTF-8");
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<>();
                params.put(key, values);
            }
            values.add(value);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void write(HttpExchange exchange, int status, Object body, String newSessionId) throws IOException {
        if (newSessionId != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + newSessionId + "; Path=/");
        }
        if (body == null) {
            exchange.sendResponseHeaders(status == 200 ? 204 : status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = (body instanceof JSONObject || body instanceof JSONArray ? body.toString() : String.valueOf(body))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
