package com.fentanix.acce.common;

import com.fentanix.apiimpl.query.parser.AND;
import com.fentanix.apiimpl.query.parser.AbsExp;
import com.fentanix.apiimpl.query.parser.ArithExp;
import com.fentanix.apiimpl.query.parser.BuiltInFunction;
import com.fentanix.apiimpl.query.parser.ClassReference;
import com.fentanix.apiimpl.query.parser.CoalesceExp;
import com.fentanix.apiimpl.query.parser.ComparisonOp;
import com.fentanix.apiimpl.query.parser.ComparisonPredicate;
import com.fentanix.apiimpl.query.parser.ContentTest;
import com.fentanix.apiimpl.query.parser.CustomFunction;
import com.fentanix.apiimpl.query.parser.DaphneQuery;
import com.fentanix.apiimpl.query.parser.ExistenceTest;
import com.fentanix.apiimpl.query.parser.ExtendedFunction;
import com.fentanix.apiimpl.query.parser.FolderPredicate;
import com.fentanix.apiimpl.query.parser.FromClass;
import com.fentanix.apiimpl.query.parser.FunctionExp;
import com.fentanix.apiimpl.query.parser.InTest;
import com.fentanix.apiimpl.query.parser.IntersectsPredicate;
import com.fentanix.apiimpl.query.parser.LikePredicate;
import com.fentanix.apiimpl.query.parser.Literal;
import com.fentanix.apiimpl.query.parser.LiteralCommaSequence;
import com.fentanix.apiimpl.query.parser.LowerExp;
import com.fentanix.apiimpl.query.parser.Not;
import com.fentanix.apiimpl.query.parser.NowExp;
import com.fentanix.apiimpl.query.parser.OR;
import com.fentanix.apiimpl.query.parser.ObjectExp;
import com.fentanix.apiimpl.query.parser.OrderClause;
import com.fentanix.apiimpl.query.parser.OrderProperty;
import com.fentanix.apiimpl.query.parser.Parameter;
import com.fentanix.apiimpl.query.parser.ParseException;
import com.fentanix.apiimpl.query.parser.PropertyExp;
import com.fentanix.apiimpl.query.parser.PropertyList;
import com.fentanix.apiimpl.query.parser.PropertySpec;
import com.fentanix.apiimpl.query.parser.QualifiedJoin;
import com.fentanix.apiimpl.query.parser.QueryParser;
import com.fentanix.apiimpl.query.parser.SatisfiesPredicate;
import com.fentanix.apiimpl.query.parser.SelectProp;
import com.fentanix.apiimpl.query.parser.SimpleNode;
import com.fentanix.apiimpl.query.parser.TimeSpanExp;
import com.fentanix.apiimpl.query.parser.UpperExp;
import com.fentanix.apiimpl.query.parser.WhereClause;
import com.fentanix.apiimpl.query.parser.WithCondition;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The Class QueryExpressionParser.
 */
public class QueryExpressionParser {

    /** Map to hold queryElements. */
    ConcurrentMap<String, String> queryElements = new ConcurrentSkipListMap<String, String>();

    /** Index used for keys in map for multiple sub query elements. */
    int idx = 0;
    
    /**
     * Parse.
     *
     * @param searchExpression the search expression
     * @return the concurrent map
     * @throws ParseException the parse exception
     */
    public ConcurrentMap<String, String> parse(String searchExpression) throws ParseException {
        // The whole expression is parsed before any element is recorded, so a ParseException
        // leaves this call's entries out of the map.
        StringReader reader = new StringReader(searchExpression);
        QueryParser queryParser = new QueryParser(reader);
        DaphneQuery query = queryParser.query();
        processDaphneQuery(query);
        
        // The same map instance is returned on every call and is never cleared here. Entries from
        // earlier calls stay in it, and idx keeps counting from where it stopped.
        return queryElements;
    }

