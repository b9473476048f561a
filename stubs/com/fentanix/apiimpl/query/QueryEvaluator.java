// Stand-in helper for the content engine's searches: parses CE SQL with QueryParser and evaluates it over stored objects.
package com.fentanix.apiimpl.query;

import static com.fentanix.apiimpl.query.parser.QueryParserConstants.*;

import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.apiimpl.query.parser.AND;
import com.fentanix.apiimpl.query.parser.ClassReference;
import com.fentanix.apiimpl.query.parser.ComparisonPredicate;
import com.fentanix.apiimpl.query.parser.DaphneQuery;
import com.fentanix.apiimpl.query.parser.ExistenceTest;
import com.fentanix.apiimpl.query.parser.FolderPredicate;
import com.fentanix.apiimpl.query.parser.FromClass;
import com.fentanix.apiimpl.query.parser.InTest;
import com.fentanix.apiimpl.query.parser.LikePredicate;
import com.fentanix.apiimpl.query.parser.Literal;
import com.fentanix.apiimpl.query.parser.LiteralCommaSequence;
import com.fentanix.apiimpl.query.parser.Not;
import com.fentanix.apiimpl.query.parser.OR;
import com.fentanix.apiimpl.query.parser.OrderClause;
import com.fentanix.apiimpl.query.parser.ParseException;
import com.fentanix.apiimpl.query.parser.PropertyExp;
import com.fentanix.apiimpl.query.parser.PropertyList;
import com.fentanix.apiimpl.query.parser.PropertySpec;
import com.fentanix.apiimpl.query.parser.QueryParser;
import com.fentanix.apiimpl.query.parser.SelectProp;
import com.fentanix.apiimpl.query.parser.SimpleNode;
import com.fentanix.apiimpl.query.parser.Token;
import com.fentanix.apiimpl.query.parser.WhereClause;
import com.fentanix.apiimpl.query.parser.WithCondition;

