/*
 * Pages through the store's book search for one set of URL parameters and turns each returned
 * Program into a WidgetBook appended to one shared list. widgetBookinfo resets the list, cursor
 * and parameters and loads the first page. nextWidgetArray and hasNext then depend on the cursor
 * that loadPage stored from the last page read.
 */
package jp.co.sydatra.ebook.appwidget;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Item;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Program;
import jp.co.sydatra.base.ebook.net.store.BookService;

/**
 * 書籍ウィジェットの一覧を取得する
 *
 * The list is read from the store's book search with the widget's URL parameters, a page of
 * PAGE_SIZE books at a time. nextWidgetArray appends to the same list that widgetBookinfo
 * returned.
 */
public class WidgetBookinfo
{
	private static final int PAGE_SIZE = 30;

	private final ArrayList<WidgetBook> widgetBooks = new ArrayList<>();

	private String urlParam;

	/**
	 * Cursor of the next page; empty when the last page has been read.
	 */
	private String next = "";

	/**
	 * 一覧の最初のページを取得する
	 *
	 * @param urlParam 取得用のURLパラメータ
	 * @return 書籍一覧。取得に失敗した場合はnull
	 */
	public ArrayList<WidgetBook> widgetBookinfo(String urlParam)
	{
		this.urlParam = urlParam;
		widgetBooks.clear();
		next = "";
		// On failure null is returned and next is left empty, so hasNext reports false.
		return loadPage("") ? widgetBooks : null;
	}

	/**
	 * 続きのページを一覧に追加する。最後のページまで読んだ後は何もしない
	 *
	 * @param position 読み込みを始めた位置
	 */
	public void nextWidgetArray(int position)
	{
		// Does nothing before widgetBookinfo has set urlParam, or when the service returned a null
		// cursor.
		if (urlParam != null && next != null && next.length() > 0)
		{
			loadPage(next);
		}
	}

	/**
	 * 続きのページがあるか
	 *
	 * @return 最後のページまで読んでいなければtrue
	 */
	public boolean hasNext()
	{
		return urlParam != null && next != null && next.length() > 0;
	}

	private boolean loadPage(String cursor)
	{
		// Each page asks for PAGE_SIZE books from the given cursor, using a fresh BookService.
		PageProgram page = new BookService().searchBooks(urlParam, PAGE_SIZE, cursor, null);
		if (page == null || page.getProgramArray() == null)
		{
			// A failed response, or one with no program array, ends the paging but keeps the books
			// already loaded.
			next = "";
			return false;
		}
		for (Program program : page.getProgramArray())
		{
			widgetBooks.add(new WidgetBook(program));
		}
		// This may store null; hasNext and nextWidgetArray both check for it.
		next = page.getNext();
		return true;
	}

	/**
	 * ウィジェットに表示する書籍
	 */
	public static class WidgetBook
	{
		private final String bookId;
		private final String bookTitle;
		private final String bookAuthor;
		private final String bookThumbnailUrl;
		private final boolean bookPreorderFlag;

		WidgetBook(Program program)
		{
			bookId = program.getProgramId();
			bookTitle = program.getTitle();
			bookThumbnailUrl = program.getThumbnailUrl();

			// Several authors are joined with ", ".
			StringBuilder author = new StringBuilder();
			if (program.getAuthorArray() != null)
			{
				for (Author a : program.getAuthorArray())
				{
					if (author.length() > 0)
					{
						author.append(", ");
					}
					author.append(a.getName());
				}
			}
			bookAuthor = author.toString();

			// Any item still in preorder marks the book as a preorder.
			boolean preorder = false;
			if (program.getItemArray() != null)
			{
				for (Item item : program.getItemArray())
				{
					// ORs over all items, so one preorder item is enough; no items leaves the flag
					// false.
					preorder |= item.isPreorderStatus();
				}
			}
			bookPreorderFlag = preorder;
		}

		public String getBookId()
		{
			return bookId;
		}

		public String getBookTitle()
		{
			return bookTitle;
		}

		public String getBookAuthor()
		{
			return bookAuthor;
		}

		public String getBookThumbnailUrl()
		{
			return bookThumbnailUrl;
		}

		public boolean getBookPreorderFlag()
		{
			return bookPreorderFlag;
		}
	}
}
