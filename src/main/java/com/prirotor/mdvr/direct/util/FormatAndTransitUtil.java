package com.prirotor.mdvr.direct.util;

import java.text.DecimalFormat;

public class FormatAndTransitUtil {


	/**
	 * Equals 1/256, that is 2^-8.
	 */
	public static final double ACCEL_UNIT_THREE = 0.00390625;
	/**
	 * Equals 1/4096, that is 2^-12.
	 */
	public static final double ACCEL_UNIT_SIX = 0.000244140625;
	/**
	 * 摄氏度转华氏度
	 * @param c
	 * @return
	 */
	public static double temperatureCToF(double c){
		// 100 °C gives 212 °F.
		double f = 1.8*c + 32; 
		return f;
	}

	/**
	 * 华氏度转摄氏度
	 * @param f
	 * @return
	 */
	public static double temperatureFToC(double f){
		double c = (f-32)/1.8;
		return c;
	}
   /**
     * 保留两位小数
     * @param d
     * @return String
     */
	public static String retainTowDecimal(double d){
	    // Always shows at least one integer digit, so 0.5 gives "0.50". The decimal separator
	    // follows the default locale, which may be a comma.
	    DecimalFormat df =new DecimalFormat("#0.00");
	    return df.format(d);
	}
	
	/**
     * 保留五位小数
     * @param d
     * @return String
     */
	public static String retainFiveDecimal(double d){
	    DecimalFormat df =new DecimalFormat("#0.00000");
	    return df.format(d);
	}

}
