/*
 * Copies the app's res folder into a fresh build directory, adds a generated values file of public
 * entries that pin the checked-in R.java's ids, runs aapt package on the copy, and then compares
 * the R.java that aapt generates with the checked-in one. readR and defined both give type-to-name
 * maps in sorted TreeMaps: readR maps names to hex id strings, and defined maps R's underscored
 * names to the names written in XML. Pinning needs both maps, so main must read R.java and scan
 * the copied folder before it writes r_java.xml. Any aapt failure or id mismatch ends the process
 * with status 1.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step (run by the pom with "java AaptResources.java basedir builddir framework-res.apk").
 * Builds src/main/res with aapt so that every resource gets the id that
 * src/main/java/pocket/xdf/R.java gives it: the res folder is copied to builddir/aapt/res
 * with a values/r_java.xml that pins R.java's ids (public.xml entries) for the resources the
 * folder defines and declares R.java's ids. Fails when a built id differs from R.java.
 * Writes com/android/tools/test_config.properties for Robolectric.
 */
public class AaptResources {

	/**
	 * FIELD accepts only hex int constants, so int[] arrays and decimal values never match.
	 */
	static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{");
	static final Pattern FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
	static final Pattern VALUE = Pattern.compile(
			"<(string|color|dimen|style|array|string-array|integer-array|attr|item|integer|bool|plurals)\\b([^>]*)>");
	static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
	static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");

	public static void main(String[] args) throws Exception {
		Path base = Path.of(args[0]).toAbsolutePath().normalize();
		Path out = Path.of(args[1]).toAbsolutePath().normalize().resolve("aapt");
		String framework = args[2];
		Path res = out.resolve("res");
		Path gen = out.resolve("gen");
		// The old output is wiped first because copyTree copies without replacing, so a leftover
		// file would make Files.copy throw.
		deleteTree(out);
		Files.createDirectories(gen);

		Map<String, Map<String, String>> rJava = readR(base.resolve("src/main/java/pocket/xdf/R.java"));
		copyTree(base.resolve("src/main/res"), res);
		Map<String, Map<String, String>> defined = defined(res);

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Ids that no layout or values file declares are declared here, so that the public entries
		// below always have a resource to pin.
		for (String id : rJava.getOrDefault("id", Map.of()).keySet()) {
			if (!defined.getOrDefault("id", Map.of()).containsKey(id))
				xml.append("\t<item type=\"id\" name=\"").append(id).append("\"/>\n");
		}
		// Non-id types are pinned only when the folder defines them, under their XML name: for
		// example, R field Theme_App pins style "Theme.App".
		for (Map.Entry<String, Map<String, String>> type : rJava.entrySet()) {
			for (Map.Entry<String, String> e : type.getValue().entrySet()) {
				String name = defined.getOrDefault(type.getKey(), Map.of()).get(e.getKey());
				if (type.getKey().equals("id") || name != null)
					xml.append("\t<public type=\"").append(type.getKey()).append("\" name=\"").append(name != null ? name : e.getKey())
							.append("\" id=\"").append(e.getValue()).append("\"/>\n");
			}
		}
		xml.append("</resources>\n");
		Files.createDirectories(res.resolve("values"));
		Files.writeString(res.resolve("values/r_java.xml"), xml, StandardCharsets.UTF_8);

		Path manifest = base.resolve("src/main/AndroidManifest.xml");
		// -m writes R.java into package folders under gen, -I links against the framework apk, and
		// -F names the resource package that the properties file points to.
		List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-M", manifest.toString(),
				"-S", res.toString(), "-I", framework, "-J", gen.toString(), "-F",
				out.resolve("resources.ap_").toString()));
		Path assets = base.resolve("src/main/assets");
		if (Files.isDirectory(assets)) {
			cmd.add("-A");
			cmd.add(assets.toString());
		}
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0)
			fail("aapt failed");

		// This path holds only when the manifest's package is pocket.xdf; otherwise readR throws
		// NoSuchFileException.
		Map<String, Map<String, String>> built = readR(gen.resolve("pocket/xdf/R.java"));
		List<String> wrong = new ArrayList<>();
		// Only names found in both files are compared, so extra built resources pass; Long.decode
		// makes 0x7f01 and 0x7F01 equal.
		for (Map.Entry<String, Map<String, String>> type : built.entrySet()) {
			Map<String, String> want = rJava.getOrDefault(type.getKey(), Map.of());
			for (Map.Entry<String, String> e : type.getValue().entrySet()) {
				String id = want.get(e.getKey());
				if (id != null && Long.decode(id).longValue() != Long.decode(e.getValue()).longValue())
					wrong.add(type.getKey() + "." + e.getKey() + " built " + e.getValue() + ", R.java " + id);
			}
		}
		if (!wrong.isEmpty())
			fail("built ids differ from R.java:\n" + String.join("\n", wrong));

		Path config = out.resolve("test-config/com/android/tools/test_config.properties");
		Files.createDirectories(config.getParent());
		// The assets line is written only when the folder exists, matching the -A argument above.
		Files.writeString(config, "android_resource_apk=" + out.resolve("resources.ap_").toAbsolutePath() + "\n"
				+ "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
				+ (Files.isDirectory(assets) ? "android_merged_assets=" + assets.toAbsolutePath() + "\n" : "")
				+ "android_custom_package=pocket.xdf\n", StandardCharsets.UTF_8);
	}

	/**
	 * Parsing is line by line: a class header switches the current map, and fields seen before any
	 * header or under styleable are dropped because current is null.
	 */
	static Map<String, Map<String, String>> readR(Path file) throws IOException {
		Map<String, Map<String, String>> types = new TreeMap<>();
		Map<String, String> current = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				current = c.group(1).equals("styleable") ? null : types.computeIfAbsent(c.group(1), k -> new TreeMap<>());
				continue;
			}
			Matcher f = FIELD.matcher(line);
			if (current != null && f.find())
				current.put(f.group(1), f.group(2));
		}
		return types;
	}

	/** The resources that the res folder defines, by type: R's name to the resource's name. */
	static Map<String, Map<String, String>> defined(Path res) throws IOException {
		Map<String, Map<String, String>> names = new TreeMap<>();
		try (Stream<Path> dirs = Files.list(res)) {
			for (Path dir : (Iterable<Path>) dirs::iterator) {
				String type = dir.getFileName().toString().split("-")[0];
				try (Stream<Path> files = Files.list(dir)) {
					for (Path f : (Iterable<Path>) files::iterator) {
						String file = f.getFileName().toString();
						if (!type.equals("values")) {
							String name = file.substring(0, file.indexOf('.'));
							names.computeIfAbsent(type, k -> new TreeMap<>()).put(name, name);
							continue;
						}
						// Tags are matched by regex, not parsed as XML, so the name must sit
						// inside the opening tag. An item without a type attribute is skipped,
						// which includes the items inside a style.
						Matcher m = VALUE.matcher(Files.readString(f, StandardCharsets.UTF_8));
						while (m.find()) {
							Matcher n = NAME.matcher(m.group(2));
							if (!n.find())
								continue;
							String t = m.group(1);
							if (t.endsWith("-array"))
								t = "array";
							if (t.equals("item")) {
								Matcher it = TYPE.matcher(m.group(2));
								if (!it.find())
									continue;
								t = it.group(1);
							}
							names.computeIfAbsent(t, k -> new TreeMap<>()).put(n.group(1).replace('.', '_'), n.group(1));
						}
					}
				}
			}
		}
		return names;
	}

	static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> all = Files.walk(from)) {
			// Files.walk visits a directory before its contents, so each target directory exists
			// before its files are copied into it.
			for (Path p : (Iterable<Path>) all::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
	}

	static void deleteTree(Path dir) throws IOException {
		if (!Files.exists(dir))
			return;
		try (Stream<Path> all = Files.walk(dir)) {
			// Reverse path order puts every child ahead of its parent, so each directory is
			// already empty when it is deleted.
			for (Path p : (Iterable<Path>) all.sorted((a, b) -> b.compareTo(a))::iterator)
				Files.delete(p);
		}
	}

	/**
	 * The build sees exit status 1 rather than an exception trace.
	 */
	static void fail(String message) {
		System.err.println("AaptResources: " + message);
		System.exit(1);
	}
}
