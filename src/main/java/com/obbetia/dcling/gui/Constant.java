/*
 * Mutable static screen and image-grid cell sizes, shared across classes; MusicAdapter reads the
 * cell size.
 */
package com.obbetia.dcling.gui;

public class Constant {
	/**
	 * 系统屏幕宽度
	 */
	public static int DISPLAY_WIDTH;
	/**
	 * 系统屏幕高度
	 */
	public static int DISPLAY_HEIGHT;
	
	/**
	 * Image网格元素的宽度
	 */
	public static int GRID_CELL_WIDTH;
	/**
	 * Image网格元素的高度
	 */
	public static int GRID_CELL_HEIGHT;
}
