// Part of the stand-in for the booking SOAP API (which cannot be had here): reading the app's SOAP
// requests (namespace-aware, any prefix) and writing the answers.
package standin;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

final class Xml {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private Xml() {
    }

    /** The first element inside the SOAP Body: the operation. */
    static Element operation(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element soapBody = child(envelope, "Body");
        List<Element> ops = children(soapBody, null);
        if (ops.isEmpty()) {
            throw new IllegalArgumentException("no operation in the SOAP body");
        }
        return ops.get(0);
    }

    static String name(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    /** The element children with this local name (all of them for null). */
    static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && (name == null || name.equals(name((Element) n)))) {
                    out.add((Element) n);
                }
            }
        }
        return out;
    }

    /** The element at the path of child names, or null. */
    static Element child(Element parent, String... path) {
        Element e = parent;
        for (String step : path) {
            List<Element> found = children(e, step);
            if (found.isEmpty()) {
                return null;
            }
            e = found.get(0);
        }
        return e;
    }

    /** The trimmed text at the path, or null when the element is missing. */
    static String text(Element parent, String... path) {
        Element e = child(parent, path);
        return e == null ? null : e.getTextContent().trim();
    }

    static Integer integer(Element parent, String... path) {
        String t = text(parent, path);
        return t == null || t.isEmpty() ? null : Integer.valueOf(t);
    }

    static Long longValue(Element parent, String... path) {
        String t = text(parent, path);
        return t == null || t.isEmpty() ? null : Long.valueOf(t);
    }

    static boolean bool(Element parent, String... path) {
        return "true".equalsIgnoreCase(text(parent, path));
    }

    /** The numbers listed in a container such as ClassIDs (int or long items, blank items skipped). */
    static List<Long> numbers(Element parent, String container) {
        List<Long> out = new ArrayList<>();
        for (Element item : children(child(parent, container), null)) {
            String t = item.getTextContent().trim();
            if (!t.isEmpty()) {
                out.add(Long.valueOf(t));
            }
        }
        return out;
    }

    static List<Integer> ints(Element parent, String container) {
        List<Integer> out = new ArrayList<>();
        for (Long n : numbers(parent, container)) {
            out.add(n.intValue());
        }
        return out;
    }

    /** A date (yyyy-MM-dd) or date-time as the app sends them, at the start of the day for a date. */
    static LocalDateTime dateTime(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return text.length() <= 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text.length() > 19 ? text.substring(0, 19) : text);
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Writes unprefixed elements; values are escaped, dates written as the app's parsers read them. */
    static final class Writer {
        final StringBuilder sb = new StringBuilder();
        private final Deque<String> open = new ArrayDeque<>();

        Writer open(String name) {
            sb.append('<').append(name).append('>');
            open.push(name);
            return this;
        }

        Writer end() {
            sb.append("</").append(open.pop()).append('>');
            return this;
        }

        /** A leaf element; nothing for a null value. */
        Writer el(String name, Object value) {
            if (value != null) {
                sb.append('<').append(name).append('>').append(escape(format(value))).append("</").append(name).append('>');
            }
            return this;
        }

        private static String format(Object value) {
            if (value instanceof LocalDateTime) {
                return DATE_TIME.format((LocalDateTime) value);
            }
            if (value instanceof LocalDate) {
                return value + "T00:00:00";
            }
            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).toPlainString();
            }
            return String.valueOf(value);
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
