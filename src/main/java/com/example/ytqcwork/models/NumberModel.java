/*
 * Counts the characters after the first dot of a numeric string, so "3.140" gives 5-(1+1)=3, while
 * text with no dot or failing Double parsing gives 0.
 */
package com.example.ytqcwork.models;

public class NumberModel {
    public static int getDecimals(String str){
        int decimals=0;
        if(str.contains(".")){
            try{
                Double.valueOf(str);
                int length=str.length();
                int index=str.indexOf(".");
                decimals=length-(index+1);
            }catch(Exception e){
                return 0;
            }
        }
        return decimals;
    }
}
