/*
 * Mutable holder with no logic: getters and setters read and write five int fields. Every field
 * defaults to 0 until set, so an unset model describes a zero-sized popup at the origin with
 * content 0.
 */
package com.solvonex.dualparallel.bean;

/**
 * Position (pixels), size and content layout of a popup window.
 */
public class PopupModel {
	private int xPos;
	private int yPos;
	private int vWidth;
	private int vHeight;
	private int contentView;

	public int getxPos() {
		return xPos;
	}

	public void setxPos(int xPos) {
		this.xPos = xPos;
	}

	public int getyPos() {
		return yPos;
	}

	public void setyPos(int yPos) {
		this.yPos = yPos;
	}

	public int getvWidth() {
		return vWidth;
	}

	public void setvWidth(int vWidth) {
		this.vWidth = vWidth;
	}

	public int getvHeight() {
		return vHeight;
	}

	public void setvHeight(int vHeight) {
		this.vHeight = vHeight;
	}

	public int getContentView() {
		return contentView;
	}

	public void setContentView(int contentView) {
		this.contentView = contentView;
	}
}
