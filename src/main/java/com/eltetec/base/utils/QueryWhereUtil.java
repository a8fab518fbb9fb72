/*
 * Joins column names into an SQL WHERE clause with bound placeholders: ("a","b") gives "a=?  AND
 * b=? ".
 */
package com.eltetec.base.utils;

public class QueryWhereUtil {
	
	public static String toWhereClause(String...parms){
		if(parms==null)
			return null;
		
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<parms.length;i++){
			if(i!=0)
				sb.append(" AND ");
			
			sb.append(parms[i]).append("=? ");
		}
		
		return sb.toString();
	}
}
