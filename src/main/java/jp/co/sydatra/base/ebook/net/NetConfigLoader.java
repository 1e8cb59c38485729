/*
 * Reads the server list XML and copies its values into static fields of NetConfig, so every later
 * reader of NetConfig sees what was loaded. startElement and endElement override XmlParser hooks
 * and read the current tag name from the parser they are given. An opening serverlist, apiVersion,
 * net or parameter tag sets mCategory, and the closing tag of the same name sets it back, so each
 * child tag is read according to the section it sits in. Inside serverlist, only the children of
 * the server whose id equals the direction value are copied, which makes the order of tags matter.
 */
package jp.co.sydatra.base.ebook.net;

import java.io.IOException;

import jp.co.sydatra.base.ebook.util.XmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * サーバリストファイルを読み込むクラスです。
 * 
 */
public class NetConfigLoader extends XmlParser {
	/**
	 * Section the parser is currently inside; UNKNOWN means outside all four known sections, where
	 * only a section's opening tag has any effect.
	 */
	private static final int CATEGORY_UNKNOWN = -1;
	private static final int CATEGORY_SERVER  = 0;
	private static final int CATEGORY_API     = 1;
	private static final int CATEGORY_NET     = 2;
	private static final int CATEGORY_PARAM   = 3;
	
	/**
	 * Only a section's own opening and closing tags change this, so sections do not nest: a
	 * section name met while already inside a section is handled like any other child tag of that
	 * section.
	 */
	private int mCategory = CATEGORY_UNKNOWN;
	/**
	 * Text of the direction tag, kept as a string so it can be compared with each server's id
	 * attribute.
	 */
	private String mDirection = "";
	/**
	 * id attribute of the most recent server tag. It is not cleared when that server closes, so
	 * later tags in serverlist are still matched against this id.
	 */
	private String mServerDirection = "";
	
	/**
	 * Start Element
	 */
	@Override
	protected void startElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Names are matched case-sensitively with equals, so Host or HOST would not match host.
		String name = parser.getName();
		
