package com.bt.platform.services.rules.utils.javacc;

import com.bt.platform.services.rules.RuleExecutionContext;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rewrites the ${path} references of a rule expression into reads, or an assignment, of the rule
 * context map, in a form both the BeanShell and the Java (Javassist) evaluators compile:
 * <pre>
 * ${a.b[0]}      PropertyBeanUtils.getValue(_dynaMapCtx.get(), "a.b[0]")
 * ${a} := x      PropertyBeanUtils.setValue(_dynaMapCtx.get(), "a", x)
 * ${a(${b})}     PropertyBeanUtils.getValue(_dynaMapCtx.get(), "a(".concat(String.valueOf(
 *                    PropertyBeanUtils.getValue(_dynaMapCtx.get(), "b"))).concat(")"))
 * </pre>
 * Paths use the commons-beanutils syntax: "." for nesting, "[i]" for indexes and "(key)" for map
 * keys; a nested reference supplies part of the path at run time. References inside string and
 * character literals are left alone, and text without references comes back unchanged.
 */
public class ParserUtils {

    private static final String REF_START = "${";
    private static final char REF_END = '}';

    /**
     * Static field of the Java evaluator's generated class and variable of the BeanShell
     * interpreter, both holding the ThreadLocal with the thread's rule context map.
     */
    private static final String DYNA_MAP_CTX_NAME = "_dynaMapCtx";
    /**
     * Expression that reads the current thread's context map from its holder.
     */
    private static final String DEFAULT_CTX = DYNA_MAP_CTX_NAME + ".get()";

    private static final String GET_VALUE = "PropertyBeanUtils.getValue(";
    private static final String SET_VALUE = "PropertyBeanUtils.setValue(";
    private static final String OPERATOR_UTILS = "OperatorUtils.";

    /**
     * Condition operators by name, each naming its OperatorUtils method.
     */
    private static final Map<String, Operator> OPERATORS = new HashMap<String, Operator>();

    static {
        // Keys must be in normalize's form: lower case, without blanks, "_" or "-". Each list
        // includes the method name without "Operator", so "isGreaterThanOperator" also normalizes
        // to a listed key.
        addOperator(new Operator("equalsOperator", false, null), "==", "=", "eq", "equals");
        addOperator(new Operator("notEqualsOperator", false, null), "!=", "<>", "ne", "notequals");
        addOperator(new Operator("isGreaterThanOperator", false, null), ">", "gt", "greaterthan", "isgreaterthan");
        addOperator(new Operator("isLessThanOperator", false, null), "<", "lt", "lessthan", "islessthan");
        addOperator(new Operator("isGreaterEqualOperator", false, null), ">=", "ge", "greaterequal",
                "isgreaterequal");
        addOperator(new Operator("isLessEqualOperator", false, null), "<=", "le", "lessequal", "islessequal");
        // These OperatorUtils methods take String operands; see appendOperand.
        addOperator(new Operator("inOperator", false, "String"), "in");
        addOperator(new Operator("notInOperator", false, "String"), "notin");
        addOperator(new Operator("likeOperator", false, "String"), "like");
        addOperator(new Operator("notLikeOperator", false, "String"), "notlike");
        // Unary, so no right side is passed even when one is given.
        addOperator(new Operator("existsOperator", true, null), "exists");
        addOperator(new Operator("notExistsOperator", true, null), "notexists");
        addOperator(new Operator("isTrueOperator", true, "Boolean"), "istrue");
        addOperator(new Operator("isFalseOperator", true, "Boolean"), "isfalse");
    }

    /**
     * Drained once by getText; later calls reuse the text.
     */
    private Reader reader;

    private String text;

    public ParserUtils(Reader reader) {
        this.reader = reader;
    }

