/*
 * Checks whether a command code is in a fixed allow-list of integers by scanning the whole array
 * without stopping early; any value not listed, such as 600, yields false.
 */
package com.cylalix.eschoolbag.service;

public class Comparison {

	private static  int[] authorizedcommands= {1, 2, 3 ,4 ,5 ,6 ,7 ,8 ,10, 11, 12, 13, 14, 15, 16, 20, 21, 22, 23, 24, 25, 30, 31, 
		32, 40, 41, 42, 50, 60, 61, 62, 63, 64, 65, 70, 71, 80, 81, 90, 91, 92, 100, 101, 110, 111, 112, 113,
		120, 121, 130, 131, 140, 141, 150, 151, 152, 153, 553, 570, 571, 572};    

	public static boolean isInclude(int command){  
		boolean b= false;
		for(int i = 0;i < authorizedcommands.length; i++){ 
			if(authorizedcommands[i]== command){
		   		b= true;  
			}		   	
		}
		return b; 	
	}
}