		// Outside any section only the four section names matter; any other tag is ignored here.
		if (mCategory == CATEGORY_UNKNOWN) {
			if (name.equals("serverlist") == true) {
				mCategory = CATEGORY_SERVER;
			} else if (name.equals("apiVersion") == true) {
				mCategory = CATEGORY_API;
			} else if (name.equals("net") == true) {
				mCategory = CATEGORY_NET;
			} else if (name.equals("parameter") == true) {
				mCategory = CATEGORY_PARAM;
			}
		} else if (mCategory == CATEGORY_SERVER) {
			if (name.equals("direction") == true) {
				// nextText reads the element's text and leaves the parser on its closing tag.
				mDirection = parser.nextText();
				// Integer.valueOf throws NumberFormatException for empty or non-numeric text, so
				// direction must hold a plain integer such as 1.
				NetConfig.direction = Integer.valueOf(mDirection);
				// Returning skips the server-field check below, since direction is not itself a
				// server field.
				return;
			} else if (name.equals("server") == true) {
				// getAttributeValue returns null when the server tag has no id;
				// mDirection.equals(null) is then false, so that block's children are skipped.
				mServerDirection = parser.getAttributeValue(null, "id");
				return;
			}

			// Only children of the selected server are copied. Example: with direction 1, children
			// of server id="0" fail this test and children of server id="1" are stored. A server
			// block placed before the direction tag is compared with mDirection's initial value
			// instead of the chosen number, so direction needs to come first.
			if (mDirection.equals(mServerDirection) == true) {
				if (name.equals("host") == true) {
					NetConfig.host = parser.nextText();
				} else if (name.equals("downloadHost") == true) {
					NetConfig.downloadHost = parser.nextText();
				} else if (name.equals("scheme") == true) {
					NetConfig.scheme = parser.nextText();
				} else if (name.equals("storeCommonPath") == true) {
					NetConfig.storeCommonPath = parser.nextText();
				} else if (name.equals("libraryCommonPath") == true) {
					NetConfig.libraryCommonPath = parser.nextText();
				} else if (name.equals("libraryBackgroundPath") == true) {
					NetConfig.libraryBackgroundPath = parser.nextText();
				} else if (name.equals("loginUrl") == true) {
					NetConfig.loginUrl = parser.nextText();
				} else if (name.equals("loginUrl2") == true) {
					NetConfig.loginUrl2 = parser.nextText();
				} else if (name.equals("loginUrl3") == true) {
					NetConfig.loginUrl3 = parser.nextText();
				} else if (name.equals("externalStoreUrl") == true) {
					NetConfig.externalStoreUrl = parser.nextText();
				} else if (name.equals("extStoreUrlJa") == true) {
					NetConfig.extStoreUrlJa = parser.nextText();
				} else if (name.equals("extStoreUrlEn") == true) {
					NetConfig.extStoreUrlEn = parser.nextText();
				} else if (name.equals("appControlPath") == true) {
					NetConfig.appControlPath = parser.nextText();
				} else if (name.equals("storeId") == true) {
					NetConfig.storeId = parser.nextText();
				} else if (name.equals("programListPath") == true) {
					// Each programListPath is appended rather than assigned, so a server with
					// several of these tags contributes all of them in document order.
					NetConfig.programListPaths.add(parser.nextText());
				}
			}
			
		} else if (mCategory == CATEGORY_PARAM) {
			
			if (name.equals("deviceCode") == true) {
				NetConfig.deviceCode = parser.nextText();
			} 
			else if (name.equals("storeId") == true) {
				// A storeId from the selected server takes priority: this value is used only if
				// none is set yet. That holds only when serverlist comes before parameter; in the
				// reverse order the server value overwrites this one later.
				if( NetConfig.storeId == null || NetConfig.storeId.length() == 0 ) {
					NetConfig.storeId = parser.nextText();
				}
			}
			else if (name.equals("uaAppName") == true) {
				// An empty uaAppName leaves NetConfig.appName unchanged, so an empty tag cannot
				// blank out a value set earlier; uaAppVersion below follows the same rule.
				String buff = parser.nextText();
				if(buff != null && buff.length() > 0) {
					NetConfig.appName = buff;
				}
			}
			else if (name.equals("uaAppVersion") == true) {
				String buff = parser.nextText();
				if(buff != null && buff.length() > 0) {
					NetConfig.appVerison = buff;
				}
			}

			else if (name.equals("deviceHeaderName") == true) {
				NetConfig.deviceHeaderName = parser.nextText();
			}
			else if (name.equals("extHeaderName") == true) {
				NetConfig.extHeaderName = parser.nextText();
			}
			else if (name.equals("extHeaderValue") == true) {
				NetConfig.extHeaderValue = parser.nextText();
			}
			else if (name.equals("headerSpecialize") == true) {
				// The text is converted by the inherited getBooleanValue, which decides which
				// spellings count as true.
				NetConfig.headerSpecialize = getBooleanValue(parser.nextText());
			}
			else if (name.equals("pnsUrl") == true) {
				NetConfig.pnsUrl = parser.nextText();
			}
			else if (name.equals("pnsAuthorization") == true) {
				NetConfig.pnsAuthorization = parser.nextText();
			}
		} else if (mCategory == CATEGORY_API) {
			// Each tag names one server API and its text is stored as that API's version string;
			// tags not listed are ignored, so a new API needs both a NetConfig field and a branch
			// here.
			if (name.equals("login") == true) {
				NetConfig.apiVersionLogin = parser.nextText();
			} else if (name.equals("logout") == true) {
				NetConfig.apiVersionLogout = parser.nextText();
			} else if (name.equals("loginCheck") == true) {
				NetConfig.apiVersionLoginCheck = parser.nextText();
			} else if (name.equals("getMachines") == true) {
				NetConfig.apiVersionGetMachines = parser.nextText();
			} else if (name.equals("getRegisteredMachines") == true) {
				NetConfig.apiVersionGetRegisteredMachines = parser.nextText();
			} else if (name.equals("getDRMServerURL") == true) {
				NetConfig.apiVersionGetDRMServerURL = parser.nextText();
			} else if (name.equals("getDevice") == true) {
				NetConfig.apiVersionGetDevice = parser.nextText();
			} else if (name.equals("registerDevice") == true) {
				NetConfig.apiVersionRegisterDevice = parser.nextText();
			} else if (name.equals("getSequelPublished") == true) {
				NetConfig.apiVersionGetSequelPublished = parser.nextText();
			} else if (name.equals("updateSequelPublished") == true) {
				NetConfig.apiVersionUpdateSequelPublished = parser.nextText();
			} else if (name.equals("updateDigitalized") == true) {
				NetConfig.apiVersionUpdateDigitalized = parser.nextText();
			} else if (name.equals("getNotificationBookList") == true) {
				NetConfig.apiVersionGetNotificationBookList = parser.nextText();
			} else if (name.equals("searchBooks") == true) {
				NetConfig.apiVersionSearchBooks = parser.nextText();
			} else if (name.equals("sampleFile") == true) {
				NetConfig.apiVersionSampleFile = parser.nextText();
			} else if (name.equals("registerRequest") == true) {
				NetConfig.apiVersionRegisterRequest = parser.nextText();
			} else if (name.equals("remind") == true) {
				NetConfig.apiVersionRemind = parser.nextText();
			} else if (name.equals("getMenuList") == true) {
				NetConfig.apiVersionGetMenuList = parser.nextText();
			} else if (name.equals("getListConditions") == true) {
				NetConfig.apiVersionGetListConditions = parser.nextText();
			} else if (name.equals("getRanking") == true) {
				NetConfig.apiVersionGetRanking = parser.nextText();
			} else if (name.equals("getWishList") == true) {
				NetConfig.apiVersionGetWishList = parser.nextText();
			} else if (name.equals("addWishList") == true) {
				NetConfig.apiVersionAddWishList = parser.nextText();
			} else if (name.equals("deleteWishList") == true) {
				NetConfig.apiVersionDeleteWishList = parser.nextText();
			} else if (name.equals("getRecommendBooks") == true) {
				NetConfig.apiVersionGetRecommendBooks = parser.nextText();
			} else if (name.equals("getFeaturedBooks") == true) {
				NetConfig.apiVersionGetFeaturedBooks = parser.nextText();
			} else if (name.equals("registerBookRating") == true) {
				NetConfig.apiVersionRegisterBookRating = parser.nextText();
			} else if (name.equals("getBookRating") == true) {
				NetConfig.apiVersionGetBookRating = parser.nextText();
			} else if (name.equals("getBookWebCartUrl") == true) {
				NetConfig.apiVersionGetBookWebCartUrl = parser.nextText();
			} else if (name.equals("getShelf") == true) {
				NetConfig.apiVersionGetShelf = parser.nextText();
			} else if (name.equals("updateShelf") == true) {
				NetConfig.apiVersionUpdateShelf = parser.nextText();
			} else if (name.equals("deleteShelf") == true) {
				NetConfig.apiVersionDeleteShelf = parser.nextText();
			} else if (name.equals("getDeletedShelf") == true) {
				NetConfig.apiVersionGetDeletedShelf = parser.nextText();
			} else if (name.equals("getBook") == true) {
				NetConfig.apiVersionGetBook = parser.nextText();
			} else if (name.equals("updateBook") == true) {
				NetConfig.apiVersionUpdateBook = parser.nextText();
			} else if (name.equals("deleteBook") == true) {
				NetConfig.apiVersionDeleteBook = parser.nextText();
			} else if (name.equals("getDeletedBook") == true) {
				NetConfig.apiVersionGetDeletedBook = parser.nextText();
			} else if (name.equals("getBookmark") == true) {
				NetConfig.apiVersionGetBookmark = parser.nextText();
			} else if (name.equals("updateBookmark") == true) {
				NetConfig.apiVersionUpdateBookmark = parser.nextText();
			} else if (name.equals("deleteBookmark") == true) {
				NetConfig.apiVersionDeleteBookmark = parser.nextText();
			} else if (name.equals("getDeletedBookmark") == true) {
				NetConfig.apiVersionGetDeletedBookmark = parser.nextText();
			} else if (name.equals("getAnnotation") == true) {
				NetConfig.apiVersionGetAnnotation = parser.nextText();
			} else if (name.equals("updateAnnotation") == true) {
				NetConfig.apiVersionUpdateAnnotation = parser.nextText();
			} else if (name.equals("deleteAnnotation") == true) {
				NetConfig.apiVersionDeleteAnnotation = parser.nextText();
			} else if (name.equals("getDeletedAnnotation") == true) {
				NetConfig.apiVersionGetDeletedAnnotation = parser.nextText();
			} else if (name.equals("getSyncRevision") == true) {
				NetConfig.apiVersionGetSyncRevision = parser.nextText();
			} else if (name.equals("uploadThumbnail") == true) {
				NetConfig.apiVersionUploadThumbnail = parser.nextText();
			} else if (name.equals("checkThumbnailUpload") == true) {
				NetConfig.apiVersionCheckThumbnailUpload = parser.nextText();
			} else if (name.equals("getBookList") == true) {
				NetConfig.apiVersionGetBookList = parser.nextText();
			} else if (name.equals("getBibliography") == true) {
				NetConfig.apiVersionGetBibliography = parser.nextText();
			} else if (name.equals("getSyncThumbnailURL") == true) {
				NetConfig.apiVersionGetSyncThumbnailUrl = parser.nextText();
			} else if (name.equals("getStoreThumbnailURL") == true) {
				NetConfig.apiVersionGetStoreThumbnailUrl = parser.nextText();
			} else if (name.equals("authStore") == true) {
				NetConfig.apiVersionAuthStore = parser.nextText();
			} else if (name.equals("authAssertion") == true) {
				NetConfig.apiVersionAuthAssertion = parser.nextText();
			} else if (name.equals("checkContentDownloadable") == true) {
				NetConfig.apiVersionCheckContentDownloadable = parser.nextText();
			} else if (name.equals("deleteNotificationBook") == true) {
				NetConfig.apiVersionDeleteNotificationBook = parser.nextText();
			} else if (name.equals("getStoreItemDetailUrl") == true) {
				NetConfig.apiVersionGetStoreItemDetailUrl = parser.nextText();
			} else if (name.equals("convertStoreItemDetailUrl") == true) {
				NetConfig.apiVersionConvertStoreItemDetailUrl = parser.nextText();
			} else if (name.equals("cancelPreorder") == true) {
				NetConfig.apiVersionCancelPreorder = parser.nextText();
			} else if (name.equals("sendSecretBookshelfResetMail") == true) {
				NetConfig.apiVersionSendSecretBookshelfResetMail = parser.nextText();
			} else if (name.equals("getBookDetail") == true) {
				NetConfig.apiVersionGetBookDetail = parser.nextText();
			} else if (name.equals("getAuthToken") == true) {
				NetConfig.apiVersionGetAuthToken = parser.nextText();
			} else if (name.equals("addMemberNotificationSettings") == true) {
				NetConfig.apiVersionAddMemberNotificationSettings = parser.nextText();
			} else if (name.equals("deleteMemberNotificationSettings") == true) {
				NetConfig.apiVersionDeleteMemberNotificationSettings = parser.nextText();
			} else if (name.equals("getMemberNotificationSettings") == true) {
				NetConfig.apiVersionGetMemberNotificationSettings = parser.nextText();
			}
			
		} else if (mCategory == CATEGORY_NET) {
			// Only UNPACK_CONTENT_FLAG is read in the net section, and it is stored as raw text
			// without conversion.
			if (name.equals("UNPACK_CONTENT_FLAG") == true) {
				NetConfig.netUnpackContentFlag = parser.nextText();
			}
		}
	}

	/**
	 * End Element
	 */
	@Override
	protected void endElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();

		// Only the closing tag whose name matches the current section resets the state; closing
		// tags of children, such as server or host, leave mCategory unchanged.
		if (mCategory == CATEGORY_SERVER) {
			if (name.equals("serverlist") == true) {
				mCategory = CATEGORY_UNKNOWN;
			}
		} else if (mCategory == CATEGORY_API) {
			if (name.equals("apiVersion") == true) {
				mCategory = CATEGORY_UNKNOWN;
			}
		} else if (mCategory == CATEGORY_NET) {
			if (name.equals("net") == true) {
				mCategory = CATEGORY_UNKNOWN;
			}
		} else if (mCategory == CATEGORY_PARAM) {
			if (name.equals("parameter") == true) {
				mCategory = CATEGORY_UNKNOWN;
			}
		}
	}
}
