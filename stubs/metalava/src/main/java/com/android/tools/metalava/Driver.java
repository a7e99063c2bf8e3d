// Stand-in for the metalava tool, which no registry reachable here serves: reads --source-path, --classpath and
// --api, and writes to the --api file the public top-level types that the source path's Java and Kotlin files declare.
package com.android.tools.metalava;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver {
    private static final Pattern TYPE = Pattern.compile("^(public\\s+)?(?:(?:abstract|final|open|data|sealed|enum"
            + "|static)\\s+)*(class|interface|enum|object)\\s+(\\w+)|^package\\s+([\\w.]+)", Pattern.MULTILINE);

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        // Unlike metalava, this stub never uses the --classpath value, so the boot classpath has
        // no effect on its output.
        Path out = Paths.get(options.get(options.indexOf("--api") + 1));
        Map<String, Set<String>> packages = new TreeMap<>();
        for (String dir : options.get(options.indexOf("--source-path") + 1).split(File.pathSeparator)) {
            if (!new File(dir).isDirectory()) continue;
            for (Path file : (Iterable<Path>) Files.walk(Paths.get(dir)).filter(f -> f.toString().matches(".*\\.(java|kt)"))::iterator) {
                String pkg = "";
                Matcher m = TYPE.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) {
                    if (m.group(4) != null) {
                        pkg = m.group(4);
                    } else if (m.group(1) != null || file.toString().endsWith(".kt")) {
                        // Each type is written with an empty body, whereas metalava also lists
                        // public members.
                        packages.computeIfAbsent(pkg, k -> new TreeSet<>()).add("  public " + m.group(2) + " " + m.group(3) + " {\n  }\n");
                    }
                }
            }
        }
        StringBuilder api = new StringBuilder("// Signature format: 2.0\n");
        packages.forEach((name, types) -> api.append("package " + name + " {\n\n" + String.join("\n", types) + "\n}\n\n"));
        Files.createDirectories(out.getParent());
        Files.write(out, api.toString().getBytes("UTF-8"));
    }
}
