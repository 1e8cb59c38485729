/*
 * Extends the marker annotation with indexed access to hand-drawn paths, valid from 0 to
 * getGraffitiPathCount() - 1, and a scale applied to their stroke width.
 */
package jp.co.sydatra.ebook.core.hidden.data;

import android.graphics.PointF;

/**
 * 注釈。A graffiti annotation also carries the paths drawn by hand.
 */
public interface HBAnnotation extends jp.co.sydatra.ebook.core.common.data.HBAnnotation {

	/**
	 * One piece of a path: type 0 is a line to one point, 1 a quadratic curve through two points
	 * and 2 a cubic curve through three points.
	 */
	public interface HBSegment {

		int getType();

		/**
		 * The array length follows getType: one point for 0, two for 1, three for 2.
		 */
		PointF[] getPoints();
	}

	/**
	 * A hand drawn path: its first point and the segments that follow it.
	 */
	public interface HBPath {

		PointF getFirstPoint();

		HBSegment[] getSegments();
	}

	HBPath getGraffitiPath(int index);

	int getGraffitiPathCount();

	float getGraffitiStrokeWidthScale();
}
