/*
 * Parcelable record of one received notification: text, media URLs and local paths, two long
 * dates, ids, action buttons, a content-type int and an extended property. writeToParcel and the
 * Parcel constructor list the same fifteen values in the same order, and both must change
 * together. The Context field is never written, so an instance rebuilt from a Parcel has a null
 * context. The non-parcel constructors fill fields through setters but never set the three URL
 * fields.
 */
package jp.co.sydatra.lansatra.history;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class RFContent implements Parcelable {
    public static final Creator<RFContent> CREATOR = new Creator<RFContent>() {
        @Override
        public RFContent createFromParcel(Parcel in) {
            return new RFContent(in);
        }

        @Override
        public RFContent[] newArray(int size) {
            return new RFContent[size];
        }
    };
    private String title;
    private String message;
    private String imageUrl;
    private String imagePath;
    private String movieUrl;
    private String moviePath;
    private String gifUrl;
    private String gifPath;
    private long notificationDate;
    private long receivedDate;
    private String notificationId;
    private String eventId;
    /**
     * May be null. writeTypedArray writes a length of -1 for null, and createTypedArray turns that
     * back into null.
     */
    private ActionButton[] actionButtonArray;
    private int contentType;
    private String extendedProperty;
    /**
     * Kept in memory only and not parceled.
     */
    private Context context;

    /**
     * Field order must match writeToParcel exactly. context is not restored here and stays null.
     */
    protected RFContent(Parcel in) {
        title = in.readString();
        message = in.readString();
        imageUrl = in.readString();
        imagePath = in.readString();
        movieUrl = in.readString();
        moviePath = in.readString();
        gifUrl = in.readString();
        gifPath = in.readString();
        notificationDate = in.readLong();
        receivedDate = in.readLong();
        notificationId = in.readString();
        eventId = in.readString();
        // Rebuilds each ActionButton with its own CREATOR, so ActionButton's parcel order matters
        // here too.
        actionButtonArray = in.createTypedArray(ActionButton.CREATOR);
        contentType = in.readInt();
        extendedProperty = in.readString();
    }

    /**
     * Leaves every other field at its default: null strings, 0 dates and contentType 0. Callers
     * fill them in with setters.
     */
    public RFContent(Context context) {
        this.context = context;
    }

    /**
     * Older form: eventId is forced to "", extendedProperty stays null, and imageUrl, movieUrl and
     * gifUrl are not set.
     */
    @Deprecated
    public RFContent(Context context, String title, String message, String imagePath, String gifPath, String moviePath, long notificationDate, long receivedDate, String notificationId, ActionButton[] actionButtonArray, int contentType) {
        setTitle(title);
        setMessage(message);
        setImagePath(imagePath);
        setMoviePath(moviePath);
        setGifPath(gifPath);
        setNotificationDate(notificationDate);
        setReceivedDate(receivedDate);
        setNotificationId(notificationId);
        setEventId("");
        setActionButtonArray(actionButtonArray);
        setContentType(contentType);
        this.context = context;
    }

    /**
     * Takes eventId and extendedProperty as arguments. imageUrl, movieUrl and gifUrl still stay
     * null until their setters are called.
     */
    public RFContent(Context context, String title, String message, String imagePath, String gifPath, String moviePath, long notificationDate, long receivedDate, String notificationId, String eventId, ActionButton[] actionButtonArray, int contentType, String extendedProperty) {
        setTitle(title);
        setMessage(message);
        setImagePath(imagePath);
        setMoviePath(moviePath);
        setGifPath(gifPath);
        setNotificationDate(notificationDate);
        setReceivedDate(receivedDate);
        setNotificationId(notificationId);
        setEventId(eventId);
        setActionButtonArray(actionButtonArray);
        setContentType(contentType);
        setExtendedProperty(extendedProperty);
        this.context = context;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored array reference itself, so changing its elements changes this object.
     */
    public ActionButton[] getActionButtonArray() {
        return actionButtonArray;
    }

    public void setActionButtonArray(ActionButton[] actionButtonArray) {
        this.actionButtonArray = actionButtonArray;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getExtendedProperty() {
        return extendedProperty;
    }

    public void setExtendedProperty(String extendedProperty) {
        this.extendedProperty = extendedProperty;
    }

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMoviePath() {
        return moviePath;
    }

    public void setMoviePath(String moviePath) {
        this.moviePath = moviePath;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public void setMovieUrl(String movieUrl) {
        this.movieUrl = movieUrl;
    }

    public long getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(long notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public long getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(long receivedDate) {
        this.receivedDate = receivedDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(imageUrl);
        dest.writeString(imagePath);
        dest.writeString(movieUrl);
        dest.writeString(moviePath);
        dest.writeString(gifUrl);
        dest.writeString(gifPath);
        dest.writeLong(notificationDate);
        dest.writeLong(receivedDate);
        dest.writeString(notificationId);
        dest.writeString(eventId);
        // Each button is written with its own writeToParcel using the same flags.
        dest.writeTypedArray(actionButtonArray, flags);
        dest.writeInt(contentType);
        // extendedProperty is the last value in the parcel. A new field must be appended here and
        // read at the same position in the Parcel constructor.
        dest.writeString(extendedProperty);
    }
}
