/*
 * Reads every XML file of res/layout and res/layout-* into one Layout per file name, with one
 * id-to-Item map per variant. After every file is read, mergeFields folds each layout's variants
 * into fields, and string builders emit the Java source of each class. Every file is read before
 * any merge because an include field's type depends on the included layout's db, merge and ignore
 * flags. The output folder is emptied first, and generated code uses fully qualified names so it
 * needs no imports. A layout marked viewBindingIgnore gets no class unless it is a data-binding
 * layout.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the binding classes that Android's build generates from layouts, for a Maven build:
 * ru.velrefen.databinding.XxxBinding for every layout of res/layout*, XxxBindingImpl for
 * data-binding layouts (root tag "layout/xxx_0"), androidx.databinding.DataBinderMapperImpl and
 * DataBindingComponent, and ru.velrefen.BR when the sources have none.
 * Layouts carry no binding expressions, so the classes only hold views found by id.
 * Usage: java scripts/DataBindingGen.java <resDir> <outDir> [<compiled source copy>]
 * (with the copy given, the app's mapper is added only while the copy holds it)
 */
public class DataBindingGen {
    /**
     * R is "ru.velrefen.R"; generated code refers to ids and layouts through it by full name.
     */
    static final String PKG = "ru.velrefen", BPKG = PKG + ".databinding", R = PKG + ".R";
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String TOOLS = "http://schemas.android.com/tools";
    /**
     * Annotation prefixes ending in a space, set just before a type.
     */
    static final String NN = "@androidx.annotation.NonNull ", NL = "@androidx.annotation.Nullable ";
    static final String VIEW = "android.view.View", VG = "android.view.ViewGroup", LI = "android.view.LayoutInflater";
    /**
     * Tags without a package resolve to android.view only for these names; WebView goes to
     * android.webkit, and every other bare tag goes to android.widget.
     */
    static final Set<String> VIEW_PKG = Set.of("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView");

    /** A view with an id in one variant: its type, or the layout it includes. */
    record Item(String type, String include, boolean isRoot) {}

    /** One field of a binding class, merged over the variants. */
    record Field(String id, String name, String type, String include, boolean merge, boolean isRoot, boolean required) {}

    /**
     * rootType is the root view's type, falling to View when variants disagree; variants holds one
     * map per file, in reading order.
     */
    static class Layout {
        String name, rootType;
        boolean db, merge, ignore;
        List<Map<String, Item>> variants = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
    }

    /**
     * A TreeMap keeps the order in which classes are written stable, sorted by layout name.
     */
    static final Map<String, Layout> layouts = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        File res = new File(args[0]);
        Path out = Path.of(args[1]);
        if (Files.exists(out)) try (var walk = Files.walk(out)) {
            // Reverse path order lists entries inside a folder before the folder itself, so each
            // folder is empty when its turn to be deleted comes.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        // True with no third argument, or when the given copy has
        // ru/velrefen/DataBinderMapperImpl.java.
        boolean appMapper = args.length < 3 || new File(args[2], PKG.replace('.', '/') + "/DataBinderMapperImpl.java").exists();
        File[] dirs = res.listFiles(f -> f.isDirectory() && (f.getName().equals("layout") || f.getName().startsWith("layout-")));
        if (dirs == null) dirs = new File[0];
        // The plain "layout" folder sorts first (false before true), then the rest by name, so the
        // base variant is read first and sets the merge and ignore flags.
        Arrays.sort(dirs, Comparator.comparing((File f) -> !f.getName().equals("layout")).thenComparing(File::getName));
        for (File dir : dirs) {
            File[] files = dir.listFiles(f -> f.getName().endsWith(".xml"));
            if (files == null) continue;
            Arrays.sort(files);
            // Cuts ".xml": "activity_main.xml" gives layout name "activity_main".
            for (File f : files) parse(f, f.getName().substring(0, f.getName().length() - 4));
        }
        for (Layout l : layouts.values()) mergeFields(l);
        for (Layout l : layouts.values()) {
            if (l.ignore && !l.db) continue;
            if (l.db) {
                write(out, BPKG, cls(l.name), dataBinding(l));
                write(out, BPKG, cls(l.name) + "Impl", dataBindingImpl(l));
            } else {
                write(out, BPKG, cls(l.name), viewBinding(l));
            }
        }
        write(out, "androidx.databinding", "DataBinderMapperImpl", "package androidx.databinding;\n\n"
                + "public class DataBinderMapperImpl extends MergedDataBinderMapper {\n"
                + "  DataBinderMapperImpl() {\n" + (appMapper ? "    addMapper(new " + PKG + ".DataBinderMapperImpl());\n" : "") + "  }\n}\n");
        // Android's build writes this interface too (with getters for instance binding adapters; the app has none).
        write(out, "androidx.databinding", "DataBindingComponent", "package androidx.databinding;\n\npublic interface DataBindingComponent {\n}\n");
        // BR is looked for beside res, under java/ru/velrefen, in Java or Kotlin form; a generated
        // BR holds only _all and item.
        File src = new File(res.getParentFile(), "java/" + PKG.replace('.', '/'));
        if (!new File(src, "BR.java").exists() && !new File(src, "BR.kt").exists())
            write(out, PKG, "BR", "package " + PKG + ";\n\npublic class BR {\n"
                    + "  public static final int _all = 0;\n\n  public static final int item = 1;\n}\n");
    }

