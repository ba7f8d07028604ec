/*
 * Provides static helpers for deep equality and containment of org.json values, URL encoding that
 * keeps existing percent escapes, dotted version comparison, exception text, port probing and Java
 * executable lookup. Path helpers resolve relative paths under iserverHome, which initIserverHome
 * reads from a system property or an environment variable. initConfigPath must run after it,
 * because its last fallback is WEB-INF under that home. getLocalHostIP and getLocalNetAddress
 * cache the addresses they find in static fields, and getProxyNode joins that IP with the port
 * from setLocalPort. JSON comparisons meet in jsonValueEquals, which sends nested arrays and
 * objects back to the equals overloads.
 */
package com.torrerio.services.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * Final with a private constructor, so every member is reached statically; the static fields below
 * are initialized in textual order when the class is first used.
 */
public final class Tool {

    /**
     * Environment variable names; initIserverHome and initConfigPath read them only after the
     * matching TAG_PROPERTY_* system property turns out absent or empty.
     */
    public static final String TAG_ENV_ISERVER_HOME = "iserver_home";
    public static final String TAG_ENV_ISERVER_CONFIG = "iserver_config";

    public static final String TAG_PROPERTY_ISERVER_HOME = "iserver.home";
    public static final String TAG_PROPERTY_ISERVER_CONFIG = "iserver.config";
    public static final String ISERVER_CONTEXTPATH = "iserver.contextpath";
    /**
     * System property that, when present, supplies the address used by replaceIPPart in place of
     * the local IP.
     */
    public static final String ISERVER_SERVERNAME = "iserver.servername";
    public static final String ISERVER_CONFIG = "com.torrerio.serverconfig";
    public static final String ISERVER_STARTUPTIME = "iserver.startuptime";

    /**
     * Tolerance for equal(double, double): values closer than 1e-10 count as equal, e.g. 0.1 + 0.2
     * and 0.3 differ by about 5.6e-17 and compare equal.
     */
    private static final double defaultEpsilon = 1.0E-10;

    public static final String REALSPACECACHEACCESSKEYKEYNAME = "realspaceCacheAccessKey";
    public static final String REALSPACESECURITYENABLEDKEYNAME = "realspaceSecurityEnabled";
    public static final String REALSPACECACHECANREUSEKEYNAME = "realspaceCacheCanReuse";

    private final static String epsilon = "java";

    /**
     * Query parameter name that setProxyRequestParameter appends, with the ip:port text from
     * getProxyNode as its value.
     */
    public static final String CURRENT_PROXYNODE_ATTRIBUTE_NAME = "currentProxyNode";
    public static final String CURRENT_PROXYNODE_ALL = "All";
    public static final String CURRENT_PROXYNODE_UNKNOWN = "unknown";
    public static final String DISABLERELATIVEPATHCONTAINDOTDOT = "disableRelativePathContainDotDot";


    /**
     * Holds the first non-loopback IPv4 address found by getLocalNetAddress; it stays null when
     * only the getLocalHost fallback succeeded, so the interface scan is repeated on the next
     * call.
     */
    private static InetAddress cachedNetAddress = null;
    /**
     * Eight characters drawn from lowercase letters and digits when the class loads, so a new
     * value exists per class load unless setServerSign overwrites it.
     */
    public static String serverSign = RandomStringUtils.random(8, "abcdefghijklmnopqrstuvwxyz0123456789");// 类加载时随机生成的服务标识

    /**
     * Volatile, so a value written through setRestart is seen by other threads without further
     * locking.
     */
    public static volatile boolean restart = false;

    // commons组件的资源管理器
    private static ResourceManager commonsResources = new ResourceManager("com.torrerio.services.commons");
    /**
     * Message bundle used only for the two argument errors raised in replaceIPPart.
     */
    private static ResourceManager restResources = new ResourceManager("resource/rest");
    /**
     * Must stay below commonsResources: static initializers run in textual order, so moving this
     * line above it would pass a null bundle to LogUtil.
     */
    private static LocLogger logger = LogUtil.getLocLogger(Tool.class, commonsResources);

    /** 本地服务IP */
    private static String localHostIP = null;
    // 本地IP的属性名
    private static final String localIpProperty = "iserver_ip";
    /**
     * Set only through setLocalPort, which ignores blank input; getLocalPort substitutes 8090
     * while it is blank.
     */
    private static String localPort = null;

    // configPath 和 iserverHome都需要后续重新赋值
    private static volatile String iserverHome = null;
    /**
     * Both start null and are filled by initIserverHome, initConfigPath or the setters; volatile
     * makes a new value visible to other threads at once.
     */
    private static volatile String configPath = null;

    /**
     * Resolved once during class initialization, so getHostName keeps returning this value;
     * doGetHostName can be called directly for a fresh lookup.
     */
    private static String hostName = doGetHostName();

    /**
     * Defaults to true and is read and written only through the accessor pair at the end of the
     * class.
     */
    private static boolean disableRelativePathContainDotDot = true;

    /**
     * Never called, so no instance of the class is created.
     */
    private Tool() {

    }

    /**
     * StringUtils.split drops empty tokens, and the keyword must match a whole token without
     * trimming: "a,,b" yields a and b, while "a, b" yields " b" and so does not contain "b".
     */
    public static boolean abstractContains(String abstractContents,String keyword){
        String[] split = StringUtils.split(abstractContents, ',');
        return Arrays.asList(split).contains(keyword);
    }

    /**
     * 报错时输出 caused by信息
     * @param builder
     * @param codes
     * @param throwable
     */
    private static void appendCause(StringBuilder builder, List<Integer> codes, Throwable throwable) {
        // 已经输出过cause
        if (codes.contains(System.identityHashCode(throwable))) {
            return;
        }
        // The identity of each throwable is recorded before it is printed, so a cause chain that
        // loops back to an earlier throwable stops here instead of recursing forever.
        codes.add(System.identityHashCode(throwable));

        // Each cause starts a new line with its class name, then ":message" when a message exists,
        // and its frames from printStackTraceInfo follow.
        builder.append("\nCaused by:").append(throwable.getClass().getName());

        if (throwable.getMessage() != null) {
            builder.append(":").append(throwable.getMessage()).append("\n");
        } else {
            builder.append("\n");
        }
        Tool.printStackTraceInfo(throwable.getStackTrace(), builder);
        if (throwable.getCause() != null) {
            // Recursion walks the getCause chain one level per call and ends at a throwable with
            // no cause or one already recorded.
            Tool.appendCause(builder, codes, throwable.getCause());
        }
    }

    /**
     * 计算序列化对象的摘要
     *
     * @param object 被计算的可被序列化的对象
     * @return 计算好的摘要
     * @throws java.io.NotSerializableException
     */
    public static String computeObjectDigest(Serializable object) throws NotSerializableException {
        // A null object yields the four-character text "null" rather than a digest, so it can
        // never equal a 32-character MD5 result.
        if (object == null) {
            return "null";
        }
        // The object is serialized into memory and the MD5 of those bytes is returned as 32
        // lowercase hex characters from md5Hex; identical serialized forms give identical digests.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(2048);
        try {
            ObjectOutputStream output = new ObjectOutputStream(byteStream);
            output.writeObject(object);
        } catch (IOException e) {
            // A member of the object graph that cannot be serialized surfaces as the declared
            // NotSerializableException; any other I/O failure becomes an unchecked
            // IllegalStateException.
            if (e instanceof NotSerializableException) {
                throw (NotSerializableException) e;
            }
            throw new IllegalStateException("IOExpeption ," + e.getMessage());
        }
        return md5Hex(byteStream.toByteArray());
    }

