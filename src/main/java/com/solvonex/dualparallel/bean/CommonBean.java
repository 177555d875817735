package com.solvonex.dualparallel.bean;

public class CommonBean {
	
	/**
	 * An empty string means no custom name, so MultOpenManager falls back to DEFAULT_NAME plus a
	 * number.
	 */
	public static String tempChangeName = "";
	
	//文件搜索路径
	public static final String[] FileSearchPath = new String[] {
		"boly", "felix", "multopen", "Android", "data"};
	
	public static final String DEFAULT_NAME = "Line";
	/**
	 * Every build reads and clones this package.
	 */
	public static final String WX_PACKAGENAME = "jp.naver.line.android";

	public static final boolean  IS_DEBUG=true;

}