    /**
     * Returns the expression with every reference rewritten into a read of the context map, or,
     * when <code>valueExpr</code> is given, the assignment of <code>valueExpr</code> to the single
     * reference the expression must then consist of.
     *
     * @param ctxVar    variable holding the context map; null, or the rule context name, reads the
     *                  current thread's map
     * @param valueExpr expression of the value to assign, or null to read
     * @return the rewritten expression; the text itself when it holds no reference
     * @throws ParseException if a reference is unterminated or empty, or an assignment target is
     *                        not a single reference
     */
    public String getExpression(String ctxVar, String valueExpr) throws ParseException {
        String expr = getText();
        // Text with no reference and no single quote needs no change. A single quote alone still
        // goes through scan, which may turn 'text' into "text".
        if (expr.indexOf(REF_START) < 0 && expr.indexOf('\'') < 0) {
            return expr;
        }
        List<Object> items = scan(expr);
        Reference target = null;
        boolean hasOtherText = false;
        // The last reference becomes the assignment target. A second reference, or any non-blank
        // code, means the text is more than one reference.
        for (Object item : items) {
            if (item instanceof Reference) {
                if (target != null) {
                    hasOtherText = true;
                }
                target = (Reference) item;
            } else if (((String) item).trim().length() > 0) {
                hasOtherText = true;
            }
        }
        // References only inside literals: only the literals are rewritten.
        if (target == null) {
            // Without references, scan returns one code item with single-quoted strings already
            // rewritten; literals keep any ${...} inside them.
            return items.isEmpty() ? expr : (String) items.get(0);
        }
        // The BeanShell evaluator binds no variable of the rule context name, so the thread's
        // map is always reached through its holder, which both evaluators expose.
        String ctx = (ctxVar == null || RuleExecutionContext.RULE_CONTEXT_VAR.equals(ctxVar)) ? DEFAULT_CTX : ctxVar;
        if (valueExpr != null) {
            // E.g. "${a}.b" or "${a} + ${b}" cannot be assigned to.
            if (hasOtherText) {
                throw new ParseException("Assignment target must be a single ${...} reference: " + expr);
            }
            // E.g. "${order.total}" with valueExpr "x" gives
            // PropertyBeanUtils.setValue(_dynaMapCtx.get(), "order.total", x).
            return new StringBuilder(SET_VALUE).append(ctx).append(", ").append(target.getPath(ctx, expr))
                    .append(", ").append(valueExpr).append(")").toString();
        }
        // Reads are longer than the references they replace, so twice the length is only a
        // starting size.
        StringBuilder sb = new StringBuilder(expr.length() * 2);
        for (Object item : items) {
            if (item instanceof Reference) {
                sb.append(((Reference) item).getRead(ctx, expr));
            } else {
                sb.append((String) item);
            }
        }
        return sb.toString();
    }

    /**
     * Joins the already rewritten sides of a condition with the OperatorUtils method of the
     * operator; with no operator the left side alone is the condition. A missing right side of a
     * binary operator compares with null.
     *
     * @throws ParseException if the left side is missing or the operator is unknown
     */
    public static String getConditionalExpression(String lhs, String rhs, String op) throws ParseException {
        if (lhs == null) {
            throw new ParseException("Condition without left hand expression");
        }
        if (op == null) {
            return lhs;
        }
        Operator operator = OPERATORS.get(normalize(op));
        if (operator == null) {
            throw new ParseException("Unknown operator: " + op);
        }
        // E.g. op "in" with sides a and b gives OperatorUtils.inOperator((String) (a), (String)
        // (b)); "==" with no right side gives OperatorUtils.equalsOperator(a, null).
        StringBuilder sb = new StringBuilder(OPERATOR_UTILS).append(operator.methodName).append("(");
        appendOperand(sb, lhs, operator.castType);
        if (!operator.isUnary) {
            sb.append(", ");
            appendOperand(sb, rhs != null ? rhs : "null", operator.castType);
        }
        return sb.append(")").toString();
    }

