/*
 * Generates a values/public.xml that fixes aapt's resource ids to the ones already in a generated
 * R.java. The arguments are the R.java path, an output directory and one or more res directories.
 * The res folders are scanned first into a map, per type, from the R field name to the name as the
 * resources spell it; only after that map is complete does the writer pass through R.java. For
 * each field it writes a public entry, and id fields also get an item entry that defines them. The
 * scan has to come first because the writer skips any non-id field the map lacks.
 */
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step: writes values/public.xml into a resource folder of its own, so that aapt gives every resource
 * the id that the app's R.java gives it. Only resources that the res folders define are listed (aapt refuses
 * a public entry without a definition); every id of R.java is defined there as an item.
 *
 * java PublicXml.java R.java outDir resDir...
 */
public class PublicXml {

	public static void main(String[] args) throws Exception {
		// The whole R.java is read as one UTF-8 string, because the class and field regexes below
		// run over the full text.
		String rJava = new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8);
		// R name (dots as underscores) -> name as the res folders write it, per type
		Map<String, Map<String, String>> defined = new HashMap<>();
		// Res directories start at index 2. A path that is not a directory makes listFiles return
		// null and is skipped.
		for (int i = 2; i < args.length; i++) {
			File[] dirs = new File(args[i]).listFiles();
			if (dirs == null) {
				continue;
			}
			for (File dir : dirs) {
				// The resource type is the folder name before its first hyphen, so "drawable-hdpi"
				// gives "drawable" and "values-zh" gives "values".
				String type = dir.getName().split("-")[0];
				for (File f : dir.listFiles()) {
					if (type.equals("values")) {
						readValues(f, defined);
					} else {
						// Strips the extension and, for nine-patch files, the ".9" in front of it:
						// "btn.9.png" gives "btn", "icon.png" gives "icon" and "a.b.xml" gives
						// "a.b".
						String name = f.getName().replaceAll("(\\.9)?\\.[^.]+$", "");
						define(defined, type, name);
					}
				}
			}
		}
		// The output goes into a values folder under args[1], the only place aapt reads public.xml
		// from.
		File out = new File(args[1], "values");
		out.mkdirs();
		// Holds "type/name" keys so that each non-id resource gets at most one public entry; id
		// entries do not pass through it.
		Set<String> seen = new HashSet<>();
		try (PrintWriter w = new PrintWriter(new File(out, "public.xml"), "UTF-8")) {
			w.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			w.println("<resources>");
			// Matches each class whose body ends at a newline plus four spaces and a brace, so it
			// depends on R.java's four-space indentation for nested classes. The non-greedy body
			// stops at the first such closing.
			Matcher cls = Pattern.compile("class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(rJava);
			while (cls.find()) {
				String type = cls.group(1);
				if (type.equals("R") || type.equals("styleable")) {
					continue;
				}
				// Fields must look like "int name=0x7f010001;" with no spaces around "=". The
				// int[] styleable arrays never match this pattern.
				Matcher field = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(cls.group(2));
				while (field.find()) {
					String name = field.group(1);
					String id = field.group(2);
					// Id fields need no definition check, because the item line written first
					// defines them.
					if (type.equals("id")) {
						w.println("  <item type=\"id\" name=\"" + name + "\"/>");
						w.println("  <public type=\"id\" name=\"" + name + "\" id=\"" + id + "\"/>");
					} else if (defined.containsKey(type) && defined.get(type).containsKey(name) && seen.add(type + "/" + name)) {
						w.println("  <public type=\"" + type + "\" name=\"" + defined.get(type).get(name) + "\" id=\"" + id + "\"/>");
					}
				}
			}
			w.println("</resources>");
		}
	}

	/**
	 * Collects every resource that one values XML file defines. Files that are not XML, and any
	 * public.xml, are ignored so that a generated or existing public file never counts as a
	 * definition.
	 */
	private static void readValues(File f, Map<String, Map<String, String>> defined) throws Exception {
		if (!f.getName().endsWith(".xml") || f.getName().equals("public.xml")) {
			return;
		}
		// Only direct children of the root element are read; nested elements matter only inside
		// declare-styleable.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) nodes.item(i);
			String tag = e.getTagName();
			String name = e.getAttribute("name");
			// Attributes declared inside a styleable count as attr resources, except framework
			// "android:" ones, which this package does not define.
			if (tag.equals("declare-styleable")) {
				NodeList attrs = e.getElementsByTagName("attr");
				for (int j = 0; j < attrs.getLength(); j++) {
					String attr = ((Element) attrs.item(j)).getAttribute("name");
					if (!attr.startsWith("android:")) {
						define(defined, "attr", attr);
					}
				}
			} else if (tag.equals("item")) {
				// A generic item takes its type from its type attribute, for example item
				// type="id" name="x" gives id/x.
				define(defined, e.getAttribute("type"), name);
			} else if (tag.endsWith("-array")) {
				// Tags such as string-array and integer-array all belong to the single "array"
				// type.
				define(defined, "array", name);
			} else if (!name.isEmpty()) {
				// Any other named element uses its tag as the type (string, color, dimen, style,
				// attr and so on). Unnamed elements are skipped.
				define(defined, tag, name);
			}
		}
	}

	/**
	 * Keys by the underscore form, the one R.java uses, and keeps the original as the value. A
	 * second definition with the same key overwrites the first.
	 */
	private static void define(Map<String, Map<String, String>> defined, String type, String name) {
		defined.computeIfAbsent(type, k -> new HashMap<>()).put(name.replace('.', '_'), name);
	}
}
