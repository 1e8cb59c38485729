/*
 * Plain holder for one menu row: a name, an optional bookshelf, default, selected and dragging
 * flags and an image id, each read and written only through its getter and setter.
 */
package jp.co.sydatra.base.ebook.view.menulist;

import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;

public class MenuListItem {
	
	private String mName = null;
	private BookShelfWrapper mBookShelf = null;
	private boolean mDefaultFlag = false;
	private boolean mSelected = false;
	private boolean mDragging = false;
	/**
	 * Stays -1 until setImageId is called; the other fields start null or false.
	 */
	private int mImageId = -1;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public BookShelfWrapper getBookShelf() {
		return mBookShelf;
	}

	public void setBookShelf(BookShelfWrapper mBookShelf) {
		this.mBookShelf = mBookShelf;
	}

	public boolean getDefaultFlag() {
		return mDefaultFlag;
	}

	public void setDefaultFlag(boolean mDefaultFlag) {
		this.mDefaultFlag = mDefaultFlag;
	}
	
	public void setSelected(boolean mSelected) {
		this.mSelected = mSelected;
	}

	public boolean isSelected() {
		return mSelected;
	}
	
	public void setDragging(boolean mDragging) {
		this.mDragging = mDragging;
	}

	public boolean isDragging() {
		return mDragging;
	}
	public void setImageId(int mImageId) {
		this.mImageId = mImageId;
	}

	public int getImageId() {
		return mImageId;
	}
}
