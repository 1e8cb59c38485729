/*
 * Provides an implementation of BookServiceListener in which every shown callback has an empty
 * body, so a caller can extend it and override only the store responses it cares about. Each
 * callback receives its result together with an error or status code, a message and the
 * EventObject of the request that produced it. Nothing is stored, and calls have no effect unless
 * a subclass overrides them.
 */
package jp.co.sydatra.base.ebook.util.simplelistener;

import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.net.store.BookServiceListener;

/**
 * Every override here ignores all of its arguments. A subclass that overrides one method leaves
 * the others silent.
 */
public class SimpleBookServiceListener implements BookServiceListener{

    /**
     * The search and list callbacks (word search, EXS search, plain search, wish list, featured,
     * recommended, ranking) deliver one PageProgram of results along with a code and a message.
     */
    @Override
    public void onWordSearchBooks(PageProgram pageprogram, int errorcode, String errormessage, EventObject eventobject) {
    }

    @Override
    public void onSearchBooksEXS(PageProgram pageprogram, int errorcode, String errormessage, EventObject eventobject) {
    }

    @Override
    public void onSearchBooks(PageProgram pageprogram, int errorcode, String errormessage, EventObject eventobject) {
    }

    /**
     * Write operations such as rating registration and wish list add or delete report only a
     * success flag, with no result object.
     */
    @Override
    public void onRegisterBookRating(boolean isSuccess, int errorcode, String errormessage, EventObject eventobject) {
    }

    @Override
    public void onGetWishList(PageProgram pageprogram, int errorcode, String errormessage, EventObject eventobject) {
    }

    @Override
    public void onDeleteWishList(boolean isSuccess, int errorcode, String errormessage, EventObject eventobject) {
    }

    @Override
    public void onAddWishList(boolean isSuccess, int errorcode, String errormessage, EventObject eventobject) {
    }

    /**
     * The URL-related callbacks use status code and status message names instead of error code and
     * error message, and their last argument is named requestEvent.
     */
    @Override
    public void onGetSampleFileUrlList(List<FileInformation> fileInformations, int statusCode, String statusMessage, EventObject requestEvent) {
    }

    /**
     * isExists arrives next to the URL, so an override can check it before using the url argument.
     */
    @Override
    public void onGetStoreItemDetailUrl(String url, boolean isExists, int statusCode, String statusMessage, EventObject requestEvent) {
    }

    @Override
    public void onConvertStoreItemDetailUrl(String url, boolean isExists, int statusCode, String statusMessage, EventObject requestEvent) {
    }

    @Override
    public void onGetCartUrl(String url, int statusCode, String statusMessage, EventObject requestEvent) {
    }

    @Override
    public void onGetProgramDetail(ProgramDetail programDetail, int errorcode, String errormessage, EventObject eventobject) {
    }

    /**
     * The rating query returns the book id and whether a rating is registered, not a rating value.
     */
    @Override
    public void onGetBookRating(int bookId, boolean isRegister, int errorcode, String errormessage, EventObject eventobject) {
    }

    @Override
    public void onGetFeaturedBooks(PageProgram pageprogram, int errorcode, String errormessage, EventObject eventobject) {

    }

    @Override
    public void onGetRecommendBooks(PageProgram pageprogram, int errorcode, String errormessage, EventObject eventobject) {

    }

    @Override
    public void onGetRanking(PageProgram pageprogram, int errorcode, String errormessage, EventObject eventobject) {

    }
}
