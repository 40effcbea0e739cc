/*
 * Both public methods pass the input through applyRedaction, which chains five regex replaceAll
 * passes. They differ only in the JSON, query and key/value patterns they pass in; the code
 * variants also accept a key that is exactly code. In every pattern, group 1 holds the key and its
 * separator and group 2 holds the value. Each replacement keeps group 1 and writes *** in place of
 * the value. Null input gives an empty string.
 */
package com.chat.base.utils;

import java.util.regex.Pattern;

/**
 * Masks sensitive values (tokens, passwords, codes, phone numbers, ID numbers, etc.)
 * in JSON, query strings, key/value text and bearer headers before they are logged.
 */
public abstract class LogRedactor {
    /**
     * Matching ignores case, so a key like accessToken matches through the any-prefix-then-token
     * branch. The value is either a quoted string with backslash escapes or an unquoted run that
     * ends at a comma, brace, bracket or whitespace. For example, {"phone": 138} becomes {"phone":
     * "***"}.
     */
    private static final Pattern JSON_SENSITIVE_PATTERN = Pattern.compile(
            "(\"(?:[a-z0-9_.-]*(?:token|password|credential|secret|pwd)|authorization|auth_code|authcode|captcha_id|captcha_code|sms_code|verify_code|verification_code|phone|mobile|user_sig|usersig|id_card|idcard|identity_card|identity_no|real_name|realname|redeem_code|redeemcode)\"\\s*:\\s*)((?:\"(?:\\\\.|[^\"\\\\])*\")|[^,}\\]\\s]+)",
            Pattern.CASE_INSENSITIVE);
    /**
     * code must be the whole key, so "code" matches but "zipcode" does not.
     */
    private static final Pattern JSON_SENSITIVE_CODE_PATTERN = Pattern.compile(
            "(\"(?:(?:[a-z0-9_.-]*(?:token|password|credential|secret|pwd)|authorization|auth_code|authcode|captcha_id|captcha_code|sms_code|verify_code|verification_code|phone|mobile|user_sig|usersig|id_card|idcard|identity_card|identity_no|real_name|realname|redeem_code|redeemcode)|code)\"\\s*:\\s*)((?:\"(?:\\\\.|[^\"\\\\])*\")|[^,}\\]\\s]+)",
            Pattern.CASE_INSENSITIVE);
    /**
     * The lookbehind rejects keys such as x_authorization. The value runs to a comma, semicolon,
     * ampersand, line break, brace or bracket, so Authorization: Bearer abc becomes Authorization:
     * ***.
     */
    private static final Pattern AUTHORIZATION_HEADER_PATTERN = Pattern.compile(
            "((?<![a-z0-9_.-])authorization\\s*[:=]\\s*)([^,;&\\r\\n}\\]]+)",
            Pattern.CASE_INSENSITIVE);
    /**
     * The value stops at & or whitespace, so a=1&password=x&b=2 becomes a=1&password=***&b=2.
     */
    private static final Pattern QUERY_SENSITIVE_PATTERN = Pattern.compile(
            "((?<![a-z0-9_.-])(?:[a-z0-9_.-]*(?:token|password|credential|secret|pwd)|authorization|auth_code|authcode|captcha_id|captcha_code|sms_code|verify_code|verification_code|phone|mobile|user_sig|usersig|id_card|idcard|identity_card|identity_no|real_name|realname|redeem_code|redeemcode)=)([^&\\s]+)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern QUERY_SENSITIVE_CODE_PATTERN = Pattern.compile(
            "((?<![a-z0-9_.-])(?:(?:[a-z0-9_.-]*(?:token|password|credential|secret|pwd)|authorization|auth_code|authcode|captcha_id|captcha_code|sms_code|verify_code|verification_code|phone|mobile|user_sig|usersig|id_card|idcard|identity_card|identity_no|real_name|realname|redeem_code|redeemcode)|code)=)([^&\\s]+)",
            Pattern.CASE_INSENSITIVE);
    /**
     * A quoted value is masked together with its quotes, so pwd: 'x' becomes pwd: ***.
     */
    private static final Pattern KV_SENSITIVE_PATTERN = Pattern.compile(
            "((?<![a-z0-9_.-])(?:[a-z0-9_.-]*(?:token|password|credential|secret|pwd)|authorization|auth_code|authcode|captcha_id|captcha_code|sms_code|verify_code|verification_code|phone|mobile|user_sig|usersig|id_card|idcard|identity_card|identity_no|real_name|realname|redeem_code|redeemcode)\\s*[:=]\\s*)(\"(?:\\\\.|[^\"\\\\])*\"|'[^']*'|[^,;&\\r\\n}\\]]+)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern KV_SENSITIVE_CODE_PATTERN = Pattern.compile(
            "((?<![a-z0-9_.-])(?:(?:[a-z0-9_.-]*(?:token|password|credential|secret|pwd)|authorization|auth_code|authcode|captcha_id|captcha_code|sms_code|verify_code|verification_code|phone|mobile|user_sig|usersig|id_card|idcard|identity_card|identity_no|real_name|realname|redeem_code|redeemcode)|code)\\s*[:=]\\s*)(\"(?:\\\\.|[^\"\\\\])*\"|'[^']*'|[^,;&\\r\\n}\\]]+)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Catches bearer tokens that no authorization key precedes; each token ends at the first
     * character outside letters, digits and ._~+/=-.
     */
    private static final Pattern BEARER_TOKEN_PATTERN = Pattern.compile(
            "(\\bBearer\\s+)([a-z0-9._~+/=-]+)",
            Pattern.CASE_INSENSITIVE);

    public static String redact(String input) {
        if (input == null) {
            return "";
        }
        return applyRedaction(input, JSON_SENSITIVE_PATTERN, QUERY_SENSITIVE_PATTERN, KV_SENSITIVE_PATTERN);
    }

    // Applies JSON, authorization, query, key/value and bearer masking in that order.
    private static String applyRedaction(String input, Pattern jsonPattern, Pattern queryPattern, Pattern kvPattern) {
        // The JSON pass writes a quoted "***" so the document stays valid JSON. Afterwards each
        // masked key is followed by its closing quote rather than a separator, so the later passes
        // leave it untouched.
        String redacted = jsonPattern.matcher(input).replaceAll("$1\"***\"");
        redacted = AUTHORIZATION_HEADER_PATTERN.matcher(redacted).replaceAll("$1***");
        redacted = queryPattern.matcher(redacted).replaceAll("$1***");
        redacted = kvPattern.matcher(redacted).replaceAll("$1***");
        return BEARER_TOKEN_PATTERN.matcher(redacted).replaceAll("$1***");
    }

    // Same as redact, but also masks plain "code" keys.
    public static String redactWithCode(String input) {
        if (input == null) {
            return "";
        }
        return applyRedaction(input, JSON_SENSITIVE_CODE_PATTERN, QUERY_SENSITIVE_CODE_PATTERN, KV_SENSITIVE_CODE_PATTERN);
    }
}
