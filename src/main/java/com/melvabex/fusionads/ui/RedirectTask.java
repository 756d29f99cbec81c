/*
 * Follows one click URL hop by hop on the calling thread until it reaches a store link, then
 * returns that URI from call, or null. Each hop makes an HTTP request without automatic redirects.
 * The next URL comes from a 301, 302 or 303 Location header, or, for a 200 page, from a meta
 * refresh or script redirect found with the patterns below. Relative targets are made absolute and
 * offered to the listener for rewriting. The inner listener records the final URI and forwards
 * events only while running is true; a time limit is checked before every hop.
 */
package com.melvabex.fusionads.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RedirectTask implements Callable {
    /**
     * Tried before URL_PATTERNS. Group 1 is a single-digit delay and group 3 is the target.
     */
    private static Set<String> META_PATTERNS = new LinkedHashSet<String>() {
        {
            add(".*?\\<meta.*?content=['\"](\\d)['\"]{0,1};(url=){0,1}['\"]{0,1}(.*?)[\"'].*?");
        }
    };
    /**
     * Tried in insertion order and the first match wins, so a play or market link with a referrer
     * is preferred over one with only an id. Group 1 of each pattern holds the target.
     */
    private static Set<String> URL_PATTERNS = new LinkedHashSet<String>() {
        {
            add(".*?location.replace\\(['\"](.*?)['\"]\\).*?");
            add(".*?location.href=[\"'](.*?)[\"'].*?");
            add(".*?self.location=[\"'](.*?)[\"'].*?");
            add(".*?window.location=[\"'](.*?)[\"'].*?");
            add("(MOB413.*otatorwebALL.html?)");
            add(".*?[\"'](https:.*?play.google.com.*id=.*?referrer=.*?)[\"'].*?");
            add(".*?[\"'](market:.*?details.id=.*?referrer=.*?)[\"'].*?");
            add(".*?[\"'](https:.*?play.google.com.*id=.*?)[\"'].*?");
        }
    };
    private Context context;
    private RedirectListener listener;
    private String url;
    private int readTimeout;
    private int connectTimeout;
    private long startTime;
    private boolean running = false;
    private Handler handler;
    private Uri finalUri;
    private RedirectListener resolver;
    private long timeoutMs;
    /**
     * Posted on the main looper when resolving starts. It reports error -2, which the inner
     * listener passes on only while still running.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacksAndMessages(null);
            listener.onError(-2, "resolve time out");
        }
    };

    public RedirectTask(Context context, String url, RedirectListener resolver) {
        this.readTimeout = '\u1388';
        this.connectTimeout = '\u1388';
        this.timeoutMs = 20000L;
        // Wraps resolver, with all forwarding gated on running, so events after resolveUrl
        // returns, such as a late timeout, are dropped. An empty rewrite keeps the original url.
        this.listener = new RedirectListener() {
            public final String rewriteUrl(String url, int code) {
                if (resolver != null && running) {
                    String rewritten = resolver.rewriteUrl(url, code);
                    if (!TextUtils.isEmpty(rewritten)) {
                        url = rewritten;
                    }
                }

                return url;
            }

            public final void onError(int code, String message) {
                if (resolver != null && running) {
                    resolver.onError(code, message);
                }

            }

            public final void onFinish(Uri uri) {
                finalUri = uri;
                if (resolver != null && running) {
                    resolver.onFinish(uri);
                }

            }

            public final void onUrl(String url) {
                if (resolver != null && running) {
                    resolver.onUrl(url);
                }

            }
        };
        this.context = context;
        this.url = url;
        this.resolver = resolver;
        this.handler = new Handler(this.context.getMainLooper());
    }

    /**
     * A call while already running, or with a null url, just returns the current finalUri. follow
     * recurses through every hop on this thread before running is cleared.
     */
    private Uri resolveUrl() throws Exception {
        try {
            if (url != null && !running) {
                this.running = true;
                this.handler.removeCallbacksAndMessages(null);
                this.handler.postDelayed(timeoutRunnable, timeoutMs);
                this.startTime = System.currentTimeMillis();
                this.listener.onUrl(this.url);
                this.follow(this.url);
                this.running = false;
                return finalUri;
            }
        } catch (Throwable ignored) {
        }

        return this.finalUri;
    }

    @NonNull
    private static String absoluteUrl(URL baseUrl, String url) {
        String absolute = url;

        try {
            if (!url.startsWith("http") && !url.startsWith("market")) {
                String host = baseUrl.getHost();
                String protocol = baseUrl.getProtocol();
                absolute = protocol + "://" + host + (!url.startsWith("/") ? "/" : "") + url;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return absolute;
    }

    /**
     * Lines are joined without separators; extractRedirect strips whitespace anyway.
     */
    private static String readBody(URLConnection conn) throws IOException {
        InputStream bodyStream = conn.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(bodyStream));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        reader.close();
        return sb.toString();
    }

    /**
     * True for the market scheme, or for a play.google.com or market.android.com host, compared
     * ignoring case. False for empty input.
     */
    private static boolean isMarketUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            boolean market;
            if (uri != null) {
                if ("market".equalsIgnoreCase(uri.getScheme())) {
                    market = true;
                } else if ("play.google.com".equalsIgnoreCase(uri.getHost())) {
                    market = true;
                } else if ("market.android.com".equalsIgnoreCase(uri.getHost())) {
                    market = true;
                } else {
                    market = false;
                }
            } else {
                market = false;
            }

            if (market) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns the first redirect target found in a page body. It returns null when the body is
     * empty, nothing matches, or an error occurs.
     */
    private static String extractRedirect(String body) {
        if (!TextUtils.isEmpty(body)) {
            try {
                // Whitespace is removed so the patterns need not allow for it, and the escaped
                // ampersand form is turned back into an ampersand.
                body = body.replaceAll("\\s+", "");
                body = body.replace("\\u0026", "&");
                Iterator iterator = META_PATTERNS.iterator();

                while (iterator.hasNext()) {
                    String regex = (String) iterator.next();
                    // matches() needs the whole body to fit, which the leading and trailing .*?
                    // allow.
                    Matcher metaMatcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(body);
                    if (metaMatcher.matches()) {
                        // wait the refresh delay before following the meta refresh target
                        SystemClock.sleep(Long.parseLong(metaMatcher.group(1)));
                        String target = metaMatcher.group(3);
                        return target;
                    }
                }

                iterator = URL_PATTERNS.iterator();

                while (iterator.hasNext()) {
                    String pattern1 = (String) iterator.next();
                    Pattern pattern = Pattern.compile(pattern1, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(body);
                    if ((matcher.matches())) {
                        return matcher.group(1);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Each call handles one hop and recurses for the next, so stack depth grows with the chain
     * length. It stops silently once the elapsed time passes timeoutMs, leaving finalUri unset.
     * Error codes are -1 for exceptions, -3 for a page or redirect without a target, and -4 for
     * any other status.
     */
    private void follow(String url) {
        try {
            if (!this.running) {
                return;
            }

            if (isMarketUrl(url)) {
                this.listener.onFinish(Uri.parse(url));
                return;
            }

            if (Math.abs(System.currentTimeMillis() - this.startTime) <= this.timeoutMs) {
                URL currentUrl = new URL(url);
                HttpURLConnection con = (HttpURLConnection) currentUrl.openConnection();
                // setFollowRedirects is static and changes the default for every HttpURLConnection
                // created later in the process; the instance setting covers this connection.
                HttpURLConnection.setFollowRedirects(false);
                con.setInstanceFollowRedirects(false);
                String userAgent = System.getProperty("http.agent");
                // Sends the platform's default HTTP user agent string.
                con.setRequestProperty("User-Agent", userAgent);

                con.setReadTimeout(this.readTimeout);
                con.setConnectTimeout(this.connectTimeout);
                con.connect();
                int statusCode;
                try {
                    statusCode = con.getResponseCode();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    con.setInstanceFollowRedirects(false);
                    statusCode = con.getResponseCode();
                }

                String locationUrl;
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                        if (isMarketUrl(url)) {
                            this.listener.onFinish(Uri.parse(url));
                            return;
                        }

                        locationUrl = extractRedirect(readBody(con));
                        if (!TextUtils.isEmpty(locationUrl)) {
                            locationUrl = absoluteUrl(currentUrl, locationUrl);
                            String rewrittenUrl = this.listener.rewriteUrl(locationUrl, statusCode);
                            this.follow(rewrittenUrl);
                            break;
                        }

                        this.listener.onError(-3, "http code 200, no final url");
                        break;
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        // Three header casings are tried in turn.
                        locationUrl = con.getHeaderField("Location");
                        if (TextUtils.isEmpty(locationUrl)) {
                            locationUrl = con.getHeaderField("location");
                        }

                        if (TextUtils.isEmpty(locationUrl)) {
                            locationUrl = con.getHeaderField("LOCATION");
                        }

                        if (!TextUtils.isEmpty(locationUrl)) {
                            locationUrl = absoluteUrl(currentUrl, locationUrl);
                            locationUrl = this.listener.rewriteUrl(locationUrl, statusCode);
                            this.follow(locationUrl);
                            break;
                        } else {
                            this.listener.onError(-3, "redirect, but no location");
                            break;
                        }
                    default:
                        locationUrl = "invalid http code " + statusCode;
                        this.listener.onError(-4, locationUrl);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onError(-1, e.getMessage());
        }
    }

    public final void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public final void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public final void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Executor entry point; the result is the final store URI or null.
     */
    @Override
    public final Object call() throws Exception {
        return resolveUrl();
    }

    public interface RedirectListener {
        String rewriteUrl(String url, int statusCode);

        void onError(int code, String message);

        void onFinish(Uri uri);

        void onUrl(String url);
    }
}
