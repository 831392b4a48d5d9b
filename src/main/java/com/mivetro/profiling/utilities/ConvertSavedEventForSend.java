/*
 * Turns one saved event line of the form pNname=…&pNtype=…&pNvalue=… into a request body made of
 * AppId, a compact JSON Params object and an MD5 of that JSON. The constructor parses at once;
 * getEvent then gives the result, and isError tells whether parsing failed, in which case the
 * event stays null. Parameters are sorted into string, double and integer maps by their declared
 * type, and the bo_AppId parameter is pulled out. A bo_ClientTime entry is added, and each map
 * becomes one array of single-key objects.
 */
package com.mivetro.profiling.utilities;

import com.mivetro.utilities.JsonEscape;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class ConvertSavedEventForSend {

    private String event;
    private boolean error;

    /**
     * Each map is keyed by parameter name, so a repeated name keeps only its last value, and
     * HashMap iteration order decides the order of entries in the JSON.
     */
    private HashMap<String, String> mapDouble = new HashMap<String, String>();
    private HashMap<String, String> mapString = new HashMap<String, String>();
    private HashMap<String, String> mapLong = new HashMap<String, String>();

    public ConvertSavedEventForSend(String values) {
        parse(values);
    }

    public String getEvent() {
        return event;
    }

    public boolean isError() {
        return error;
    }

    private void parse(String line) {
        String appId = null;
        int parsed = 0;

        try {
            int pCount = 1;
            // Each pass handles parameter number pCount, whose section ends at the next
            // '&p<pCount+1>name=' or at the end of the line. Example:
            // 'p1name=bo_AppId&p1type=String&p1value=42&p2name=score&p2type=Integer&p2value=7'
            // gives appId 42 in the first pass and mapLong score=7 in the second, after which
            // parsed becomes the line length and the loop stops.
            while (parsed < line.length() && pCount < 10000) {
                String nameCode = "p" + pCount + "name=";

                String typeCode = "&p" + pCount + "type=";
                String valueCode = "&p" + pCount + "value=";

                int nameIndex = line.indexOf(nameCode, parsed);
                // If any of the three markers for the current number is missing, the whole line is
                // rejected.
                if (nameIndex < 0) {
                    error = true;
                    return;
                }
                int typeIndex = line.indexOf(typeCode, parsed);
                if (typeIndex < 0) {
                    error = true;
                    return;
                }
                int valueIndex = line.indexOf(valueCode, parsed);
                if (valueIndex < 0) {
                    error = true;
                    return;
                }
                pCount++;

                // Searched from the start of the line rather than from parsed; the current value
                // runs up to this index.
                parsed = line.indexOf("&p" + pCount + "name=");
                if (parsed == -1) {
                    parsed = line.length();
                }

                String name = line.substring(nameIndex + nameCode.length(), typeIndex);
                String type = line.substring(typeIndex + typeCode.length(), valueIndex);
                String value = line.substring(valueIndex + valueCode.length(), parsed);

                if (name.equals("bo_AppId")) {
                    appId = value;
                } else {
                    name = convertForJson(name);
                    if (type.equals("String")) {
                        // Only names and String values go through convertForJson. Integer and
                        // Double values are written into the JSON unquoted, exactly as they were
                        // saved.
                        value = convertForJson(value);
                        mapString.put(name, value);
                    } else if (type.equals("Integer")) {
                        mapLong.put(name, value);
                    } else if (type.equals("Double")) {
                        // Types other than String, Integer and Double are dropped without an
                        // error.
                        mapDouble.put(name, value);
                    }
                }
            }

            // Seconds since the epoch, added as an integer entry. Because of it the 'i' array is
            // never empty, and the JSON always has at least one section.
            int time = (int) (System.currentTimeMillis() / 1000);
            mapLong.put("bo_ClientTime", "" + time);

            // Without a bo_AppId parameter the line is rejected, even though every parameter was
            // parsed.
            if (appId == null) {
                error = true;
                return;
            }

            StringBuilder json = new StringBuilder();
            json.append("{");

            if (mapString.size() > 0) {
                json.append("\"s\":[");

                for (Map.Entry<String, String> m : mapString.entrySet()) {
                    String key = m.getKey();
                    String value = m.getValue();
                    if (key != null && value != null) {
                        json.append("{\"");
                        json.append(key);
                        json.append("\":");
                        json.append("\"");
                        json.append(value);
                        json.append("\"");
                        json.append("},");
                    }
                }
                // Drops the comma after the last object. The comma after each closing bracket is
                // left in place and only the final one is removed, just before the closing brace.
                json.deleteCharAt(json.length() - 1);

                json.append("],");
            }

            if (mapDouble.size() > 0) {
                json.append("\"d\":[");

                for (Map.Entry<String, String> m : mapDouble.entrySet()) {
                    String key = m.getKey();
                    String value = m.getValue();
                    if (key != null && value != null) {
                        json.append("{\"");
                        json.append(key);
                        json.append("\":");
                        json.append(value);
                        json.append("},");
                    }
                }
                json.deleteCharAt(json.length() - 1);
                json.append("],");
            }

            if (mapLong.size() > 0) {
                json.append("\"i\":[");

                for (Map.Entry<String, String> m : mapLong.entrySet()) {
                    String key = m.getKey();
                    String value = m.getValue();
                    if (key != null && value != null) {
                        json.append("{\"");
                        json.append(key);
                        json.append("\":");
                        json.append(value);
                        json.append("},");
                    }
                }
                json.deleteCharAt(json.length() - 1);
                json.append("],");
            }

            json.deleteCharAt(json.length() - 1);
            json.append("}");


            // The hash is taken over the URL-decoded JSON, while the body built below keeps the
            // URL-encoded names and values.
            String jsonParams = URLDecoder.decode(json.toString(), "UTF-8");
            String md5 = getMD5(jsonParams);

            json.insert(0, "Params=");
            json.append("&");
            // Final shape: AppId=<id>&Params=<json>&md5=<hash>.
            json.insert(0, "AppId=" + appId + "&");
            json.append("md5=").append(md5);

            this.event = json.toString();
        } catch (Exception e) {
            error = true;
            LogProfiling.log("[ConvertSavedEventForSend][parse] Can't parse saved string. Error = " + e.getMessage());
        }
    }

    /**
     * Decodes URL encoding, escapes the text for a JSON string literal, then URL-encodes it again
     * so it can sit inside the form body. On any failure the literal 'UnsupportedEncoding'
     * replaces the text.
     */
    private String convertForJson(String text) {
        try {
            text = URLDecoder.decode(text);
            text = JsonEscape.escape(text);
            text = URLEncoder.encode(text, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            return "UnsupportedEncoding";
        }

        return text;
    }

    /**
     * Hex-encodes the MD5 digest of the text's bytes in the platform default charset, two
     * lowercase digits per byte. OR-ing 0x100 forces three hex digits, so substring(1, 3) keeps a
     * leading zero: byte 0x0A gives '10a', then '0a'. Returns 'NoSuchAlgorithm' if hashing throws.
     */
    private String getMD5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                hexString.append(Integer.toHexString(0xFF & hash[i] | 0x100).substring(1, 3));
            }

            return hexString.toString();
        } catch (Exception e) {
            return "NoSuchAlgorithm";
        }
    }
}
