/*
 * Holds certification badge data and turns raw input into a display-ready copy. normalize accepts
 * null, an instance, a JSON string or any other object, and parses it through fastjson. Input that
 * fails to parse, whose enabled is not 1, or whose content is blank yields the disabled default.
 * Otherwise it returns a new instance with trimmed text and each colour checked as #RRGGBB, using
 * the class defaults when a colour is invalid. shouldDisplay applies the same enabled-and-content
 * test to an existing instance.
 */
package com.chat.uikit.enity;

import com.alibaba.fastjson.JSON;

import java.util.Locale;
import java.util.regex.Pattern;

public class UserCertification {
    public static final String DEFAULT_BACKGROUND_COLOR = "#EAF9F0";
    public static final String DEFAULT_TEXT_COLOR = "#16A75C";
    public static final String DEFAULT_BORDER_COLOR = "#91DCB1";

    public int enabled;
    /**
     * String fields start as "" so a default or disabled instance never holds null text.
     */
    public String content = "";
    public long level_id;
    public String level_name = "";
    public String background_color = "";
    public String text_color = "";
    public String border_color = "";
    public String issuer_name = "";

    /**
     * Accepts only '#' followed by exactly six hex digits. Three-digit and eight-digit forms fail
     * and get the fallback colour.
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile("^#[0-9A-Fa-f]{6}$");

    public static UserCertification disabled() {
        return new UserCertification();
    }

    public boolean shouldDisplay() {
        return enabled == 1 && !trim(content).isEmpty();
    }

    public static UserCertification normalize(Object raw) {
        UserCertification certification = parse(raw);
        // Same visibility rule as shouldDisplay, so any instance returned here as enabled also
        // passes shouldDisplay.
        if (certification == null || certification.enabled != 1 || trim(certification.content).isEmpty()) {
            return disabled();
        }
        // A fresh object is built because parse can return the caller's own instance, which
        // therefore stays unmodified.
        UserCertification result = new UserCertification();
        result.enabled = 1;
        result.content = trim(certification.content);
        result.level_id = certification.level_id;
        result.level_name = trim(certification.level_name);
        result.background_color = normalizeColor(certification.background_color, DEFAULT_BACKGROUND_COLOR);
        result.text_color = normalizeColor(certification.text_color, DEFAULT_TEXT_COLOR);
        result.border_color = normalizeColor(certification.border_color, DEFAULT_BORDER_COLOR);
        result.issuer_name = trim(certification.issuer_name);
        return result;
    }

    public static boolean isValidColor(String color) {
        return color != null && COLOR_PATTERN.matcher(color).matches();
    }

    /**
     * Trims the value, then upper-cases it when valid. For example, " #16a75c " becomes "#16A75C",
     * while "red" or null returns the fallback.
     */
    private static String normalizeColor(String color, String fallback) {
        String value = trim(color);
        if (!isValidColor(value)) {
            return fallback;
        }
        return value.toUpperCase(Locale.US);
    }

    /**
     * Any RuntimeException from fastjson becomes null, which normalize treats as disabled.
     */
    private static UserCertification parse(Object raw) {
        if (raw == null) {
            return null;
        }
        if (raw instanceof UserCertification) {
            return (UserCertification) raw;
        }
        try {
            if (raw instanceof String) {
                String text = ((String) raw).trim();
                if (text.isEmpty()) {
                    return null;
                }
                return JSON.parseObject(text, UserCertification.class);
            }
            // Other objects, such as maps, are serialized to JSON and read back so their matching
            // keys fill the fields.
            return JSON.parseObject(JSON.toJSONString(raw), UserCertification.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
