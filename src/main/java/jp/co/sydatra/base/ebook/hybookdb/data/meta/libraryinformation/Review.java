/*
 * Plain mutable holder for one review: a string id, a Calendar post date, an int rating, a
 * reviewer string and the review text. Unlike the other types here it is not Parcelable. It has
 * only the implicit no-arg constructor, so unset fields read as null, or 0 for the rating.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import java.util.Calendar;

/**
 * レビューObj
 */
public class Review {
    private String reviewId;
    private Calendar postDate;
    private int rating;
    private String reviewer;
    private String review;

    /**
     * The Calendar is returned and stored by reference, so mutating it changes this review's date.
     */
    public Calendar getPostDate() {
        return postDate;
    }

    public int getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public String getReviewId() {
        return reviewId;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setPostDate(Calendar postDate) {
        this.postDate = postDate;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

}
