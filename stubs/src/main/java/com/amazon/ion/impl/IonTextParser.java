/*
 * Stand-in for the Ion data library (com.amazon.ion): reads Ion text (structs, lists,
 * s-expressions, strings and long strings, quoted and bare symbols, ints, decimals, floats,
 * timestamps, typed nulls, blobs/clobs, annotations, comments) into a datagram. No served library
 * reads Ion text (JSON readers stop at bare symbols, annotations, timestamps and s-expressions), so
 * it is read here; java.math and java.time decode the numbers and timestamps. The version marker
 * $ion_1_0 and $ion_symbol_table structs at top level are system values and are skipped.
 */
package com.amazon.ion.impl;

import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public final class IonTextParser {
    private static final Pattern TIMESTAMP = Pattern.compile("\\d{4}(T|-\\d{2}(T|-\\d{2}(T.*)?))");
    private static final String OPERATOR_CHARS = "!#%&*+-./;<=>?@^`|~";

    private final String mText;
    private int mPos;

    private IonTextParser(String text) {
        mText = text;
    }

    /** Reads all top-level values of the text. */
    public static IonValues.Datagram parse(String text) {
        IonTextParser parser = new IonTextParser(text);
        IonValues.Datagram datagram = new IonValues.Datagram();
        while (true) {
            parser.skipSpace();
            if (parser.atEnd()) {
                return datagram;
            }
            IonValue value = parser.readValue(false);
            if (isSystemValue(value)) {
                continue;
            }
            datagram.add(value);
        }
    }

    private static boolean isSystemValue(IonValue value) {
        if (value.getType() == IonType.SYMBOL && "$ion_1_0".equals(((IonValues.SymbolValue) value).value)
                && value.getTypeAnnotations().length == 0) {
            return true;
        }
        String[] annotations = value.getTypeAnnotations();
        return value.getType() == IonType.STRUCT && annotations.length > 0 && "$ion_symbol_table".equals(annotations[0]);
    }

    private IllegalArgumentException error(String message) {
        int line = 1;
        for (int i = 0; i < mPos && i < mText.length(); i++) {
            if (mText.charAt(i) == '\n') {
                line++;
            }
        }
        return new IllegalArgumentException("Ion text error at line " + line + ": " + message);
    }

    private boolean atEnd() {
        return mPos >= mText.length();
    }

    private char peek() {
        return mPos < mText.length() ? mText.charAt(mPos) : '\0';
    }

    private boolean startsWith(String s) {
        return mText.startsWith(s, mPos);
    }

    private void skipSpace() {
        while (!atEnd()) {
            char c = peek();
            if (Character.isWhitespace(c)) {
                mPos++;
            } else if (startsWith("//")) {
                while (!atEnd() && peek() != '\n') {
                    mPos++;
                }
            } else if (startsWith("/*")) {
                int end = mText.indexOf("*/", mPos + 2);
                if (end < 0) {
                    throw error("unterminated comment");
                }
                mPos = end + 2;
            } else {
                return;
            }
        }
    }

    private void expect(char c) {
        skipSpace();
        if (peek() != c) {
            throw error("expected '" + c + "'");
        }
        mPos++;
    }

    /** One value with its annotations. */
    private IonValue readValue(boolean inSexp) {
        List<String> annotations = new ArrayList<>();
        while (true) {
            skipSpace();
            int start = mPos;
            String symbol = tryReadSymbolText();
            if (symbol != null) {
                skipSpace();
                if (startsWith("::")) {
                    mPos += 2;
                    annotations.add(symbol);
                    continue;
                }
            }
            mPos = start;
            break;
        }
        IonValue value = readDatum(inSexp);
        if (!annotations.isEmpty()) {
            ((IonValues.HasMeta) value).meta().annotations = annotations.toArray(new String[0]);
        }
        return value;
    }

    /** A bare identifier or quoted symbol at the current position, or null (position restored by caller). */
    private String tryReadSymbolText() {
        char c = peek();
        if (c == '\'' && !startsWith("'''")) {
            mPos++;
            return readQuoted('\'');
        }
        if (isIdentifierStart(c)) {
            String word = readIdentifier();
            if (word.equals("null") || word.equals("true") || word.equals("false") || word.equals("nan")) {
                return null;
            }
            return word;
        }
        return null;
    }

    private static boolean isIdentifierStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$';
    }

    private String readIdentifier() {
        int start = mPos;
        while (!atEnd() && (Character.isLetterOrDigit(peek()) || peek() == '_' || peek() == '$')) {
            mPos++;
        }
        return mText.substring(start, mPos);
    }

    private IonValue readDatum(boolean inSexp) {
        skipSpace();
        if (atEnd()) {
            throw error("value expected");
        }
        char c = peek();
        if (startsWith("{{")) {
            return readLob();
        }
        if (c == '{') {
            return readStruct();
        }
        if (c == '[') {
            mPos++;
            IonValues.ListValue list = new IonValues.ListValue(false);
            readSequence(list, ']', true);
            return list;
        }
        if (c == '(') {
            mPos++;
            IonValues.SexpValue sexp = new IonValues.SexpValue(false);
            readSequence(sexp, ')', false);
            return sexp;
        }
        if (c == '"') {
            mPos++;
            return new IonValues.StringValue(readQuoted('"'));
        }
        if (startsWith("'''")) {
            return new IonValues.StringValue(readLongStrings());
        }
        if (c == '\'') {
            mPos++;
            return new IonValues.SymbolValue(readQuoted('\''));
        }
        if (Character.isDigit(c) || ((c == '-' || c == '+') && (startsWith("+inf") || startsWith("-inf")
                || (mPos + 1 < mText.length() && Character.isDigit(mText.charAt(mPos + 1)))))) {
            return readNumberOrTimestamp();
        }
        if (isIdentifierStart(c)) {
            return readKeywordOrSymbol();
        }
        if (inSexp && OPERATOR_CHARS.indexOf(c) >= 0) {
            int start = mPos;
            while (!atEnd() && OPERATOR_CHARS.indexOf(peek()) >= 0 && !startsWith("//") && !startsWith("/*")) {
                mPos++;
            }
            return new IonValues.SymbolValue(mText.substring(start, mPos));
        }
        throw error("unexpected character '" + c + "'");
    }

    private IonValue readKeywordOrSymbol() {
        String word = readIdentifier();
        switch (word) {
            case "true":
                return new IonValues.BoolValue(Boolean.TRUE);
            case "false":
                return new IonValues.BoolValue(Boolean.FALSE);
            case "nan":
                return new IonValues.FloatValue(Double.NaN);
            case "null":
                if (peek() == '.') {
                    mPos++;
                    return typedNull(readIdentifier());
                }
                return new IonValues.NullValue();
            default:
                return new IonValues.SymbolValue(word);
        }
    }

    private IonValue typedNull(String typeName) {
        switch (typeName) {
            case "null": return new IonValues.NullValue();
            case "bool": return new IonValues.BoolValue(null);
            case "int": return new IonValues.IntValue(null);
            case "float": return new IonValues.FloatValue(null);
            case "decimal": return new IonValues.DecimalValue(null);
            case "timestamp": return new IonValues.TimestampValue(null, null);
            case "string": return new IonValues.StringValue(null);
            case "symbol": return new IonValues.SymbolValue(null);
            case "blob": return new IonValues.LobValue(IonType.BLOB, null);
            case "clob": return new IonValues.LobValue(IonType.CLOB, null);
            case "list": return new IonValues.ListValue(true);
            case "sexp": return new IonValues.SexpValue(true);
            case "struct": return new IonValues.StructValue(true);
            default: throw error("unknown null type null." + typeName);
        }
    }

    private void readSequence(IonValues.Sequence sequence, char close, boolean commas) {
        while (true) {
            skipSpace();
            if (peek() == close) {
                mPos++;
                return;
            }
            sequence.add(readValue(!commas));
            skipSpace();
            if (commas) {
                if (peek() == ',') {
                    mPos++;
                } else if (peek() != close) {
                    throw error("expected ',' or '" + close + "'");
                }
            }
        }
    }

    private IonValue readStruct() {
        mPos++;
        IonValues.StructValue struct = new IonValues.StructValue(false);
        while (true) {
            skipSpace();
            if (peek() == '}') {
                mPos++;
                return struct;
            }
            String name;
            if (peek() == '"') {
                mPos++;
                name = readQuoted('"');
            } else if (startsWith("'''")) {
                name = readLongStrings();
            } else {
                name = tryReadSymbolText();
                if (name == null) {
                    throw error("field name expected");
                }
            }
            expect(':');
            IonValue value = readValue(false);
            ((IonValues.HasMeta) value).meta().fieldName = name;
            struct.fields.add(value);
            skipSpace();
            if (peek() == ',') {
                mPos++;
            } else if (peek() != '}') {
                throw error("expected ',' or '}'");
            }
        }
    }

    /** Text up to the closing quote, with escapes decoded (the opening quote is already read). */
    private String readQuoted(char quote) {
        StringBuilder out = new StringBuilder();
        while (true) {
            if (atEnd()) {
                throw error("unterminated text");
            }
            char c = mText.charAt(mPos++);
            if (c == quote) {
                return out.toString();
            }
            if (c == '\\') {
                readEscape(out);
            } else {
                out.append(c);
            }
        }
    }

    private void readEscape(StringBuilder out) {
        if (atEnd()) {
            throw error("unterminated escape");
        }
        char e = mText.charAt(mPos++);
        switch (e) {
            case 'n': out.append('\n'); break;
            case 't': out.append('\t'); break;
            case 'r': out.append('\r'); break;
            case '0': out.append('\0'); break;
            case 'a': out.append('\u0007'); break;
            case 'b': out.append('\b'); break;
            case 'f': out.append('\f'); break;
            case 'v': out.append('\u000b'); break;
            case 'x': out.appendCodePoint(hex(2)); break;
            case 'u': out.appendCodePoint(hex(4)); break;
            case 'U': out.appendCodePoint(hex(8)); break;
            case '\n': break;
            case '\r':
                if (peek() == '\n') {
                    mPos++;
                }
                break;
            default: out.append(e);
        }
    }

    private int hex(int digits) {
        if (mPos + digits > mText.length()) {
            throw error("bad escape");
        }
        try {
            int value = Integer.parseUnsignedInt(mText.substring(mPos, mPos + digits), 16);
            mPos += digits;
            return value;
        } catch (NumberFormatException e) {
            throw error("bad escape");
        }
    }

    /** One or more '''long strings''' in a row, joined. */
    private String readLongStrings() {
        StringBuilder out = new StringBuilder();
        while (startsWith("'''")) {
            mPos += 3;
            while (!startsWith("'''")) {
                if (atEnd()) {
                    throw error("unterminated long string");
                }
                char c = mText.charAt(mPos++);
                if (c == '\\') {
                    readEscape(out);
                } else {
                    out.append(c);
                }
            }
            mPos += 3;
            int after = mPos;
            skipSpace();
            if (!startsWith("'''")) {
                mPos = after;
            }
        }
        return out.toString();
    }

    private IonValue readLob() {
        mPos += 2;
        skipSpace();
        byte[] bytes;
        IonType type;
        if (peek() == '"' || startsWith("'''")) {
            String text;
            if (peek() == '"') {
                mPos++;
                text = readQuoted('"');
            } else {
                text = readLongStrings();
            }
            bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            type = IonType.CLOB;
        } else {
            int end = mText.indexOf("}}", mPos);
            if (end < 0) {
                throw error("unterminated blob");
            }
            String base64 = mText.substring(mPos, end).replaceAll("\\s", "");
            try {
                bytes = Base64.getDecoder().decode(base64);
            } catch (IllegalArgumentException e) {
                throw error("bad blob");
            }
            mPos = end;
            type = IonType.BLOB;
        }
        skipSpace();
        if (!startsWith("}}")) {
            throw error("expected '}}'");
        }
        mPos += 2;
        return new IonValues.LobValue(type, bytes);
    }

    private IonValue readNumberOrTimestamp() {
        int start = mPos;
        if (peek() == '+' || peek() == '-') {
            mPos++;
        }
        while (!atEnd()) {
            char c = peek();
            if (Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == ':' || c == '-' || c == '+') {
                mPos++;
            } else {
                break;
            }
        }
        String token = mText.substring(start, mPos);
        if (token.equals("+inf")) {
            return new IonValues.FloatValue(Double.POSITIVE_INFINITY);
        }
        if (token.equals("-inf")) {
            return new IonValues.FloatValue(Double.NEGATIVE_INFINITY);
        }
        if (TIMESTAMP.matcher(token).matches()) {
            return new IonValues.TimestampValue(token, timestampDate(token));
        }
        String digits = token.replace("_", "");
        try {
            String lower = digits.toLowerCase();
            String unsigned = lower.startsWith("-") ? lower.substring(1) : lower;
            boolean negative = lower.startsWith("-");
            if (unsigned.startsWith("0x")) {
                BigInteger v = new BigInteger(unsigned.substring(2), 16);
                return new IonValues.IntValue(negative ? v.negate() : v);
            }
            if (unsigned.startsWith("0b")) {
                BigInteger v = new BigInteger(unsigned.substring(2), 2);
                return new IonValues.IntValue(negative ? v.negate() : v);
            }
            if (lower.indexOf('e') >= 0) {
                return new IonValues.FloatValue(Double.parseDouble(lower));
            }
            if (lower.indexOf('d') >= 0) {
                return new IonValues.DecimalValue(new BigDecimal(lower.replace('d', 'e')));
            }
            if (lower.indexOf('.') >= 0) {
                return new IonValues.DecimalValue(new BigDecimal(lower.endsWith(".") ? lower + "0" : lower)
                        .setScale(Math.max(0, lower.length() - lower.indexOf('.') - 1)));
            }
            return new IonValues.IntValue(new BigInteger(lower));
        } catch (NumberFormatException e) {
            throw error("bad number '" + token + "'");
        }
    }

    private Date timestampDate(String token) {
        try {
            if (token.indexOf('T') < 0 || token.endsWith("T")) {
                String date = token.endsWith("T") ? token.substring(0, token.length() - 1) : token;
                if (date.length() == 4) {
                    date += "-01-01";
                } else if (date.length() == 7) {
                    date += "-01";
                }
                return Date.from(LocalDate.parse(date).atStartOfDay().toInstant(ZoneOffset.UTC));
            }
            String text = token.endsWith("Z") || token.matches(".*[+-]\\d{2}:\\d{2}$") ? token : token + "Z";
            text = text.replaceFirst("-00:00$", "Z");
            if (text.matches("^[^T]+T\\d{2}:\\d{2}(Z|[+-].*)$")) {
                text = text.replaceFirst("(T\\d{2}:\\d{2})", "$1:00");
            }
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (DateTimeParseException e) {
            throw error("bad timestamp '" + token + "'");
        }
    }

}
