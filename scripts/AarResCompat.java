/*
 * Reads the framework attribute names once, then rebuilds the destination res tree for each
 * source/destination pair. A first pass over the kept values folders fills the shared macro map. A
 * second pass copies non-XML files unchanged and sends each XML file through a DOM parse, a values
 * or non-values fix, and serialization. The macro map is cleared for each pair, while
 * frameworkAttrs and inlineCount carry over from one pair to the next. Inline aapt:attr children
 * become extra files under the destination root, in a folder named by resource type plus the
 * source folder's qualifiers.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Rewrites a library's res/ folder so that Debian's aapt v1 (against the API 29 framework-res.apk) accepts it:
 * drops &lt;macro&gt; and substitutes @macro refs, &lt;id&gt; to &lt;item type="id"&gt;, fraction dimens to items,
 * format of android: attrs inside styleables dropped, @id refs in non-values XML made @+id, -vNN folders above 29
 * dropped, framework attributes that API 29 lacks dropped (in a styleable renamed to android_X so that the
 * library's R.styleable field keeps its name), inline &lt;aapt:attr&gt; resources moved to files of their own.
 * Usage: java AarResCompat &lt;public framework attrs file&gt; (&lt;src res&gt; &lt;dst res&gt;)...
 */
public class AarResCompat {
    /**
     * Compared with getNamespaceURI, which is why parse turns namespace awareness on.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String AAPT = "http://schemas.android.com/aapt";
    /**
     * One bare attribute name per line of the first argument, with no "android:" prefix, so it is
     * matched against local names or names with the prefix cut off.
     */
    static Set<String> frameworkAttrs = new HashSet<>();
    /**
     * Macro name mapped to its trimmed text, filled for the whole pair before any file is
     * rewritten, since a reference can sit in a folder that sorts before the macro's.
     */
    static Map<String, String> macros = new HashMap<>();
    static Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    public static void main(String[] args) throws Exception {
        frameworkAttrs.addAll(Files.readAllLines(Paths.get(args[0])));
        // Arguments after the first are read in pairs; with five arguments i takes 1 and 3, and an
        // unpaired last argument is skipped by the i + 1 test.
        for (int i = 1; i + 1 < args.length; i += 2) {
            macros.clear();
            rewrite(Paths.get(args[i]), Paths.get(args[i + 1]));
        }
    }

