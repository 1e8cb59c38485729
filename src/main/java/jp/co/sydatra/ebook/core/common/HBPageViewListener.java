/*
 * Callback contract through which the page view reports to the application: page and viewport
 * changes, reflow progress, gestures, link, text and annotation selection, search results, scroll
 * edges and errors.
 */
package jp.co.sydatra.ebook.core.common;

import android.graphics.Point;

import java.util.Map;

import jp.co.sydatra.ebook.core.common.data.HBAnnotation;

/**
 * ページビューのイベントリスナー。
 * <p>
 * The boolean callbacks return true when the application handled the event, and the page view then
 * skips its own handling. Their first int is a status or page index chosen by the caller.
 */
public interface HBPageViewListener {

	void onPageViewChangePage(int[] pageIndexes, int firstIndex);

	void onPageViewChangeViewport(int pageIndex, int viewportIndex);

	void onPageViewChangeViewMode(int viewMode);

	void onPageViewChangeSize(int width, int height);

	void onPageViewReflowStart();

	void onPageViewReflowUpdate(float progress);

	void onPageViewReflowProvisional(int startpage, int lastpage);

	void onPageViewReflowComplete(int errno);

	/**
	 * The only boolean callback that takes no status argument.
	 */
	boolean onPageViewHighlightAnchor();

	boolean onPageViewTap(int status, float x, float y);

	boolean onPageViewDoubleTap(int status, float x, float y);

	boolean onPageViewDrag(int status, int panningMode, float x, float y);

	boolean onPageViewPinch(int status, float x, float y);

	boolean onPageViewLongTap(int status, float x, float y);

	void onPageViewZoom(float ratio);

	void onPageViewSelectLink(String linkurl);

	/**
	 * Overload for links given as a path with an attribute map rather than as one URL string.
	 */
	void onPageViewSelectLink(String path, Map<String, String> attrs);

	void onPageViewSelectIndexLink(long charindex);

	void onPageViewSelectText(String selectedText, long startCharPos, long endCharPos, Point point);

	void onPageViewSelectAnnotation(HBAnnotation annotation, Point point, int actionMode);

	void onPageViewEditAnnotation(HBAnnotation annotation, String selectedText, Point point, int actionMode);

	void onPageViewSearchResult(boolean found);

	void onPageViewScrollEdge(int edge);

	void onPageViewRewindOver();

	void onPageViewForwardOver();

	void onPageViewLoadingOver();

	/**
	 * Errors arrive as an exception object passed in rather than thrown, and its ErrorCode tells
	 * which failure happened.
	 */
	void onPageViewException(HBPageViewException exception);
}