    /**
     * Process daphne query. Method to process query and add the queryElements to map.
     *
     * @param query the query
     */
    private void processDaphneQuery(DaphneQuery query) {
        // Each query level, the outer query and every nested DaphneQuery, gets its own map keys
        // under a numeric prefix. The sorted map keeps all keys of one kind together, for example
        // SELECT_0 and then SELECT_1.
        String fromClass = null;

        int childrens = query.jjtGetNumChildren();

        // The prefix is captured before any child is visited. A nested query raises idx before it
        // recurses, so it writes under the next number while this level keeps writing under its
        // own number.
        String prefix = this.idx + "";
        // These buffers are local to one query level. Text from a nested query's WHERE never lands
        // in the enclosing query's buffers; it goes to that query's own keys.
        StringBuffer whereClause = new StringBuffer();
        StringBuffer whereFunctions = new StringBuffer();
        StringBuffer orderByClause = new StringBuffer();
        StringBuffer selectFunctions = new StringBuffer();

        // Get all the children for the query.
        for (int i = 0; i < childrens; i++) {
            SimpleNode node = (SimpleNode) query.jjtGetChild(i);
            if (node instanceof PropertyList) {
                String selectElement = getSelectElements(node, selectFunctions);
                // The select record is put unconditionally, even when it is empty, while the
                // function and WHERE records below are put only when non-empty.
                queryElements.put("SELECT_" + prefix, selectElement);

                if (selectFunctions.length() > 0) {
                    queryElements.put("SELECT_Functions_" + prefix, selectFunctions.toString());
                }
            } else if (node instanceof ClassReference) {
                fromClass = getTables(node);
                queryElements.put("FROM_" + prefix, fromClass);
            } else if (node instanceof WhereClause) {
                getWhereClause(node, whereClause, whereFunctions);
                // The buffer holds everything appended so far. If more than one WhereClause child
                // occurs, the later put overwrites the key with the combined text.
                if (whereClause.length() > 0) {
                    queryElements.put("WHERE_Expressions_" + prefix, whereClause.toString());
                }
                if (whereFunctions.length() > 0) {
                    queryElements.put("WHERE_Functions_" + prefix, whereFunctions.toString());
                }
            } else if (node instanceof OrderClause) {
                getOrderClause(node, orderByClause);
                if (orderByClause.length() > 0) {
                    // Order entries use the same five-field function record as the WHERE
                    // functions, for example "Coalesce,d.Title,?p,,|".
                    queryElements.put("ORDERBY_Functions_" + prefix, orderByClause.toString());
                }
            }
        }
    }

