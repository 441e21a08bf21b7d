/*
 * Stand-in for the Ion data library (com.amazon.ion): the in-memory Ion values made by the text
 * reader, each writing itself back as Ion text (toString).
 */
package com.amazon.ion.impl;

import com.amazon.ion.IonBool;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonTimestamp;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class IonValues {
    private IonValues() {
    }

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");
    private static final String[] NO_ANNOTATIONS = new String[0];

    /** Name and annotations every value carries. */
    static final class Meta {
        String fieldName;
        String[] annotations = NO_ANNOTATIONS;
    }

    interface HasMeta extends IonValue {
        Meta meta();
    }

    static String[] annotationsOf(HasMeta value) {
        return value.meta().annotations.clone();
    }

    /** Writes annotations, then the value's own text. */
    static String text(HasMeta value, String body) {
        StringBuilder out = new StringBuilder();
        for (String annotation : value.meta().annotations) {
            out.append(symbolText(annotation)).append("::");
        }
        return out.append(body).toString();
    }

    static String nullText(IonType type) {
        return type == IonType.NULL ? "null" : "null." + type.name().toLowerCase();
    }

    static String symbolText(String symbol) {
        if (IDENTIFIER.matcher(symbol).matches() && !isKeyword(symbol)) {
            return symbol;
        }
        return "'" + escape(symbol, '\'') + "'";
    }

    private static boolean isKeyword(String s) {
        return s.equals("null") || s.equals("true") || s.equals("false") || s.equals("nan");
    }

    static String escape(String s, char quote) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c == quote) {
                        out.append('\\').append(c);
                    } else if (c < 0x20 || c == 0x7f) {
                        out.append(String.format("\\x%02x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    /** Scalars: their type and value (null for an Ion null). */
    abstract static class Scalar implements HasMeta {
        final Meta meta = new Meta();
        final IonType type;

        Scalar(IonType type) {
            this.type = type;
        }

        @Override
        public Meta meta() {
            return meta;
        }

        @Override
        public IonType getType() {
            return type;
        }

        @Override
        public String getFieldName() {
            return meta.fieldName;
        }

        @Override
        public String[] getTypeAnnotations() {
            return annotationsOf(this);
        }

        abstract Object value();

        abstract String valueText();

        @Override
        public boolean isNullValue() {
            return value() == null;
        }

        @Override
        public String toString() {
            return text(this, isNullValue() ? nullText(type) : valueText());
        }
    }

    static final class NullValue extends Scalar {
        NullValue() {
            super(IonType.NULL);
        }

        @Override
        Object value() {
            return null;
        }

        @Override
        String valueText() {
            return "null";
        }
    }

    static final class BoolValue extends Scalar implements IonBool {
        final Boolean value;

        BoolValue(Boolean value) {
            super(IonType.BOOL);
            this.value = value;
        }

        @Override
        Object value() {
            return value;
        }

        @Override
        String valueText() {
            return value.toString();
        }

        @Override
        public boolean booleanValue() {
            // A null.bool throws NullPointerException in this stub; the Ion library throws its
            // NullValueException here instead.
            if (value == null) {
                throw new NullPointerException("null.bool");
            }
            return value;
        }
    }

    static final class IntValue extends Scalar implements IonInt {
        final BigInteger value;

        IntValue(BigInteger value) {
            super(IonType.INT);
            this.value = value;
        }

        @Override
        Object value() {
            return value;
        }

        @Override
        String valueText() {
            return value.toString();
        }

        @Override
        public int intValue() {
            return bigIntegerValue().intValue();
        }

        @Override
        public long longValue() {
            return bigIntegerValue().longValue();
        }

        @Override
        public BigInteger bigIntegerValue() {
            // For null.int this stub throws NullPointerException, and so do intValue and longValue
            // through it; the Ion library's bigIntegerValue returns null for null.int, and its
            // intValue and longValue throw NullValueException.
            if (value == null) {
                throw new NullPointerException("null.int");
            }
            return value;
        }
    }

    static final class FloatValue extends Scalar implements IonFloat {
        final Double value;

        FloatValue(Double value) {
            super(IonType.FLOAT);
            this.value = value;
        }

        @Override
        Object value() {
            return value;
        }

        @Override
        String valueText() {
            if (value.isNaN()) {
                return "nan";
            }
            if (value.isInfinite()) {
                return value > 0 ? "+inf" : "-inf";
            }
            String text = value.toString();
            return text.contains("E") ? text.replace('E', 'e') : text + "e0";
        }

        @Override
        public float floatValue() {
            return (float) doubleValue();
        }

        @Override
        public double doubleValue() {
            // A null.float throws NullPointerException in this stub, and so does floatValue
            // through it; the Ion library throws NullValueException from both.
            if (value == null) {
                throw new NullPointerException("null.float");
            }
            return value;
        }
    }

    static final class DecimalValue extends Scalar implements IonDecimal {
        final BigDecimal value;

        DecimalValue(BigDecimal value) {
            super(IonType.DECIMAL);
            this.value = value;
        }

        @Override
        Object value() {
            return value;
        }

        @Override
        String valueText() {
            String plain = value.toString().replace('E', 'd').replace("d+", "d");
            if (plain.indexOf('.') < 0 && plain.indexOf('d') < 0) {
                plain = plain + ".";
            }
            return plain;
        }

        @Override
        public double doubleValue() {
            return bigDecimalValue().doubleValue();
        }

        @Override
        public BigDecimal bigDecimalValue() {
            // For null.decimal this stub throws NullPointerException, and so does doubleValue
            // through it; the Ion library's bigDecimalValue returns null for null.decimal.
            if (value == null) {
                throw new NullPointerException("null.decimal");
            }
            return value;
        }
    }

    static final class TimestampValue extends Scalar implements IonTimestamp {
        final String text;
        final Date date;

        TimestampValue(String text, Date date) {
            super(IonType.TIMESTAMP);
            this.text = text;
            this.date = date;
        }

        @Override
        Object value() {
            return date;
        }

        @Override
        String valueText() {
            return text;
        }

        @Override
        public Date dateValue() {
            return date == null ? null : new Date(date.getTime());
        }
    }

    static final class StringValue extends Scalar implements IonString {
        final String value;

        StringValue(String value) {
            super(IonType.STRING);
            this.value = value;
        }

        @Override
        Object value() {
            return value;
        }

        @Override
        String valueText() {
            return "\"" + escape(value, '"') + "\"";
        }

        @Override
        public String stringValue() {
            return value;
        }
    }

    static final class SymbolValue extends Scalar implements IonSymbol {
        final String value;

        SymbolValue(String value) {
            super(IonType.SYMBOL);
            this.value = value;
        }

        @Override
        Object value() {
            return value;
        }

        @Override
        String valueText() {
            return symbolText(value);
        }

        @Override
        public String stringValue() {
            return value;
        }
    }

    /** A blob or clob: its bytes. */
    static final class LobValue extends Scalar {
        final byte[] value;

        LobValue(IonType type, byte[] value) {
            super(type);
            this.value = value;
        }

        @Override
        Object value() {
            return value;
        }

        @Override
        String valueText() {
            if (type == IonType.BLOB) {
                return "{{" + Base64.getEncoder().encodeToString(value) + "}}";
            }
            StringBuilder text = new StringBuilder();
            for (byte b : value) {
                text.append((char) (b & 0xff));
            }
            return "{{\"" + escape(text.toString(), '"') + "\"}}";
        }
    }

    /** A list, s-expression or datagram. */
    static class Sequence extends AbstractList<IonValue> implements IonSequence, HasMeta {
        final Meta meta = new Meta();
        final IonType type;
        final boolean isNull;
        final List<IonValue> values = new ArrayList<>();

        Sequence(IonType type, boolean isNull) {
            this.type = type;
            this.isNull = isNull;
        }

        @Override
        public Meta meta() {
            return meta;
        }

        @Override
        public IonType getType() {
            return type;
        }

        @Override
        public boolean isNullValue() {
            return isNull;
        }

        @Override
        public String getFieldName() {
            return meta.fieldName;
        }

        @Override
        public String[] getTypeAnnotations() {
            return annotationsOf(this);
        }

        @Override
        public IonValue get(int index) {
            return values.get(index);
        }

        @Override
        public int size() {
            return values.size();
        }

        /**
         * Inserts any value as it is: unlike the Ion library, which refuses a value that already
         * sits in another container, this stub makes no such check.
         */
        @Override
        public void add(int index, IonValue value) {
            values.add(index, value);
        }

        @Override
        public IonValue set(int index, IonValue value) {
            return values.set(index, value);
        }

        @Override
        public IonValue remove(int index) {
            return values.remove(index);
        }

        /**
         * Lists, s-expressions and datagrams are equal only to themselves in this stub, and
         * scalars and structs keep Object's identity equality; the Ion library's IonValue.equals
         * compares the values' Ion content instead.
         */
        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }

        @Override
        public String toString() {
            if (isNull) {
                return text(this, nullText(type));
            }
            StringBuilder out = new StringBuilder();
            String open = type == IonType.SEXP ? "(" : type == IonType.LIST ? "[" : "";
            String close = type == IonType.SEXP ? ")" : type == IonType.LIST ? "]" : "";
            String separator = type == IonType.LIST ? "," : type == IonType.SEXP ? " " : "\n";
            out.append(open);
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    out.append(separator);
                }
                out.append(values.get(i));
            }
            out.append(close);
            return type == IonType.DATAGRAM ? out.toString() : text(this, out.toString());
        }
    }

    static final class ListValue extends Sequence implements IonList {
        ListValue(boolean isNull) {
            super(IonType.LIST, isNull);
        }
    }

    static final class SexpValue extends Sequence {
        SexpValue(boolean isNull) {
            super(IonType.SEXP, isNull);
        }
    }

    static final class Datagram extends Sequence implements IonDatagram {
        Datagram() {
            super(IonType.DATAGRAM, false);
        }
    }

    static final class StructValue implements IonStruct, HasMeta {
        final Meta meta = new Meta();
        final boolean isNull;
        final List<IonValue> fields = new ArrayList<>();

        StructValue(boolean isNull) {
            this.isNull = isNull;
        }

        @Override
        public Meta meta() {
            return meta;
        }

        @Override
        public IonType getType() {
            return IonType.STRUCT;
        }

        @Override
        public boolean isNullValue() {
            return isNull;
        }

        @Override
        public String getFieldName() {
            return meta.fieldName;
        }

        @Override
        public String[] getTypeAnnotations() {
            return annotationsOf(this);
        }

        @Override
        public IonValue get(String fieldName) {
            for (IonValue field : fields) {
                if (field.getFieldName().equals(fieldName)) {
                    return field;
                }
            }
            return null;
        }

        @Override
        public boolean containsKey(Object fieldName) {
            return fieldName instanceof String && get((String) fieldName) != null;
        }

        @Override
        public int size() {
            return fields.size();
        }

        @Override
        public Iterator<IonValue> iterator() {
            return fields.iterator();
        }

        @Override
        public String toString() {
            if (isNull) {
                return text(this, nullText(IonType.STRUCT));
            }
            StringBuilder out = new StringBuilder("{");
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                IonValue field = fields.get(i);
                out.append(symbolText(field.getFieldName())).append(':').append(field);
            }
            return text(this, out.append('}').toString());
        }
    }
}
