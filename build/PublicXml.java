import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes res/values/public.xml to standard output: every resource that the given res folder defines
 * and that a committed R file names keeps the id that file gives it. aapt pins only ids that values
 * declare, so the ids that layouts alone define with "@+id/" are declared here too.
 * Usage: java PublicXml.java RES_DIR R_FILE...
 */
public class PublicXml {
    private static final Pattern CLASS = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    private static final Pattern FIELD = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    private static final Pattern VALUE = Pattern.compile(
            "<(string-array|integer-array|string|color|dimen|style|bool|integer|array|plurals|attr|drawable|fraction|item)\\b([^>]*)>");
    private static final Pattern NAME = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern TYPE = Pattern.compile("\\btype\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    public static void main(String[] args) throws IOException {
        Map<String, String> ids = new TreeMap<>();
        for (int i = 1; i < args.length; i++) {
            String type = null;
            for (String line : Files.readAllLines(Paths.get(args[i]), StandardCharsets.UTF_8)) {
                Matcher c = CLASS.matcher(line);
                if (c.find() && !c.group(1).equals("R")) {
                    type = c.group(1);
                }
                Matcher f = FIELD.matcher(line);
                while (type != null && !type.equals("styleable") && f.find()) {
                    String v = f.group(2);
                    int id = v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v);
                    ids.put(type + "/" + f.group(1), String.format("0x%08x", id));
                }
            }
        }
        Map<String, String> defined = new TreeMap<>();
        Map<String, String> layoutIds = new TreeMap<>();
        try (Stream<Path> dirs = Files.list(Paths.get(args[0]))) {
            for (Path dir : (Iterable<Path>) dirs::iterator) {
                String type = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = file.getFileName().toString();
                        if (!type.equals("values")) {
                            if (name.endsWith(".xml")) {
                                Matcher id = NEW_ID.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                                while (id.find()) {
                                    layoutIds.put("id/" + id.group(1), id.group(1));
                                }
                            }
                            defined.put(type + "/" + name.substring(0, name.indexOf('.')), name.substring(0, name.indexOf('.')));
                            continue;
                        }
                        if (name.equals("public.xml")) {
                            continue;
                        }
                        Matcher m = VALUE.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                        while (m.find()) {
                            Matcher n = NAME.matcher(m.group(2));
                            if (!n.find() || n.group(1).contains(":")) {
                                continue;
                            }
                            String t = m.group(1);
                            if (t.equals("item")) {
                                Matcher it = TYPE.matcher(m.group(2));
                                if (!it.find()) {
                                    continue;
                                }
                                t = it.group(1);
                            } else if (t.endsWith("array")) {
                                t = "array";
                            }
                            defined.put(t + "/" + n.group(1).replace('.', '_'), n.group(1));
                        }
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, String> e : layoutIds.entrySet()) {
            if (!defined.containsKey(e.getKey()) && ids.containsKey(e.getKey())) {
                defined.put(e.getKey(), e.getValue());
                out.append("    <item type=\"id\" name=\"").append(e.getValue()).append("\"/>\n");
            }
        }
        for (Map.Entry<String, String> e : defined.entrySet()) {
            String id = ids.get(e.getKey());
            if (id != null) {
                out.append("    <public type=\"").append(e.getKey(), 0, e.getKey().indexOf('/'))
                        .append("\" name=\"").append(e.getValue()).append("\" id=\"").append(id).append("\"/>\n");
            }
        }
        System.out.print(out.append("</resources>\n"));
    }
}