    // ---- reading layouts ----

    static void parse(File file, String name) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element root = dbf.newDocumentBuilder().parse(file).getDocumentElement();
        // Files with the same name in different layout folders land in the same Layout as extra
        // variants.
        Layout l = layouts.computeIfAbsent(name, k -> new Layout());
        l.name = name;
        boolean merge = root.getTagName().equals("merge");
        String tag = root.getAttributeNS(ANDROID, "tag");
        // A variant whose non-merge root has a tag such as "layout/activity_main_0" or
        // "layout-land/activity_main_0" marks the whole layout as data binding.
        if (!merge && Pattern.matches("layout(-[^/]*)?/" + Pattern.quote(name) + "_0", tag)) l.db = true;
        // Only the first variant read sets merge and ignore.
        if (l.variants.isEmpty()) {
            l.merge = merge;
            l.ignore = "true".equals(root.getAttributeNS(TOOLS, "viewBindingIgnore"));
        }
        String rootType = merge ? VIEW : viewType(root);
        // The first variant sets the type; a later variant with a different type turns it into
        // View, for example FrameLayout in layout and LinearLayout in layout-land.
        l.rootType = l.rootType == null || l.rootType.equals(rootType) ? rootType : VIEW;
        Map<String, Item> items = new LinkedHashMap<>();
        collect(root, items, true);
        l.variants.add(items);
    }

    /**
     * Skips fragment, requestFocus and tag subtrees. With putIfAbsent, a repeated id keeps its
     * first occurrence in document order.
     */
    static void collect(Element e, Map<String, Item> items, boolean isRoot) {
        String tag = e.getTagName();
        if (tag.equals("fragment") || tag.equals("requestFocus") || tag.equals("tag")) return;
        String id = idName(e.getAttributeNS(ANDROID, "id"));
        if (tag.equals("include")) {
            String inc = e.getAttribute("layout");
            // An include with an id and a @layout/ reference is recorded by layout name and not
            // descended into; an include without an id adds nothing.
            if (id != null && inc.startsWith("@layout/")) items.putIfAbsent(id, new Item(null, inc.substring(8), false));
            return;
        }
        // A merge root has no view of its own, so only its descendants can add ids, all with
        // isRoot false.
        if (id != null && !tag.equals("merge")) items.putIfAbsent(id, new Item(viewType(e), null, isRoot));
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element c) collect(c, items, false);
    }

    /** "@+id/x" or "@id/x" gives "x"; framework ids and other values give null. */
    static String idName(String v) {
        // Dots become underscores: "@+id/a.b" gives "a_b"; "@android:id/list" gives null.
        if (v.startsWith("@+id/")) return v.substring(5).replace('.', '_');
        if (v.startsWith("@id/")) return v.substring(4).replace('.', '_');
        return null;
    }

    static String viewType(Element e) {
        String t = e.getAttributeNS(TOOLS, "viewBindingType");
        // tools:viewBindingType comes first, then the class attribute of a <view> tag, then the
        // tag itself.
        if (t.isEmpty()) t = e.getTagName().equals("view") ? e.getAttribute("class") : e.getTagName();
        // A nested class name in binary form becomes dotted: "com.x.Outer$Inner" gives
        // "com.x.Outer.Inner".
        if (t.contains(".")) return t.replace('$', '.');
        if (VIEW_PKG.contains(t)) return "android.view." + t;
        if (t.equals("WebView")) return "android.webkit.WebView";
        return "android.widget." + t;
    }

    /** Fields in order of first appearance; an id in every variant is required; differing types give View. */
    static void mergeFields(Layout l) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Item> v : l.variants) ids.addAll(v.keySet());
        for (String id : ids) {
            List<Item> found = new ArrayList<>();
            for (Map<String, Item> v : l.variants) if (v.containsKey(id)) found.add(v.get(id));
            // Never empty, since every id in ids came from at least one variant.
            Item first = found.get(0);
            // Variants agree only when type, include target and root flag all match; otherwise the
            // field becomes a plain View.
            boolean same = found.stream().allMatch(i -> Objects.equals(i.type(), first.type())
                    && Objects.equals(i.include(), first.include()) && i.isRoot() == first.isRoot());
            String type = same ? first.type() : VIEW, include = same ? first.include() : null;
            boolean merge = false;
            if (include != null) {
                Layout inc = layouts.get(include);
                // An include of an unknown layout, or of a non-data-binding layout that opts out,
                // is typed as a plain View.
                if (inc == null || inc.ignore && !inc.db) {
                    type = VIEW;
                    include = null;
                } else {
                    type = BPKG + "." + cls(include);
                    // The included layout's merge flag is kept so bind code passes the including
                    // root instead of a looked-up view.
                    merge = inc.merge;
                }
            }
            l.fields.add(new Field(id, camel(id, false), type, include, merge, same && first.isRoot(),
                    found.size() == l.variants.size()));
        }
    }

    /**
     * Splits on runs of _, - and ., capitalizes the first letter of each piece after the first
     * (and of the first too when upper is true), and keeps the rest of each piece as is:
     * "main_title-2" gives "mainTitle2", and with upper "activity_main" gives "ActivityMain".
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String p : s.split("[_\\-.]+")) {
            if (p.isEmpty()) continue;
            boolean up = upper || b.length() > 0;
            b.append(up ? Character.toUpperCase(p.charAt(0)) : Character.toLowerCase(p.charAt(0))).append(p.substring(1));
        }
        return b.toString();
    }

    static String cls(String layout) {
        return camel(layout, true) + "Binding";
    }

    static void write(Path out, String pkg, String name, String text) throws Exception {
        Path p = out.resolve(pkg.replace('.', '/')).resolve(name + ".java");
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    // ---- view binding ----

    static String viewBinding(Layout l) {
        // The root field becomes rootView_ if some id already maps to rootView, so the two names
        // cannot clash.
        String c = cls(l.name), rt = l.rootType, layoutId = R + ".layout." + l.name;
        String rootField = l.fields.stream().anyMatch(f -> f.name().equals("rootView")) ? "rootView_" : "rootView";
        StringBuilder s = new StringBuilder("package " + BPKG + ";\n\n");
        s.append("public final class ").append(c).append(" implements androidx.viewbinding.ViewBinding {\n");
        s.append("  ").append(NN).append("private final ").append(rt).append(' ').append(rootField).append(";\n\n");
        for (Field f : l.fields)
            s.append("  ").append(f.required() ? NN : NL).append("public final ").append(f.type()).append(' ').append(f.name()).append(";\n\n");
        s.append("  private ").append(c).append('(').append(NN).append(rt).append(' ').append(rootField);
        for (Field f : l.fields) s.append(", ").append(f.required() ? NN : NL).append(f.type()).append(' ').append(f.name());
        s.append(") {\n    this.").append(rootField).append(" = ").append(rootField).append(";\n");
        for (Field f : l.fields) s.append("    this.").append(f.name()).append(" = ").append(f.name()).append(";\n");
        s.append("  }\n\n  @Override\n  ").append(NN).append("public ").append(rt).append(" getRoot() {\n    return ")
                .append(rootField).append(";\n  }\n\n");
        // A merge layout has no root of its own, so its inflate requires a parent, inflates
        // straight into it and binds the parent.
        if (l.merge) {
            s.append("  ").append(NN).append("public static ").append(c).append(" inflate(").append(NN).append(LI)
                    .append(" inflater, ").append(NN).append(VG).append(" parent) {\n")
                    .append("    if (parent == null) {\n      throw new NullPointerException(\"parent\");\n    }\n")
                    .append("    inflater.inflate(").append(layoutId).append(", parent);\n    return bind(parent);\n  }\n\n");
        } else {
            // Non-merge layouts get the one-argument form, which delegates with no parent, and the
            // three-argument form, which inflates unattached and adds the root to the parent only
            // when asked.
            s.append("  ").append(NN).append("public static ").append(c).append(" inflate(").append(NN).append(LI)
                    .append(" inflater) {\n    return inflate(inflater, null, false);\n  }\n\n");
            s.append("  ").append(NN).append("public static ").append(c).append(" inflate(").append(NN).append(LI)
                    .append(" inflater, ").append(NL).append(VG).append(" parent, boolean attachToParent) {\n")
                    .append("    ").append(VIEW).append(" root = inflater.inflate(").append(layoutId).append(", parent, false);\n")
                    .append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n");
        }
        // The labeled missingId block is emitted only if some required field needs a lookup; root
        // fields and merge-include fields are never looked up.
        boolean anyRequired = l.fields.stream().anyMatch(f -> f.required() && !f.isRoot() && !f.merge());
        s.append("  ").append(NN).append("public static ").append(c).append(" bind(").append(NN).append(VIEW).append(" _root) {\n");
        String in = "    ";
        if (anyRequired) {
            // In the generated bind, _id holds the id being looked up, so a failed required lookup
            // can break out and report that id's resource name.
            s.append("    int _id;\n    missingId: {\n");
            in = "      ";
        }
        for (Field f : l.fields) {
            // Inside the block the lookup reads _id, which the preceding assignment sets; without
            // the block it names R.id directly.
            String n = f.name(), find = "androidx.viewbinding.ViewBindings.findChildViewById(_root, " + (anyRequired ? "_id" : R + ".id." + f.id()) + ")";
            if (f.isRoot()) {
                // A root field is _root itself, cast to the field's type.
                s.append(in).append(f.type()).append(' ').append(n).append(" = (").append(f.type()).append(") _root;\n");
                continue;
            }
            if (f.merge()) {
                // A merge include's views sit directly under this root, so it is bound from _root.
                s.append(in).append(f.type()).append(' ').append(n).append(" = ").append(f.type()).append(".bind(_root);\n");
                continue;
            }
            if (anyRequired) s.append(in).append("_id = ").append(R).append(".id.").append(f.id()).append(";\n");
            // For an include, the found view goes in a "_v_" local, and the field is then bound
            // from it.
            String local = f.include() != null ? "_v_" + n : n;
            s.append(in).append(f.include() != null ? VIEW : f.type()).append(' ').append(local).append(" = ").append(find).append(";\n");
            if (f.required()) s.append(in).append("if (").append(local).append(" == null) {\n").append(in).append("  break missingId;\n").append(in).append("}\n");
            if (f.include() != null) {
                s.append(in).append(f.type()).append(' ').append(n).append(" = ");
                // An optional include stays null when its view is absent.
                if (!f.required()) s.append(local).append(" == null ? null : ");
                s.append(f.type()).append(".bind(").append(local).append(");\n");
            }
        }
        // The root argument is cast to rootType unless that type is View.
        s.append(in).append("return new ").append(c).append(rt.equals(VIEW) ? "(_root" : "((" + rt + ") _root");
        for (Field f : l.fields) s.append(", ").append(f.name());
        s.append(");\n");
        if (anyRequired)
            s.append("    }\n    String missingId = _root.getResources().getResourceName(_id);\n")
                    .append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n");
        return s.append("  }\n}\n").toString();
    }

    // ---- data binding ----

    static String dbType(Field f) {
        // In data-binding classes a ViewStub field is held through ViewStubProxy.
        return f.type().equals("android.view.ViewStub") ? "androidx.databinding.ViewStubProxy" : f.type();
    }

    /**
     * layouts.get cannot be null here, since mergeFields keeps an include only when the included
     * layout was read.
     */
    static boolean dbInclude(Field f) {
        return f.include() != null && layouts.get(f.include()).db;
    }

    /**
     * The abstract class holds the fields and the static entry points; inflate overloads without a
     * component use DataBindingUtil.getDefaultComponent(), and bind casts whatever
     * ViewDataBinding's bind returns for this layout.
     */
    static String dataBinding(Layout l) {
        String c = cls(l.name), layoutId = R + ".layout." + l.name, obj = NL + "Object";
        StringBuilder s = new StringBuilder("package " + BPKG + ";\n\n");
        s.append("public abstract class ").append(c).append(" extends androidx.databinding.ViewDataBinding {\n");
        for (Field f : l.fields)
            s.append("  ").append(f.required() ? NN : NL).append("public final ").append(dbType(f)).append(' ').append(f.name()).append(";\n\n");
        s.append("  protected ").append(c).append("(Object _bindingComponent, ").append(VIEW).append(" _root, int _localFieldCount");
        for (Field f : l.fields) s.append(", ").append(dbType(f)).append(' ').append(f.name());
        s.append(") {\n    super(_bindingComponent, _root, _localFieldCount);\n");
        for (Field f : l.fields) s.append("    this.").append(f.name()).append(" = ").append(f.name()).append(";\n");
        s.append("  }\n\n");
        String head = "  " + NN + "public static " + c + " ", inf = "inflate(" + NN + LI + " inflater";
        String parent = ", " + NL + VG + " root, boolean attachToRoot", def = "androidx.databinding.DataBindingUtil.getDefaultComponent()";
        s.append(head).append(inf).append(parent).append(") {\n    return inflate(inflater, root, attachToRoot, ").append(def).append(");\n  }\n\n");
        s.append(head).append(inf).append(parent).append(", ").append(obj).append(" component) {\n")
                .append("    return androidx.databinding.ViewDataBinding.<").append(c).append(">inflateInternal(inflater, ")
                .append(layoutId).append(", root, attachToRoot, component);\n  }\n\n");
        s.append(head).append(inf).append(") {\n    return inflate(inflater, ").append(def).append(");\n  }\n\n");
        s.append(head).append(inf).append(", ").append(obj).append(" component) {\n")
                .append("    return androidx.databinding.ViewDataBinding.<").append(c).append(">inflateInternal(inflater, ")
                .append(layoutId).append(", null, false, component);\n  }\n\n");
        s.append("  public static ").append(c).append(" bind(").append(NN).append(VIEW).append(" view) {\n")
                .append("    return bind(view, ").append(def).append(");\n  }\n\n");
        s.append("  public static ").append(c).append(" bind(").append(NN).append(VIEW).append(" view, ").append(obj).append(" component) {\n")
                .append("    return (").append(c).append(") bind(component, view, ").append(layoutId).append(");\n  }\n}\n");
        return s.toString();
    }

    /**
     * The Impl class looks up and prepares each field's view in views(), then the private
     * constructor passes each array slot, cast, to the super constructor in field order. It links
     * contained bindings and forwards invalidation, lifecycle and execution to data-binding
     * includes.
     */
    static String dataBindingImpl(Layout l) {
        String c = cls(l.name), impl = c + "Impl", comp = "androidx.databinding.DataBindingComponent";
        List<Field> fs = l.fields, incs = fs.stream().filter(DataBindingGen::dbInclude).toList();
        StringBuilder s = new StringBuilder("package " + BPKG + ";\n\n");
        s.append("public class ").append(impl).append(" extends ").append(c).append(" {\n");
        // The flags start with every bit set; invalidateAll sets them to 1, and executeBindings
        // sets them to 0, which hasPendingBindings then reports as nothing pending.
        s.append("  private long mDirtyFlags = 0xffffffffffffffffL;\n\n");
        s.append("  public ").append(impl).append('(').append(NL).append(comp).append(" bindingComponent, ")
                .append(NN).append(VIEW).append(" root) {\n    this(bindingComponent, root, views(bindingComponent, root));\n  }\n\n");
        // Views are looked up by id under the root; included layouts are bound from their own root.
        s.append("  private static Object[] views(").append(comp).append(" bindingComponent, ").append(VIEW).append(" root) {\n");
        s.append("    Object[] views = new Object[").append(fs.size()).append("];\n");
        for (int i = 0; i < fs.size(); i++) {
            Field f = fs.get(i);
            if (f.merge()) {
                s.append("    views[").append(i).append("] = ").append(f.type()).append(".bind(root);\n");
                continue;
            }
            // findViewById returns the first matching view under root, or null, which later steps
            // keep as a null field.
            s.append("    views[").append(i).append("] = root.findViewById(").append(R).append(".id.").append(f.id()).append(");\n");
            if (f.include() != null)
                s.append("    if (views[").append(i).append("] != null) views[").append(i).append("] = ").append(f.type())
                        .append(".bind((").append(VIEW).append(") views[").append(i).append(']')
                        .append(dbInclude(f) ? ", bindingComponent" : "").append(");\n");
            else if (!dbType(f).equals(f.type()))
                s.append("    if (views[").append(i).append("] != null) views[").append(i).append("] = new ").append(dbType(f))
                        .append("((android.view.ViewStub) views[").append(i).append("]);\n");
        }
        s.append("    return views;\n  }\n\n");
        s.append("  private ").append(impl).append('(').append(comp).append(" bindingComponent, ").append(VIEW)
                .append(" root, Object[] views) {\n    super(bindingComponent, root, 0");
        for (int i = 0; i < fs.size(); i++) s.append(", (").append(dbType(fs.get(i))).append(") views[").append(i).append(']');
        s.append(");\n");
        // Data-binding includes are registered as contained bindings so they take part in this
        // binding's rebinds.
        for (Field f : incs) s.append("    setContainedBinding(this.").append(f.name()).append(");\n");
        for (Field f : fs)
            if (!dbType(f).equals(f.type()))
                s.append("    if (this.").append(f.name()).append(" != null) this.").append(f.name()).append(".setContainingBinding(this);\n");
        // The "layout/…_0" tag is cleared from the root before setRootTag, and invalidateAll then
        // schedules the first rebind.
        s.append("    root.setTag(null);\n    setRootTag(root);\n    invalidateAll();\n  }\n\n");
        s.append("  @Override\n  public void invalidateAll() {\n    synchronized (this) {\n      mDirtyFlags = 0x1L;\n    }\n");
        for (Field f : incs) s.append("    if (").append("this." + f.name()).append(" != null) ").append("this." + f.name()).append(".invalidateAll();\n");
        s.append("    requestRebind();\n  }\n\n");
        s.append("  @Override\n  public boolean hasPendingBindings() {\n    synchronized (this) {\n")
                .append("      if (mDirtyFlags != 0) {\n        return true;\n      }\n    }\n");
        for (Field f : incs)
            s.append("    if (").append("this." + f.name()).append(" != null && ").append("this." + f.name()).append(".hasPendingBindings()) {\n      return true;\n    }\n");
        s.append("    return false;\n  }\n\n");
        // Every variable id is reported as unknown.
        s.append("  @Override\n  public boolean setVariable(int variableId, ").append(NL).append("Object variable) {\n    return false;\n  }\n\n");
        if (!incs.isEmpty()) {
            s.append("  @Override\n  public void setLifecycleOwner(").append(NL).append("androidx.lifecycle.LifecycleOwner lifecycleOwner) {\n")
                    .append("    super.setLifecycleOwner(lifecycleOwner);\n");
            for (Field f : incs) s.append("    if (").append("this." + f.name()).append(" != null) ").append("this." + f.name()).append(".setLifecycleOwner(lifecycleOwner);\n");
            s.append("  }\n\n");
        }
        s.append("  @Override\n  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {\n    return false;\n  }\n\n");
        s.append("  @Override\n  protected void executeBindings() {\n    synchronized (this) {\n      mDirtyFlags = 0;\n    }\n");
        // executeBindings only clears the dirty flags and runs pending bindings of contained
        // data-binding includes.
        for (Field f : incs) s.append("    if (").append("this." + f.name()).append(" != null) executeBindingsOn(").append("this." + f.name()).append(");\n");
        return s.append("  }\n}\n").toString();
    }
}
