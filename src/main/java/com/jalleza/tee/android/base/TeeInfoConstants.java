package com.jalleza.tee.android.base;

/**
 * Fixed sizes for the shirt image and its filter area, the width-to-height ratio of each, and two
 * integer start offsets.
 */
public class TeeInfoConstants {
	public static final float CLOTH_WIDTH = 665f;
	public static final float CLOTH_HEIGHT = 857f;

	public static final float FILTER_WIDTH = 317f;
	public static final float FILTER_HEIGHT = 558f;

	/**
	 * 665 / 857 is about 0.776; the filter ratio, 317 / 558, is about 0.568.
	 */
	public static final float WIDTH_HEIGHT_RATIO = CLOTH_WIDTH / CLOTH_HEIGHT;
	public static final float WIDTH_HEIGHT_RATIO_FLITER = FILTER_WIDTH
			/ FILTER_HEIGHT;
	public static final int WIDTH_START_INDEX = 174;
	public static final int HEIGHT_START_INDEX = 195;
}
