/*
 * Describes one playable source of a channel: the URL, format and kind strings, a quality label,
 * two flags, a regex string and optional request details (referer, user agent, headers). Three
 * overloaded constructors cover the loaders' cases: no request details, headers only, or referer,
 * user agent and headers together. Fields the chosen constructor omits stay null.
 */
package io.github.bralerel.tvperuplay.BE;

public class StreamBE {
    private Integer codStream;
    private String mime;
    private String type;
    private String url;
    private String senial;
    /**
     * Both flags come from the integer 1 in the main feed; the other loaders fix them to true and
     * false.
     */
    private Boolean available;
    private Boolean android;
    /**
     * Stored as given; loaders that have no value store an empty string.
     */
    private String regex;
    /**
     * Headers kept as one raw string; CanalDAL leaves it null when the feed value is the text
     * null.
     */
    private String headers;
    private String referer;
    private String useragent;

    public StreamBE() {
    }

    /**
     * Leaves headers, referer and useragent null.
     */
    public StreamBE(Integer codStream, String mime, String type, String url, String senial, Boolean available, Boolean android, String regex) {
        this.codStream = codStream;
        this.mime = mime;
        this.type = type;
        this.url = url;
        this.senial = senial;
        this.available = available;
        this.android = android;
        this.regex = regex;
    }

    public StreamBE(Integer codStream, String mime, String type, String url, String senial, Boolean available, Boolean android, String regex, String headers) {
        this.codStream = codStream;
        this.mime = mime;
        this.type = type;
        this.url = url;
        this.senial = senial;
        this.available = available;
        this.android = android;
        this.regex = regex;
        this.headers = headers;
    }

    /**
     * Takes referer and useragent before headers, which is not the order the fields are declared
     * in. Swapping arguments at a call site would store the values in the wrong fields.
     */
    public StreamBE(Integer codStream, String mime, String type, String url, String senial, Boolean available, Boolean android, String regex, String referer, String useragent, String headers) {
        this.codStream = codStream;
        this.mime = mime;
        this.type = type;
        this.url = url;
        this.senial = senial;
        this.available = available;
        this.android = android;
        this.regex = regex;
        this.referer = referer;
        this.useragent = useragent;
        this.headers = headers;
    }

    public Integer getCodStream() {
        return codStream;
    }

    public void setCodStream(Integer codStream) {
        this.codStream = codStream;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSenial() {
        return senial;
    }

    public void setSenial(String senial) {
        this.senial = senial;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public Boolean getAndroid() {
        return android;
    }

    public void setAndroid(Boolean android) {
        this.android = android;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getUseragent() {
        return useragent;
    }

    public void setUseragent(String useragent) {
        this.useragent = useragent;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }
}