import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class QueryEvaluator {
	public interface Source<T> {
		Iterable<T> scan(String className, boolean includeSubclasses); // stored objects of that class (symbolic name), with its subclasses unless excluded
		Object value(T item, String propertyName);                     // a property's value (Id/String/Integer/Double/Boolean/Date/engine object or null)
		boolean inFolder(T item, String folder, boolean includeSubfolders); // folder given as path or id string
	}

	public static class Result<T> {
		public List<T> items;
		public List<String[]> columns; // {propertyName, alias-or-null} per SELECT item, "*" kept as is
		public Comparator<T> order;    // the ORDER BY, to merge the results of several sources
	}

	public static <T> Result<T> select(String sql, Source<T> source) {
		DaphneQuery q;
		try {
			q = new QueryParser(new StringReader(sql)).query();
		} catch (ParseException e) {
			throw new EngineRuntimeException(e, ExceptionCode.E_BAD_PARAMETER, new Object[] {"SQL", sql});
		}
		Result<T> r = new Result<T>();
		r.columns = new ArrayList<String[]>();
		r.items = new ArrayList<T>();
		Comparator<T> order = (x, y) -> 0;
		for (int i = 0; i < q.jjtGetNumChildren(); i++) {
			SimpleNode n = child(q, i);
			if (n instanceof PropertyList) {
				for (int j = 0; j < n.jjtGetNumChildren(); j++) {
					SelectProp sp = (SelectProp) child(n, j);
					String p = spec(child(sp, 0)).getPropertyName();
					r.columns.add(new String[] {p, sp.getAlias().equals(p) ? null : sp.getAlias()});
				}
			} else if (n instanceof ClassReference) {
				if (!(child(n, 0) instanceof FromClass)) {
					throw unsupported(n);
				}
				SimpleNode from = child(n, 0);
				boolean sub = from.jjtGetNumChildren() == 0 || !((WithCondition) child(from, 0)).getExcludeSubclasses();
				for (T item : source.scan(QueryParser.name(from.getFirstToken()), sub)) {
					r.items.add(item);
				}
			} else if (n instanceof WhereClause) {
				r.items.removeIf(item -> !Boolean.TRUE.equals(test(n, item, source)));
			} else if (n instanceof OrderClause) {
				for (int j = 0; j < n.jjtGetNumChildren(); j++) {
					SimpleNode op = child(n, j);
					String p = spec(child(op, 0)).getPropertyName();
					int sign = op.getLastToken().kind == DESC ? -1 : 1;
					order = order.thenComparing((x, y) -> {
						Object a = source.value(x, p), b = source.value(y, p);
						return a == null || b == null ? (b == null ? 1 : 0) - (a == null ? 1 : 0) : sign * compare(a, b);
					});
				}
			}
		}
		r.items.sort(order);
		r.order = order;
		Token t = q.getFirstToken().next;
		t = t.kind == DISTINCT ? t.next : t;
		if (t.kind == TOP && r.items.size() > Integer.parseInt(t.next.image)) {
			r.items = new ArrayList<T>(r.items.subList(0, Integer.parseInt(t.next.image)));
		}
		return r;
	}

	/** A condition's truth for one item: true, false or null (unknown, as with a null value). */
	private static <T> Boolean test(SimpleNode n, T item, Source<T> s) {
		if (n instanceof WhereClause) {
			return test(child(n, 0), item, s);
		} else if (n instanceof AND || n instanceof OR) {
			boolean and = n instanceof AND;
			Boolean r = and;
			for (int i = 0; i < n.jjtGetNumChildren(); i++) {
				Boolean b = test(child(n, i), item, s);
				if (b == null) {
					r = null;
				} else if (b != and) {
					return b;
				}
			}
			return r;
		} else if (n instanceof Not) {
			Boolean b = test(child(n, 0), item, s);
			return b == null ? null : !b;
		}
		Object v = value(child(n, 0), item, s);
		Token t = child(n, 0).getLastToken().next; // the predicate's keyword, or NOT or IS before it
		t = t.kind == IS ? t.next : t;
		boolean not = t.kind == NOT;
		Boolean r;
		if (n instanceof ExistenceTest) {
			r = v == null;
		} else if (n instanceof FolderPredicate) {
			r = s.inFolder(item, String.valueOf(value(child(n, 1), item, s)), (not ? t.next : t).kind == INSUBFOLDER);
		} else if (v == null) {
			return null;
		} else if (n instanceof ComparisonPredicate) {
			int c = compare(v, value(child(n, 2), item, s));
			String op = child(n, 1).getText();
			r = op.equals("=") ? c == 0 : op.equals("<>") ? c != 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0
					: op.equals("<=") ? c <= 0 : c >= 0;
		} else if (n instanceof LikePredicate) {
			StringBuilder re = new StringBuilder();
			for (char ch : String.valueOf(value(child(n, 1), item, s)).toCharArray()) {
				re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
			}
			r = Pattern.compile(re.toString(), Pattern.DOTALL).matcher(v.toString()).matches();
		} else if (n instanceof InTest && child(n, 1) instanceof LiteralCommaSequence) {
			r = false;
			for (int i = 0; i < child(n, 1).jjtGetNumChildren(); i++) {
				r |= compare(v, value(child(child(n, 1), i), item, s)) == 0;
			}
		} else {
			throw unsupported(n);
		}
		return not ? !r : r;
	}

	private static <T> Object value(SimpleNode n, T item, Source<T> s) {
		if (n instanceof PropertyExp) {
			return s.value(item, spec(n).getPropertyName());
		} else if (!(n instanceof Literal)) {
			throw unsupported(n);
		}
		Token t = n.getFirstToken();
		String v = t.image;
		switch (t.kind) {
		case STRING:
			return v.substring(1, v.length() - 1).replace("''", "'");
		case NUMBER:
			return v.contains(".") ? (Object) Double.valueOf(v) : (Object) Long.valueOf(v);
		case TRUE:
		case FALSE:
			return t.kind == TRUE;
		case DATE:
			v = v.toUpperCase().replaceFirst("(\\d{4})(\\d\\d)(\\d\\d)T(\\d\\d)(\\d\\d)(\\d\\d)", "$1-$2-$3T$4:$5:$6")
					.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
			return Date.from(v.matches(".*(Z|[+-]\\d\\d:\\d\\d)") ? OffsetDateTime.parse(v).toInstant()
					: LocalDateTime.parse(v).atZone(ZoneId.systemDefault()).toInstant());
		default: // a GUID, as written
			return v;
		}
	}

	/** Values compared by type; Ids, GUIDs and engine objects by their id, with or without braces, in any case. */
	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		} else if (a instanceof String && b instanceof String || a instanceof Date && b instanceof Date
				|| a instanceof Boolean && b instanceof Boolean) {
			return ((Comparable<Object>) a).compareTo(b);
		} else if (!plain(a) || !plain(b)) {
			return id(a).compareTo(id(b));
		}
		throw new IllegalArgumentException("Cannot compare " + a + " with " + b);
	}

	private static boolean plain(Object v) {
		return v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Date;
	}

	private static String id(Object v) {
		try {
			v = plain(v) ? v : v.getClass().getMethod("get_Id").invoke(v);
		} catch (ReflectiveOperationException e) {
			// not an engine object: an Id itself
		}
		return v.toString().replaceAll("[{}]", "").toUpperCase();
	}

	private static PropertySpec spec(SimpleNode n) {
		SimpleNode c = n instanceof PropertyExp ? child(n, 0) : n;
		if (!(c instanceof PropertySpec)) {
			throw unsupported(c);
		}
		return (PropertySpec) c;
	}

	private static SimpleNode child(SimpleNode n, int i) {
		return (SimpleNode) n.jjtGetChild(i);
	}

	private static IllegalArgumentException unsupported(SimpleNode n) {
		return new IllegalArgumentException("The query evaluator does not support " + n + ": " + n.getText());
	}
}