    /**
     * Relies on JSONObject.get throwing JSONException for a missing key, so a key mapped to
     * JSONObject.NULL still counts as present.
     */
    private static boolean hasKey(String key, JSONObject jsonObject) {
        try {
            jsonObject.get(key);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 判断两个JSONObject是否包含
     *
     * @param jsonObject1 被包含段
     * @param jsonObject2 包含段
     * @return
     */
    public static boolean contains(JSONObject jsonObject1, JSONObject jsonObject2) {
        // Every key of jsonObject2 must exist in jsonObject1 with a value equal under
        // jsonValueEquals. Nested values must be fully equal, not merely contained: {a:1,b:2}
        // contains {a:1}, but {a:{x:1,y:2}} does not contain {a:{x:1}}. An empty jsonObject2 is
        // contained in any object, two nulls count as contained, and a single null does not.
        if (jsonObject1 != null && jsonObject2 != null) {

            Iterator<String> it = jsonObject2.keys();
            while (it.hasNext()) {
                String key = it.next();

                if (!hasKey(key, jsonObject1)) {
                    return false;
                }

                try {
                    if (!jsonValueEquals(jsonObject1.get(key), jsonObject2.get(key))) {
                        return false;
                    }
                } catch (JSONException e) {
                    //省略该处理
                }
            }

            return true;
        }
        return (jsonObject1 == null && jsonObject2 == null);
    }

    /**
     * 判断两个JSONArray是否包含
     *
     * @param jsonArray1 被包含段
     * @param jsonArray2 包含段
     * @return
     */
    public static boolean contains(JSONArray jsonArray1, JSONArray jsonArray2) {
        // The test ignores order: each element of jsonArray2 needs some element of jsonArray1 that
        // matches it, by containment for nested arrays and objects and by jsonValueEquals
        // otherwise.
        if (jsonArray1 != null && jsonArray2 != null) {
            int len1 = jsonArray1.length();
            int len2 = jsonArray2.length();
            // The length test runs first, and one element of jsonArray1 may match several of
            // jsonArray2: [1,2,3] contains [3,1], [1,2] contains [1,1], but [1] does not contain
            // [1,1] because its length 1 is below 2.
            if (len1 >= len2) {
                // 判断json属性2每一个元素都存在于json属性1中
                for (int i = 0; i < len2; i++) {
                    boolean found = false;
                    try {
                        Object json2Value = jsonArray2.get(i);
                        for (int j = 0; j < len1; j++) {
                            Object json1Value = jsonArray1.get(j);
                            // Nested arrays and objects match by containment, so [[1,2]] contains
                            // [[2]]; when containment fails, the plain equality check below still
                            // runs for the same pair.
                            if ((json2Value instanceof JSONArray) && (json1Value instanceof JSONArray) && contains(
                                    (JSONArray) json1Value, (JSONArray) json2Value)) {
                                found = true;
                                break;
                            }

                            if ((json2Value instanceof JSONObject) && (json1Value instanceof JSONObject) && contains(
                                    (JSONObject) json1Value, (JSONObject) json2Value)) {
                                found = true;
                                break;
                            }
                            if (jsonValueEquals(json2Value, json1Value)) {
                                found = true;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        //省略该处理
                    }
                    // A JSONException while reading elements leaves found false, which ends the
                    // whole test with false.
                    if (!found) {
                        return false;
                    }
                }
                return true;
            } else {
                // 属性2的个数多于属性1，直接返回false
                return false;
            }
        } else {
            return (jsonArray1 == null && jsonArray2 == null);
        }
    }

    /**
     * 删除文件夹
     *
     * @param file
     */
    @Deprecated
    public static boolean deleteDir(File file) {
        // Deletes bottom-up, because File.delete fails on a non-empty directory. The result is
        // true only when every deletion succeeded, and a null or missing path counts as already
        // deleted.
        boolean result = true;

        // 文件路径为空或者不存在直接返回
        if (file == null || !file.exists()) {
            return result;
        }

        // listFiles returns null for a plain file or an unreadable directory, so a plain file
        // skips the loop and is deleted directly below.
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    result &= deleteDir(files[i]);
                } else if (files[i].isFile()) {
                    result &= files[i].delete();
                } else {
                    // Entries that are neither a regular file nor a directory are not deleted and
                    // set the result to false.
                    result = false;
                }
            }
        }

        // The non-short-circuit & calls delete first, so the directory itself is still attempted
        // after a child failed.
        result = file.delete() & result;
        return result;
    }

    /**
     * 对字符串中的一部分中的Url特殊字符进行编码
     */
    private static Object encodeUrlPart(String part) {
        // Copies safe characters, keeps complete %XX escapes and encodes everything else, so input
        // that is already encoded is not encoded twice: "a%20b c" becomes "a%20b+c", and a lone
        // "%" becomes "%25".
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (isUrlSafeChar(c)) {
                buffer.append(c);
            } else if (c == '%') {
                // 可能是转义字符，检查下一个字符是否是合法的%转义
                String escape = part.substring(i, i + 3 > part.length() ? part.length() : i + 3);
                if (isUrlEscape(escape)) {
                    // Skips the two characters just copied as part of the escape.
                    i += 2;
                    buffer.append(escape);
                } else {
                    // 字符串中本就存在%，需要编码
                    buffer.append(encodeUrlChar(c));
                }
            } else {
                // 编码%以外的特殊字符
                buffer.append(encodeUrlChar(c));
            }
        }
        return buffer.toString();
    }

