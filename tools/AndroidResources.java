/*
 * main runs the whole step in one pass: it builds a stamp of input paths and modification times,
 * returns early when that stamp matches the saved one and the outputs still exist, and otherwise
 * wipes the generated trees and rebuilds them. Staged resource folders collect in resDirs with the
 * app's first, and library manifests and R.txt files are gathered per AAR. mergeManifests must
 * finish before aapt runs, because aapt reads the merged manifest. The library R classes are
 * written from aapt's symbol output, and the stamp is saved only after all of that succeeds, so a
 * failed run is redone on the next build.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run by Maven (generate-sources): unpacks the AARs listed in aars.txt, puts their classes
 * into the output directory, merges their manifests into the app's, stages the app's and the libraries'
 * resources in a form Debian's aapt (v1) reads, runs aapt, and writes the app's and each library's R class.
 * Arguments: workDir genDir classesDir appPackage frameworkRes
 */
public class AndroidResources {
    /**
     * Compared with getNamespaceURI and used in getAttributeNS, so parse must stay namespace
     * aware.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        Path work = Paths.get(args[0]), gen = Paths.get(args[1]), classes = Paths.get(args[2]);
        String appPackage = args[3], frameworkRes = args[4];
        Path appRes = Paths.get("src/main/res"), appManifest = Paths.get("src/main/AndroidManifest.xml");
        List<Path> aars = new ArrayList<>();
        // Entries are split on File.pathSeparator and blank pieces are dropped, so an empty
        // aars.txt just means no AARs; a missing aars.txt makes readString throw.
        for (String s : Files.readString(work.resolve("aars.txt")).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) aars.add(Paths.get(s));
        }

        // Up to date when the inputs (names and times) are those of the last run.
        StringBuilder stamp = new StringBuilder();
        List<Path> testAars = new ArrayList<>();
        for (String s : Files.readString(work.resolve("aars-test.txt")).trim().split(File.pathSeparator)) {
            // AARs already in the main list are left out here, so no AAR is unpacked by both
            // loops.
            if (!s.isBlank() && !aars.contains(Paths.get(s))) testAars.add(Paths.get(s));
        }
        List<Path> inputs = new ArrayList<>(aars);
        inputs.addAll(testAars);
        inputs.add(appManifest);
        // The tool's own source is an input, so editing it forces a rebuild.
        inputs.add(Paths.get("tools/AndroidResources.java"));
        if (Files.isDirectory(appRes)) {
            // Sorting gives the stamp text a fixed order, because Files.walk promises none.
            try (Stream<Path> s = Files.walk(appRes)) { s.filter(Files::isRegularFile).sorted().forEach(inputs::add); }
        }
        // getLastModifiedTime throws if a listed input is missing, so the app manifest and every
        // listed AAR must exist.
        for (Path p : inputs) stamp.append(p).append(' ').append(Files.getLastModifiedTime(p).toMillis()).append('\n');
        Path stampFile = work.resolve("stamp.txt");
        // A matching stamp is not enough: the generated sources, one marker class in the classes
        // folder and the test-classes folder must also exist, so deleting any of them forces a
        // full rebuild.
        if (Files.exists(stampFile) && Files.readString(stampFile).contentEquals(stamp) && Files.isDirectory(gen)
                && Files.exists(classes.resolve("androidx/core/app/ActivityCompat.class")) && Files.isDirectory(work.resolve("test-classes"))) {
            System.out.println("Android resources up to date");
            return;
        }
        // Old staged trees go first so that files of a dropped AAR do not linger; the classes
        // folder itself is only created, never cleared.
        deleteTree(work.resolve("res"));
        deleteTree(work.resolve("aar"));
        deleteTree(work.resolve("test-classes"));
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(classes);

        List<Path> resDirs = new ArrayList<>();
        Path stagedApp = work.resolve("res/app");
        // The app's staged folder is first in resDirs and so the first -S given to aapt, which
        // gives the leftmost folder precedence when names clash.
        stageRes(appRes, stagedApp, true);
        resDirs.add(stagedApp);

        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        List<Path> libraryManifests = new ArrayList<>();
        for (Path aar : aars) {
            // The file name without .aar names both the unpack folder and the staged res folder;
            // lib.aar gives aar/lib and res/lib.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve("aar").resolve(name);
            unzip(aar, dir);
            Path jar = dir.resolve("classes.jar");
            // Every jar unpacks into the same classes folder, and unzip overwrites, so a class in
            // two jars ends up as the copy unpacked last.
            if (Files.exists(jar)) unzip(jar, classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path l : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(l, classes);
                }
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                Path staged = work.resolve("res").resolve(name);
                stageRes(res, staged, false);
                resDirs.add(staged);
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                libraryManifests.add(manifest);
                Path rtxt = dir.resolve("R.txt");
                // An AAR with no R.txt, or an empty one, gets no R class of its own.
                if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                    String pkg = parse(manifest).getDocumentElement().getAttribute("package");
                    // The app's own package is skipped because aapt's -J output already holds that
                    // R; when two AARs share a package, merge keeps the first R.txt.
                    if (!pkg.equals(appPackage)) libraryRTxt.merge(pkg, rtxt, (a, b) -> a);
                }
            }
        }

        // AARs only the tests use (such as androidx.test:monitor): their classes go beside the test classes.
        for (Path aar : testAars) {
            // Unlike the main loop, the folder name keeps .aar, and each test AAR must contain
            // classes.jar or unzip throws.
            Path dir = work.resolve("aar").resolve(aar.getFileName().toString());
            unzip(aar, dir);
            unzip(dir.resolve("classes.jar"), work.resolve("test-classes"));
        }

        Path merged = work.resolve("AndroidManifest.xml");
        mergeManifests(appManifest, libraryManifests, merged, appPackage);

        Path symbols = work.resolve("symbols");
        Files.createDirectories(symbols);
        Path assets = work.resolve("assets");
        Files.createDirectories(assets);
        // -m with -J writes the R.java of the merged manifest's package into gen,
        // --output-text-symbols writes symbols/R.txt read below, and --auto-add-overlay lets later
        // -S folders add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", merged.toString(), "-I", frameworkRes, "-J", gen.toString(),
                "-F", work.resolve("app.ap_").toString(), "--output-text-symbols", symbols.toString(),
                "-A", assets.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // inheritIO sends aapt's messages to the build log; a nonzero exit throws before the stamp
        // is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Library R classes: each library's names, with the ids of the app's symbol table.
        Map<String, String> table = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // A symbol line such as "int string app_name 0x7f0b0001" holds value type, resource
            // type, name and value; the limit of 4 keeps an int[] value like "{ 0x1, 0x2 }" in one
            // field.
            String[] fields = line.split(" ", 4);
            // Keyed by "type/name", e.g. "string/app_name", and the whole app line is kept so its
            // ids replace the library's.
            if (fields.length == 4) table.put(fields[1] + "/" + fields[2], line);
        }
        for (Map.Entry<String, Path> lib : libraryRTxt.entrySet()) {
            // TreeMap and TreeSet sort the types and lines, so the generated source is the same
            // from run to run.
            Map<String, Set<String>> byType = new TreeMap<>();
            for (String line : Files.readAllLines(lib.getValue())) {
                String[] fields = line.split(" ", 4);
                // Only names also in the app table are written; any other library name is dropped,
                // and each kept one takes the id aapt gave it for the whole app.
                if (fields.length == 4 && table.containsKey(fields[1] + "/" + fields[2])) {
                    byType.computeIfAbsent(fields[1], k -> new TreeSet<>()).add(table.get(fields[1] + "/" + fields[2]));
                }
            }
            writeR(gen, lib.getKey(), byType);
        }
        Files.writeString(stampFile, stamp);
    }

    /**
     * Each nested class holds the lines of one resource type; fields are static but not final, so
     * their values are never inlined as constants into callers.
     */
    static void writeR(Path gen, String pkg, Map<String, Set<String>> byType) throws IOException {
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Set<String>> t : byType.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (String line : t.getValue()) {
                String[] fields = line.split(" ", 4);
                String value = fields[3];
                // "int[] styleable Foo { 0x1, 0x2 }" becomes "public static int[] Foo = new int[]{
                // 0x1, 0x2 };".
                if (fields[0].equals("int[]")) value = "new int[]" + value;
                sb.append("    public static ").append(fields[0]).append(' ').append(fields[2]).append(" = ").append(value).append(";\n");
            }
            sb.append("  }\n");
        }
        sb.append("}\n");
        // Package com.example.lib gives gen/com/example/lib/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb);
    }

    /** Copies a res folder, rewriting what aapt v1 can't read. */
    static void stageRes(Path from, Path to, boolean app) throws IOException {
        // A missing res folder still yields an empty staged folder, so every -S path handed to
        // aapt exists.
        if (!Files.isDirectory(from)) { Files.createDirectories(to); return; }
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            Path rel = from.relativize(f);
            // The first path part is the resource folder with its qualifiers, e.g. values-de or
            // navigation-v21.
            String folder = rel.getName(0).toString();
            if (folder.startsWith("navigation")) {
                // Navigation graphs move to the matching xml folder, navigation-v21 becoming
                // xml-v21, and references to them are renamed to @xml/ below.
                rel = Paths.get(folder.replaceFirst("navigation", "xml")).resolve(rel.subpath(1, rel.getNameCount()));
            }
            Path target = to.resolve(rel);
            Files.createDirectories(target.getParent());
            // Non-XML files are copied unchanged; Files.copy without REPLACE_EXISTING throws if
            // the target exists, which the earlier deleteTree of res prevents.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, target); continue; }
            String text = Files.readString(f, StandardCharsets.UTF_8);
            if (folder.startsWith("values")) {
                // These are text regexes, not XML parsing, so they match only these exact
                // attribute spellings and orders.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Declarations of framework attributes (android:...) lose their format attribute
                // whether it comes before or after the name.
                text = text.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            } else {
                // Outside values folders every @id/ reference becomes @+id/, which makes aapt
                // define the id when no values file does.
                text = text.replace("\"@id/", "\"@+id/").replace("@navigation/", "@xml/");
            }
            Files.writeString(target, text, StandardCharsets.UTF_8);
        }
    }

    /**
     * Edits the app's DOM in place: library permissions not yet present go before the application
     * element and library components are appended inside it, with earlier libraries winning. Only
     * direct children of each library root and of its application element are read, and the app
     * manifest must have an application element.
     */
    static void mergeManifests(Path app, List<Path> libs, Path out, String appPackage) throws Exception {
        Document doc = parse(app);
        Element root = doc.getDocumentElement();
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Set<String> permissions = new HashSet<>();
        NodeList own = root.getElementsByTagName("uses-permission");
        // Permissions are compared after ${applicationId} substitution, so a library's placeholder
        // permission that the app already spells out is not added twice.
        for (int i = 0; i < own.getLength(); i++) permissions.add(((Element) own.item(i)).getAttributeNS(ANDROID_NS, "name"));
        Set<String> components = new HashSet<>();
        for (Path lib : libs) {
            Document libDoc = parse(lib);
            String pkg = libDoc.getDocumentElement().getAttribute("package");
            for (Node n = libDoc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                if (e.getTagName().equals("uses-permission")
                        && permissions.add(e.getAttributeNS(ANDROID_NS, "name").replace("${applicationId}", appPackage))) {
                    root.insertBefore(importClean(doc, e, pkg, appPackage), application);
                }
                if (!e.getTagName().equals("application")) continue;
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (!(c instanceof Element)) continue;
                    Element ce = (Element) c;
                    // Library entries marked tools:node="remove" are just skipped; nothing already
                    // merged is removed.
                    if ("remove".equals(ce.getAttributeNS(TOOLS_NS, "node"))) continue;
                    // The key is tag plus fully qualified name, so ".Foo" in package com.lib and
                    // "com.lib.Foo" both give "service:com.lib.Foo" for a service.
                    String key = ce.getTagName() + ":" + qualify(ce.getAttributeNS(ANDROID_NS, "name"), pkg);
                    if (!components.add(key)) {
                        // Same component from two libraries: add the second one's children (e.g. registrars).
                        Element existing = find(application, ce.getTagName(), qualify(ce.getAttributeNS(ANDROID_NS, "name"), pkg));
                        if (existing != null) {
                            for (Node cc = ce.getFirstChild(); cc != null; cc = cc.getNextSibling()) {
                                // Children are appended after cleaning, the same way a first copy
                                // is.
                                if (cc instanceof Element) existing.appendChild(importClean(doc, (Element) cc, pkg, appPackage));
                            }
                        }
                        continue;
                    }
                    application.appendChild(importClean(doc, ce, pkg, appPackage));
                }
            }
        }
        // The DOM is written once, indented, after all libraries are merged.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    /**
     * getElementsByTagName also returns deeper elements, so the parent check keeps only direct
     * children of application; null when none matches.
     */
    static Element find(Element application, String tag, String name) {
        NodeList list = application.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (e.getParentNode() == application && e.getAttributeNS(ANDROID_NS, "name").equals(name)) return e;
        }
        return null;
    }

    static String qualify(String name, String pkg) {
        // Only a leading dot triggers qualification: ".Foo" with com.lib gives com.lib.Foo, while
        // "Foo" and "com.x.Foo" stay as they are.
        return name.startsWith(".") ? pkg + name : name;
    }

    static Element importClean(Document doc, Element e, String pkg, String appPackage) {
        Element copy = (Element) doc.importNode(e, true);
        clean(copy, pkg, appPackage);
        return copy;
    }

    /**
     * Recursively strips tools attributes and the tools namespace declaration, replaces
     * ${applicationId} in every remaining value and qualifies every android:name, including those
     * of meta-data and intent filters.
     */
    static void clean(Element e, String pkg, String appPackage) {
        NamedNodeMap attrs = e.getAttributes();
        // The loop runs backwards because removing an attribute shifts later indexes of the live
        // NamedNodeMap.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS_NS.equals(a.getNamespaceURI()) || "xmlns:tools".equals(a.getName())) {
                e.removeAttributeNode(a);
                continue;
            }
            String v = a.getValue().replace("${applicationId}", appPackage);
            if (ANDROID_NS.equals(a.getNamespaceURI()) && a.getLocalName().equals("name")) v = qualify(v, pkg);
            a.setValue(v);
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) clean((Element) c, pkg, appPackage);
        }
    }

    static Document parse(Path p) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // getAttributeNS and getNamespaceURI in this class rely on a namespace-aware parser.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(p.toFile());
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // && binds tighter than ||, so the META-INF test covers only signature files and
                // MANIFEST.MF, while module-info.class is skipped at any path; directories are
                // created on demand below.
                if (e.isDirectory() || n.startsWith("META-INF/") && (n.endsWith(".SF") || n.endsWith(".RSA")
                        || n.endsWith(".DSA") || n.endsWith("MANIFEST.MF")) || n.endsWith("module-info.class")) continue;
                Path target = to.resolve(n).normalize();
                // normalize plus startsWith drops entries whose names climb out of the target
                // folder with "..".
                if (!target.startsWith(to)) continue;
                Files.createDirectories(target.getParent());
                // Copies only the current entry's bytes from the stream and overwrites a file of
                // the same path.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse order deletes the deepest paths first, so each folder is already empty when it is
     * deleted; a missing path does nothing.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
