/*
 * Decides whether a host name matches any of a set of rules, each added with addRule and sorted
 * into one of three stores. A rule of the form "*suffix" goes to a suffix list. A rule containing
 * any character outside letters, digits, '.', '-' and CJK ideographs is compiled as a regular
 * expression. Every other rule is kept as an exact host name. matches lowercases the host and
 * checks the exact table, then the patterns, then the suffixes, and stops at the first hit.
 */
package com.tencent.mtt.miniqb.basemodule.info;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class HostFilter {
    private Hashtable<String, String> hosts = new Hashtable<>();
    private ArrayList<Pattern> patterns = new ArrayList<>();
    private ArrayList<String> suffixes = new ArrayList<>();

    // True if the rule has characters other than letters, digits, '.', '-' or CJK ideographs
    private boolean hasNonHostChars(String origin) {
        boolean ret = false;
        for (int i = 0; i < origin.length(); i++) {
            char c = origin.charAt(i);
            // The CJK range is 19968 to 40959 inclusive. A single character outside all allowed
            // ranges, such as '*' or '/', sends the rule to the pattern list.
            if ((c < 'a' || c > 'z') && c != '.' && c != '-' && ((c < '0' || c > '9') && ((c < 'A' || c > 'Z') && (c < 19968 || c > 40959)))) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private boolean isWildcardSuffix(String origin) {
        // The rule needs more than three characters, a leading '*' and no other '*'.
        // "*.example.com" qualifies and is stored as ".example.com". "*ab" is too short, so it
        // falls through to the pattern branch as ".*ab".
        if (origin.length() <= 3 || !origin.startsWith("*") || origin.substring(1).contains("*")) {
            return false;
        }
        return true;
    }

    // Turns a bare '*' into ".*", leaving existing "(.*)" groups untouched
    private String escapeWildcards(String origin) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int length = origin.length();
        while (i < length) {
            char c = origin.charAt(i);
            // A "(.*)" group is copied whole and i skips past it, so its '*' is not prefixed
            // again. Other regex characters, including '.', keep their regex meaning.
            if (i + 3 < length && c == '(' && origin.charAt(i + 1) == '.' && origin.charAt(i + 2) == '*' && origin.charAt(i + 3) == ')') {
                sb.append(c).append(origin.charAt(i + 1));
                sb.append(origin.charAt(i + 2)).append(origin.charAt(i + 3));
                i += 3;
            } else if (c == '*') {
                sb.append('.').append(c);
            } else {
                sb.append(c);
            }
            i++;
        }
        return sb.toString();
    }

    public void addRule(String rule) {
        if (isWildcardSuffix(rule)) {
            this.suffixes.add(rule.substring(1));
        } else if (hasNonHostChars(rule)) {
            try {
                // A rule that fails to compile is dropped without notice.
                this.patterns.add(Pattern.compile(escapeWildcards(rule)));
            } catch (Exception e) {
            }
        } else {
            // Exact rules are stored as given, while matches looks them up in lowercase.
            this.hosts.put(rule, "");
        }
    }

    public boolean matches(String host) {
        if (host == null) {
            return false;
        }
        String lowerHost = host.toLowerCase();
        if (this.hosts.containsKey(lowerHost)) {
            return true;
        }
        // Patterns are tried first, then suffix rules.
        if (!this.patterns.isEmpty()) {
            for (int i = 0; i < this.patterns.size(); i++) {
                // find() accepts a match anywhere in the host, because the pattern is not
                // anchored.
                if (this.patterns.get(i).matcher(lowerHost).find()) {
                    return true;
                }
            }
        }
        if (!this.suffixes.isEmpty()) {
            for (int i = 0; i < this.suffixes.size(); i++) {
                // A stored suffix ".example.com" matches "a.example.com" but not "example.com"
                // itself.
                if (lowerHost.endsWith(this.suffixes.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
