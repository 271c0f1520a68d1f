/*
 * Static helpers that pull out the text between the first "(" and the last ")", shift a date by
 * whole days, and test internet access by trying two sites in turn; main prints the results of the
 * date shift and the connectivity test.
 */
package common;

import java.util.Calendar;
import java.util.Date;

import search.util.Routine;

/*
 * This class is to contain a bunch of miscellaneous methods
 * that - at this stage - don't fit anywhere else
 * 
 * */

public class Utility {
	
	/**
	 * Returns null when there is no "("; "f( a )" gives "a", but "f(a" keeps the bracket and gives
	 * "(a".
	 */
	public static String extractPrentheticalToken(String expression){
		String token = null;
		int ix=expression.indexOf("(");
		if(ix > -1){
			int iy=expression.lastIndexOf(")");
			if(iy > -1){
				token=expression.substring(ix+1, iy).trim();
			}else{
				token=expression.substring(ix).trim();
			}
		}
		
		return token;
	}
	
	
	public static Date incByDays(Date dt, int days){
		Calendar caldr = Calendar.getInstance();
		caldr.setTime(dt);
		// Negative days move backwards, and Calendar carries the result across month and year
		// ends.
		caldr.add(Calendar.DATE, days);
		return caldr.getTime();
	}
	
	public static boolean internetConnectivity(){
		int nlink = 0;
		if(Routine.connectionEstablished("http://www.yahoo.com")) nlink++;
		// The second site is tried only when the first one fails.
		if(nlink==0){
			if(Routine.connectionEstablished("http://www.google.com")) nlink++;
		}
		return (nlink > 0);
	}
	
	public static void main(String[] args){
		Date now = new Date();
		System.out.println("NOW: " + now);
		Date nowplus30 = incByDays(now,30);
		System.out.println("NOW + 30 days: " + nowplus30);
		
		if(Utility.internetConnectivity()){
			System.out.println("Connected to Internet");	
		}else{
			System.out.println("NOT Connected to Internet");
		}
	}

}
