// Stand-in for the app's backend (the GlobalBoard HTTP API and its FTP host): the wire helpers,
// i.e. form decoding, a small JSON writer and reader, and a PNG encoder for board QR codes.
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Converts between wire formats and Java values. form turns an urlencoded body into a map; a
 * repeated key keeps its last value, and a key with no '=' gets an empty value. json writes maps,
 * lists and scalars, and quotes any other object by its toString. parse reads JSON back through
 * helpers that share a one-element position array, and keeps numbers, true and false as their
 * literal text. qrPng renders the zxing QR matrix, requested at 300 by 300, as an 8-bit grayscale
 * PNG with unfiltered rows and CRC-checked chunks.
 */
final class Wire {

    private Wire() {
    }

    /** Decodes an application/x-www-form-urlencoded body (UTF-8). */
    static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map || value instanceof List) {
            boolean isMap = value instanceof Map;
            out.append(isMap ? '{' : '[');
            int n = 0;
            for (Object item : isMap ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                out.append(n++ > 0 ? "," : "");
                if (isMap) {
                    write(out, String.valueOf(((Map.Entry<?, ?>) item).getKey()));
                    out.append(':');
                    item = ((Map.Entry<?, ?>) item).getValue();
                }
                write(out, item);
            }
            out.append(isMap ? '}' : ']');
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    /**
     * Reads JSON. Objects become maps, arrays lists, strings strings; numbers, true and false
     * are kept as their literal text (as org.json's optString would give them); null is null.
     */
    static Object parse(String text) {
        int[] pos = {0};
        Object value = read(text, pos);
        if (skip(text, pos) != text.length()) {
            throw new IllegalArgumentException("trailing characters in JSON");
        }
        return value;
    }

    private static int skip(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
        return pos[0];
    }

    private static Object read(String s, int[] pos) {
        char c = s.charAt(skip(s, pos));
        if (c == '{' || c == '[') {
            boolean isMap = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            pos[0]++;
            char end = isMap ? '}' : ']';
            boolean more = s.charAt(skip(s, pos)) != end;
            if (!more) {
                pos[0]++;
            }
            while (more) {
                if (isMap) {
                    String key = (String) read(s, pos);
                    if (s.charAt(skip(s, pos)) != ':') {
                        throw new IllegalArgumentException("expected ':' at " + pos[0]);
                    }
                    pos[0]++;
                    map.put(key, read(s, pos));
                } else {
                    list.add(read(s, pos));
                }
                char sep = s.charAt(skip(s, pos));
                if (sep != ',' && sep != end) {
                    throw new IllegalArgumentException("bad JSON at " + pos[0]);
                }
                more = sep == ',';
                pos[0]++;
            }
            return isMap ? map : list;
        }
        if (c == '"') {
            StringBuilder out = new StringBuilder();
            pos[0]++;
            while ((c = s.charAt(pos[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(pos[0]++);
                    int at = "bfnrt".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16);
                        pos[0] += 4;
                    } else if (at >= 0) {
                        c = "\b\f\n\r\t".charAt(at);
                    }
                }
                out.append(c);
            }
            return out.toString();
        }
        int start = pos[0];
        while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        if (start == pos[0]) {
            throw new IllegalArgumentException("bad JSON at " + start);
        }
        String literal = s.substring(start, pos[0]);
        return literal.equals("null") ? null : literal;
    }

    /** A grayscale PNG of the QR code that encodes text. */
    static byte[] qrPng(String text) throws IOException {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        int w = m.getWidth();
        int h = m.getHeight();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[w + 1];  // filter byte 0, then one byte per pixel
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    row[x + 1] = (byte) (m.get(x, y) ? 0 : 255);
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 0, 0, 0, 0});  // 8-bit grayscale, deflate, no filter, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
