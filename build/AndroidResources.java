// Build helper run by exec-maven-plugin (JDK single-file program): unpacks the AAR dependencies copied to target/aar,
// puts their classes on the compile and test classpaths (target/classes, target/test-classes), makes their res/ readable
// by Debian's aapt v1, runs aapt for the app and writes the R classes of the app and of each library package.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The program keeps its settings and paths in static fields; main sets them before any helper
 * runs. A run without basedir=... leaves base null, and main then fails when it resolves target.
 */
public class AndroidResources {
    static Path base, target;
    static String aapt = "aapt", framework = "/usr/share/android-framework-res/framework-res.apk", pkg = "kz.NorneNo.KaragandaRayan";
    static int maxApi = 29;
    static String resDir = "src/main/res", manifestFile = "src/main/AndroidManifest.xml";

    /**
     * Each argument is key=value, split at the first '=' only, so a value may itself contain '='.
     * Unknown keys are ignored. A known key written without '=' throws when kv[1] is read.
     */
    public static void main(String[] args) throws Exception {
        for (String a : args) {
            String[] kv = a.split("=", 2);
            switch (kv[0]) {
                case "basedir": base = Paths.get(kv[1]); break;
                case "aapt": aapt = kv[1]; break;
                case "framework": framework = kv[1]; break;
                case "package": pkg = kv[1]; break;
                case "maxApi": maxApi = Integer.parseInt(kv[1]); break;
                case "res": resDir = kv[1]; break;
                case "manifest": manifestFile = kv[1]; break;
            }
        }
        target = base.resolve("target");
        // AARs are keyed by file name without ".aar", and the TreeMap sorts them, so they are
        // unpacked and passed to aapt in name order. The scope order decides which copy is kept
        // when one name appears in several scopes: an AAR found in both compile and test counts as
        // compile, so its classes go to target/classes.
        Map<String, Path> aars = new TreeMap<>();
        Map<String, Boolean> testScope = new HashMap<>();
        for (String scope : new String[]{"compile", "runtime", "provided", "test"}) {
            Path dir = target.resolve("aar").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> s = Files.list(dir)) {
                for (Path p : s.filter(f -> f.toString().endsWith(".aar")).collect(Collectors.toList())) {
                    String name = p.getFileName().toString().replaceAll("\\.aar$", "");
                    if (!aars.containsKey(name)) { aars.put(name, p); testScope.put(name, scope.equals("test")); }
                }
            }
        }
        // resDirs collects the resource folders converted for aapt v1. libPackages maps each
        // library's R.txt to the package in its manifest, in AAR name order.
        List<Path> resDirs = new ArrayList<>();
        Map<Path, String> libPackages = new LinkedHashMap<>();
        for (Map.Entry<String, Path> e : aars.entrySet()) {
            Path out = target.resolve("aars").resolve(e.getKey());
            Path stamp = out.resolve(".unpacked");
            // The .unpacked stamp is written last, so a run that stops midway leaves no stamp and
            // the AAR is unpacked again next time. An AAR newer than its stamp is redone as well,
            // after deleteTree clears the old folder.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(e.getValue())) < 0) {
                deleteTree(out);
                unzip(e.getValue(), out);
                // Library classes are extracted straight into the compiler's output folders, so no
                // extra classpath entry is needed. Test-scope libraries go only to test-classes.
                Path classesOut = target.resolve(testScope.get(e.getKey()) ? "test-classes" : "classes");
                List<Path> jars = new ArrayList<>();
                if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
                if (Files.isDirectory(out.resolve("libs")))
                    try (Stream<Path> s = Files.list(out.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
                for (Path j : jars) unzipClasses(j, classesOut);
                Path res = out.resolve("res");
                if (Files.isDirectory(res)) fixResources(res, out.resolve("res-aapt1"));
                Files.writeString(stamp, "");
            }
            Path manifest = out.resolve("AndroidManifest.xml");
            // This check runs even when unpacking was skipped, so cached AARs still add their
            // resources. A res-aapt1 folder with no regular files at any depth is left out.
            if (Files.isDirectory(out.resolve("res-aapt1")) && hasFiles(out.resolve("res-aapt1"))) resDirs.add(out.resolve("res-aapt1"));
            // A library gets its own R class only when it has both a manifest and an R.txt. The
            // package is taken from the first package="..." match by regex, not by parsing the
            // XML.
            if (Files.exists(manifest) && Files.exists(out.resolve("R.txt"))) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) libPackages.put(out.resolve("R.txt"), m.group(1));
            }
        }
        Path extra = androidExtra();
        // The app's res folder is the first -S and the library folders follow it.
        // --output-text-symbols makes aapt write target/R.txt, which writeR then reads.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve(manifestFile).toString(),
                "-I", framework, "-I", extra.toString(),
                "-J", target.resolve("aapt-r").toString(), "--output-text-symbols", target.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve(resDir).toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Files.createDirectories(target.resolve("aapt-r"));
        // The command is saved for rerunning by hand. It is joined with plain spaces, so paths
        // that contain spaces are not quoted.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd));
        run(cmd);
        writeR(libPackages);
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /**
     * Output is merged with stderr and read to the end before waitFor, so the child cannot stall
     * on a full pipe. Lines holding the three listed aapt messages are dropped and the rest are
     * printed. A nonzero exit code fails the build after the output has been shown.
     */
    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        List<String> out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.toList());
        int rc = p.waitFor();
        for (String l : out)
            if (!l.contains("entry count inconsistent") && !l.contains("Package not found for resource #01") && !l.contains("is beyond type entryCount"))
                System.out.println(l);
        if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + ")");
    }

    // An "android" package holding the framework attributes newer than API 29 that AndroidX styleables name.
    static Path androidExtra() throws Exception {
        Path dir = target.resolve("android-extra");
        Path apk = dir.resolve("android-extra.apk");
        // An existing apk is returned unchanged, so editing the attribute list below takes effect
        // only after target/android-extra is deleted.
        if (Files.exists(apk)) return apk;
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), "<resources>\n"
                + "<attr name=\"lStar\" format=\"float\"/><public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n"
                + "<attr name=\"windowOptOutEdgeToEdgeEnforcement\" format=\"boolean\"/><public type=\"attr\" name=\"windowOptOutEdgeToEdgeEnforcement\" id=\"0x0101069a\"/>\n"
                + "</resources>\n");
        // The resulting apk joins the framework as a second -I in the app's aapt run, so
        // styleables that name these attributes resolve against the ids given in public.xml.
        run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    /**
     * Matches an API qualifier ending a directory name or followed by '-'. For example, values-v31
     * gives 31 and values-night-v23 gives 23.
     */
    static final Pattern QUALIFIER_API = Pattern.compile("-v(\\d+)(?=-|$)");

    /**
     * Makes a converted copy of one library's res tree in out. The first pass collects every macro
     * definition from all XML files. The second pass copies each file and rewrites XML text so
     * aapt v1 accepts it. Finally, ids that are referenced but never declared are added in a
     * generated values file.
     */
    static void fixResources(Path res, Path out) throws IOException {
        deleteTree(out);
        Map<String, String> macros = new HashMap<>();
        Set<String> declaredIds = new HashSet<>(), usedIds = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        // The body may span lines (DOTALL) and is matched non-greedily. If a name is defined
        // twice, the later file's value replaces the earlier one.
        Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        for (Path f : files) {
            if (!f.toString().endsWith(".xml")) continue;
            String t = Files.readString(f);
            Matcher m = macro.matcher(t);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            Path rel = res.relativize(f);
            String dirName = rel.getName(0).toString();
            Matcher api = QUALIFIER_API.matcher(dirName);
            // Only the first path element, the type directory, is checked. With maxApi 29,
            // everything under drawable-v31 is left out, while values-v29 is kept.
            if (api.find() && Integer.parseInt(api.group(1)) > maxApi) continue;
            Path dest = out.resolve(rel);
            Files.createDirectories(dest.getParent());
            // Non-XML files are copied byte for byte. XML files are read and written as UTF-8
            // text.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING); continue; }
            String t = Files.readString(f);
            t = macro.matcher(t).replaceAll("");
            // Up to three passes expand a macro whose value names another macro; a chain
            // a→@macro/b→text takes two passes. Unknown names are left as written, and a chain
            // deeper than three stays partly unexpanded.
            for (int i = 0; i < 3 && t.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
                m.appendTail(sb);
                t = sb.toString();
            }
            // In values files, both <id> spellings become <item type="id"> entries. A dimen
            // holding a bare number, with or without %p (for example 50%p), becomes a fraction
            // item.
            if (dirName.startsWith("values")) {
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>[^<]*</id>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>",
                        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                t = fixStyleables(t);
                // Declared ids are collected after the rewrite, so both <item> attribute orders
                // count.
                Matcher m = Pattern.compile("<item\\s+type=\"id\"\\s+name=\"([^\"]+)\"|<item\\s+name=\"([^\"]+)\"\\s+type=\"id\"").matcher(t);
                while (m.find()) declaredIds.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            // android:lStar attributes are stripped from files under color directories.
            if (dirName.startsWith("color")) t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            // Every @id/ and @+id/ reference in any kept file is collected, including references
            // inside values files.
            Matcher ids = Pattern.compile("@\\+?id/([A-Za-z0-9_]+)").matcher(t);
            while (ids.find()) usedIds.add(ids.group(1));
            Files.writeString(dest, t);
        }
        // Ids that are referenced but never declared as items get one <item type="id"> each. The
        // TreeSet writes them in sorted order.
        usedIds.removeAll(declaredIds);
        if (!usedIds.isEmpty()) {
            Files.createDirectories(out.resolve("values"));
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : usedIds) sb.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
            Files.writeString(out.resolve("values/zz_aapt1_ids.xml"), sb.append("</resources>\n").toString());
        }
    }

    /**
     * Inside each declare-styleable block, android: attributes are cut down to bare references,
     * which drops their format and any child enum or flag entries. Any later attr with a name
     * already seen in the same block is then removed.
     */
    static String fixStyleables(String t) {
        Matcher block = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(t);
        StringBuilder sb = new StringBuilder();
        while (block.find()) {
            String body = block.group(2);
            body = body.replaceAll("<attr\\b[^>]*?name=\"(android:[^\"]+)\"[^>]*?/>", "<attr name=\"$1\"/>");
            // The [^/]> part requires the opening tag not to be self-closing, so this rule only
            // takes attrs that have a body.
            body = body.replaceAll("(?s)<attr\\b[^>]*?name=\"(android:[^\"]+)\"[^>]*?[^/]>.*?</attr>", "<attr name=\"$1\"/>");
            Set<String> seen = new HashSet<>();
            // seen.add returns false for a repeated name, and that match is replaced with nothing.
            // For example, two <attr name="android:text"/> lines leave one.
            Matcher a = Pattern.compile("(?s)<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(body);
            StringBuilder nb = new StringBuilder();
            while (a.find()) a.appendReplacement(nb, seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group(0)) : "");
            a.appendTail(nb);
            // quoteReplacement keeps any $ or \ in the XML from being read as group references.
            block.appendReplacement(sb, Matcher.quoteReplacement(block.group(1) + nb + block.group(3)));
        }
        block.appendTail(sb);
        return sb.toString();
    }

    // R.txt lines: "int attr name 0x7f010000" and "int[] styleable Name { 0x..., 0x... }"
    static void writeR(Map<Path, String> libPackages) throws IOException {
        // Symbols are grouped as type, then name, then {kind, value}. Types are sorted, and names
        // keep their R.txt order. Splitting into at most four parts keeps an array value whole:
        // "int[] styleable Name { 0x1, 0x2 }" gives p[3] = "{ 0x1, 0x2 }".
        Map<String, Map<String, String[]>> symbols = new TreeMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            // Lines with fewer than four space-separated parts are skipped.
            if (p.length < 4) continue;
            symbols.computeIfAbsent(p[1], k -> new LinkedHashMap<>()).put(p[2], new String[]{p[0], p[3]});
        }
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        // The app's R class gets every symbol. Each library's R class lists only the names in that
        // library's own R.txt, but with the ids from the app's table.
        writeRClass(gen, pkg, symbols, null);
        // A package is written once: the app's package is never written again, and when two AARs
        // share a package, the first in name order wins.
        Set<String> done = new HashSet<>(Set.of(pkg));
        for (Map.Entry<Path, String> e : libPackages.entrySet()) {
            if (!done.add(e.getValue())) continue;
            // Symbols are keyed as type/name, for example "string/title", to match the keys
            // checked in writeRClass.
            Set<String> wanted = new HashSet<>();
            for (String line : Files.readAllLines(e.getKey())) {
                String[] p = line.split(" ", 4);
                if (p.length >= 3) wanted.add(p[1] + "/" + p[2]);
            }
            writeRClass(gen, e.getValue(), symbols, wanted);
        }
    }

    /**
     * A null wanted set means every symbol is written. A resource type with no wanted names gets
     * no nested class.
     */
    static void writeRClass(Path gen, String p, Map<String, Map<String, String[]>> symbols, Set<String> wanted) throws IOException {
        StringBuilder sb = new StringBuilder("package " + p + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String[]>> type : symbols.entrySet()) {
            StringBuilder inner = new StringBuilder();
            for (Map.Entry<String, String[]> s : type.getValue().entrySet()) {
                if (wanted != null && !wanted.contains(type.getKey() + "/" + s.getKey())) continue;
                String kind = s.getValue()[0], value = s.getValue()[1];
                // Array values from R.txt are brace lists, so "{ 0x1, 0x2 }" becomes "new int[]{
                // 0x1, 0x2 }".
                if (kind.equals("int[]")) value = "new int[]" + value;
                inner.append("    public static ").append(kind.equals("int[]") ? "final int[] " : "final int ")
                        .append(s.getKey()).append(" = ").append(value).append(";\n");
            }
            // The package name becomes the directory path, the way javac expects sources laid out.
            if (inner.length() > 0) sb.append("  public static final class ").append(type.getKey()).append(" {\n").append(inner).append("  }\n");
        }
        Path file = gen.resolve(p.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.append("}\n").toString());
    }

    /**
     * Each entry's bytes are copied straight from the stream into the matching path under out.
     */
    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path dest = out.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside out are skipped.
                if (!dest.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(dest); continue; }
                Files.createDirectories(dest.getParent());
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * All jars of one scope are merged into a single class tree. A later jar's file replaces a
     * same-named file from an earlier jar.
     */
    static void unzipClasses(Path jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Manifest entries are skipped so the jars' manifests are not copied into the
                // output folder.
                if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST")) continue;
                Path dest = out.resolve(e.getName()).normalize();
                if (!dest.startsWith(out)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * A missing path is a no-op.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