    /**
     * Gets the order clause. Gets the order property details.
     *
     * @param node the node
     * @param orderBuffer the order buffer
     */
    private void getOrderClause(SimpleNode node, StringBuffer orderBuffer) {
        // Function records found under AND, OR or comparison nodes in the ORDER BY go into this
        // scratch buffer, which is never stored. Under Not, a fresh buffer is used instead.
        StringBuffer filler = new StringBuffer();
        // Get all the children for the query.
        int count = node.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            SimpleNode child = (SimpleNode) node.jjtGetChild(i);
            if (child instanceof AND || child instanceof OR) {
                processAndOr(child, orderBuffer, filler);
            } else if (child instanceof Not) {
                processNot(child, orderBuffer, new StringBuffer());
            } else if (child instanceof ComparisonPredicate) {
                processComparisonPredicate(child, orderBuffer, filler);
            } else if (child instanceof OrderProperty) {
                processOrderProperty(child, orderBuffer);
            }
        }
    }

    /**
     * Process order property. Gets the coalesce details for the order by clause.
     *
     * @param child the child
     * @param orderBuffer the order buffer
     */
    private void processOrderProperty(SimpleNode child, StringBuffer orderBuffer) {
        int count = child.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            SimpleNode childNode = (SimpleNode) child.jjtGetChild(i);
            if (childNode instanceof CoalesceExp) {
                processCoalesceExp(childNode, orderBuffer);
            }
        }
    }

    /**
     * Process coalesce exp.
     *
     * @param child the child
     * @param orderBuffer the order buffer
     */
    private void processCoalesceExp(SimpleNode child, StringBuffer orderBuffer) {
        String propertyName = null;
        StringBuffer parameterName = new StringBuffer();

        // The record is written only when the coalesce has exactly two children. The first child
        // is expected to be a PropertySpec and the second a Parameter. If the first is not a
        // PropertySpec, propertyName stays null and is concatenated as the text "null".
        int count = child.jjtGetNumChildren();
        SimpleNode operand = (SimpleNode) child.jjtGetChild(0);
        if (operand instanceof PropertySpec) {
            // The first and last tokens are joined with a dot. For a spec written as d.Title, this
            // gives "d.Title".
            propertyName = operand.getFirstToken().toString() + "." + operand.getLastToken().toString();
        }

        operand = (SimpleNode) child.jjtGetChild(1);
        if (operand instanceof Parameter) {
            // With false, the parameter token is appended with no leading comma, so it fills the
            // third field of the record directly.
            processWhereInProperty(operand, parameterName, false);
        }

        if (count == 2) {
            orderBuffer.append("Coalesce" + "," + propertyName + "," + parameterName.toString() + "," + "" + ","
                    + "" + "|");
        }
    }

    /**
     * Gets the where clause. Retrieves the where clause expression and where clause functions.
     *
     * @param node the node
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void getWhereClause(SimpleNode node, StringBuffer whereExpr, StringBuffer whereFunc) {

        // Get all the children for the query.
        int count = node.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            SimpleNode child = (SimpleNode) node.jjtGetChild(i);
            if (child instanceof AND || child instanceof OR) {
                processAndOr(child, whereExpr, whereFunc);
            } else if (child instanceof Not) {
                processNot(child, whereExpr, whereFunc);
            } else if (child instanceof ComparisonPredicate) {
                processComparisonPredicate(child, whereExpr, whereFunc);
            } else if (child instanceof FolderPredicate) {
                processFolderPredicate(child, whereExpr, whereFunc);
            } else if (child instanceof IntersectsPredicate) {
                processIntersects(child, whereExpr, whereFunc);
            } else if (child instanceof InTest) {
                // InTest and ExistenceTest write no function records, so they receive only the
                // expression buffer.
                processInTest(child, whereExpr);
            } else if (child instanceof SatisfiesPredicate) {
                processSatisfiesPredicate(child, whereExpr, whereFunc);
            } else if (child instanceof ExistenceTest) {
                processExistenceTest(child, whereExpr);
            } else if (child instanceof ContentTest) {
                // A content test contributes only a function record; the expression buffer gets
                // nothing.
                processContentTest(child, whereFunc);
            } else if (child instanceof LikePredicate) {
                processLikePredicate(child, whereExpr, whereFunc);
            }
        }
    }

    /**
     * Gets the select elements. 
     * Method to process select elements
     * and to get the alias and functions defined if any
     *
     * @param node the node
     * @param selectFunc the select func
     * @return the select elements
     */
    private String getSelectElements(SimpleNode node, StringBuffer selectFunc) {
        // Columns are joined with commas and no trailing comma. Each column has the form
        // "property|alias" or "property|alias|function", for example "d.Title|T,Id|Id|Fn".
        StringBuffer select = new StringBuffer();

        // Get all the children for the query.
        int count = node.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            String column = null;
            SimpleNode child = (SimpleNode) node.jjtGetChild(i);
            
            List<String> propertyNames = new ArrayList<String>();
            // Property names are collected depth-first. Only the first one found names the column,
            // and a Parameter contributes an empty name in its place.
            getPropertyName(child, propertyNames);

            if (child instanceof SelectProp) {
                String functionName = getFunctionName(child, selectFunc);
                String alias = ((SelectProp) child).getAlias();

                if (!"".equals(functionName)) {
                    column = propertyNames.get(0).concat("|").concat(alias).concat("|").concat(functionName);
                } else {
                    column = propertyNames.get(0).concat("|").concat(alias);
                }
            }
            // The comma is added only between columns, so a single column yields no comma at all.
            if (i == (count - 1)) {
                select.append(column);
            } else {
                select.append(column.concat(","));
            }
        }
        return select.toString();
    }

    /**
     * Gets the function name. Method to process the function name
     * Check if it's Extended Function or Custom Function
     *
     * @param child the child
     * @param selectFunc the select func
     * @return the function name
     */
    private String getFunctionName(SimpleNode child, StringBuffer selectFunc) {
        // An empty name means the column has no function. The caller tests for the empty string to
        // decide whether to add a third field.
        String functionName = "";

        if (child instanceof SelectProp) {
            SimpleNode first;
            SimpleNode functionNode;
            ExtendedFunction extendedFunction = null;
            CustomFunction customFunction = null;
            int count1 = child.jjtGetNumChildren();

            if (count1 > 0) {
                first = (SimpleNode) child.jjtGetChild(0);

                // Get the function details if there is any.
                int count2 = child.jjtGetNumChildren();
                if (count2 > 0) {
                    // The function is looked for one level below the first child of the select
                    // property, which is the position where a FunctionExp is expected.
                    functionNode = (SimpleNode) first.jjtGetChild(0);

                    if (functionNode instanceof FunctionExp) {
                        FunctionExp functionExp = (FunctionExp) functionNode;
                        int count3 = functionExp.jjtGetNumChildren();
                        if (count3 > 0) {
                            SimpleNode functionChild = (SimpleNode) functionNode.jjtGetChild(0);
                            if (functionChild instanceof ExtendedFunction) {
                                extendedFunction = (ExtendedFunction) functionChild;
                                functionName = extendedFunction.getFunctionName();
                            } else if (functionChild instanceof CustomFunction) {
                                customFunction = (CustomFunction) functionChild;
                                functionName = customFunction.getFunctionName();
                                // A custom function with a prefix is recorded as "prefix::name".
                                // Without a prefix, only the bare name is used.
                                if (!"".equals(customFunction.getFunctionPrefix())) {
                                    functionName = customFunction.getFunctionPrefix().concat("::")
                                            .concat(functionName);
                                }

                                // Get all the parameters and store them in the select function buffer.
                                int customCount = customFunction.jjtGetNumChildren();
                                for (int i = 0; i < customCount; i++) {
                                    SimpleNode operand = (SimpleNode) customFunction.jjtGetChild(i);
                                    if (operand instanceof Parameter) {
                                        // Each parameter of a select custom function becomes one
                                        // five-field record with the parameter text in the third
                                        // field, for example "Fn,,?p,,|".
                                        selectFunc.append(functionName + "," + "" + "," + operand.getText() + ","
                                                + "" + "," + "" + "|");
                                    } else if (operand instanceof PropertyExp) {
                                        // Property operands of the function produce expression
                                        // text only. That text goes to a throwaway buffer, while
                                        // any function records they yield still reach selectFunc.
                                        processPropertyExp(operand, new StringBuffer(), 1, selectFunc);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return functionName;
    }

    /**
     * Gets the property name.
     *
     * @param child the child
     * @param names the names
     */
    private void getPropertyName(SimpleNode child, List<String> names) {
        int count = child.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            SimpleNode childNode = (SimpleNode) child.jjtGetChild(i);
            PropertySpec propertySpec = null;
            if (childNode instanceof PropertySpec) {
                propertySpec = (PropertySpec) childNode;
                String className = propertySpec.getClassName();
                // An empty class name means the property was written unqualified, so no dot prefix
                // is added.
                if (!"".equals(className)) {
                    names.add(className.concat(".").concat(propertySpec.getPropertyName()));
                } else {
                    names.add(propertySpec.getPropertyName());
                }
            } else if (childNode instanceof Parameter) {
                // The placeholder keeps the list position of a parameter, so the first entry still
                // lines up with the first child.
                names.add("");
            } else {
                // Any other node is searched recursively, so property specs nested inside
                // functions are still found.
                getPropertyName(childNode, names);
            }
        }
    }

    /**
     * Process where property.
     *
     * @param operand the operand
     * @param whereExpr the where expr
     * @param index the index
     * @param whereFunc the where func
     */
    private void processWhereProperty(SimpleNode operand, StringBuffer whereExpr, int index, StringBuffer whereFunc) {

        if (operand instanceof PropertyExp) {

            processPropertyExp(operand, whereExpr, index, whereFunc);
        } else if (operand instanceof ComparisonOp) {
            // The operator is written without a trailing bar, so it sits between the left operand
            // and the value, for example "d.Title,=,'x'|".
            whereExpr.append("," + operand.getText().toString());
        } else if (operand instanceof Parameter) {
            whereExpr.append("," + operand.getFirstToken().toString() + "|");
        } else if (operand instanceof Literal) {
            whereExpr.append("," + operand.getFirstToken().toString() + "|");
        } else if (operand instanceof LiteralCommaSequence) {
            whereExpr.append("," + operand.getFirstToken().toString() + "|");
        } else if (operand instanceof WhereClause) {
            // A nested WHERE clause writes into the same buffers, so its entries follow on inline
            // with the enclosing predicate.
            getWhereClause(operand, whereExpr, whereFunc);
        } else if (operand instanceof ArithExp) {
            processArithExp(operand, whereExpr, whereFunc);
        } else if (operand instanceof NowExp) {
            processNowExp(operand, whereExpr, whereFunc);
        }

    }

    /**
     * Process now exp.
     *
     * @param operand the operand
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processNowExp(SimpleNode operand, StringBuffer whereExpr, StringBuffer whereFunc) {
        whereExpr.append("," + operand.getFirstToken().toString() + "|");
    }

    /**
     * Process property exp. Joins the FIRST and LAST token of a property with ".";
     * a positive index adds a leading "," and a trailing "|".
     *
     * @param operand the operand
     * @param whereExpr the where expr
     * @param index the index
     * @param whereFunc the where func
     */
    private void processPropertyExp(SimpleNode operand, StringBuffer whereExpr, int index, StringBuffer whereFunc) {
        // In "prop,op,value|" records, the index decides the delimiters. With index 0 the text is
        // "d.Title"; with index 1 it is ",d.Title|".
        SimpleNode childNode;
        int count = operand.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            childNode = (SimpleNode) operand.jjtGetChild(i);

            if (childNode instanceof PropertySpec) {
                whereExpr
                        .append((index > 0 ? "," : "") + childNode.getFirstToken().toString() + "."
                                + childNode.getLastToken().toString() + (index > 0 ? "|" : ""));
            } else if (childNode instanceof FunctionExp) {
                processFunctionExp(childNode, whereExpr, whereFunc);
            } else if (childNode instanceof ObjectExp) {
                processObjectExp(childNode, whereExpr, whereFunc);
            }
        }

    }

    /**
     * Process object exp. Each parameter of the object expression is recorded as an Object function.
     *
     * @param childNode the child node
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processObjectExp(SimpleNode childNode, StringBuffer whereExpr, StringBuffer whereFunc) {
        int count = childNode.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            SimpleNode child = (SimpleNode) childNode.jjtGetChild(i);
            if (child instanceof Parameter) {
                // An object parameter is recorded as a five-field function record with fixed
                // values 8 and 0 in the last two fields. A bare "|" is appended to the expression
                // so each entry there has a matching slot.
                whereFunc.append("Object,,"+ child.getText()+ "," + "8" +","+"0"+"|");
                whereExpr.append("|");
            }
        }
    }

    /**
     * Process function exp.
     *
     * @param childNode the child node
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processFunctionExp(SimpleNode childNode, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode child;
        int count = childNode.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            child = (SimpleNode) childNode.jjtGetChild(i);

            if (child instanceof BuiltInFunction) {
                processBuiltInFunction(child, whereExpr, whereFunc);
            } else if (child instanceof CustomFunction) {
                processCustomFunction(child, whereExpr, whereFunc);
            }
        }
    }

    /**
     * Process custom function.
     *
     * @param child the child
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processCustomFunction(SimpleNode child, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode operand;
        int count = child.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            operand = (SimpleNode) child.jjtGetChild(i);

            // The name is recomputed for every operand, but it does not depend on the operand, so
            // every record of this function carries the same name.
            String functionName = ((CustomFunction) child).getFunctionName();
            if (!"".equals(((CustomFunction) child).getFunctionPrefix())) {
                functionName = ((CustomFunction) child).getFunctionPrefix().concat("::").concat(functionName);
            }

            if (operand instanceof Parameter) {
                // Each parameter yields one function record and one "|" in the expression buffer,
                // which keeps the two buffers in step.
                whereFunc.append(functionName + "," + "" + "," + operand.getText() + "," + "" + "," + "" + "|");
                whereExpr.append("|");
            } else if (operand instanceof PropertyExp) {
                processPropertyExp(operand, whereExpr, 1, whereFunc);
            }
        }
    }

    /**
     * Process arith exp.
     *
     * @param childNode the child node
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processArithExp(SimpleNode childNode, StringBuffer whereExpr, StringBuffer whereFunc) {
        // Operands are written with their own position as the index. The first operand of an
        // arithmetic expression is therefore written bare, and later ones are wrapped as ",text|".
        SimpleNode child, timeSpanArg;
        int count = childNode.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            timeSpanArg = null;
            child = (SimpleNode) childNode.jjtGetChild(i);

            if (child instanceof TimeSpanExp) {
                int childCount = child.jjtGetNumChildren();
                if (childCount > 0) {
                    timeSpanArg = (SimpleNode) child.jjtGetChild(0);
                    if (timeSpanArg instanceof Parameter) {
                        // A time-span parameter is recorded with fixed values 6 and 0 in the last
                        // two fields.
                        whereFunc.append("TimeSpan" + "," + "" + "," + timeSpanArg.getText() + "," + "6" + "," + "0" + "|");
                        whereExpr.append("|");
                    }
                }
            } else if (child instanceof PropertyExp) {
                processPropertyExp(child, whereExpr, i, whereFunc);
            } else if (child instanceof Parameter) {
                // A bare parameter has an empty function name, so its record starts with a comma,
                // for example ",,?p,,|".
                whereFunc.append("," + "" + "," + child.getText() + "," + "" + "," + "" + "|");
                whereExpr.append("|");

            } else if (child instanceof ArithExp) {
                // Nested arithmetic is handled recursively, with indexes counted again from zero
                // inside it.
                processArithExp(child, whereExpr, whereFunc);
            }
        }
    }

    /**
     * Process built in function.
     *
     * @param part the part
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processBuiltInFunction(SimpleNode part, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode child;
        int count = part.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            child = (SimpleNode) part.jjtGetChild(i);
            if (child instanceof AbsExp) {
                processAbsExp(child, whereExpr, whereFunc);
            } else if (child instanceof UpperExp) {
                processUpperExp(child, whereExpr, whereFunc);
            } else if (child instanceof LowerExp) {
                processLowerExp(child, whereExpr, whereFunc);
            }
        }
    }

    /**
     * Process abs exp.
     *
     * @param childNode the child node
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processAbsExp(SimpleNode childNode, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode child;
        int count = childNode.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            child = (SimpleNode) childNode.jjtGetChild(i);
            if (child instanceof PropertyExp) {
                // Index 0 writes the property without delimiters, so the text runs straight on
                // after whatever came before it.
                processPropertyExp(child, whereExpr, 0, whereFunc);
            } else if (child instanceof Parameter) {
                // Parameters inside ABS are tagged "ABS:" followed by the token, with no
                // separator.
                whereExpr.append("ABS:" + child.getFirstToken().toString());
            } else if (child instanceof ArithExp) {
                processArithExp(child, whereExpr, whereFunc);
            }
        }
    }

    /**
     * Process upper exp.
     *
     * @param childNode the child node
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processUpperExp(SimpleNode childNode, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode child;
        int count = childNode.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            child = (SimpleNode) childNode.jjtGetChild(i);
            if (child instanceof PropertyExp) {
                processPropertyExp(child, whereExpr, 0, whereFunc);
            } else if (child instanceof Parameter) {
                whereExpr.append("UPPER:" + child.getFirstToken().toString());
            }
        }
    }

    /**
     * Process lower exp.
     *
     * @param childNode the child node
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processLowerExp(SimpleNode childNode, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode child;
        int count = childNode.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            child = (SimpleNode) childNode.jjtGetChild(i);
            if (child instanceof PropertyExp) {
                processPropertyExp(child, whereExpr, 0, whereFunc);
            } else if (child instanceof Parameter) {
                whereExpr.append("LOWER:" + child.getFirstToken().toString());
            }
        }
    }

    /**
     * Process where in property.
     *
     * @param operand the operand
     * @param whereExpr the where expr
     * @param isPropertyOnLeft the is property on left
     */
    private void processWhereInProperty(SimpleNode operand, StringBuffer whereExpr, boolean isPropertyOnLeft) {
        // The flag only controls whether a leading comma precedes a parameter token. Property
        // operands are always written as "first.last" with no delimiters.
        if (operand instanceof Parameter && isPropertyOnLeft) {
            whereExpr.append("," + operand.getFirstToken().toString());
        } else if (operand instanceof Parameter && !isPropertyOnLeft) {
            whereExpr.append(operand.getFirstToken().toString());
        } else if (operand instanceof PropertyExp) {
            whereExpr.append(operand.getFirstToken().toString() + "." + operand.getLastToken().toString());
        }

    }

    /**
     * Gets the tables.
     *
     * @param node the node
     * @return the tables
     */
    private String getTables(SimpleNode node) {
        // Each table entry ends with a comma, and the final one is removed before returning. For
        // example, "Document|d|false,Folder|f|true," becomes "Document|d|false,Folder|f|true".
        StringBuffer tables = new StringBuffer();

        int count = node.jjtGetNumChildren();
        for (int i = 0; i < count; i++) {
            SimpleNode child = (SimpleNode) node.jjtGetChild(i);

            if (child instanceof QualifiedJoin) {
                processQualifiedJoin(child, tables);
            } else if (child instanceof FromClass) {
                processFromClass(child, tables);
            }
        }

        // Drop the trailing comma.
        if (tables.toString().length() > 0) {
            return tables.toString().substring(0, tables.toString().length() - 1);
        }
        // No FromClass was found, so an empty string is returned and stored as the FROM entry.
        return tables.toString();
    }

    /**
     * Process from class.
     *
     * @param child the child
     * @param tables the tables
     */
    private void processFromClass(SimpleNode child, StringBuffer tables) {
        // The exclude flag is read only when the class has exactly one child and that child is a
        // WithCondition. Otherwise, and when the flag is null, it is false.
        int count = child.jjtGetNumChildren();
        Boolean excludeSubClasses = false;
        SimpleNode condition = null;

        if (count == 1) {
            condition = (SimpleNode) child.jjtGetChild(0);
            if (condition instanceof WithCondition) {
                excludeSubClasses = ((WithCondition) condition).getExcludeSubclasses();
                if (excludeSubClasses == null) {
                    excludeSubClasses = false;
                }
            }
        }
        FromClass fromClassNode = (FromClass) child;

        String classAlias = fromClassNode.getClassAlias();

        // Each entry has the form "class|alias|excludeSubclasses". When no alias is given, the
        // class name stands in for it, for example "Document|Document|false".
        String entry = child.getFirstToken().toString().concat("|")
                .concat(classAlias.equals("") ? child.getFirstToken().toString() : classAlias).concat("|")
                .concat(excludeSubClasses.toString());

        tables.append(entry.concat(","));

    }

    /**
     * Process qualified join. It is called recursively to handle multiple joins
     *
     * @param child the child
     * @param tables the tables
     */
    private void processQualifiedJoin(SimpleNode child, StringBuffer tables) {

        // Joins are walked depth-first, so tables are listed in source order however deeply the
        // joins nest.
        if (child instanceof QualifiedJoin) {

            int count = child.jjtGetNumChildren();
            for (int l = 0; l < count; l++) {
                SimpleNode table = (SimpleNode) child.jjtGetChild(l);

                if (table instanceof QualifiedJoin) {
                    processQualifiedJoin(table, tables);
                } else if (table instanceof FromClass) {
                    processFromClass(table, tables);
                }
            }

        }

    }

    /**
     * Process comparison predicate.
     *
     * @param child the child
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processComparisonPredicate(SimpleNode child, StringBuffer whereExpr, StringBuffer whereFunc) {
        int count = child.jjtGetNumChildren();
        // The child position serves as the index: the left operand is written bare, the operator
        // as ",op", and the right operand as ",value|".
        for (int k = 0; k < count; k++) {
            SimpleNode operand = (SimpleNode) child.jjtGetChild(k);
            processWhereProperty(operand, whereExpr, k, whereFunc);
        }
    }

    /**
     * Process folder predicate.
     *
     * @param child the child
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processFolderPredicate(SimpleNode child, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode operand = (SimpleNode) child.jjtGetChild(0);

        if (operand instanceof PropertyExp) {
            processWhereProperty(operand, whereExpr, 0, whereFunc);
            // The result has the form "prop,INFOLDER,lastToken|". The folder operand is taken from
            // the predicate's last token, not from a child node.
            whereExpr.append("," + "INFOLDER");
            whereExpr.append("," + child.getLastToken().toString() + "|");
        } else if (operand instanceof FolderPredicate) {
            // A nested folder predicate is unwrapped recursively until a property operand is
            // reached.
            processFolderPredicate(operand, whereExpr, whereFunc);
        }
    }

    /**
     * Process like predicate.
     *
     * @param child the child
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processLikePredicate(SimpleNode child, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode operand = (SimpleNode) child.jjtGetChild(0);
        processWhereProperty(operand, whereExpr, 0, whereFunc);
        // The pattern is taken from the last token of the predicate. A LIKE entry is written as
        // "prop,LIKE,pattern|".
        whereExpr.append("," + "LIKE");
        whereExpr.append("," + child.getLastToken().toString() + "|");
    }

    /**
     * Process intersects predicate.
     *
     * @param child the child
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processIntersects(SimpleNode child, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode operand = (SimpleNode) child.jjtGetChild(0);
        processWhereProperty(operand, whereExpr, 0, whereFunc);
        whereExpr.append("," + "INTERSECTS" + ",");
        operand = (SimpleNode) child.jjtGetChild(1);
        if (operand instanceof PropertyExp) {
            // Here the flag is true for a property, but processWhereInProperty ignores it for
            // properties, so no comma is written for either kind of operand.
            processWhereInProperty(operand, whereExpr, true);
        } else if (operand instanceof Parameter) {
            processWhereInProperty(operand, whereExpr, false);
        } else if (operand instanceof DaphneQuery) {
            // idx is raised before the recursion so the subquery's keys get a fresh prefix. Only
            // "prop,INTERSECTS,|" stays in this expression.
            this.idx++;
            processDaphneQuery((DaphneQuery) operand);
        }
        whereExpr.append("|");
    }

    /**
     * Process content test.
     *
     * @param child the child
     * @param whereFunc the where func
     */
    private void processContentTest(SimpleNode child, StringBuffer whereFunc) {
        SimpleNode operand;
        int count = child.jjtGetNumChildren();
        // Only a two-child content test is recorded. The second child's text becomes the value,
        // with fixed values 8 and 0 in the last two fields.
        if (count == 2) {
            operand = (SimpleNode) child.jjtGetChild(1);
            whereFunc.append("Contains" + "," + "" + "," + operand.getText() + "," + "8" + "," + "0" + "|");
        }

    }

    /**
     * Process satisfies predicate.
     *
     * @param child the child
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processSatisfiesPredicate(SimpleNode child, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode operand = (SimpleNode) child.jjtGetChild(0);

        if (operand instanceof PropertyExp) {
            processWhereInProperty(operand, whereExpr, true);
        } else if (operand instanceof Parameter) {
            processWhereInProperty(operand, whereExpr, false);
        }

        // The right side may be a full WHERE clause, whose entries follow "SATISFIES," in the same
        // buffers.
        whereExpr.append("," + "SATISFIES" + ",");
        operand = (SimpleNode) child.jjtGetChild(1);

        if (operand instanceof PropertyExp) {
            processWhereInProperty(operand, whereExpr, true);
        } else if (operand instanceof Parameter) {
            processWhereInProperty(operand, whereExpr, false);
        } else if (operand instanceof WhereClause) {
            getWhereClause(operand, whereExpr, whereFunc);
        }
    }

    /**
     * Process existence test.
     *
     * @param child the child
     * @param whereExpr the where expr
     */
    private void processExistenceTest(SimpleNode child, StringBuffer whereExpr) {
        SimpleNode operand = (SimpleNode) child.jjtGetChild(0);
        // The subquery is recognised by the node's string form rather than by its type, so the
        // check depends on toString containing the node name.
        if (operand.toString().contains("DaphneQuery")) {
            this.idx++;
            processDaphneQuery((DaphneQuery) operand);
        }
    }

    /**
     * Process in test.
     *
     * @param child the child
     * @param whereExpr the where expr
     */
    private void processInTest(SimpleNode child, StringBuffer whereExpr) {
        SimpleNode operand = (SimpleNode) child.jjtGetChild(0);

        if (operand instanceof PropertyExp) {
            processWhereInProperty(operand, whereExpr, true);
        } else if (operand instanceof Parameter) {
            processWhereInProperty(operand, whereExpr, false);
        }

        // An IN entry is written as "left,IN,right|". For a subquery, only "left,IN,|" stays here,
        // and its contents go under the next prefix.
        whereExpr.append("," + "IN" + ",");
        operand = (SimpleNode) child.jjtGetChild(1);
        if (operand instanceof PropertyExp) {
            // Function records from the right-side property go to a throwaway buffer, since this
            // method has no function buffer of its own.
            processPropertyExp(operand, whereExpr, 1, new StringBuffer());
        } else if (operand instanceof Parameter) {
            processWhereInProperty(operand, whereExpr, false);
        } else if (operand instanceof DaphneQuery) {
            this.idx++;
            processDaphneQuery((DaphneQuery) operand);
        }

        whereExpr.append("|");
    }

    /**
     * Process and or.
     *
     * @param child the child
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processAndOr(SimpleNode child, StringBuffer whereExpr, StringBuffer whereFunc) {
        SimpleNode whereClass;
        int count = child.jjtGetNumChildren();
        // Logical operators add no marker of their own. Each operand's entry is simply appended in
        // order, so the expression buffer does not record whether they were combined by AND or by
        // OR.
        for (int j = 0; j < count; j++) {
            whereClass = (SimpleNode) child.jjtGetChild(j);
            if (whereClass instanceof InTest) {
                processInTest(whereClass, whereExpr);
            } else if (whereClass instanceof LikePredicate) {
                processLikePredicate(whereClass, whereExpr, whereFunc);
            } else if (whereClass instanceof ComparisonPredicate) {
                processComparisonPredicate(whereClass, whereExpr, whereFunc);
            } else if (whereClass instanceof FolderPredicate) {
                processFolderPredicate(whereClass, whereExpr, whereFunc);
            } else if (whereClass instanceof IntersectsPredicate) {
                processIntersects(whereClass, whereExpr, whereFunc);
            } else if (whereClass instanceof SatisfiesPredicate) {
                processSatisfiesPredicate(whereClass, whereExpr, whereFunc);
            } else if (whereClass instanceof AND || whereClass instanceof OR) {
                processAndOr(whereClass, whereExpr, whereFunc);
            } else if (whereClass instanceof Not) {
                processNot(whereClass, whereExpr, whereFunc);
            } else if (whereClass instanceof ExistenceTest) {
                processExistenceTest(whereClass, whereExpr);
            } else if (whereClass instanceof ContentTest) {
                processContentTest(whereClass, whereFunc);
            }
        }
    }

    /**
     * Process not.
     *
     * @param child the child
     * @param whereExpr the where expr
     * @param whereFunc the where func
     */
    private void processNot(SimpleNode child, StringBuffer whereExpr, StringBuffer whereFunc) {
        // Not adds no marker of its own. Only the listed predicate types under it are recorded,
        // and any other child is passed over.
        SimpleNode whereClass;
        int count = child.jjtGetNumChildren();
        for (int j = 0; j < count; j++) {
            whereClass = (SimpleNode) child.jjtGetChild(j);

            if (whereClass instanceof InTest) {
                processInTest(whereClass, whereExpr);
            } else if (whereClass instanceof LikePredicate) {
                processLikePredicate(whereClass, whereExpr, whereFunc);
            } else if (whereClass instanceof ComparisonPredicate) {
                processComparisonPredicate(whereClass, whereExpr, whereFunc);
            } else if (whereClass instanceof FolderPredicate) {
                processFolderPredicate(child, whereExpr, whereFunc);
            } else if (whereClass instanceof IntersectsPredicate) {
                processIntersects(whereClass, whereExpr, whereFunc);
            }
        }
    }
}
