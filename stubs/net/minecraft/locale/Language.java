// Stand-in for Minecraft's Language: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import net.minecraft.network.chat.Component;

/**
 * The en_us translations: every {@code assets/<namespace>/lang/en_us.json} found on the class path (directories and
 * jars), read with Gson and merged into one table on first use. A missing key renders as the key itself.
 */
public final class Language {
    private static final String FILE = "lang/en_us.json";
    private static Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    /**
     * This stub builds one table from every en_us file on the class path and keeps it for good,
     * whereas in the game the instance follows the language chosen in the client settings and is
     * replaced when resources reload.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    /** Translates key and fills in %s, %d and %n$s with args (components by their text); %% is a percent sign. */
    public String format(String key, Object[] args) {
        String pattern = getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int j = i + 1;
            if (pattern.charAt(j) == '%') {
                out.append('%');
                i = j;
                continue;
            }
            int explicit = -1;
            int k = j;
            while (k < pattern.length() && Character.isDigit(pattern.charAt(k))) k++;
            if (k > j && k + 1 < pattern.length() && pattern.charAt(k) == '$') {
                explicit = Integer.parseInt(pattern.substring(j, k)) - 1;
                j = k + 1;
            }
            char conv = pattern.charAt(j);
            if (conv != 's' && conv != 'd') {
                out.append(c);
                continue;
            }
            int index = explicit >= 0 ? explicit : next++;
            out.append(index < args.length ? text(args[index]) : "");
            i = j;
        }
        return out.toString();
    }

    private static String text(Object arg) {
        return arg instanceof Component comp ? comp.getString() : String.valueOf(arg);
    }

    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        Set<String> seen = new LinkedHashSet<>();
        try {
            for (String root : new String[]{"assets", "assets/"}) {
                Enumeration<URL> urls = loader.getResources(root);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if ("file".equals(url.getProtocol())) {
                        scanDirectory(new File(url.toURI()), table, seen);
                    } else if ("jar".equals(url.getProtocol())) {
                        URLConnection conn = url.openConnection();
                        if (conn instanceof JarURLConnection jc) {
                            scanJar(jc.getJarFile(), table, seen);
                        }
                    }
                }
            }
            String cp = System.getProperty("java.class.path", "");
            for (String element : cp.split(File.pathSeparator)) {
                if (element.isEmpty()) continue;
                File f = new File(element);
                if (f.isDirectory()) {
                    scanDirectory(new File(f, "assets"), table, seen);
                } else if (f.isFile() && element.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(f)) {
                        scanJar(jar, table, seen);
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read language files", e);
        }
        return table;
    }

    private static void scanDirectory(File assets, Map<String, String> table, Set<String> seen) throws IOException {
        File[] namespaces = assets.listFiles(File::isDirectory);
        if (namespaces == null) return;
        for (File ns : namespaces) {
            File lang = new File(ns, FILE);
            if (lang.isFile() && seen.add(lang.getCanonicalPath())) {
                try (InputStream in = new java.io.FileInputStream(lang)) {
                    read(in, table);
                }
            }
        }
    }

    private static void scanJar(JarFile jar, Map<String, String> table, Set<String> seen) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry e = entries.nextElement();
            String name = e.getName();
            if (name.startsWith("assets/") && name.endsWith("/" + FILE)
                    && name.indexOf('/', "assets/".length()) == name.length() - FILE.length() - 1
                    && seen.add(jar.getName() + "!" + name)) {
                try (InputStream in = jar.getInputStream(e)) {
                    read(in, table);
                }
            }
        }
    }

    private static void read(InputStream in, Map<String, String> table) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    table.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}
