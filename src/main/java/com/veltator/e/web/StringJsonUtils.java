package com.veltator.e.web;

/**
 * Makes JSON text safe to stand inside the single quotes of a JavaScript string argument, as
 * AgentWeb's quickCallJs quotes each parameter.
 */
public class StringJsonUtils {

    public static String getFormatJsonString(String json) {
        if (json == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
