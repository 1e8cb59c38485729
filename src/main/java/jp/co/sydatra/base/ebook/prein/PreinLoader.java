/*
 * Builds the static preinContents list from XML as XmlParser reports start and end elements,
 * tracking nesting in mCategory. A prein element creates the list and each content element starts
 * a PreinContent. Authors, author, publisher and genre elements start child objects, and each is
 * attached to its parent when its end tag moves the state back one level. Both results are static:
 * a new prein element replaces the list, while UNREGIST is only ever set to true here and so keeps
 * that value across later parses.
 */
package jp.co.sydatra.base.ebook.prein;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.sydatra.base.ebook.util.XmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * プレイン
 *
 */
public class PreinLoader extends XmlParser {
	/** カテゴリ */
	private static final int CATEGORY_UNKNOWN = -1;
	/**
	 * These values name the element currently open: prein, then content, then authors, then
	 * author, with publisher and genre sitting directly under content.
	 */
	private static final int CATEGORY_PREIN = 0;
	private static final int CATEGORY_CONTENT = 1;
	private static final int CATEGORY_AUTHORS = 2;
	private static final int CATEGORY_AUTHOR = 3;
	private static final int CATEGORY_PUBLISHER = 4;
	private static final int CATEGORY_GENRE = 5;

	/** コンテンツリスト */
	public static ArrayList<PreinContent> preinContents = null;
	/** 未登録フラグ */
	public static boolean UNREGIST = false;
	
	/** カテゴリ */
	private int mCategory = CATEGORY_UNKNOWN;
	/** PREINコンテンツ */
	private PreinContent content;
	/** PREINコンテンツ 著者リスト */
	private ArrayList<PreinAuthor> authors;
	/** PREINコンテンツ 著者 */
	private PreinAuthor author;
	/** PREINコンテンツ 出版元 */
	private PreinPublisher publisher;
	/** PREINコンテンツ ジャンル */
	private PreinGenre genre;

	@Override
	protected void startElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		// A start tag is interpreted only by the current category, and an unexpected name leaves
		// both state and objects unchanged; for example, a name tag directly under content is
		// ignored.
		final String name = parser.getName();
		
		switch (mCategory) {
		case CATEGORY_UNKNOWN:
			if (name.equals("prein")) {
				mCategory = CATEGORY_PREIN;
				preinContents = new ArrayList<PreinContent>();
			}
			break;

		case CATEGORY_PREIN:
			if (name.equals("unregist")) {
				// nextText reads the element's text and leaves the parser on its closing tag.
				String nameStr = parser.nextText();
				// Only the exact text "1" sets the flag; any other value leaves its previous value
				// in place.
				if (nameStr.equals("1")) {
					UNREGIST = true;
				}
			}
			
			if (name.equals("content")) {
				mCategory = CATEGORY_CONTENT;
				// The disabled attribute is compared case-sensitively with "true"; an absent or
				// different value keeps the default of false.
				String disabled = parser.getAttributeValue(null, "disabled");
				content = new PreinContent();
				if (disabled != null && disabled.equals("true")) {
					content.setDisabledFlg(true);
				}
			}
			break;

		case CATEGORY_CONTENT:
			if (name.equals("contentId")) {
				content.setContentId(parser.nextText());
			} else if (name.equals("title")) {
				content.setTitle(parser.nextText());
			} else if (name.equals("titleKana")) {
				content.setTitleKana(parser.nextText());
			} else if (name.equals("pubdate")) {
				content.setPubdate(parser.nextText());
			} else if (name.equals("description")) {
				content.setDescription(parser.nextText());
			}  else if (name.equals("authors")) {
				mCategory = CATEGORY_AUTHORS;
				authors = new ArrayList<PreinAuthor>();
			}  else if (name.equals("publisher")) {
				mCategory = CATEGORY_PUBLISHER;
				publisher = new PreinPublisher();
			}  else if (name.equals("genre")) {
				mCategory = CATEGORY_GENRE;
				genre = new PreinGenre();
			} else if (name.equals("thumbnailUrl")) {
				content.setPreinThumbnailUrl(parser.nextText());
			} else if (name.equals("contentFileUrl")) {
				content.setContentFileUrl(parser.nextText());
			}
			break;

		case CATEGORY_AUTHORS:
			if (name.equals("author")) {
				mCategory = CATEGORY_AUTHOR;
				author = new PreinAuthor();
			}
			break;

		// Name and kana tags also appear under publisher and genre, so the category, not the tag
		// name, decides which object receives the text.
		case CATEGORY_AUTHOR:
			if (name.equals("name")) {
				author.setName(parser.nextText());
			} else if (name.equals("kana")) {
				author.setKana(parser.nextText());
			}
			break;

		case CATEGORY_PUBLISHER:
			if (name.equals("name")) {
				publisher.setName(parser.nextText());
			} else if (name.equals("kana")) {
				publisher.setKana(parser.nextText());
			}
			break;

		case CATEGORY_GENRE:
			if (name.equals("name")) {
				genre.setName(parser.nextText());
			} else if (name.equals("kana")) {
				genre.setKana(parser.nextText());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void endElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		final String name = parser.getName();

		// An end tag is acted on only when it closes the element matching the current category.
		// For example, </author> while in CATEGORY_AUTHOR adds the author to authors and returns
		// to CATEGORY_AUTHORS; any other end tag is ignored.
		if (mCategory == CATEGORY_CONTENT && name.equals("content")) {
			mCategory = CATEGORY_PREIN;
			// The list exists here because CATEGORY_CONTENT is reachable only through
			// CATEGORY_PREIN, which created it.
			preinContents.add(content);
			content = null;

		} else if (mCategory == CATEGORY_AUTHORS && name.equals("authors")) {
			mCategory = CATEGORY_CONTENT;
			content.setAuthors(authors);
			authors = null;

		} else if (mCategory == CATEGORY_AUTHOR && name.equals("author")) {
			mCategory = CATEGORY_AUTHORS;
			authors.add(author);
			author = null;

		} else if (mCategory == CATEGORY_PUBLISHER && name.equals("publisher")) {
			mCategory = CATEGORY_CONTENT;
			content.setPublisher(publisher);
			publisher = null;

		} else if (mCategory == CATEGORY_GENRE && name.equals("genre")) {
			mCategory = CATEGORY_CONTENT;
			// The genre is set on the content only when </genre> closes it, so a genre element
			// left unclosed is never attached.
			content.setGenre(genre);
			genre = null;

		} else if (name.equals("prein")) {

		}

	}

}
