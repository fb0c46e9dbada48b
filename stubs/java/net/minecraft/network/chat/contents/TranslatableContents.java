// Stand-in for Minecraft's TranslatableContents: a translation key with arguments, resolved through en_us.json.
package net.minecraft.network.chat.contents;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    /** Per namespace, the assets/<namespace>/lang/en_us.json entries found on the class path. */
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    /** The en_us text with the arguments filled in (%s, %1$s, %%), or the key when no language file has it. */
    @Override
    public String text() {
        String pattern = translation(key);
        if (pattern == null) return key;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char f = pattern.charAt(i + 1);
            if (f == '%') {
                out.append('%');
                i++;
            } else if (f == 's') {
                out.append(arg(next++));
                i++;
            } else {
                int dollar = pattern.indexOf("$s", i);
                if (dollar > i + 1 && pattern.substring(i + 1, dollar).chars().allMatch(Character::isDigit)) {
                    out.append(arg(Integer.parseInt(pattern.substring(i + 1, dollar)) - 1));
                    i = dollar + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        if (index < 0 || index >= args.length) return "";
        return args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
    }

    /** Looks the key up in the language file of each of its dot-separated parts taken as a namespace. */
    private static String translation(String key) {
        for (String part : key.split("\\.")) {
            if (part.isEmpty()) continue;
            String value = LANGUAGES.computeIfAbsent(part, TranslatableContents::load).get(key);
            if (value != null) return value;
        }
        return null;
    }

    private static Map<String, String> load(String namespace) {
        Map<String, String> entries = new HashMap<>();
        try {
            ClassLoader loader = TranslatableContents.class.getClassLoader();
            Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    parseFlatJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), entries);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // An unreadable language file leaves its keys untranslated.
        }
        return entries;
    }

    /** Reads a JSON object whose values are all strings. */
    private static void parseFlatJson(String json, Map<String, String> into) {
        int[] at = {json.indexOf('{') + 1};
        while (true) {
            skipSpace(json, at);
            if (at[0] >= json.length() || json.charAt(at[0]) == '}') return;
            String name = readString(json, at);
            skipSpace(json, at);
            if (json.charAt(at[0]++) != ':') throw new IllegalArgumentException("Expected ':' at " + at[0]);
            skipSpace(json, at);
            into.put(name, readString(json, at));
            skipSpace(json, at);
            if (at[0] < json.length() && json.charAt(at[0]) == ',') at[0]++;
        }
    }

    private static void skipSpace(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }

    private static String readString(String s, int[] at) {
        if (s.charAt(at[0]++) != '"') throw new IllegalArgumentException("Expected a string at " + (at[0] - 1));
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = s.charAt(at[0]++);
            if (c == '"') return b.toString();
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char e = s.charAt(at[0]++);
            switch (e) {
                case 'n' -> b.append('\n');
                case 't' -> b.append('\t');
                case 'r' -> b.append('\r');
                case 'b' -> b.append('\b');
                case 'f' -> b.append('\f');
                case 'u' -> {
                    b.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                }
                default -> b.append(e);
            }
        }
    }

    @Override
    public boolean equals(Object o) { return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args); }

    @Override
    public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(Arrays.stream(args)
                .map(a -> a instanceof Component c ? c.getString() : a).toArray()) + "}";
    }
}
