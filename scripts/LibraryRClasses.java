import java.io.*;
import java.nio.file.*;
import java.util.*;

/**
 * Writes one R class per library: the library's own symbols (its R.txt) with the ids of the one resources APK
 * (the app's R.txt from aapt). Fields are not final, as library code expects. A symbol the APK lacks gets 0 / {}.
 * Usage: java LibraryRClasses.java &lt;app R.txt&gt; &lt;out dir&gt; &lt;package&gt;=&lt;library R.txt&gt;...
 */
public class LibraryRClasses {
    public static void main(String[] args) throws Exception {
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) ids.put(p[1] + " " + p[2], p[3]);
        }
        Path out = Paths.get(args[1]);
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (int i = 2; i < args.length; i++) {
            String pkg = args[i].substring(0, args[i].indexOf('='));
            Path rtxt = Paths.get(args[i].substring(args[i].indexOf('=') + 1));
            Set<String> lines = byPackage.computeIfAbsent(pkg, k -> new TreeSet<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] p = line.split(" ", 4);
                if (p.length == 4) lines.add(p[0] + " " + p[1] + " " + p[2]);
            }
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String s : e.getValue()) {
                String[] p = s.split(" ");
                String value = ids.get(p[1] + " " + p[2]);
                boolean array = p[0].equals("int[]");
                if (value == null) value = array ? "{ }" : "0";
                types.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("    public static ").append(p[0]).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            }
            sb.append("}\n");
            Path dir = out.resolve(e.getKey().replace('.', '/'));
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("R.java"), sb);
        }
    }
}