    static void rewrite(Path src, Path dst) throws Exception {
        List<Path> dirs = new ArrayList<>();
        // Only subfolders are taken; loose files directly under src are not copied.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(src)) { for (Path d : ds) if (Files.isDirectory(d)) dirs.add(d); }
        // Sorting fixes the order of the macro pass, so when "values" and "values-night" both
        // define a macro, the later folder's text wins.
        Collections.sort(dirs);
        for (Path d : dirs) if (d.getFileName().toString().startsWith("values") && keep(d)) collectMacros(d);
        for (Path d : dirs) {
            if (!keep(d)) continue;
            Path out = dst.resolve(d.getFileName().toString());
            Files.createDirectories(out);
            boolean values = d.getFileName().toString().startsWith("values");
            List<Path> files = new ArrayList<>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(d)) { for (Path f : ds) files.add(f); }
            for (Path f : files) {
                String name = f.getFileName().toString();
                // Files other than XML are copied byte for byte; REPLACE_EXISTING lets a rerun
                // into the same destination go through.
                if (!name.endsWith(".xml")) { Files.copy(f, out.resolve(name), StandardCopyOption.REPLACE_EXISTING); continue; }
                Document doc = parse(f);
                if (values) fixValues(doc); else fixOther(doc, d, dst, name);
                write(doc, out.resolve(name));
            }
        }
    }

    /**
     * Any dash-separated qualifier of the form v plus digits above 29 drops the folder:
     * "values-v31" and "layout-sw600dp-v30" are dropped, "drawable-v29" is kept.
     */
    static boolean keep(Path dir) {
        for (String q : dir.getFileName().toString().split("-")) {
            if (q.matches("v\\d+") && Integer.parseInt(q.substring(1)) > 29) return false;
        }
        return true;
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory f1 = DocumentBuilderFactory.newInstance();
        f1.setNamespaceAware(true);
        return f1.newDocumentBuilder().parse(f.toFile());
    }

    /**
     * An identity transform with no other output settings, so only the DOM's content and the utf-8
     * encoding are fixed.
     */
    static void write(Document doc, Path out) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    static void collectMacros(Path d) throws Exception {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(d, "*.xml")) {
            for (Path f : ds) {
                // getElementsByTagName matches macro elements at any depth under the root, not
                // only its direct children.
                NodeList list = parse(f).getDocumentElement().getElementsByTagName("macro");
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    macros.put(e.getAttribute("name"), e.getTextContent().trim());
                }
            }
        }
    }

    static String subst(String v) {
        for (int i = 0; i < 10 && v.contains("@macro/"); i++) {
            Matcher m = macroRef.matcher(v);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            v = sb.toString();
        }
        return v;
    }

    /**
     * Walks the whole subtree, rewriting text nodes and attribute values; nodes of other types,
     * such as comments, are left as they are.
     */
    static void substTree(Node n) {
        if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().contains("@macro/")) n.setNodeValue(subst(n.getNodeValue()));
        if (n instanceof Element) {
            NamedNodeMap at = ((Element) n).getAttributes();
            for (int i = 0; i < at.getLength(); i++) {
                Attr a = (Attr) at.item(i);
                if (a.getValue().contains("@macro/")) a.setValue(subst(a.getValue()));
            }
        }
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) substTree(c);
    }

    /**
     * Returns a snapshot, so callers can remove or replace children while they iterate.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
        return l;
    }

    /**
     * Builds a new element without a namespace, copies the attributes, moves the children
     * (appendChild detaches each one from e), and puts the new element where e stood.
     */
    static Element rename(Document doc, Element e, String tag) {
        Element n = doc.createElement(tag);
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) n.setAttributeNode((Attr) doc.importNode(at.item(i), true));
        while (e.getFirstChild() != null) n.appendChild(e.getFirstChild());
        e.getParentNode().replaceChild(n, e);
        return n;
    }

    static void fixValues(Document doc) {
        Element root = doc.getDocumentElement();
        // Substitution runs before the macro elements are removed, because it reads the map rather
        // than the tree.
        substTree(root);
        for (Element e : children(root)) {
            String tag = e.getTagName();
            if (tag.equals("macro")) { root.removeChild(e); continue; }
            // A bare <id name="x"/> becomes <item name="x" type="id"/>.
            if (tag.equals("id")) { rename(doc, e, "item").setAttribute("type", "id"); continue; }
            // A dimen whose text ends in "%", for example "50%", becomes an item of type dimen
            // with fraction format.
            if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                Element n = rename(doc, e, "item");
                n.setAttribute("type", "dimen");
                n.setAttribute("format", "fraction");
                continue;
            }
            if (tag.equals("declare-styleable")) {
                for (Element a : children(e)) {
                    String name = a.getAttribute("name");
                    // An android:X inside a styleable that the framework has is reduced to a bare
                    // reference: its format and its enum or flag children go. An unknown one, for
                    // example android:foo, is declared locally as android_foo.
                    if (!name.startsWith("android:")) continue;
                    String attr = name.substring(8);
                    if (frameworkAttrs.contains(attr)) {
                        a.removeAttribute("format");
                        while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                    } else {
                        a.setAttribute("name", "android_" + attr);
                        // A local attr needs a format, so one with neither format nor value
                        // children gets float|reference.
                        if (!a.hasAttribute("format") && children(a).isEmpty()) a.setAttribute("format", "float|reference");
                    }
                }
            }
            if (tag.equals("style")) {
                for (Element it : children(e)) {
                    String name = it.getAttribute("name");
                    // Style items that set framework attributes unknown to the list are removed;
                    // the items come from a snapshot, so removal is fine during the loop.
                    if (name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8))) e.removeChild(it);
                }
            }
        }
    }

    /**
     * Grows over every file and pair in one run, so names of generated inline files do not repeat.
     */
    static int inlineCount = 0;

    static void fixOther(Document doc, Path dir, Path dstRes, String fileName) throws Exception {
        Element root = doc.getDocumentElement();
        substTree(root);
        fixElement(doc, root, dir, dstRes, fileName);
    }

    static void fixElement(Document doc, Element e, Path dir, Path dstRes, String fileName) throws Exception {
        NamedNodeMap at = e.getAttributes();
        List<Attr> drop = new ArrayList<>();
        for (int i = 0; i < at.getLength(); i++) {
            Attr a = (Attr) at.item(i);
            if (ANDROID.equals(a.getNamespaceURI()) && !frameworkAttrs.contains(a.getLocalName())) drop.add(a);
            else if (a.getValue().startsWith("@id/")) a.setValue("@+id/" + a.getValue().substring(4));
        }
        // Removal waits until the scan ends, because removing from the live NamedNodeMap during
        // the index loop would shift the indices.
        for (Attr a : drop) e.removeAttributeNode(a);
        for (Element c : children(e)) {
            if (AAPT.equals(c.getNamespaceURI()) && "attr".equals(c.getLocalName())) {
                String attr = c.getAttribute("name");
                // Cuts off any prefix: "android:drawable" gives "drawable".
                String local = attr.contains(":") ? attr.substring(attr.indexOf(':') + 1) : attr;
                String type = local.equals("animation") ? "animator" : local.equals("interpolator") ? "interpolator" : "drawable";
                String qual = dir.getFileName().toString();
                // Keeps the folder's qualifiers with their leading dash: "drawable-night" gives
                // "-night", "drawable" gives "".
                qual = qual.contains("-") ? qual.substring(qual.indexOf('-')) : "";
                // For ic_foo.xml with a counter of 0 this gives "zz_aapt_ic_foo_0".
                String res = "zz_aapt_" + fileName.replace(".xml", "") + "_" + (inlineCount++);
                // The first element child is taken as the inline resource; with none, get(0)
                // throws.
                Element inner = children(c).get(0);
                Document nd = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element copy = (Element) nd.importNode(inner, true);
                nd.appendChild(copy);
                // Declares the android namespace on the new root so the written file binds the
                // prefix.
                copy.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID);
                // Recursing with the new file name lets nested inline resources and unknown
                // attributes in the copy be handled the same way.
                fixElement(nd, copy, dir, dstRes, res + ".xml");
                Path out = dstRes.resolve(type + qual);
                Files.createDirectories(out);
                write(nd, out.resolve(res + ".xml"));
                // The parent now points at the new file, for example "@drawable/zz_aapt_ic_foo_0",
                // under the same attribute name the aapt:attr gave.
                if (attr.startsWith("android:")) e.setAttributeNS(ANDROID, attr, "@" + type + "/" + res);
                else e.setAttribute(attr, "@" + type + "/" + res);
                e.removeChild(c);
            } else {
                fixElement(doc, c, dir, dstRes, fileName);
            }
        }
    }
}
