package com.solvonex.dualparallel.bean;

/**
 * 更新模型
 * 
 */
public class UpgradeRectModel {
	public String DownloadUrl;//下载地址
	public String VersionName;//版本名称
	public int VersionCode;//版本号
	public int State;//状态码
	public String UpdateContent;//更新内容
	public String UpdateTime;//更新时间
}
