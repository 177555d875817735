/*
 * Plain data holder for one order record; every field is public.
 */
package com.solvonex.dualparallel.bean;

public class OrderBean {
	public
	int type;
	public
	String orderNum;
	public String createTime;
	public int orderStatus;
	public int makeStatus;
	public String orderId;
	public
	String mkPackageName;
	public
	String packageName;
	public String fcode;
}
