// Build step run by maven-antrun-plugin: unpacks the AARs that maven-dependency-plugin copied to
// target/aar (classes into target/classes, resources for aapt), runs Debian's aapt to make R and
// the resource APK that Robolectric reads, and rewrites the Kotlin Android Extensions compiler
// plugin's shaded com.intellij references so that kotlin-maven-plugin's compiler can load it.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * All paths are relative, so the step must run with the project root as working directory.
 */
public class Prep {
    static final Path TARGET = Paths.get("target");

    /**
     * aapt runs only after every AAR is unpacked, since each AAR's res folder joins the command as
     * another -S directory; the plugin jar is rewritten only if aapt exits with 0.
     */
    public static void main(String[] args) throws Exception {
        // -f overwrites old outputs, -m puts R.java under package folders in the -J directory, and
        // --auto-add-overlay lets later -S folders add resources the first one lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", "src/main/res", "-J", "target/generated-sources/r", "-F", "target/resources.ap_"));
        if (Files.isDirectory(Paths.get("src/main/assets"))) command.addAll(List.of("-A", "src/main/assets"));
        // The TreeSet drops a package met twice and keeps --extra-packages in one sorted order on
        // every run.
        Set<String> packages = new TreeSet<>();
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(TARGET.resolve("aar"))) {
            for (Path dir : dirs) {
                String name = dir.getFileName().toString();
                Path res = TARGET.resolve("aar-res").resolve(name);
                // Folders named support-compat-… still give their classes but skip their resources
                // and return null, so they add no -S folder and no extra package.
                String pkg = unpackAar(dir, res, !name.startsWith("support-compat-"));
                if (Files.isDirectory(res.resolve("res"))) command.addAll(List.of("-S", res.resolve("res").toString()));
                if (pkg != null) packages.add(pkg);
            }
        }
        // aapt also writes an R class into each listed package; for a.b and c.d the argument is
        // a.b:c.d.
        if (!packages.isEmpty()) command.addAll(List.of("--extra-packages", String.join(":", packages)));
        Files.createDirectories(TARGET.resolve("generated-sources/r"));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);
        remapPlugin();
    }

    /** Returns the AAR's manifest package when it has resources (so it needs an R class), else null. */
    static String unpackAar(Path dir, Path resOut, boolean withResources) throws IOException {
        // Both values are shared over every .aar in the folder: the last manifest read sets pkg
        // and the last R.txt read sets hasR.
        String pkg = null;
        boolean hasR = false;
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.aar")) {
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unzipClasses(zip.getInputStream(e), TARGET.resolve("classes"));
                        } else if (withResources && n.startsWith("res/") && !e.isDirectory()) {
                            copy(zip.getInputStream(e), resOut.resolve(n));
                        } else if (n.equals("AndroidManifest.xml")) {
                            // An AAR's manifest is plain-text XML, so a regex finds the package
                            // attribute; package="a.b" gives a.b.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                    .matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                            if (m.find()) pkg = m.group(1);
                        } else if (n.equals("R.txt")) {
                            // An empty R.txt means the AAR declares no resources, so no package is
                            // returned for it.
                            hasR = e.getSize() > 0;
                        }
                    }
                }
            }
        }
        return withResources && hasR ? pkg : null;
    }

    static void unzipClasses(InputStream jar, Path out) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            if (!e.isDirectory() && !n.startsWith("META-INF/") && !n.endsWith("module-info.class")) copy(in, out.resolve(n));
        }
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies the plugin jar entry by entry and renames every class reference under
     * org/jetbrains/kotlin/com/intellij/ by dropping the org/jetbrains/kotlin/ prefix, so
     * org/jetbrains/kotlin/com/intellij/psi/X becomes com/intellij/psi/X; other entries pass
     * through unchanged.
     */
    static void remapPlugin() throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                return name.startsWith("org/jetbrains/kotlin/com/intellij/") ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(TARGET.resolve("kotlin-android-extensions.jar")));
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(TARGET.resolve("kotlin-android-extensions-remapped.jar")))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 keep the frames and stack sizes as read, which stay valid because
                    // only names change.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry lets the stream record the new sizes; reusing e would carry the
                // old compressed size, which no longer matches the rewritten class.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
            }
        }
    }
}
