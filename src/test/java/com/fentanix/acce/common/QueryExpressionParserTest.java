/*
 * Checks the record map that QueryExpressionParser builds from a query, and that a broken query
 * raises ParseException.
 */
package com.fentanix.acce.common;

import static org.junit.Assert.assertEquals;

import com.fentanix.apiimpl.query.parser.ParseException;

import org.junit.Test;

public class QueryExpressionParserTest {

	@Test
	public void splitsQueryIntoRecords() throws Exception {
		String sql = "SELECT d.Title AS T, ext::Score(d.Title, ?w) s, Id FROM Document d WITH INCLUDESUBCLASSES"
				+ " WHERE d.Size >= 10 AND (d.Title LIKE 'A%' OR NOT d.Id IN (SELECT f.Head FROM Folder f WHERE f.Name = 'x'))"
				+ " AND d.Creator IS NULL AND d.This INFOLDER '/Docs' AND CONTAINS(*, 'budget')"
				+ " ORDER BY COALESCE(d.Title, ?t) DESC, d.DateCreated";
		// Records are keyed by clause and nesting index: the outer query's entries carry index 0,
		// and the subquery's FROM, SELECT and WHERE entries carry index 1. The expected text lists
		// the keys in sorted order.
		assertEquals("{FROM_0=Document|d|false, FROM_1=Folder|f|false, ORDERBY_Functions_0=Coalesce,d.Title,?t,,|,"
				+ " SELECT_0=d.Title|T,d.Title|s|ext::Score,Id|Id, SELECT_1=f.Head|Head, SELECT_Functions_0=ext::Score,,?w,,|,"
				+ " WHERE_Expressions_0=d.Size,>=,10|d.Title,LIKE,'A%'|d.Id,IN,|d.This,INFOLDER,'/Docs'|,"
				+ " WHERE_Expressions_1=f.Name,=,'x'|, WHERE_Functions_0=Contains,,'budget',8,0|}",
				new QueryExpressionParser().parse(sql).toString());
	}

	@Test(expected = ParseException.class)
	public void syntaxErrorIsParseException() throws Exception {
		// The comparison lacks its right operand, so parsing fails.
		new QueryExpressionParser().parse("SELECT Id FROM Document WHERE Name = ");
	}
}
