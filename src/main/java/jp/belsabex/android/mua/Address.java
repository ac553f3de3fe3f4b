package jp.belsabex.android.mua;

import java.util.ArrayList;

/**
 * A mail address of a header (RFC 2822): an address with an optional display name (personal),
 * or a group, a display name with a list of member addresses.
 */
public class Address {

    /** The characters that make a display name need quoting (RFC 2822 specials). */
    private static final String SPECIALS = "()<>[]:;@\\,.\"";

    private final String address;

    private final String personal;

    private final Address[] group;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        this.address = address;
        this.personal = personal;
        this.group = null;
    }

    /** A group of the given members under the display name. */
    public Address(Address[] group, String personal) {
        this.address = null;
        this.personal = personal;
        this.group = (group != null) ? group : new Address[0];
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    public boolean isGroup() {
        return group != null;
    }

    public Address[] getGroup() {
        return group;
    }

    /** A copy that shares no Address objects with this one. */
    public Address dup() {
        if (group == null) {
            return new Address(address, personal);
        }
        Address[] members = new Address[group.length];
        for (int i = 0; i < members.length; i++) {
            members[i] = group[i].dup();
        }
        return new Address(members, personal);
    }

    /** The header form: {@code name <addr>}, {@code addr}, or {@code name: member, ...;}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (group != null) {
            sb.append(personal != null ? quotePhrase(personal) : "").append(": ");
            sb.append(toString(group)).append(';');
        } else if (personal != null && personal.length() > 0) {
            sb.append(quotePhrase(personal)).append(" <").append(address != null ? address : "").append('>');
        } else {
            sb.append(address != null ? address : "");
        }
        return sb.toString();
    }

    /** The addresses in header form, separated by ", ". */
    public static String toString(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(addresses[i].toString());
        }
        return sb.toString();
    }

    private static String quotePhrase(String phrase) {
        boolean needsQuote = false;
        for (int i = 0; i < phrase.length() && !needsQuote; i++) {
            needsQuote = SPECIALS.indexOf(phrase.charAt(i)) >= 0;
        }
        if (!needsQuote) {
            return phrase;
        }
        return '"' + phrase.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /**
     * Parses an address list of a header (unfolded): {@code a@b, "Name" <c@d>, Group: e@f;}.
     * Display names keep their encoded words; quotes are removed.
     *
     * @return the addresses, or null when the text is not an address list
     */
    public static Address[] parse(String text) {
        if (text == null) {
            return null;
        }
        ArrayList<Address> result = new ArrayList<Address>();
        ArrayList<Address> members = null;
        String groupName = null;
        int i = 0;
        int n = text.length();
        while (i < n) {
            StringBuilder phrase = new StringBuilder();
            StringBuilder comment = new StringBuilder();
            String angle = null;
            boolean quoted = false;
            // one mailbox, up to ',' or ';' outside quotes, comments and angle brackets
            for (; i < n; i++) {
                char c = text.charAt(i);
                if (c == '"') {
                    int end = i + 1;
                    StringBuilder q = new StringBuilder();
                    for (; end < n && text.charAt(end) != '"'; end++) {
                        if (text.charAt(end) == '\\' && end + 1 < n) {
                            end++;
                        }
                        q.append(text.charAt(end));
                    }
                    if (end >= n) {
                        return null;
                    }
                    phrase.append(q);
                    quoted = true;
                    i = end;
                } else if (c == '(') {
                    int depth = 1;
                    int end = i + 1;
                    for (; end < n && depth > 0; end++) {
                        char d = text.charAt(end);
                        if (d == '\\') {
                            end++;
                        } else if (d == '(') {
                            depth++;
                        } else if (d == ')') {
                            depth--;
                        }
                        if (depth > 0 && end < n) {
                            comment.append(text.charAt(end));
                        }
                    }
                    if (depth > 0) {
                        return null;
                    }
                    i = end - 1;
                } else if (c == '<') {
                    int end = text.indexOf('>', i);
                    if (end < 0) {
                        return null;
                    }
                    angle = text.substring(i + 1, end).trim();
                    i = end;
                } else if (c == ':' && members == null && angle == null) {
                    groupName = phrase.toString().trim();
                    members = new ArrayList<Address>();
                    phrase.setLength(0);
                    quoted = false;
                } else if (c == ',' || c == ';') {
                    break;
                } else {
                    phrase.append(c);
                }
            }
            Address mailbox = null;
            String name = phrase.toString().trim().replaceAll("\\s+", " ");
            if (angle != null) {
                mailbox = new Address(angle, name.length() > 0 || quoted ? name : null);
            } else if (name.length() > 0) {
                if (quoted || name.indexOf(' ') >= 0) {
                    return null;
                }
                String c = comment.toString().trim();
                mailbox = new Address(name, c.length() > 0 ? c : null);
            }
            if (mailbox != null) {
                if (members != null) {
                    members.add(mailbox);
                } else {
                    result.add(mailbox);
                }
            }
            if (i < n && text.charAt(i) == ';' && members != null) {
                result.add(new Address(members.toArray(new Address[members.size()]), groupName));
                members = null;
                groupName = null;
            }
            i++;
        }
        if (members != null) {
            result.add(new Address(members.toArray(new Address[members.size()]), groupName));
        }
        return result.toArray(new Address[result.size()]);
    }
}