    private static void appendOperand(StringBuilder sb, String operand, String castType) {
        // The Java evaluator sees every operand as Object, so String and Boolean parameters get an
        // explicit cast.
        if (castType != null) {
            // The operand is parenthesized so the cast covers all of it: (String) (a + b), not a
            // cast of a alone.
            sb.append("(").append(castType).append(") (").append(operand).append(")");
        } else {
            sb.append(operand);
        }
    }

    private static String normalize(String op) {
        String name = op.trim();
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isWhitespace(c) && c != '_' && c != '-') {
                sb.append(c);
            }
        }
        // Locale.ENGLISH keeps lower-casing independent of the default locale, under which e.g.
        // the "I" of "IN" could become a dotless i.
        name = sb.toString().toLowerCase(Locale.ENGLISH);
        // The OperatorUtils method name itself is accepted too, e.g. "likeOperator".
        if (name.endsWith("operator") && name.length() > "operator".length()) {
            name = name.substring(0, name.length() - "operator".length());
        }
        return name;
    }

    private static void addOperator(Operator operator, String... names) {
        for (int i = 0; i < names.length; i++) {
            // A name listed twice maps to the operator added last.
            OPERATORS.put(names[i], operator);
        }
    }

    private String getText() throws ParseException {
        // Read only once; the reader is then at its end, so the text must be cached for later
        // calls.
        if (text == null) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[256];
            try {
                int n;
                while ((n = reader.read(buf)) != -1) {
                    sb.append(buf, 0, n);
                }
            } catch (IOException e) {
                throw new ParseException("Unable to read expression: " + e.getMessage());
            }
            text = sb.toString();
        }
        return text;
    }

    /**
     * Splits the text into code (String) and references, skipping string and character literals.
     */
    private static List<Object> scan(String expr) throws ParseException {
        // Code collects in one buffer across literals and is flushed only before a reference, so
        // there is never more than one code item between two references.
        List<Object> items = new ArrayList<Object>();
        StringBuilder code = new StringBuilder();
        int len = expr.length();
        int i = 0;
        while (i < len) {
            char c = expr.charAt(i);
            if (c == '"' || c == '\'') {
                int end = skipLiteral(expr, i);
                // For a quote that ends the text, end - 1 equals i, and Math.max keeps the
                // substring from running backwards; the body is then empty.
                String body = expr.substring(i + 1, Math.max(i + 1, end - 1));
                // A single-quoted text longer than one character is a string: 'X' becomes "X".
                if (c == '\'' && end - i > 2 && expr.charAt(end - 1) == c && body.length() > 1
                        && !(body.charAt(0) == '\\' && (body.length() == 2 || body.charAt(1) == 'u'))) {
                    code.append('"').append(body.replace("\\'", "'").replace("\"", "\\\"")).append('"');
                } else {
                    // Double-quoted strings, char literals and unterminated literals are copied as
                    // they are, any ${ inside included.
                    code.append(expr, i, end);
                }
                i = end;
            } else if (expr.startsWith(REF_START, i)) {
                // Code before the reference is flushed first, so items stay in text order.
                if (code.length() > 0) {
                    items.add(code.toString());
                    code.setLength(0);
                }
                Reference ref = new Reference();
                i = parseReference(expr, i, ref);
                items.add(ref);
            } else {
                code.append(c);
                i++;
            }
        }
        if (code.length() > 0) {
            items.add(code.toString());
        }
        return items;
    }

    /**
     * Returns the index after the literal opened at <code>start</code>; an unterminated literal
     * runs to the end and is left for the evaluator to report.
     */
    private static int skipLiteral(String expr, int start) {
        char quote = expr.charAt(start);
        int i = start + 1;
        while (i < expr.length()) {
            char c = expr.charAt(i);
            // A backslash skips the next character, so an escaped quote does not close the
            // literal. Stepping by two may pass the end, which then counts as unterminated.
            if (c == '\\') {
                i += 2;
            } else if (c == quote) {
                return i + 1;
            } else {
                i++;
            }
        }
        return expr.length();
    }

    /**
     * Fills <code>ref</code> from the reference opened at <code>start</code> and returns the index
     * after its closing brace.
     */
    private static int parseReference(String expr, int start, Reference ref) throws ParseException {
        // Quotes mean nothing inside a reference, so the first "}" always closes it, and a key
        // cannot contain "}".
        StringBuilder literal = new StringBuilder();
        int i = start + REF_START.length();
        while (i < expr.length()) {
            if (expr.startsWith(REF_START, i)) {
                // Literal text is added even when empty, so parts alternate text and references:
                // "${a(${b})}" gives "a(", reference b, ")".
                ref.parts.add(literal.toString());
                literal.setLength(0);
                Reference nested = new Reference();
                i = parseReference(expr, i, nested);
                ref.parts.add(nested);
            } else if (expr.charAt(i) == REF_END) {
                ref.parts.add(literal.toString());
                return i + 1;
            } else {
                literal.append(expr.charAt(i));
                i++;
            }
        }
        // start is the position of the "$".
        throw new ParseException("Missing '" + REF_END + "' for the reference at position " + start + ": " + expr);
    }

    /**
     * Produces a Java string literal; other control characters are copied as they are.
     */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * One ${...} reference: literal path text (String) alternating with nested references.
     */
    private static class Reference {
        private List<Object> parts = new ArrayList<Object>();

        String getRead(String ctx, String expr) throws ParseException {
            return new StringBuilder(GET_VALUE).append(ctx).append(", ").append(getPath(ctx, expr)).append(")")
                    .toString();
        }

        /**
         * The path as a String expression: a literal, or literals and nested reads joined with
         * String.concat, since "+" on Objects does not give a String under the Java evaluator.
         */
        String getPath(String ctx, String expr) throws ParseException {
            int last = parts.size() - 1;
            StringBuilder sb = new StringBuilder();
            boolean isEmpty = true;
            for (int i = 0; i <= last; i++) {
                Object part = parts.get(i);
                String piece;
                if (part instanceof Reference) {
                    // String.valueOf turns a null nested value into the text "null", which then
                    // becomes part of the path.
                    piece = "String.valueOf(" + ((Reference) part).getRead(ctx, expr) + ")";
                } else {
                    String literal = (String) part;
                    // Blanks around the whole path are dropped.
                    if (i == 0) {
                        // Only the outer ends are trimmed: "${ a }" reads "a", but blanks next to
                        // a nested reference, as in "${a( ${b} )}", stay in the path.
                        literal = stripLeading(literal);
                    }
                    if (i == last) {
                        literal = stripTrailing(literal);
                    }
                    // Empty parts are skipped; if all of them are, as in "${}" or "${ }", the
                    // reference is rejected below.
                    if (literal.length() == 0) {
                        continue;
                    }
                    piece = quote(literal);
                }
                // A leading nested read is itself a String.valueOf(...), so later pieces can still
                // chain .concat onto it.
                if (isEmpty) {
                    sb.append(piece);
                    isEmpty = false;
                } else {
                    sb.append(".concat(").append(piece).append(")");
                }
            }
            if (isEmpty) {
                throw new ParseException("Empty reference in expression: " + expr);
            }
            return sb.toString();
        }

        private static String stripLeading(String s) {
            int i = 0;
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.substring(i);
        }

        private static String stripTrailing(String s) {
            int i = s.length();
            while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) {
                i--;
            }
            return s.substring(0, i);
        }
    }

    /**
     * OperatorUtils method of a condition operator; castType is the parameter type its operands
     * are cast to, if not Object.
     */
    private static class Operator {
        private final String methodName;
        private final boolean isUnary;
        private final String castType;

        Operator(String methodName, boolean isUnary, String castType) {
            this.methodName = methodName;
            this.isUnary = isUnary;
            this.castType = castType;
        }
    }
}