    /**
     * 判断url字符串中的字符是否为安全字符，即无需编码的字符
     */
    private static boolean isUrlSafeChar(char c) {
        // Letters, digits and . * - _ are exactly the characters URLEncoder leaves unchanged, so
        // they are copied as they are.
        return ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.*-_"
                .indexOf(c) != -1);
    }

    /**
     * URLEncoder默认为用UTF8把特殊字符转换转为utf8编码字符，并转义回ASCII编码格式的特殊字符
     */
    private static String encodeUrlChar(char c) {
        try {
            // Encodes one char at a time: a space becomes '+', and a non-ASCII character becomes
            // its UTF-8 bytes in percent form, e.g. 'é' gives "%C3%A9".
            return URLEncoder.encode(String.valueOf(c), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(c);
        }
    }

    /**
     * 判断一个url字符窜是否为转义字符
     * 正则式 : %\p{Alnum}\p{Alnum}
     *
     * @param part
     * @return
     */
    private static boolean isUrlEscape(String part) {
        // Accepts '%' followed by any two ASCII letters or digits, not only hex digits, so "%zz"
        // is kept as an escape just like "%2F".
        return (part.length() == 3 && part.charAt(0) == '%'
                && "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(
                part.charAt(1)) != -1 && "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(
                part.charAt(2)) != -1);
    }

    /**
     * 对特殊字符编码，但是对此处一个完整的转义字符保留
     */
    private static void appendQueryParam(StringBuilder builder, String param) {
        // Only the first '=' splits name from value, and that '=' stays literal; later ones are
        // encoded, so "a=b=c" gives "a=b%3Dc".
        int i = param.indexOf('=');
        if (i == -1) {
            builder.append(encodeUrlPart(param));
        } else {
            builder.append(encodeUrlPart(param.substring(0, i)));
            builder.append('=');
            builder.append(encodeUrlPart(param.substring(i + 1)));
        }
    }

    /**
     * 将需要编码的字符编码成UTF-8编码，在此方法中，如果传过来的字符串有已经编码的字符，会做处理<br>
     * Url会被识别成 scheme://host:port/path?query 这几部分，每部分内容如果存在非安全字符，则对非安全字符进行编码
     *
     * @param urlStr
     * @return
     */
    public static String encodeURLWithUTF8(String urlStr) {
        String domain = urlStr;
        String queryString = null;

        int queryStart = domain.indexOf('?');
        if (queryStart != -1) {
            queryString = domain.substring(queryStart + 1);
            domain = domain.substring(0, queryStart);
        }

        String scheme = null;
        String path = null;
        int schemeEnd = domain.indexOf('/', domain.startsWith("http://") ? 7
                : (domain.startsWith("https://") ? 8 : 0));
        if (schemeEnd == -1) {
            path = null;
        } else {
            // schemeEnd++ steps past the slash, so path excludes it and the slash is appended back
            // explicitly below.
            scheme = domain.substring(0, schemeEnd++);
            path = domain.substring(schemeEnd);
            domain = scheme;
        }

        StringBuilder urlBuilder = new StringBuilder(domain);
        if (path != null) {
            urlBuilder.append('/');
            // String.split drops trailing empty segments, which is why a trailing '/' is restored
            // afterwards; empty inner segments from "//" are kept.
            String[] segments = path.split("/");
            if (segments != null && segments.length > 0) {
                urlBuilder.append(encodeUrlPart(segments[0]));
                for (int i = 1; i < segments.length; i++) {
                    urlBuilder.append('/').append(encodeUrlPart(segments[i]));
                }
            }
            if (path.endsWith("/")) {
                urlBuilder.append('/');
            }
        }

        if (queryString != null) {
            urlBuilder.append('?');
            // Pairs are split on '&' and encoded one by one, so '&' and each pair's first '=' stay
            // literal; a trailing '&' is restored below for the same split reason.
            String[] queryArray = queryString.split("&");

            if (queryArray != null && queryArray.length > 0) {
                appendQueryParam(urlBuilder, queryArray[0]);

                for (int i = 1; i < queryArray.length; i++) {
                    urlBuilder.append('&');
                    appendQueryParam(urlBuilder, queryArray[i]);
                }

            }
            if (queryString.endsWith("&")) {
                urlBuilder.append('&');
            }
        }
        return urlBuilder.toString();
    }

    /**
     * 判断两个String相等
     *
     * @param str1
     * @param str2
     * @return
     */
    @Deprecated
    public static boolean equal(String str1, String str2) {
        // Null-safe: two nulls are equal, and one null against text is not.
        return StringUtils.equals(str1, str2);

    }

    /**
     * 判断两个数相等
     *
     * @param d1
     * @param d2
     * @return
     */
    public static boolean equal(double d1, double d2) {
        return equal(d1, d2, defaultEpsilon);
    }

    /**
     * 判断两个数差值是否小于精度
     *
     * @param d1
     * @param d2
     * @param epsilon
     * @return
     */
    public static boolean equal(double d1, double d2, double epsilon) {
        // The comparison is strict: a difference exactly equal to epsilon is not equal, and NaN on
        // either side never compares equal.
        return Math.abs(d1 - d2) < epsilon;
    }

    /**
     * 判断两个JSONValue相等
     *
     * @param json1 json value1
     * @param json2 json value2
     * @return
     */
    private static boolean jsonValueEquals(Object json1, Object json2) {
        // Requires the exact same runtime class, so Integer 1 and Long 1, or Integer 1 and Double
        // 1.0, are unequal although they hold the same number. Arrays and objects recurse through
        // the equals overloads, other values use their own equals, and two nulls are equal.
        if (json1 != null && json2 != null) {
            Class<?> class1 = json1.getClass();
            Class<?> class2 = json2.getClass();
            if (class1.equals(class2)) {
                if (class1.equals(JSONArray.class)) {
                    return equals((JSONArray) json1, (JSONArray) json2);
                } else if (class1.equals(JSONObject.class)) {
                    return equals((JSONObject) json1, (JSONObject) json2);
                } else {
                    return json1.equals(json2);
                }
            } else {
                return false;
            }
        } else {
            return (json1 == null && json2 == null);
        }
    }

    /**
     * 判断两个JSONArray是否相等
     *
     * @param jsonArray1
     * @param jsonArray2
     * @return
     */
    public static boolean equals(JSONArray jsonArray1, JSONArray jsonArray2) {
        // Order matters: the arrays need the same length and equal values at every index, so [1,2]
        // and [2,1] differ. Unequal lengths fall through to the final false.
        if (jsonArray1 != null && jsonArray2 != null) {
            if (jsonArray1.length() == jsonArray2.length()) {
                int len = jsonArray1.length();
                for (int i = 0; i < len; i++) {
                    try {
                        // A JSONException from get is ignored, and that index is treated as
                        // matching.
                        if (!jsonValueEquals(jsonArray1.get(i), jsonArray2.get(i))) {
                            return false;
                        }
                    } catch (JSONException e) {
                        //省略该处理
                    }
                }
                return true;
            }
        } else {
            return (jsonArray1 == null && jsonArray2 == null);
        }
        return false;
    }

    /**
     * 判断两个JSONObject是否相同
     *
     * @param jsonObject1
     * @param jsonObject2
     * @return
     */
    public static boolean equals(JSONObject jsonObject1, JSONObject jsonObject2) {
        // Key order does not matter; every key of jsonObject1 is looked up in jsonObject2 and its
        // value compared with jsonValueEquals.
        if (jsonObject1 != null && jsonObject2 != null) {
            Iterator<String> it = jsonObject1.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!hasKey(key, jsonObject2)) {
                    return false;
                }

                try {
                    if (!jsonValueEquals(jsonObject1.get(key), jsonObject2.get(key))) {
                        return false;
                    }
                } catch (JSONException e) {
                    //省略该处理
                }
            }
            // Each key of the first object was found in the second, so equal key counts mean the
            // second has no extra key; {a:1} against {a:1,b:2} fails here.
            return jsonObject1.length() == jsonObject2.length();
        } else {
            return (jsonObject1 == null && jsonObject2 == null);
        }

    }

    /**
     * 获取指定类及其父类的Annotation对象。
     */
    @SuppressWarnings("unchecked")
    public static <T extends Annotation> T getAnnotation(Class<?> clazz, Class<T> annotationClass) {
        // The search runs over the class itself, then the interfaces it directly implements (not
        // the interfaces those extend), then the same search on the superclass chain. The result
        // is null when nothing matches.
        T ret = null;
        ret = clazz.getAnnotation(annotationClass);
        if (ret == null) {
            // 检查实现的interface是否包含target annotation。
            Class<?>[] interfaces = clazz.getInterfaces();
            for (Class<?> c : interfaces) {
                ret = c.getAnnotation(annotationClass);
                if (ret != null) {
                    return ret;
                }
            }
        }
        // 如果没有找到，再向上检查父类
        if (ret == null) {
            Class<?> superClass = clazz.getSuperclass();
            // Superclasses are compared by name against Object, so the recursion stops there; an
            // interface has no superclass and also ends the search.
            if (superClass != null && !Object.class.getName().equals(superClass.getName())) {
                ret = getAnnotation(superClass, annotationClass);
            }
        }
        return ret;
    }

    /**
     * 获取相对地址的绝对地址
     *
     * @param path
     * @return String
     */
    public static String getApplicationPath(String path) {
        // Null, empty and absolute paths are returned unchanged. A relative path is resolved under
        // getIserverHome and canonicalized, so home "/opt/srv" with "../data" yields "/opt/data".
        // While the home is still null, java.io.File ignores the null parent and the path resolves
        // against the working directory.
        String result;
        if (path != null && !"".equals(path) && !new File(path).isAbsolute()) {
            String rootPath = getIserverHome();
            File pathfile = new File(rootPath, path);
            try {
                result = pathfile.getCanonicalPath();
            } catch (IOException e) {
                // Canonicalization can fail on I/O errors; the absolute form used instead keeps
                // "." and ".." segments unresolved.
                result = pathfile.getAbsolutePath();
            }
        } else {
            result = path;
        }
        return result;
    }

    /**
     * Lookups follow whatever loader the calling thread has set, which may differ from the loader
     * of Tool.
     */
    private static ClassLoader getContextClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    public static String getConfigPath() {
        return configPath;
    }

    public static void setConfigPath(String configPath) {
        // Null stays null, blank text such as "  " is stored as the empty string, and any other
        // text is stored unchanged.
        if (configPath == null) {
            Tool.configPath = null;
        } else {
            Tool.configPath = StringUtils.defaultIfBlank(configPath, "");
        }

    }

    /**
     * 获取iserver的配置文件路径
     *
     * @param servletContext
     * @return String
     */
    public static String getConfigPath(ServletContext servletContext) {
        // A String attribute stored in the servlet context under the "iserver.config" key wins; a
        // missing or non-String attribute, or a null context, falls back to the static configPath.
        String result;
        if (servletContext == null) {
            result = getConfigPath();
        } else {
            Object obj = servletContext.getAttribute(TAG_PROPERTY_ISERVER_CONFIG);
            result = obj instanceof String ? (String) obj : getConfigPath();
        }
        return result;
    }

    /**
     * 获取dpi
     *
     * @return double
     */
    public static double getDPI(double lengthPixel, double length, double unitValue) {
        // 0.0254 is metres per inch, so the result is pixels per inch: 96 pixels over length
        // 0.0254 with unitValue 1 gives 96. A length at or below 1e-20, including zero and
        // negatives, returns 96.
        return length > 1E-20 ? (0.0254 * lengthPixel / (length * unitValue)) : 96.0;
    }

    /**
     * 如果文件名是中文，获取此文件
     *
     * @param name
     * @return File
     */
    public static File getEncodedFile(String name) {
        // Splits name at its last '/' into a directory and a file name; the result is null when
        // there is no slash, the directory cannot be listed, or nothing matches.
        int pathIndex = name.lastIndexOf('/');
        File pathfile = null;
        if (pathIndex == -1) {
            return pathfile;
        }
        String namePath = name.substring(0, pathIndex);
        String fileName = name.substring(pathIndex + 1);
        File path = new File(namePath);
        File[] filelist = path.listFiles();
        if (filelist != null) {
            int filelength = filelist.length;
            for (int i = 0; i < filelength; i++) {
                if (filelist[i] != null) {
                    try {
                        // Each listed name is turned into GBK bytes and those bytes are decoded as
                        // UTF-8; the entry is returned when that re-decoded text equals fileName.
                        if (new String(filelist[i].getName().getBytes("GBK"), "UTF8").equals(fileName)) {
                            return filelist[i];
                        }
                    } catch (UnsupportedEncodingException e) {
                        throw new IllegalArgumentException(e.getMessage(), e);
                    }
                }
            }
        }
        return pathfile;
    }

    /**
     * 获取Exception信息（包括StackTrace，Cause（如果存在））
     *
     * @param message
     * @param throwable
     * @return
     */
    public static String getExceptionMsg(String message, Throwable throwable) {
        // The text is message, ':', the throwable's own message ("null" when it has none), then
        // one line per stack frame and then each distinct cause. throwable must not be null.
        StringBuilder errLog = new StringBuilder();

        // 打印异常的StackTrace信息
        Tool.printStackTraceInfo(throwable.getStackTrace(), errLog);

        // 打印异常的Cause的StackTrace信息
        if (throwable.getCause() != null) {
            // 保存已经打印过的cause避免子类型cause case下的重复打印
            List<Integer> codes = new ArrayList<Integer>();
            // Seeding the list with the top throwable keeps a cause chain that points back to it
            // from printing it a second time.
            codes.add(System.identityHashCode(throwable));
            Tool.appendCause(errLog, codes, throwable.getCause());
        }

        return message + ":" + throwable.getMessage() + errLog;
    }

    /**
     * 打印异常的堆栈信息
     *
     * @param stackTraceInfo
     * @param errLog
     */
    public static void printStackTraceInfo(StackTraceElement[] stackTraceInfo, StringBuilder errLog) {
        // A null or empty array appends nothing; otherwise each frame is preceded by the platform
        // line separator, so the first frame starts on a new line after any text already in
        // errLog.
        if (!ArrayUtils.isEmpty(stackTraceInfo)) {
            for (StackTraceElement element : stackTraceInfo) {
                errLog.append(SystemUtils.LINE_SEPARATOR);
                errLog.append(element.toString());
            }
        }
    }

    /**
     * 获取地理尺寸，unitValue无效时按96dpi计算
     */
    public static double getGeoSize(double lengthGeo, double unitValue) {
        // Computes 25.4 * lengthGeo / unitValue, 25.4 being millimetres per inch: 96 with
        // unitValue 96 gives 25.4. A unitValue at or below 1e-20 is replaced by 96.
        return unitValue > 1E-20 ? 25.4D * lengthGeo / unitValue : 25.4D * lengthGeo / 96.0;
    }

    public static String getHostName() {
        return hostName;
    }

    /**
     * RuntimeException is caught as well, so a lookup failure cannot escape from class
     * initialization, where this method runs for the hostName field.
     */
    public static String doGetHostName() {
        String name;
        try {
            name = InetAddress.getLocalHost().getHostName();

        } catch (UnknownHostException | RuntimeException e) {
            name = getHostNameFallback();
        }
        return name;
    }

    private static String getHostNameFallback() {
        String computerName = System.getenv("COMPUTERNAME");
        // Falls back to the COMPUTERNAME variable, and when that is unset or empty to
        // "UnknownHost" plus the identity hash code of System.class, which stays the same for the
        // life of the JVM.
        return StringUtils.isEmpty(computerName) ? "UnknownHost" + System.identityHashCode(System.class) : computerName;
    }

    public static String getIserverHome() {
        return iserverHome;
    }

    /**
     * Same normalization as setConfigPath: null stays null and blank text becomes "".
     */
    public static void setIserverHome(String iserverHome) {
        if (iserverHome == null) {
            Tool.iserverHome = null;
        } else {
            Tool.iserverHome = StringUtils.defaultIfBlank(iserverHome, "");
        }
    }

    /**
     * Resolves once and caches the answer in localHostIP. A configured address from the iserver_ip
     * system property, or else from the environment variable of that name, is used only when it
     * equals an address of one of the machine's interfaces.
     */
    public static String getLocalHostIP() {
        if (localHostIP != null) {
            return localHostIP;
        }
        String ip = System.getProperty(localIpProperty, null);
        if (ip == null) {
            ip = System.getenv(localIpProperty);
        }
        // 本地IP非空则需要校验是否为本机IP
        if (ip != null && isLocalIp(ip)) {
            localHostIP = ip;
        } else {
            // 如果不是本机IP，则需要从网卡设备中获取IP
            String result = "127.0.0.1";
            String localNetAddString = null;
            InetAddress localNetAddress = Tool.getLocalNetAddress();
            if (localNetAddress != null) {
                localNetAddString = localNetAddress.getHostAddress();
            } else {
                try {
                    // 如果无法获取到地址则使用以前的方法
                    InetAddress localAddress = InetAddress.getLocalHost();
                    localNetAddString = localAddress.getHostAddress();
                } catch (UnknownHostException e) {
                    localNetAddString = "127.0.0.1";
                }
            }
            if (!StringUtils.isBlank(localNetAddString)) {
                result = localNetAddString;
            }
            localHostIP = result;
        }
        return localHostIP;
    }

    /**
     * 获取第一个非回环的IPv4网卡地址，获取不到时返回本机地址
     *
     * @return
     */
    public static InetAddress getLocalNetAddress() {
        InetAddress result = null;

        if (cachedNetAddress != null) {
            result = cachedNetAddress;
        } else {
            try {
                result = InetAddress.getLocalHost();
            } catch (UnknownHostException uhe) {
                logger.warn(commonsResources.getMessage("Tool.getLocalHost.UnknownHostException"), uhe);
            }

            try {
                Enumeration<?> nets = NetworkInterface.getNetworkInterfaces();
                while (nets.hasMoreElements()) {
                    NetworkInterface netInterface = (NetworkInterface) nets.nextElement();
                    for (Enumeration<?> addresses = netInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
                        InetAddress address = (InetAddress) addresses.nextElement();
                        String hostAddress = address.getHostAddress();
                        if ((hostAddress.startsWith("127")) || (hostAddress.indexOf(':') != -1)) {
                            continue;
                        }
                        result = address;
                        cachedNetAddress = result;
                        return result;
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Reached with the getLocalHost result when no interface address qualifies or enumeration
        // threw; that result is not cached and is null when getLocalHost also failed.
        return result;
    }

    public static String getProxyNode() {
        return Tool.getLocalHostIP() + ":" + Tool.getLocalPort();
    }

    public static void setLocalPort(String port) {
        // Null or blank ports are ignored, so a port set earlier is never cleared by them.
        if (StringUtils.isNotBlank(port)) {
            localPort = port;
        }

    }

    public static String getLocalPort() {
        return StringUtils.isBlank(localPort) ? "8090" : localPort;
    }

    /**
     * 给url设置ProxyNode参数。
     *
     * @param url
     * @return
     */
    public static String setProxyRequestParameter(String url) {
        if (!StringUtils.isBlank(url)) {
            if (url.contains("&")) {
                if (!url.endsWith("&")) {
                    url = url + "&";
                }
            } else {
                if (!url.contains("?")) {
                    url = url + "?";
                } else {
                    if (!url.endsWith("?")) {
                        url = url + "&";
                    }
                }
            }
            url = url + Tool.CURRENT_PROXYNODE_ATTRIBUTE_NAME + "=" + Tool.getProxyNode();
        }
        return url;
    }

    /**
     * 获取输出路径，如果传入的路径是绝对路径，则保持不动，否则相对iserver安装路径获取绝对路径
     *
     * @param pathExp
     * @return
     */
    public static String getOutputPath(String pathExp) {
        // Same resolution as getApplicationPath: a relative path goes under getIserverHome and is
        // canonicalized, with the absolute form as the fallback.
        String result;
        if (pathExp != null && !"".equals(pathExp) && !new File(pathExp).isAbsolute()) {
            String rootPath = getIserverHome();
            File pathfile = new File(rootPath, pathExp);
            try {
                result = pathfile.getCanonicalPath();
            } catch (IOException e) {
                result = pathfile.getAbsolutePath();
            }
        } else {
            result = pathExp;
        }
        return result;
    }

    /**
     * 获取一个随机值。
     *
     * @return long型随机值。
     */
    public static long getRandom() {
        // Each call builds a new Random, reseeds it from its own first value and returns the next
        // value.
        Random random = new Random();
        random.setSeed(random.nextLong());

        return random.nextLong();
    }

    /**
     * 获取相对路径的绝对路径
     *
     * @param servletContext
     * @param path
     * @return String
     */
    public static String getRealPathFromServletContext(ServletContext servletContext, String path) {
        String filepath = "";
        try {
            // getRealPath gives null when the container cannot map the path to the file system;
            // the path of the URL from getResource is then canonicalized, and when neither exists
            // the result is null.
            filepath = servletContext.getRealPath(path);
            if (filepath == null && servletContext.getResource(path) != null) {
                File file = new File(servletContext.getResource(path).getPath());
                filepath = file.getCanonicalPath();
            }
        } catch (IOException exception) {
            // getResource can throw MalformedURLException, an IOException; any such failure is
            // logged with its stack, and the input path is returned as given.
            String message = Tool.getExceptionMsg(
                    commonsResources.getMessage("Tool.getRealPathFromServletContext.exception", path), exception);
            logger.error(message);
            filepath = path;
        }
        return filepath;
    }

    /**
     * 获取一个由两个拆分的16进制数
     *
     * @param str       字符串将用指定分隔符分隔，对每部分的转换为整数
     * @param separator 分隔
     * @return int[]：拆分得到的前两个整数，格式不符时为空数组
     */
    @Deprecated
    public static int[] getSplittedHexIntValue(String str, char separator) {
        // Parses the first two parts as base 16: "1A,ff" with ',' gives [26, 255]. Null, empty or
        // single-part input gives an empty array, parts after the second are ignored, and a
        // non-hex part throws NumberFormatException.
        int[] values;
        if (str == null || str.length() == 0) {
            values = new int[0];
            return values;
        }

        values = new int[2];

        // String.split treats the separator as a regular expression, so a metacharacter such as
        // '.' or '|' does not split on that character alone.
        String[] strings = str.split(String.valueOf(separator));
        if (strings == null || strings.length < 2) {
            values = new int[0];
        } else {
            values[0] = Integer.parseInt(strings[0], 16);
            values[1] = Integer.parseInt(strings[1], 16);
        }
        return values;
    }

    /**
     * 获取一个由两个拆分的数
     *
     * @param str       字符串将用指定分隔符分隔，对每部分的转换为整数
     * @param separator 分隔
     * @return int[]：拆分得到的前两个整数，格式不符时为空数组
     */
    @Deprecated
    public static int[] getSplittedIntValue(String str, char separator) {
        // Decimal variant: "3x4" with 'x' gives [3, 4], and an unparsable part becomes -1 through
        // parseInt instead of throwing.
        int[] values;
        if (str == null || str.length() == 0) {
            values = new int[0];
            return values;
        }

        values = new int[2];

        String[] strings = str.split(String.valueOf(separator));
        if (strings == null || strings.length < 2) {
            values = new int[0];
        } else {
            values[0] = parseInt(strings[0]);
            values[1] = parseInt(strings[1]);
        }

        return values;
    }

    private static String[] getNativeLibraryPaths() {
        // The variable and separator come from os.name: Path split on ';' on Windows, LIBPATH on
        // AIX and LD_LIBRARY_PATH elsewhere, both split on ':'.
        String osName = (String) (System.getProperties().get("os.name"));
        String splitToken = ":";
        String libPath = System.getenv("Path");
        osName = osName.toLowerCase();
        if (osName.contains("windows")) {
            splitToken = ";";
        } else if (osName.contains("aix")) {
            splitToken = ":";
            libPath = System.getenv("LIBPATH");
        } else {
            libPath = System.getenv("LD_LIBRARY_PATH");
        }

        // An unset variable gives no paths.
        return libPath == null ? new String[0] : libPath.split(splitToken);
    }

    /**
     * 获取System UGO保存的路径，即第一个包含com.supermap.data.jar的本地库路径。
     *
     * @return
     */
    public static String getSystemUGOPath() {
        // Returns the first directory, in the variable's order, that holds the jar named below, or
        // "" when none does.
        String ugoPath = "";
        String[] libPaths = Tool.getNativeLibraryPaths();
        for (String path : libPaths) {
            String jarFile = path + "/" + "com.torrerio.data.jar";
            if (new File(jarFile).exists()) {
                ugoPath = path;
                break;
            }
        }

        return ugoPath;
    }

    /**
     * 获取服务器UGO版本号，利用JAR包MANIFEST文件的Manifest-Version主属性值表示
     *
     * @return
     * @throws IOException
     */
    public static String getSystemUGOVersion() throws IOException {
        // Reads the Manifest-Version main attribute from that same first jar, closing the jar in
        // finally even when reading fails. The result is "" when no directory holds the jar, and
        // I/O errors reach the caller.
        String ugoVersion = "";
        String[] libPaths = Tool.getNativeLibraryPaths();
        for (String path : libPaths) {
            String jarFile = path + "/" + "com.torrerio.data.jar";
            if (new File(jarFile).exists()) {
                JarFile jFile = null;
                try {
                    jFile = new JarFile(jarFile);
                    ugoVersion = jFile.getManifest().getMainAttributes().getValue("Manifest-Version");
                    break;
                } finally {
                    if (jFile != null) {
                        jFile.close();
                    }
                }
            }
        }

        return ugoVersion;
    }

    /**
     * 获取文件流中的文本字符串内容，使用指定的字符串编码格式
     *
     * @param is
     * @return
     * @throws IOException
     */
    @Deprecated
    public static String getTextFromStream(InputStream is, String encoding) throws IOException {
        // Reads is to its end into memory, closes it and decodes the bytes with encoding; an
        // unknown encoding name throws UnsupportedEncodingException after the stream is already
        // closed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[2014];
        int lenRead;
        while ((lenRead = is.read(buffer)) != -1) {
            baos.write(buffer, 0, lenRead);
        }
        is.close();
        byte[] content = baos.toByteArray();
        is.close();
        baos.close();

        return new String(content, encoding);
    }

    /**
     * <p>
     * 初始化安装配置文件路径
     * </p>
     * <p>
     * 路径依次从iserver.config系统属性，环境变量，iserver安装路径这三个地方获取。
     * </p>
     *
     * @see <li>系统属性：-Diserver.config="c:/configs"</li>
     * @see <li>环境变量：iserver_config=c:/configs</li>
     * @see <li>安装路径获取：iserverHome:WEB-INF</li>
     */
    public static void initConfigPath() {
        String configPath = System.getProperty(TAG_PROPERTY_ISERVER_CONFIG, ""); // 赋默认值防止空指针异常
        if (StringUtils.isEmpty(configPath)) {
            configPath = System.getenv(TAG_ENV_ISERVER_CONFIG);
        }

        // The last fallback is WEB-INF under the home directory, so initIserverHome must run
        // first; with a null home the result is WEB-INF resolved against the working directory.
        if (StringUtils.isEmpty(configPath)) {
            String home = getIserverHome();
            configPath = new File(home, "WEB-INF").getAbsolutePath();
        }

        setConfigPath(configPath);
    }

    public static String initIserverHome() {
        // The iserver.home system property wins over the iserver_home variable even when it is
        // empty. The raw value is returned, null or blank included, while the stored one is
        // normalized by setIserverHome.
        String home = System.getProperty(TAG_PROPERTY_ISERVER_HOME, null);
        if (home == null) {
            home = System.getenv(TAG_ENV_ISERVER_HOME);
        }
        setIserverHome(home);
        return home;
    }

    /**
     * 通过i-server Version判断给定的UGO版本号是否满足要求（即大于或等于给定的UGO版本）
     *
     * @param versionStr 系统版本号
     * @param runtimeStr 给定的版本号
     * @param ignoreFourthPart 为true时前三段版本号相等即满足要求，不再比较第四段
     * @return true 系统版本号满足要求；false 系统版本号不满足要求
     */
    public static boolean isGreatUGOVersion(String versionStr, String runtimeStr, boolean ignoreFourthPart) {
        // Parses up to four dot-separated integers from each string and compares them left to
        // right. Text without a dot throws IllegalArgumentException; missing parts are padded, so
        // "8.1" becomes "8.1.0.0001" and "8.1.2" becomes "8.1.2.0001", meaning a missing fourth
        // part counts as 1, not 0.
        boolean isGreat = false;
        int versionDot1 = versionStr.indexOf('.');
        if (versionDot1 < 0) {
            throw new IllegalArgumentException(
                    commonsResources.getMessage("Tool.isGreatUGOVersion.ObjectsJavaVersion.error", versionStr));
        }
        int versionStr0 = Integer.parseInt(versionStr.substring(0, versionDot1));
        int versionStr1;
        int versionStr2;
        int versionStr3;

        int versionDot2 = versionStr.indexOf('.', versionDot1 + 1);
        if (versionDot2 < 0) {
            // Appending to the string keeps the later indexOf and substring calls valid; the
            // padding yields third part 0 and fourth part 1.
            versionStr += ".0.0001";
            versionDot2 = versionStr.indexOf('.', versionDot1 + 1);
        }
        versionStr1 = Integer.parseInt(versionStr.substring(versionDot1 + 1, versionDot2));

        int versionDot3 = versionStr.indexOf('.', versionDot2 + 1);
        if (versionDot3 < 0) {
            versionStr += ".0001";
            versionDot3 = versionStr.indexOf('.', versionDot2 + 1);
        }
        versionStr2 = Integer.parseInt(versionStr.substring(versionDot2 + 1, versionDot3));

        // Everything after the third dot is parsed as one number, so a fifth part, as in
        // "1.2.3.4.5", throws NumberFormatException.
        versionStr3 = Integer.parseInt(versionStr.substring(versionDot3 + 1, versionStr.length()));

        int runtimeDot1 = runtimeStr.indexOf('.');
        if (runtimeDot1 < 0) {
            throw new IllegalArgumentException(
                    commonsResources.getMessage("Tool.isGreatUGOVersion.ObjectsJavaVersion.error", runtimeStr));
        }
        int runtimeStr0 = Integer.parseInt(runtimeStr.substring(0, runtimeDot1));

        int runtimeDot2 = runtimeStr.indexOf('.', runtimeDot1 + 1);
        if (runtimeDot2 < 0) {
            runtimeStr += ".0.0001";
            runtimeDot2 = runtimeStr.indexOf('.', runtimeDot1 + 1);
        }
        int runtimeStr1 = Integer.parseInt(runtimeStr.substring(runtimeDot1 + 1, runtimeDot2));

        int runtimeDot3 = runtimeStr.indexOf('.', runtimeDot2 + 1);
        if (runtimeDot3 < 0) {
            runtimeStr += ".0001";
            runtimeDot3 = runtimeStr.indexOf('.', runtimeDot2 + 1);
        }
        int runtimeStr2 = Integer.parseInt(runtimeStr.substring(runtimeDot2 + 1, runtimeDot3));

        int runtimeStr3 = Integer.parseInt(runtimeStr.substring(runtimeDot3 + 1, runtimeStr.length()));

        if (versionStr0 < runtimeStr0) {
            isGreat = false;
        } else {
            if (versionStr0 > runtimeStr0) {
                isGreat = true;
            } else {
                if (versionStr1 < runtimeStr1) {
                    isGreat = false;
                } else {
                    if (versionStr1 > runtimeStr1) {
                        isGreat = true;
                    } else {
                        if (versionStr2 < runtimeStr2) {
                            isGreat = false;
                        } else {
                            if (versionStr2 > runtimeStr2) {
                                isGreat = true;
                            } else {
                                isGreat = ignoreFourthPart || versionStr3 >= runtimeStr3;
                            }
                        }
                    }
                }
            }
        }
        return isGreat;
    }

    /**
     * 通过系统版本号和需要的版本号判断此版本号是否符合要求
     *
     * @param versionStr java版本号
     * @param runtimeStr 需要的java版本号
     * @return true版本号满足要求，false版本号不满足要求
     */
    public static boolean isGreaterJavaVersion(String versionStr, String runtimeStr) {
        // Expects major.minor.patch_update after cutting each string at its first '-', so
        // "1.8.0_212-b10" is read as 1, 8, 0, 212. A missing patch or update becomes 0, so "1.8"
        // reads as "1.8.0_00", and text without a dot, such as "11", throws
        // IllegalArgumentException quoting the uncut input.
        boolean isGreat = false;
        final String originalVersionStr = versionStr;
        final String originalRuntimeStr = runtimeStr;
        int dash = versionStr.indexOf('-');
        if (dash >= 0) {
            versionStr = versionStr.substring(0, dash);
        }

        dash = runtimeStr.indexOf('-');
        if (dash >= 0) {
            runtimeStr = runtimeStr.substring(0, dash);
        }

        int versionDot1 = versionStr.indexOf('.');
        if (versionDot1 < 0) {
            throw new IllegalArgumentException(
                    commonsResources.getMessage("Tool.isGreaterJavaVersion.javaVersion.error", originalVersionStr));
        }
        int versionStr0 = Integer.parseInt(versionStr.substring(0, versionDot1));
        int versionStr1;
        int versionStr2;
        int versionStr3;

        int versionDot2 = versionStr.indexOf('.', versionDot1 + 1);
        if (versionDot2 < 0) {
            versionStr += ".0_00";
            versionDot2 = versionStr.indexOf('.', versionDot1 + 1);
        }
        versionStr1 = Integer.parseInt(versionStr.substring(versionDot1 + 1, versionDot2));

        // The underscore is searched from the start of the text; "11.0.2" has none, gets "_00"
        // appended and reads as 11, 0, 2, 0.
        int versionUnderscore = versionStr.indexOf('_');
        if (versionUnderscore < 0) {
            versionStr += "_00";
            versionUnderscore = versionStr.indexOf('_');
        }
        versionStr2 = Integer.parseInt(versionStr.substring(versionDot2 + 1, versionUnderscore));

        versionStr3 = Integer.parseInt(versionStr.substring(versionUnderscore + 1, versionStr.length()));

        int runtimeDot1 = runtimeStr.indexOf('.');
        if (runtimeDot1 < 0) {
            throw new IllegalArgumentException(
                    commonsResources.getMessage("Tool.isGreaterJavaVersion.javaVersion.error", originalRuntimeStr));
        }
        int runtimeStr0 = Integer.parseInt(runtimeStr.substring(0, runtimeDot1));

        int runtimeDot2 = runtimeStr.indexOf('.', runtimeDot1 + 1);
        if (runtimeDot2 < 0) {
            runtimeStr += ".0_00";
            runtimeDot2 = runtimeStr.indexOf('.', runtimeDot1 + 1);
        }
        int runtimeStr1 = Integer.parseInt(runtimeStr.substring(runtimeDot1 + 1, runtimeDot2));

        int runtimeUnderscore = runtimeStr.indexOf('_');
        if (runtimeUnderscore < 0) {
            runtimeStr += "_00";
            runtimeUnderscore = runtimeStr.indexOf('_');
        }
        int runtimeStr2 = Integer.parseInt(runtimeStr.substring(runtimeDot2 + 1, runtimeUnderscore));

        int runtimeStr3 = Integer.parseInt(runtimeStr.substring(runtimeUnderscore + 1, runtimeStr.length()));

        if (versionStr0 < runtimeStr0) {
            isGreat = false;
        } else {
            if (versionStr0 > runtimeStr0) {
                isGreat = true;
            } else {
                if (versionStr1 < runtimeStr1) {
                    isGreat = false;
                } else {
                    if (versionStr1 > runtimeStr1) {
                        isGreat = true;
                    } else {
                        if (versionStr2 < runtimeStr2) {
                            isGreat = false;
                        } else {
                            if (versionStr2 > runtimeStr2) {
                                isGreat = true;
                            } else {
                                // Example: "1.8.0_212" against "1.8" ties on 1, 8 and 0 and gives
                                // true because 212 >= 0.
                                isGreat = versionStr3 >= runtimeStr3;
                            }
                        }
                    }
                }
            }
        }
        return isGreat;
    }

    /**
     * 判断是否为本地IP
     *
     * @param ip 需要判断的IP地址
     * @return true为本地IP；false非本机IP
     */
    private static boolean isLocalIp(String ip) {
        boolean result = false;
        try {
            Enumeration<?> nets = NetworkInterface.getNetworkInterfaces();
            while (nets.hasMoreElements()) {
                NetworkInterface netInterface = (NetworkInterface) nets.nextElement();

                for (Enumeration<?> addresses = netInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress address = (InetAddress) addresses.nextElement();
                    if (address.getHostAddress().equals(ip)) {
                        result = true;
                        return result;
                    }
                }
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断字符串中是否包含str
     *
     * @param str    需要搜索的字符串
     * @param strArr 含有该字符串的集合
     * @return true包含该字符串，false不包含该字符串
     * @deprecated use {@link org.apache.commons.lang3.ArrayUtils#indexOf(Object[], Object)} or {@link org.apache.commons.lang3.ArrayUtils#contains(Object[], Object)}
     */
    @Deprecated
    public static boolean isStrContainedInArray(String str, String[] strArr) {
        // A null array gives false, and a null str matches a null element.
        return ArrayUtils.contains(strArr, str);
    }

    /**
     * 包含特定字符串数组中的元素 str，不区分大小写
     *
     * @param str    元素字符串
     * @param strArr 包含特定字符串的数组
     * @return true 包含 false 不包含
     */
    public static boolean isStrContainedInArrayIgnoreCase(String str, String[] strArr) {
        // A null str or array gives false; null elements never match because
        // equalsIgnoreCase(null) is false.
        if (strArr == null || str == null) {
            return false;
        }

        for (String curStr : strArr) {
            if (str.equalsIgnoreCase(curStr)) {
                return true;
            }
        }

        return false;
    }

    public static List<URL> listResource(String location) throws IOException {
        if (location != null && !location.endsWith("/")) {
            // 这么处理会有问题。试着这样：path/files ->
            // path/files/index.html？这时得到的index.html可能在当前path下（good），也可能是
            // 在path子目录下（bad）。这中处理就会混乱。
            location += "/";
        }
        // A HashSet drops URLs reached through several routes, so the returned list has no defined
        // order.
        Set<URL> set = new HashSet<URL>();
        Enumeration<URL> e = getContextClassLoader().getResources(location);
        while (e != null && e.hasMoreElements()) {
            URL url = e.nextElement();
            // Reparsing the URL path through URI decodes escapes such as %20. For a jar URL whose
            // path is "file:/lib/x.jar!/com/a/", the text up to and including ".jar" gives
            // "/lib/x.jar", the archive to open.
            String path = URI.create(url.getPath()).getPath();
            int index = path.indexOf(".jar");
            if (index != -1) {
                index += 4;
                String jarPath = path.substring(0, index);
                File jar = new File(jarPath);
                JarFile jarFile = null;

                try {
                    jarFile = new JarFile(jar);
                    Enumeration<JarEntry> en = jarFile.entries();

                    while (en.hasMoreElements()) {
                        JarEntry jarEntry = en.nextElement();

                        // Keeps non-directory entries whose name contains location anywhere, files
                        // in subdirectories included, and resolves each one again through the
                        // class loader, which can also return copies from other jars.
                        if (jarEntry.getName().contains(location) && !jarEntry.getName().endsWith("/")) {
                            // 如果jar包中的资源是在location路径下

                            Enumeration<URL> uls = getContextClassLoader().getResources(jarEntry.getName());
                            if (uls != null) {
                                while (uls.hasMoreElements()) {
                                    set.add(uls.nextElement());
                                }
                            }
                        }
                    }

                } finally {
                    if (jarFile != null) {
                        jarFile.close();
                    }
                }
            } else if (!path.contains(".zip")) {
                // For a plain directory, each child, file or subdirectory alike, is resolved by
                // name under location through the class loader.
                File[] files = new File(path).listFiles();
                if (files != null) {
                    for (File file : files) {
                        Enumeration<URL> es = getContextClassLoader().getResources(location + "/" + file.getName());

                        if (es != null) {
                            while (es.hasMoreElements()) {
                                set.add(es.nextElement());
                            }
                        }
                    }
                }
            }
        }

        List<URL> resources = new ArrayList<URL>();
        resources.addAll(set);
        return resources;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<Class<T>> listClasses(String packageName, Class<T> cls) throws IOException {
        // Each resource name after the last '/' that ends in ".class" loses that six-character
        // suffix and gets packageName as prefix, so "Foo.class" becomes "packageName.Foo".
        List<URL> urls = Tool.listResource(packageName.replace(".", "/"));
        List<Class<T>> ret = new ArrayList<Class<T>>();
        for (URL url : urls) {
            String path = url.getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".class")) {
                name = name.substring(0, name.length() - 6);
                name = packageName + "." + name;
                // Classes that fail to load are skipped, and only those assignable to cls, cls
                // itself included, are returned; loading runs their static initializers.
                Class<?> clazz = Tool.safeClassForName(name);
                if (clazz != null) {
                    if (cls.isAssignableFrom(clazz)) {
                        ret.add((Class<T>) clazz);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 将布尔类型的字符串转化为boolean类型;
     *
     * @param boo
     * @return boolean类型
     */
    public static boolean parseBoolean(String boo) {
        // Only "true" in any letter case gives true; null, empty and any other text give false.
        boolean result = false;
        if (boo != null && boo.length() > 0) {
            try {
                result = Boolean.valueOf(boo).booleanValue();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 将字符串转换为double类型
     *
     * @param s 需要转换的字符串
     * @return double类型
     */
    public static double parseDouble(String s) {
        // Returns -1 for null, empty or unparsable text, the same value the text "-1" yields;
        // valueOf(double) turns this -1 into "".
        double result = -1;
        if (s != null && s.length() > 0) {
            try {
                result = Double.parseDouble(s);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static int parseInt(String intStr) {
        // Same convention as parseDouble: -1 for null, empty, non-numeric or out-of-range text
        // such as "3000000000".
        int ret = -1;
        if (intStr != null && intStr.length() > 0) {
            try {
                ret = Integer.parseInt(intStr);
            } catch (Exception e) {
            }
        }
        return ret; // 返回-1即可，调用者需判断异常
    }

    /**
     * 替换url中的{ip}部分。
     * 系统属性iserver.servername不为空时使用它，否则使用本机IP。
     *
     * @param url 需要替换ip的地址
     * @return String
     */
    public static String replaceIPPart(String url) {
        // A present iserver.servername property, even an empty one, is used as it is;
        // getLocalHostIP supplies the address only when the property is absent.
        String ip = System.getProperty(Tool.ISERVER_SERVERNAME) == null
                ? getLocalHostIP()
                : System.getProperty(Tool.ISERVER_SERVERNAME);
        return replaceIPPart(url, ip);
    }

    /**
     * 根据给定的ip地址替换url中的{ip}部分
     *
     * @param resourceURL 需要替换ip的地址
     * @param ip          指定给定的ip地址
     * @return String
     */
    public static String replaceIPPart(String resourceURL, String ip) {
        if (resourceURL == null) {
            throw new IllegalArgumentException(
                    restResources.getMessage("HttpUtil.argument.resourceURL.null"));
        }
        if (ip == null) {
            throw new IllegalArgumentException(
                    restResources.getMessage("HttpUtil.replacePortPart.argument.request.null"));
        }
        return resourceURL.replace("{ip}", ip);
    }

    public static Class<?> safeClassForName(String className) {
        Class<?> ret = null;
        try {
            // Class.forName loads and initializes the class through the loader of Tool; a missing
            // class or a missing dependency gives null instead of an exception.
            ret = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoClassDefFoundError e) {
            return null;
        }
        return ret;
    }

    public static <T> T safeNewInstance(Class<T> cls) {
        if (cls == null) {
            throw new IllegalArgumentException();
        }
        T ret = null;
        try {
            // Needs an accessible no-argument constructor: abstract classes, interfaces, classes
            // without such a constructor and inaccessible constructors give null.
            ret = cls.newInstance();
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
        return ret;
    }

    /**
     * 发送 HTTP 请求
     *
     * @param conn 链接对象
     * @param type 请求类型，分为 POST/GET/PUT/DELETE
     * @param is   InputStream，输入流
     * @return resultMap，map，包含 status/entity
     */
    public static Map<String, Object> sendRequestByHttpURLConnection(HttpURLConnection conn, String type,
                                                                     InputStream is) {
        // The map holds "status", a Restlet Status built from the response code, and "entity", the
        // raw response stream, which the caller must close. An IOException is only logged, and the
        // map is returned with whatever was put before it, possibly nothing.
        Map<String, Object> resultMap = new HashMap<String, Object>();

        try {
            conn.setRequestMethod(type);
            // Only POST and PUT enable output, and the body is written only then; a stream passed
            // with GET or DELETE is left open.
            if (type.equals("POST") || type.equals("PUT")) {
                conn.setDoOutput(true);
            }
            // Headers and timeouts are all set before connect, since HttpURLConnection rejects
            // such changes once connected.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setConnectTimeout(20000);
            // 如果未设置读超时时间则自动设为60秒
            if (conn.getReadTimeout() == 0) {
                conn.setReadTimeout(60000);
            }

            conn.connect();
            if (is != null && conn.getDoOutput()) {
                // 获取 URLConnection 对象对应的输出流
                OutputStream out = conn.getOutputStream();
                IOUtils.copy(is, out);
                out.flush();
                out.close();
                is.close();
            }

            int responseCode = conn.getResponseCode();
            resultMap.put("status", new Status(responseCode));
            // 响应
            InputStream netIS;
            // For 4xx and 5xx responses getInputStream throws, so the error stream is read
            // instead; it can be null, and then no "entity" is stored.
            if (responseCode >= 400) {
                netIS = conn.getErrorStream();
            } else {
                netIS = conn.getInputStream();
            }
            if (netIS != null) {
                // 将返回的输入流放入结果
                resultMap.put("entity", netIS);
            }

        } catch (IOException e) {
            logger.warn(commonsResources.getMessage("Tool.IOException"), e);
        }

        return resultMap;
    }

    /**
     * Turns the 16-byte MD5 digest into 32 lowercase hex characters, high nibble first.
     */
    private static String md5Hex(byte[] data) {
        char hexDigits[] = "0123456789abcdef".toCharArray();

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException noSuchAlgExp) {
            throw new IllegalStateException("No MD5 algorithm, unable to compute MD5");
        }

        byte[] digest = messageDigest.digest(data);

        char[] md5str = new char[32];
        int k = 0;
        for (byte b : digest) {
            // Masking with 0x0F undoes sign extension after the shift, so byte -1 (0xFF) maps to
            // "ff" rather than indexing out of range.
            md5str[k++] = hexDigits[(b >> 4) & 0x0F];
            md5str[k++] = hexDigits[b & 0x0F];
        }
        return new String(md5str);
    }

    public static String valueOf(double value) {
        // Negative values, such as the -1 failure value of parseDouble, become ""; others get
        // their usual text, e.g. 2.5 gives "2.5".
        return value >= 0 ? String.valueOf(value) : "";
    }

    public static String valueOf(int value) {
        // Integer counterpart: -1 gives "", 0 gives "0".
        return value >= 0 ? String.valueOf(value) : "";
    }

    public static void setRestart(boolean restart) {
        Tool.restart = restart;
    }

    public static void setServerSign(String serverSign) {
        Tool.serverSign = serverSign;
    }

    /**
     * 获取随机空闲端口
     *
     * @return
     */
    public static int getFreePort() {
        // First binds port 0 so the operating system picks a free port, then returns that number
        // after closing the socket. Each failure draws a random port from 10102 to 11124 for the
        // next of at most ten tries; after ten failures another number from that range is returned
        // without a bind attempt.
        int portNum = 0;
        int max = 10;
        int curNum = 0;
        while (curNum < max) {
            ServerSocket ss = null;
            try {
                // 试占该端口，为0时由系统分配
                ss = new ServerSocket(portNum);
                portNum = ss.getLocalPort();
                break;
            } catch (RuntimeException e) {
                // 改取一个随机端口
                portNum = RandomUtils.nextInt(1, 1024) + 10101;
            } catch (IOException e) {
                // 改取一个随机端口
                portNum = RandomUtils.nextInt(1, 1024) + 10101;
            } finally {
                // The socket is always closed, so the port was free only at that moment and
                // another process can take it before the caller binds it.
                IOUtils.closeQuietly(ss);
            }

            curNum++;
        }

        // curNum reaches max only when every try failed; a successful bind leaves the loop through
        // break with curNum below max.
        if (curNum >= max) {
            // 取一个随机端口
            portNum = RandomUtils.nextInt(1, 1024) + 10101;
        }

        return portNum;
    }

    /**
     * Binds the port and releases it at once. Port numbers outside 0 to 65535 raise
     * IllegalArgumentException, a RuntimeException, and give false like a failed bind; port 0
     * normally gives true because the system picks some port.
     */
    public static boolean isPortFree(int port) {
        ServerSocket ss = null;
        try {
            ss = new ServerSocket(port);
            ss.getLocalPort();
            return true;
        } catch (RuntimeException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(ss);
        }
    }

    /**
     * 依赖该方法，进行文件路径规范化处理
     *
     * @param path
     * @return
     */
    public static String getUniqueAbsoluteFilePath(String path) {
        // Canonicalizes so that different spellings of one file give the same string, and
        // lowercases it on Windows, whose file system ignores case: "C:\Data\..\A.txt" becomes
        // "c:\a.txt". When canonicalization fails, the input is kept, still lowercased on Windows.
        if (path == null) {
            return null;
        }

        try {
            path = new File(path).getCanonicalPath();
        } catch (IOException e) {
        }

        if (SystemUtils.IS_OS_WINDOWS) {
            path = path.toLowerCase();
        }
        return path;
    }

    /**
     * 获取操作系统名称
     *
     * @return 操作系统名称
     */
    public static String getOSName() {
        // Maps os.name to three labels: "win" for any Windows, "aix", and "linux" for every other
        // system, macOS included.
        String osName = System.getProperty("os.name");
        osName = osName.toLowerCase();
        if (osName.contains("windows")) {
            osName = "win";
        } else if (osName.contains("aix")) {
            osName = "aix";
        } else {
            osName = "linux";
        }
        return osName;
    }

    public static String getJDKbit() {
        // Gives the sun.arch.data.model property, "32" or "64" on JVMs that set it, and null where
        // it is absent.
        return System.getProperty("sun.arch.data.model");
    }


    /**
     * Eight characters from a 68-character alphabet of letters, digits and six symbols; start and
     * end of 0 tell RandomStringUtils to draw from the whole array.
     */
    public static String generateRanRealspaceCacheAccessKey() {
        String symbol = "-_+*%#";
        String source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789" + symbol;
        // 访问密钥使用安全随机数生成
        return RandomStringUtils.random(8, 0, 0, false, false, source.toCharArray(), new SecureRandom());
    }

    /**
     * 获取 Java 程序位置
     *
     * @return Java 程序路径
     * @deprecated 不应该使用该方法，调用者应该直接使用当前进程的java路径
     */
    @Deprecated
    public static String findJava() {

        // The holder lets the anonymous visitor below store the PATH value, since a local variable
        // captured by an inner class cannot be reassigned.
        final IterableUtil.Container<String> javaExePathHolder = new IterableUtil.Container<String>();

        //return value
        String result;

        // 从系统类加载器中rt.jar的位置推断java路径
        result = findJavaFromRuntime();

        // Candidates are tried in order: the runtime that System.class comes from, JRE_HOME,
        // JAVA_HOME, then each PATH entry; each one's directory must contain a file named java or
        // java.*.
        if (result != null) {
            logger.info("using EXECJAVA: " + result);
        } else {
            // An unset JRE_HOME turns into the text "null" in the path, so the directory check
            // normally fails and JAVA_HOME is tried next.
            result = System.getenv("JRE_HOME");
            result = result + File.separator + "bin" + File.separator + "java";
            boolean found = containsJavaBinary(new File(result).getParent());

            if (found) {
                logger.info("using JRE_HOME: " + System.getenv("JRE_HOME"));
            } else {
                result = System.getenv("JAVA_HOME");
                result = result + File.separator + "bin" + File.separator + "java";
                found = containsJavaBinary(new File(result).getParent());
                if (found) {
                    logger.info("using JAVA_HOME: " + System.getenv("JAVA_HOME"));
                } else {
                    Map<String, String> env = System.getenv();
                    IterableUtil.iterate(env.entrySet(), new IterableUtil.Visitor<Map.Entry<String, String>>() {
                        @Override
                        public boolean visit(Map.Entry<String, String> candidate) {
                            // The key is matched ignoring case, because the variable may be
                            // spelled "Path" as well as "PATH".
                            if ("path".equalsIgnoreCase(candidate.getKey())) {
                                javaExePathHolder.set(candidate.getValue());
                                return true;
                            }
                            return false;
                        }
                    });
                    String[] javaPathArray;

                    if (javaExePathHolder.get() == null) {
                        javaPathArray = new String[0];
                    } else {
                        javaPathArray = ((String) javaExePathHolder.get()).split(File.pathSeparator);
                    }
                    // Returns java in the first PATH directory that has a java binary; when none
                    // has one, result keeps the JAVA_HOME-based path built above.
                    if (javaPathArray.length != 0) {
                        for (final String item : javaPathArray) {
                            found = containsJavaBinary(item);
                            if (found) {
                                result = new File(new File(item), "java").getAbsolutePath();
                                logger.info("using JAVA in PATH: " + result);
                                break;
                            }
                        }
                    }
                }
            }

            logger.debug(result);
        }

        return result;

    }

    private static String findJavaFromRuntime() {
        // Works from the jar that System.class comes from: a URL path
        // "file:/usr/lib/jvm/jre/lib/rt.jar!/java/lang/System.class" gives "/usr/lib/jvm/jre", to
        // which bin/java is appended. A runtime that serves System.class from anywhere but
        // lib/rt.jar, such as the jrt: image of modular Java, gives null.
        URL url = ClassLoader.getSystemClassLoader().getResource("java/lang/System.class");
        if (url == null) {
            logger.debug("ClassLoader.getResource(\"java/lang/System.class\"). return null.");
            return null;
        }

        logger.debug("url {}", url.toExternalForm());
        String path = url.getPath();

        logger.debug("path:{}", path);

        int idx = path.lastIndexOf("/lib/rt.jar!");

        if (idx == -1) {
            return null;
        }

        // An index of 5 or less would leave nothing, or an invalid range, after the five-character
        // "file:" prefix removed by substring(5, ...).
        if (idx <= 5) {
            return null;
        }
        // 去掉开头的 file:
        String filePath = path.substring(5, idx);
        //value to return
        String javaPath;
        try {
            javaPath = new File(filePath).getCanonicalPath() + File.separator + "bin" + File.separator + "java";
        } catch (IOException e) {
            logger.debug(MessageFormat.format("File({0}).getCanonicalPath() exception", filePath), e);
            return null;
        }

        String javaPathDir = new File(javaPath).getParent();

        // The parent of the built path is the bin directory, and it must hold a java binary.
        if (!containsJavaBinary(javaPathDir)) {
            logger.debug("java does not exist in directory {}", javaPathDir);
            return null;
        }

        return javaPath;
    }

    /**
     * A candidate counts when it is an existing directory with an entry named "java" or starting
     * with "java." in any letter case, e.g. java.exe; null and non-directories give false.
     */
    private static boolean containsJavaBinary(String candidate) {
        logger.info("Checking JavaPath: " + candidate);
        if (candidate == null) {
            return false;
        }
        File candidateFile = new File(candidate);
        if (!candidateFile.isDirectory()) {
            return false;
        }

        String[] javaBinaryName = candidateFile.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name != null && ("java".equalsIgnoreCase(name) || name.toLowerCase(Locale.ENGLISH).startsWith("java."));
            }
        });


        return javaBinaryName.length != 0;
    }

    /**
     * 获取child相对于base的文件路径。
     */
    public static String getRelativePath(File base, File child) {
        String result;
        try {
            // Relativizes canonical file URIs: base /a and child /a/b/c.txt give "b/c.txt". When
            // child is not under base, URI.relativize returns the child URI unchanged, so its
            // absolute path comes back; if canonicalization fails, the plain absolute forms are
            // used.
            result = base.getCanonicalFile().toURI().relativize(child.getCanonicalFile().toURI()).getPath();
        } catch (IOException e) {
            result = base.toURI().relativize(child.toURI()).getPath();
        }
        return result;
    }

    public static boolean isDisableRelativePathContainDotDot() {
        return disableRelativePathContainDotDot;
    }

    public static void setDisableRelativePathContainDotDot(boolean disableRelativePathContainDotDot) {
        Tool.disableRelativePathContainDotDot = disableRelativePathContainDotDot;
    }
}
