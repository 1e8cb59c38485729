/*
 * Builds and drives the dialog shown when the reader runs past the end or start of a book in the
 * viewer. It offers rating, tweeting, the start-page reset option, series and author
 * notifications, and an action for the adjacent title. onCreateDialog inflates the layout and
 * wires each control. It then asks the activity's LastPageInformation for the next or previous
 * title, and the listener hands each result to setBookInformation. That method picks the action
 * button's label, colour and click target from the title's status. A downloader listener
 * registered while the dialog lives updates the progress bar and button as the adjacent title
 * downloads. The download is matched through the shared nextBookId field.
 */
package jp.co.sydatra.ebook.view.page;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.net.app.NotificationService;
import jp.co.sydatra.base.ebook.net.library.RegetThumbnailService;
import jp.co.sydatra.base.ebook.net.meta.notifications.AuthorNotification;
import jp.co.sydatra.base.ebook.net.meta.notifications.NetBookNotificationSettings;
import jp.co.sydatra.base.ebook.net.meta.notifications.SeriesNotification;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LastPageInformation;
import jp.co.sydatra.base.ebook.util.LastPageInformationListener;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleNotificationServiceListener;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.RegisterRatePoint;
import jp.co.sydatra.base.ebook.view.SwipeDismissTouchListener;
import jp.co.sydatra.base.ebook.view.TweetActivity;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryDialogFragment;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.page.ViewerAppendixFactoryProvider;
import jp.co.sydatra.base.ebook.view.page.ViewerRelayActivity;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;

/**
 * Dialog fragment that reads its book id, mode and optional prefetched title data from its
 * arguments. It depends on being hosted by a ViewerActivity, since getViewerActivity casts the
 * host activity to that type.
 */
public class ViewerAppendixFragment extends BaseDialogFragment {
  /**
   * Static factory that packs the book id, the mode value "over" and the optional
   * CheckNextTitleData into the argument keys "bookId", "over" and "data". onCreateDialog,
   * onResume and setBookInformation read the fragment's arguments back under these keys.
   */
  public static ViewerAppendixFactoryProvider.ViewerAppendixFactory factory =
      new ViewerAppendixFactoryProvider.ViewerAppendixFactory() {
    @Override
    public BaseDialogFragment createAppendixForBookId(int id, int over, CheckNextTitleData data) {
      Bundle args = new Bundle();
      args.putInt("bookId", id);
      args.putInt("over", over);
      args.putParcelable("data", data);
      final BaseDialogFragment dialog = new ViewerAppendixFragment();
      dialog.setArguments(args);
      return dialog;
    }
  };

  /**
   * Borrowed from the viewer activity. Its single listener is set in onCreateDialog and may be
   * swapped for a download-oriented one after a bookshelf registration succeeds.
   */
  private LastPageInformation lastPageInformation;
  /**
   * Kept so setBookInformation can check isShowing before starting a network image load with
   * Glide.
   */
  private Dialog dialog;
  private TextView infoView;
  private LinearLayout nextLayout;
  private LinearLayout storeStoppedLayout;
  private TextView addWishListButton;
  private TextView addedWishListButton;
  private TextView actionButton;
  private TextView actionSubtitle;
  private TextView goSampleButton;
  private TextView titleView;
  /**
   * Id of the adjacent title, overwritten by every check result. The downloader callbacks compare
   * against it to ignore other books, and downloadNextBook only inspects the format when it is
   * above -1. It starts at 0 until a result arrives.
   */
  private int nextBookId;
  private ImageView thumbnailView;
  private ProgressBar dlProgress;
  private LinearLayout beforeLoading;
  /**
   * Created and registered once per instance in onCreateDialog and unregistered in onDismiss. The
   * null check keeps a second onCreateDialog call from adding a duplicate.
   */
  private HttpDownloaderProxy.HttpDownloaderProxyListener mDownloaderListener = null;
  /**
   * Set by downloadNextBook for formats that allow reading before the download finishes. The
   * downloading callback uses it to decide whether to switch the button to "read" once the
   * received size passes the threshold.
   */
  private boolean isProgressive = false;
  /**
   * Records that a thumbnail has been applied. onResume uses it so the argument data is shown only
   * on the first resume and not again each time the fragment resumes.
   */
  private boolean isThumbnailLoaded = false;

  /**
   * Obtained from the viewer activity and used for the book title, the stored rate, saving a new
   * rate, the file format and the purchased check.
   */
  RegisterRatePoint registerRatePoint;

  /**
   * Builds the dialog in a fixed order. It reads the arguments, creates the view, registers the
   * downloader listener, wires the controls and installs the LastPageInformation listener. Only
   * after that does it trigger a check or rely on onResume for the argument data. The listener
   * must be installed before checkNextInfo or checkBeforeInfo is called, so that results reach
   * this dialog.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // 引数取得
    final int bookId = getArguments().getInt("bookId");
    final int over = getArguments().getInt("over");
    final CheckNextTitleData argData = getArguments().getParcelable("data");

    // LastPageInformationの取得
    lastPageInformation = getViewerActivity().getLastPageInformation();

    // 評価部分
    registerRatePoint = getViewerActivity().getRegisterRatePoint();

    // ダイアログ作成
    dialog = new Dialog(getActivity(), R.style.CustomDialog);
    // The layout is inflated without a parent and becomes the dialog's content. Every findViewById
    // below searches this view tree.
    final View layout = View.inflate(getActivity(), jp.co.sydatra.ebook.R.layout.viewer_appendix, null);
    dialog.setContentView(layout);
    dialog.setCanceledOnTouchOutside(true);

    // ダウンロードリスナーの作成
    if (null == mDownloaderListener) {
      // Must be registered before any download request is issued from this dialog, otherwise
      // progress and completion events for nextBookId would not reach the button.
      mDownloaderListener = createDownloadListener();
      Application.getDownloader().addDownloaderListener(mDownloaderListener);
    }

    // ダイアログが出ている際にボリュームキーを押すと終了する
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Volume keys close the dialog on key release. Returning true consumes the event, so the
        // key press is not passed on to other handlers.
        if (event.getAction() == KeyEvent.ACTION_UP) {
          switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
              ViewerAppendixFragment.this.dismiss();
            }
            return true;
          }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
          // The key-down of a volume key is also consumed with no action. This keeps the press
          // from being handled elsewhere while the dismissal waits for the matching key-up.
          switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
            }
            return true;
          }
        }

        // Any other key or action returns false and is left to the dialog's default handling.
        return false;
      }
    });

    // スワイプで終了
    layout.setFocusableInTouchMode(true);
    // A swipe on the whole layout hides it and dismisses the fragment. An empty string is passed
    // as the token.
    layout.setOnTouchListener(
        new SwipeDismissTouchListener(
            layout,
            "",
            new SwipeDismissTouchListener.DismissCallbacks() {

              @Override
              public boolean canDismiss(Object token) {
                // Swiping is allowed exactly when the fragment is cancelable, so a non-cancelable
                // dialog ignores the gesture.
                return isCancelable();
              }

              @Override
              public void onDismiss(View view, Object token) {
                view.setVisibility(View.GONE);
                dismiss();
              }
            }));

    // アクションボタンにフォーカスをセットしてボタンの選択状態にする
    actionButton = (TextView) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_next_button_action);
    // The action button is made focusable in touch mode and takes focus, so it starts in its
    // selected state.
    actionButton.setFocusable(true);
    actionButton.setFocusableInTouchMode(true);
    actionButton.requestFocus();

    storeStoppedLayout =
        (LinearLayout) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_next_button_store_stopped);

    addWishListButton =
        (TextView) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_next_button_add_wishlist);
    addedWishListButton =
        (TextView) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_next_button_added_wishlist);
    goSampleButton =
        (TextView) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_next_button_go_sample);
    actionSubtitle = (TextView) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_section_next_explain);
    dlProgress = (ProgressBar) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_next_progress);
    thumbnailView = (ImageView) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_next_image_cover);
    infoView = (TextView) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_info_title);
    titleView = (TextView) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_section_next_title);
    nextLayout = (LinearLayout) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_section_next);
    beforeLoading = (LinearLayout) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_before_wait);

    // Mode values at or above the rewind-over constant take the rewind path. There the rewind
    // close button is shown, the rate, reset and notification sections are hidden, and the
    // "before" loading view stays visible until a result replaces it.
    if (over
        >= ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_REWIND_OVER) {
      // 巻き戻しモードの時は
      layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_button_close_rewind).setVisibility(View.VISIBLE);
      layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_button_close_rewind)
          .setOnClickListener(
              new View.OnClickListener() {

                public void onClick(View v) {
                  dismiss();
                }
              });

      // 特殊なセクションを消す
      layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_section_rate).setVisibility(View.GONE);
      layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_section_reset).setVisibility(View.GONE);
      layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_section_notification).setVisibility(View.GONE);

      // 読み込み中のビューを更新する
      beforeLoading.setVisibility(View.VISIBLE);
    }
    else {
      // In every other mode the loading view is hidden and the notification section is filled from
      // the server.
      beforeLoading.setVisibility(View.GONE);

      final View finalLayout = layout;

      // Runs before any title check and works independently of it, updating only the notification
      // section.
      loadAndUpdateBookNotificationSettings(finalLayout, bookId);
    }

    layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_button_close)
        .setOnClickListener(
            new View.OnClickListener() {

              public void onClick(View v) {
                // Records that the user closed the viewer explicitly before dismissing, unlike the
                // other close paths here.
                PropertyUtil.setViewerCloseByUser(true);
                dismiss();
              }
            });

    CheckBox resetCheckBox = (CheckBox) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_button_reset);
    // The checkbox mirrors the stored start-page-first preference, and each toggle writes it
    // straight back.
    resetCheckBox.setChecked(PropertyUtil.isStartPageFirst());
    resetCheckBox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PropertyUtil.setStartPageFirst(isChecked);
          }
        });

    final String title = registerRatePoint.getRateBookTitle(bookId);
    // The stored rate point is halved with integer division to fit a 5-star bar. For example, a
    // stored 7 becomes 3 stars and a stored 10 becomes 5.
    final int libRatePoint = registerRatePoint.getRatePoint(bookId) / 2;

    RatingBar ratingBar = (RatingBar) layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_rate_stars);
    ratingBar.setNumStars(5);
    ratingBar.setRating(libRatePoint);
    ratingBar.setStepSize(0.5f);
    ratingBar.setOnRatingBarChangeListener(
        new RatingBar.OnRatingBarChangeListener() {
          @Override
          public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // The bar is snapped down to whole stars. For example, a touch at 3.5 shows 3, and the
            // value passed on is the original float cast to int, also 3.
            ratingBar.setRating((float) Math.floor(rating));
            registerRatePoint.setSelectedBooksRatePoint(null, null, (int) rating, bookId);
          }
        });

    View btnRateStore = layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_rate_button_store);
    btnRateStore.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
            Intent intent = new Intent(getActivity(), StoreActivity.class);
            intent.putExtra("review", bookId);
            startActivity(intent);
          }
        });
    // The store review link appears only when store links are enabled in the build constants and
    // the store is not flagged as stopped.
    if (HyBookDefine.STORE_LINK && !PropertyUtil.isStoreStopped()) {
      btnRateStore.setVisibility(View.VISIBLE);
    }
    else {
      btnRateStore.setVisibility(View.GONE);
    }

    layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_button_close_book)
        .setOnClickListener(
            new View.OnClickListener() {

              public void onClick(View v) {
                dismiss();

                // Asks the viewer activity over the event bus to close the current book, passing 0
                // and false rather than a next book id.
                Bus.getInstance()
                    .post(
                        new ViewerActivity.CloseBookRequest(
                                0,
                                false));
              }
            });

    // Handles results for the check triggered below, as well as download and registration results
    // caused by the action button.
    lastPageInformation.setListener(
        new LastPageInformationListener() {

          @Override
          public void onCheckNextInfo(final CheckNextTitleData info) {
            if (getActivity() == null) {
              return;
            }

            // The tweet button gets its handler only when a next-title result arrives. In the
            // argument-data path it is wired directly further down.
            layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_rate_button_tweet)
                .setOnClickListener(
                    new View.OnClickListener() {

                      @Override
                      public void onClick(View v) {
                        rateTweet(bookId, title);
                      }
                    });

            // With no network the next-title section is hidden here. setBookInformation then shows
            // the result's message.
            switch (info.getStatus()) {
              case NEXT_NETWORK_UNCONNECTED:
                nextLayout.setVisibility(View.GONE);
                break;

              default:
                break;
            }

            setBookInformation(info);
          }

          @Override
          public void onCheckBeforeInfo(final CheckNextTitleData info) {
            if (getActivity() == null) {
              return;
            }

            setBookInformation(info);
          }

          @Override
          public void onDownloadRequestBook(Boolean downloadFlag) {
            // A true flag starts the "requested" button state for nextBookId, and any other value
            // closes the dialog.
            if (downloadFlag == true) {
              downloadNextBook();
            }
            else {
              dismiss();
            }
          }

          @Override
          public void onRegistToBookshelf(int result) {
            // A positive result means the cloud title was added to the bookshelf. The adjacent
            // title is then checked again to obtain its bookshelf id for download, and a result of
            // 0 or less closes the dialog.
            if (result > 0) {
              if (over
                      != ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_REWIND_OVER
                  && over
                      != ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_REWIND_LEFT_MENU) {
                // Modes other than the two rewind values re-check the next title, while the rewind
                // values re-check the previous one.
                lastPageInformation.checkNextInfo(bookId);
              }
              else {
                lastPageInformation.checkBeforeInfo(bookId);
              }
              // Replaces the display listener so that the next check result is turned directly
              // into a download request for the returned id instead of redrawing the dialog. Its
              // registration callback ignores further results.
              lastPageInformation.setListener(
                  new LastPageInformationListener() {
                    @Override
                    public void onCheckNextInfo(CheckNextTitleData info) {
                      nextBookId = info.getBookIdNext();
                      lastPageInformation.downloadRequestBook(info.getBookIdNext());
                    }

                    @Override
                    public void onCheckBeforeInfo(CheckNextTitleData info) {
                      nextBookId = info.getBookIdNext();
                      lastPageInformation.downloadRequestBook(nextBookId);
                    }

                    @Override
                    public void onDownloadRequestBook(Boolean downloadFlag) {
                      if (downloadFlag == true) {
                        downloadNextBook();
                      }
                      else {
                        dismiss();
                      }
                    }

                    @Override
                    public void onRegistToBookshelf(int result) {
                    }
                  });
            }
            else {
              // A failed or empty registration closes the dialog instead of leaving a stale cloud
              // button.
              dismiss();
            }
          }
        });

    // Without prefetched data the forward modes check the next title and every other mode checks
    // the previous one. The header text is chosen to match.
    if (null == argData) {
      if (over
              == ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_FORWARD_OVER
          || over
              == ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_FORWARD_LEFT_MENU) {
        lastPageInformation.checkNextInfo(bookId);
        infoView.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_section_next);
      }
      else {
        lastPageInformation.checkBeforeInfo(bookId);
        infoView.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_section_before);
      }
    }
    else {
      // With prefetched data no check is issued. The tweet button is wired here, and the data is
      // displayed in onResume once the dialog's views exist.
      layout.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_rate_button_tweet)
          .setOnClickListener(
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  rateTweet(bookId, title);
                }
              });

      if (over
              == ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_FORWARD_OVER
          || over
              == ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_FORWARD_LEFT_MENU) {
        infoView.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_section_next);
      }
      else {
        infoView.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_section_before);
      }
    }

    // The returned dialog is the one kept in the field, which setBookInformation later tests with
    // isShowing.
    return dialog;
  }

  @Override
  public void onResume() {
    // Displays prefetched argument data here, because setBookInformation looks up views through
    // getDialog(). isThumbnailLoaded is set afterwards so a later resume does not redraw it.
    super.onResume();

    // 引数にデータがある場合はここで表示する
    final CheckNextTitleData argData = getArguments().getParcelable("data");

    if (argData != null && isThumbnailLoaded == false) {
      setBookInformation(argData);
      isThumbnailLoaded = true;
    }
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    // Unregisters the downloader listener so no further download events reach this dialog's views
    // once it is dismissed.
    super.onDismiss(dialog);

    // ダウンロードのリスナーを解除
    if (null != mDownloaderListener) {
      Application.getDownloader().removeDownloaderListener(mDownloaderListener);
    }
  }

  private ViewerActivity getViewerActivity() {
    // Casts the host activity, so the fragment must be attached to a ViewerActivity when this is
    // called.
    return (ViewerActivity) getActivity();
  }

  /**
   * Reads the book's title id, item id and author names from the viewer database and asks the
   * server for notification settings. A missing title or item id hides the whole notification
   * section without a request. Otherwise the series button and author rows are set up or hidden
   * separately, depending on which parts the reply contains.
   */
  private void loadAndUpdateBookNotificationSettings(View view, int bookId) {
    ViewerDatabaseProxy dbProxy = getViewerActivity().getDatabaseProxy();
    String[] authors = getAuthorArray(bookId, dbProxy);
    String titleId = dbProxy.getTitleId(bookId, null);
    String itemId = dbProxy.getItemId(bookId, null);

    if (titleId == null || itemId == null) {
      view.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_section_notification).setVisibility(View.GONE);
      return;
    }

    NotificationService notificationService = new NotificationService();
    notificationService.getBookNotificationSettings(
        titleId,
        authors,
        new SimpleNotificationServiceListener() {
          @Override
          public void onGetBookNotificationSettings(
              NetBookNotificationSettings settings, int code, String error, EventObject object) {
            // The section is hidden only when the call reports a non-zero code and returns no
            // settings. A non-zero code that still carries settings is displayed.
            if (code != 0 && settings == null) {
              view.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_section_notification)
                  .setVisibility(View.GONE);
              return;
            }

            // No series setting hides only the series button. The author part is handled on its
            // own below.
            SeriesNotification seriesNotification = settings.getSeriesNotification();
            if (seriesNotification != null) {
              setupSeriesNotificationView(view, seriesNotification, itemId);
            }
            else {
              view.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_button_series).setVisibility(View.GONE);
            }

            // A null or empty author array hides the author row, so setupAuthorNotificationView
            // always receives at least one entry.
            AuthorNotification[] authorsNotifications = settings.getAuthorsNotification();
            if (authorsNotifications != null && authorsNotifications.length > 0) {
              setupAuthorNotificationView(view, authorsNotifications, itemId);
            }
            else {
              view.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_author_notification).setVisibility(View.GONE);
            }
          }
        });
  }

  /**
   * Shows the series toggle as on when the setting has a non-empty setting id, then wires it to
   * enable or disable the subscription.
   */
  private void setupSeriesNotificationView(View view, SeriesNotification seriesNotification,
      String itemId) {
    boolean selected = seriesNotification.getSettingId() != null && !seriesNotification
        .getSettingId().isEmpty();
    View btnSeries = view.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_button_series);
    ViewUtil.setViewChecked(btnSeries, selected);
    btnSeries.setEnabled(true);
    // The button is disabled on tap so repeated taps cannot start overlapping requests. It is
    // re-enabled in every completion path of the enable and disable calls. The current selected
    // state picks which request to send.
    btnSeries.setOnClickListener(v -> {
      v.setEnabled(false);
      if (!v.isSelected()) {
        enableSeriesNotification(v, itemId, seriesNotification);
      }
      else {
        disableSeriesNotification(v, seriesNotification);
      }
    });
  }

  /**
   * Subscribes to series notifications for the item. Only a zero code with a non-null id marks the
   * button on and stores the id for a later disable.
   */
  private void enableSeriesNotification(View view, String itemId,
      SeriesNotification seriesNotification) {
    NotificationService notificationService = new NotificationService();
    notificationService.enableSeriesNotification(itemId, new SimpleNotificationServiceListener() {
      @Override
      public void onEnableSeriesNotification(String id, int code, String error, EventObject object) {
        if (code == 0 && id != null) {
          ViewUtil.setViewChecked(view, true);
          seriesNotification.setSettingId(id);
        }
        // Re-enabled whether or not the request succeeded, so a failure leaves the previous
        // checked state and lets the user retry.
        view.setEnabled(true);
      }
    });
  }

  /**
   * Unsubscribes using the stored setting id. Without an id there is nothing to cancel, so the
   * button is re-enabled and no request is sent.
   */
  private void disableSeriesNotification(View view,
      SeriesNotification selectedSeriesNotification) {
    String notificationId = selectedSeriesNotification.getSettingId();
    if (notificationId == null || notificationId.isEmpty()) {
      view.setEnabled(true);
      return;
    }
    NotificationService notificationService = new NotificationService();
    notificationService.disableSeriesNotification(notificationId, new SimpleNotificationServiceListener() {
      @Override
      public void onDisableSeriesNotification(boolean success, int code, String error, EventObject object) {
        // Only a zero code with success clears the check mark and the stored id. Otherwise the id
        // stays, so a retry targets the same setting.
        if (code == 0 && success) {
          ViewUtil.setViewChecked(view, false);
          selectedSeriesNotification.setSettingId(null);
        }
        view.setEnabled(true);
      }
    });
  }

  /**
   * Collects the non-null author names for the book. A null or empty database result gives an
   * empty array instead of null, so callers can pass it straight to the service.
   */
  private String[] getAuthorArray(int bookId, ViewerDatabaseProxy dbProxy) {
    List<Author> authorArray = dbProxy.getAuthorArray(bookId, false, null);
    if (authorArray == null || authorArray.isEmpty()) {
      return new String[0];
    }
    List<String> authors = new ArrayList<>();
    for (Author author : authorArray) {
      // Null entries and entries without a name are skipped. Three authors with one unnamed, for
      // example, give an array of two names.
      if (author != null && author.getName() != null) {
        authors.add(author.getName());
      }
    }

    return authors.toArray(new String[0]);
  }

  /**
   * The first author in the reply gets the main row and toggle. Any further authors go into a
   * collapsible list backed by OtherAuthorAdapter and sharing the same item id. A copy of the
   * array is made so the first element can be removed from the list without changing the caller's
   * array.
   */
  private void setupAuthorNotificationView(View view, AuthorNotification[] authorNotifications,
      String itemId) {
    ArrayList<AuthorNotification> authorsList = new ArrayList<>(Arrays.asList(authorNotifications));
    // The caller guarantees a non-empty array, so index 0 exists.
    AuthorNotification author = authorsList.get(0);
    TextView txtAuthor = view.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_author);
    txtAuthor.setText(author.getName());
    View btnAuthor = view.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_button_author);
    ViewUtil.setViewChecked(btnAuthor, author.getSettingId() != null && !author.getSettingId().isEmpty());
    btnAuthor.setEnabled(true);
    btnAuthor.setOnClickListener(v -> {
      v.setEnabled(false);
      if (!v.isSelected()) {
        enableAuthorNotification(v, itemId, author);
      }
      else {
        disableAuthorNotification(v, author);
      }
    });

    // With a single author the extra list stays hidden and no adapter is created.
    if (authorsList.size() <= 1) {
      return;
    }

    // Removes the author already shown in the main row. Four authors, for example, leave three in
    // the adapter.
    authorsList.remove(0);

    view.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_author_other_list).setVisibility(View.VISIBLE);
    setupOtherAuthorsToggle(view);

    RecyclerView recyclerView = view.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_author_recyclerview);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
        LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(linearLayoutManager);
    // Asks the list's parent not to intercept its touch events, so scrolling the author list is
    // not taken over by the enclosing layout.
    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
    OtherAuthorAdapter adapter = new OtherAuthorAdapter(authorsList, itemId);
    recyclerView.setAdapter(adapter);
  }

  /**
   * The "other authors" row toggles the list and rotates its arrow icon. The expanded flag is kept
   * in the row's tag, starting collapsed.
   */
  private void setupOtherAuthorsToggle(View view) {
    View otherAuthor = view.findViewById(jp.co.sydatra.ebook.R.id.other_author);
    ImageView expandable = view.findViewById(jp.co.sydatra.ebook.R.id.other_author_expandable);
    View recyclerView = view.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_author_recyclerview);

    otherAuthor.setTag(Boolean.valueOf(false));
    otherAuthor.setOnClickListener(v -> {
      boolean expanded = !(Boolean) v.getTag();
      v.setTag(Boolean.valueOf(expanded));

      // The arrow turns to 360 degrees when expanded and back to 270 when collapsed. The list is
      // shown or removed from layout to match.
      float rotation = expanded ? 360 : 270;
      expandable.animate().rotation(rotation).start();
      recyclerView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    });
  }

  /**
   * Subscribes to notifications for this author's name under the item id. The same success rule
   * applies as for series: zero code and a non-null id.
   */
  private void enableAuthorNotification(View view, String itemId, AuthorNotification author) {
    NotificationService notificationService = new NotificationService();
    notificationService.enableAuthorNotification(itemId, author.getName(), new SimpleNotificationServiceListener() {
      @Override
      public void onEnableAuthorNotification(String id, int code, String error, EventObject object) {
        if (code == 0 && id != null) {
          ViewUtil.setViewChecked(view, true);
          author.setSettingId(id);
        }
        view.setEnabled(true);
      }
    });
  }

  /**
   * Cancels the author subscription by its stored setting id. It re-enables the button without a
   * request when no id is stored.
   */
  private void disableAuthorNotification(View view, AuthorNotification author) {
    String notificationId = author.getSettingId();
    if (notificationId == null || notificationId.isEmpty()) {
      view.setEnabled(true);
      return;
    }

    NotificationService notificationService = new NotificationService();
    notificationService.disableAuthorNotification(notificationId, new SimpleNotificationServiceListener() {
      @Override
      public void onDisableAuthorNotification(boolean success, int code, String error, EventObject object) {
        if (code == 0 && success) {
          ViewUtil.setViewChecked(view, false);
          author.setSettingId(null);
        }
        view.setEnabled(true);
      }
    });
  }

  /**
   * Central renderer for a title check result. It records the adjacent book id, shows its title,
   * then picks one branch by status that sets the action button's label, colour and click
   * behaviour and the thumbnail. Every branch returns, so only one layout applies per call. Later
   * results overwrite earlier ones.
   */
  private void setBookInformation(CheckNextTitleData info) {
    // Stored before anything else, because the action buttons and the downloader listener both
    // refer to this field rather than to the result object.
    nextBookId = info.getBookIdNext();
    titleView.setText(info.getTitleNext());

    // Each case below returns on its own, so none falls through into the next.
    switch (info.getStatus()) {
      case NEXT_NETWORK_UNCONNECTED:
      case NEXT_UNKNOWN:
        nextLayout.setVisibility(View.GONE);
        // Views are looked up through getDialog(), so this must run after the dialog has been
        // created. onResume and the listener callbacks meet that requirement.
        getDialog()
            .findViewById(jp.co.sydatra.ebook.R.id.progress_before_loading)
            .setVisibility(View.GONE);
        // 前の作品の時はBeforeLoadingを表示して、エラーでも×で閉じられるようにする
        if (getArguments().getInt("over")
            == ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_REWIND_OVER) {
          // Only the plain rewind-over mode shows the loading area with its own close button and
          // the message. Leaving it visible keeps a way to close the dialog even on an error
          // result.
          beforeLoading.setVisibility(View.VISIBLE);
          getDialog().findViewById(jp.co.sydatra.ebook.R.id.btn_before_dialog_close).setVisibility(View.VISIBLE);
          getDialog()
              .findViewById(jp.co.sydatra.ebook.R.id.btn_before_dialog_close)
              .setOnClickListener(
                  new View.OnClickListener() {

                    public void onClick(View v) {
                      ViewerAppendixFragment.this.dismiss();
                    }
                  });
          ((TextView) getDialog().findViewById(jp.co.sydatra.ebook.R.id.textView_before_loading))
              .setText(info.getMessage());
          return;
        }

        ((TextView) getDialog().findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_section_next_explain))
            .setText(info.getMessage());
        // In every other mode the message goes into the explanation text under the next-title
        // section.
        return;

      case NEXT_DLCOMP:
        {
          // Already downloaded: the button opens the title directly, passing false as the renew
          // flag.
          beforeLoading.setVisibility(View.GONE);
          nextLayout.setVisibility(View.VISIBLE);
          actionButton.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_action_read);
          actionButton.setBackgroundResource(jp.co.sydatra.ebook.R.color.viewer_appendix_button_back_blue);
          actionButton.setOnClickListener(
              new View.OnClickListener() {

                public void onClick(View v) {
                  // Opening closes the current book through the bus, carrying the new id, and then
                  // dismisses this dialog.
                  openNextBook(info.getBookIdNext(), false);
                  ViewerAppendixFragment.this.dismiss();
                }
              });

          actionSubtitle.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_subtitle_read);

          // A local thumbnail is applied only if the file decodes. A missing or unreadable file
          // leaves the previous image in place.
          if (BitmapFactory.decodeFile(info.getNextTitleThumbnailPath()) != null) {
            thumbnailView.setImageBitmap(
                BitmapFactory.decodeFile(info.getNextTitleThumbnailPath()));
            isThumbnailLoaded = true;
          }

          return;
        }

      case NEXT_NOTDL:
        {
          beforeLoading.setVisibility(View.GONE);
          nextLayout.setVisibility(View.VISIBLE);
          actionButton.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_action_download);
          actionButton.setBackgroundResource(jp.co.sydatra.ebook.R.color.viewer_appendix_button_back_orange);
          actionButton.setOnClickListener(
              new View.OnClickListener() {

                public void onClick(View v) {
                  // Connectivity is checked again on tap. Offline shows a red network error and
                  // sends nothing, while online sends a download request and resets the subtitle
                  // to grey.
                  if (!NetworkUtil.isNetworkConnected()) {
                    actionSubtitle.setText(R.string.error_network);
                    actionSubtitle.setTextColor(Color.RED);
                  }
                  else {
                    lastPageInformation.downloadRequestBook(nextBookId);
                    actionSubtitle.setTextColor(Color.rgb(102, 102, 102));
                  }
                }
              });

          actionSubtitle.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_subtitle_download);

          // もし通信できる環境であるならば
          if (NetworkUtil.isNetworkConnected()) {
            // サムネイル画像のパスが取得できていない場合
            if (info.getNextTitleThumbnailPath() == null
                || info.getNextTitleThumbnailPath().isEmpty()) {
              // サムネイルを再取得する
              RegetThumbnailService regetThumbnailService = new RegetThumbnailService();
              // An empty path while online triggers a new thumbnail fetch. The kind 2 branch of
              // the downloader listener is where this class sets a thumbnail from a finished
              // download.
              regetThumbnailService.regetErrorThumbnail(nextBookId);
            }
            else {
              // サムネイル画像のパスが取得された場合
              thumbnailView.setImageBitmap(
                  BitmapFactory.decodeFile(info.getNextTitleThumbnailPath()));
              isThumbnailLoaded = true;
            }
          }
          else {
            // Offline, the stored path is decoded as is, and isThumbnailLoaded is set even if
            // decoding yields nothing.
            thumbnailView.setImageBitmap(
                BitmapFactory.decodeFile(info.getNextTitleThumbnailPath()));
            isThumbnailLoaded = true;
          }
          return;
        }

      // Cloud-only title: the button registers it to the bookshelf. The registration callback then
      // re-checks the title and requests its download.
      case NEXT_INCLOUD:
        {
          beforeLoading.setVisibility(View.GONE);
          nextLayout.setVisibility(View.VISIBLE);
          actionButton.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_action_gocloud);
          actionButton.setBackgroundResource(jp.co.sydatra.ebook.R.color.viewer_appendix_button_back_green);
          actionButton.setOnClickListener(
              new View.OnClickListener() {
                public void onClick(View view) {
System.out.println("クラウドリクエスト通知 / "+nextBookId);
                  if (!NetworkUtil.isNetworkConnected()) {
                    actionSubtitle.setText(R.string.error_network);
                    actionSubtitle.setTextColor(Color.RED);
                  }
                  else {
                    // Uses the item and program ids from this result rather than nextBookId, since
                    // the title has no local book yet.
                    lastPageInformation.registToBookShelf(
                        info.getItemId(), info.getProgramId());
                    actionSubtitle.setTextColor(Color.rgb(102, 102, 102));
                  }
                }
              });

          actionSubtitle.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_subtitle_gocloud);

          // The remote cover is loaded through Glide with the app's User-Agent header, and only
          // while the dialog is showing. A result that arrives earlier leaves isThumbnailLoaded
          // false.
          if (dialog.isShowing()) {
            // サムネイルを設定する(ダイアログが表示中の時のみ実行）
            GlideUrl glideUrl =
                new GlideUrl(
                    info.getNextTitleThumbnailUrl(),
                    new LazyHeaders.Builder()
                        .addHeader("User-Agent", NetUtility.makeUserAgent())
                        .build());
            Glide.with(getActivity()).load(glideUrl).into(thumbnailView);

            isThumbnailLoaded = true;
          }

          return;
        }

      // Not purchased: with store links enabled the button opens the store page for the program.
      // Otherwise the button is made invisible while keeping its space in the layout.
      case NEXT_NOTPURCHASED:
        {
          beforeLoading.setVisibility(View.GONE);
          nextLayout.setVisibility(View.VISIBLE);

          if (HyBookDefine.STORE_LINK) {
            actionButton.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_action_buy);
            actionButton.setBackgroundResource(jp.co.sydatra.ebook.R.color.viewer_appendix_button_back_red);
            actionButton.setOnClickListener(
                new View.OnClickListener() {

                  public void onClick(View v) {
                    openStore(info.getProgramId());
                    ViewerAppendixFragment.this.dismiss();
                  }
                });
          }
          else {
            actionButton.setVisibility(View.INVISIBLE);
          }

          actionSubtitle.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_subtitle_buy);

          if (dialog.isShowing()) {
            // サムネイルを設定する(ダイアログが表示中の時のみ実行）
            GlideUrl glideUrl =
                new GlideUrl(
                    info.getNextTitleThumbnailUrl(),
                    new LazyHeaders.Builder()
                        .addHeader("User-Agent", NetUtility.makeUserAgent())
                        .build());
            Glide.with(getActivity()).load(glideUrl).into(thumbnailView);

            isThumbnailLoaded = true;
          }
          return;
        }

      // Unreleased title: the next-title section and spinner are hidden. In plain rewind-over mode
      // the whole dialog is dismissed, since there is nothing to show before this book.
      case NEXT_UNRELEASED:
        {
          nextLayout.setVisibility(View.GONE);
          getDialog()
              .findViewById(jp.co.sydatra.ebook.R.id.progress_before_loading)
              .setVisibility(View.GONE);
          // 前の作品の時は閉じる
          if (getArguments().getInt("over")
              == ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_REWIND_OVER) {
            dismiss();
            return;
          }
          return;
        }
    }
  }

  /**
   * Switches between the "add to wishlist" and "added" buttons. It does nothing when detached from
   * an activity or when the account is logged out, so both buttons keep their last state.
   */
  private void toggleWishList(boolean exist) {
    if (getActivity() != null) {
      if (!AccountUtil.isLoggedout()) { // ログアウト時は追加済みボタンの表示解除
        if (false == exist) {
          ViewerAppendixFragment.this.addWishListButton.setVisibility(View.VISIBLE);
          ViewerAppendixFragment.this.addedWishListButton.setVisibility(View.GONE);
        }
        else {
          ViewerAppendixFragment.this.addWishListButton.setVisibility(View.GONE);
          ViewerAppendixFragment.this.addedWishListButton.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Adds to the wishlist each item of the program whose type matches the store item type constant.
   * Unless the user opted out, a confirmation dialog is shown first, and its checkbox state is
   * saved as that opt-out.
   */
  private void addWishList(final ProgramDetail programDetail) {
    for (final ItemDetail itemDetail : programDetail.getItemDetailArray()) {
      if (itemDetail.getItemType()
          == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
        if (!PropertyUtil.isViewAddWishListDialog()) {
          Bundle args = new Bundle();
          args.putInt("titleId", -1);
          args.putInt("messageId", R.string.browse_dialog_add_wishlist_message);

          LibraryDialogFragment dialog = new LibraryDialogFragment();
          dialog.show(
              getParentFragmentManager(),
              14,
              args,
              new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int id) {
                  // The opt-out flag is read from the confirmation dialog's checkbox before the
                  // request, so later additions skip the dialog when it was ticked.
                  PropertyUtil.setViewAddWishListDialog(
                      ((CheckBox) dialog.getDialog().findViewById(R.id.dialog_checkbox))
                          .isChecked());
                  showAddWishListDialog(itemDetail);
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {}
              });
        }
        else {
          showAddWishListDialog(itemDetail);
        }
      }
    }
  }

  /**
   * Sends the add request for one item. Success stores the current date and shows the "added"
   * button, while failure shows an alert without changing the buttons.
   */
  private void showAddWishListDialog(final ItemDetail itemDetail) {
    BookService bookService = new BookService();
    bookService.addWishList(
        itemDetail.getItemId(),
        new SimpleBookServiceListener() {

          @Override
          public void onAddWishList(
              boolean result, int status, String errorMessage, EventObject object) {
            if (result) {
              PropertyUtil.setAddWishListDate(new Date());
              toggleWishList(true);
            }
            else {
              new AlertDialog.Builder(getActivity())
                  .setMessage(R.string.browse_dialog_add_wishlist_message_failed)
                  .setPositiveButton(R.string.browse_dialog_ok, null)
                  .show();
            }
          }
        });
  }

  /**
   * Mirror of addWishList for removal. It uses the delete confirmation text and its own opt-out
   * preference, but applies the same item type filter.
   */
  private void deleteWishList(ProgramDetail programDetail) {
    for (final ItemDetail itemDetail : programDetail.getItemDetailArray()) {
      if (itemDetail.getItemType()
          == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
        if (!PropertyUtil.isViewDeleteWishListDialog()) {
          Bundle args = new Bundle();
          args.putInt("titleId", -1);
          args.putInt("messageId", R.string.browse_dialog_delete_wishlist_message);

          LibraryDialogFragment dialog = new LibraryDialogFragment();
          dialog.show(
              getParentFragmentManager(),
              14,
              args,
              new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int id) {
                  PropertyUtil.setViewDeleteWishListDialog(
                      ((CheckBox) dialog.getDialog().findViewById(R.id.dialog_checkbox))
                          .isChecked());
                  showDeleteWishListDialog(itemDetail);
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {}
              });
        }
        else {
          showDeleteWishListDialog(itemDetail);
        }
      }
    }
  }

  /**
   * Sends the removal request for one item. Success shows the "add" button again, while failure
   * shows an alert and logs the server message.
   */
  private void showDeleteWishListDialog(ItemDetail itemDetail) {
    BookService bookService = new BookService();
    bookService.deleteWishList(
        itemDetail.getItemId(),
        new SimpleBookServiceListener() {

          @Override
          public void onDeleteWishList(
              boolean result, int status, String errorMessage, EventObject object) {
            if (result) {
              toggleWishList(false);
            }
            else {
              new AlertDialog.Builder(getActivity())
                  .setMessage(R.string.new_volume_dialog_delete_wishlist_message_failed)
                  .setPositiveButton(R.string.new_volume_dialog_ok, null)
                  .show();
              Log.e(
                  "recommend",
                  "NewVolumeDialogFragment / onDeleteWishList: " + errorMessage);
            }
          }
        });
  }

  /**
   * Opens the tweet screen with the book id and title. CLEAR_TOP with REORDER_TO_FRONT brings an
   * existing tweet activity forward instead of stacking another copy.
   */
  private void rateTweet(int bookId, String bookTitle) {
    Intent intent = new Intent(getActivity(), TweetActivity.class);
    intent.putExtra("bookId", bookId);
    intent.putExtra("book_title", bookTitle);
    intent.setFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
  }

  /**
   * Requests through the bus that the viewer close the current book and open nextBookId. The renew
   * flag is true only from the progressive-download path.
   */
  private void openNextBook(int nextBookId, boolean reNewBook) {
    Bus.getInstance()
        .post(
            new ViewerActivity.CloseBookRequest(nextBookId, reNewBook, true));
  }

  /**
   * Starts the relay activity for the program's sample, then asks the viewer to close the current
   * book with no next id.
   */
  private void openNextBookSample(String programId) {
    Intent intent =
        new Intent(getActivity().getApplicationContext(), ViewerRelayActivity.class);
    intent.putExtra("programId", programId);
    getActivity().startActivity(intent);

    Bus.getInstance()
        .post(
            new ViewerActivity.CloseBookRequest(
                    0,
                    false));
  }

  /**
   * Opens the store for the program and closes the current book, so the viewer does not stay open
   * behind the store.
   */
  private void openStore(String programId) {
    Intent intent = new Intent(getActivity(), StoreActivity.class);
    intent.putExtra("programId", programId);
    startActivity(intent);

    Bus.getInstance()
        .post(
            new ViewerActivity.CloseBookRequest(
                    0,
                    false));
  }

  /**
   * Called once a download request has been accepted. It decides from the next book's format
   * whether progressive reading is allowed, then puts the button in a non-clickable "requested"
   * state until downloader events replace it.
   */
  private void downloadNextBook() {
    // nextBookId starts at 0, so this check passes even before any result. Only a negative id
    // skips the format lookup.
    if (nextBookId > -1) {
      int fileFormatType = registerRatePoint.getFormatType(nextBookId);
      // HyC files become progressive whenever the threshold constant is positive. OMF files also
      // need the book to be purchased. EPUB always qualifies, and other formats leave the flag
      // unchanged.
      switch (MetaDef.FILE_FORMAT_TYPE.get(fileFormatType)) {
        case FILE_FORMAT_HYC: // HyCのとき
          // プログレッシブ読み込みを有効にするか判断
          if (HyBookDefine.PROGRESSIVE_EPUB_THRESHOLD > 0) {
            this.isProgressive = true;
          }
          break;
        case FILE_FORMAT_OMF: // OMFのとき
          // プログレッシブ読み込みを有効にするか判断
          if (registerRatePoint.isPurchasedBook(nextBookId)
              && HyBookDefine.PROGRESSIVE_EPUB_THRESHOLD > 0) {
            isProgressive = true;
          }
          break;
        case FILE_FORMAT_EPUB: // EPUBのとき
          this.isProgressive = true;
          break;
        default:
          break;
      }
    }

    // The click handler is removed so a second tap cannot send a duplicate download request.
    actionButton.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_action_request_download);
    actionSubtitle.setText("");
    actionButton.setBackgroundResource(jp.co.sydatra.ebook.R.color.viewer_appendix_button_back_violet);
    actionButton.setOnClickListener(null);
  }

  /**
   * Downloader listener shared by all four callbacks. It ignores every book except nextBookId and
   * uses kind to tell the book file (1) from the thumbnail (2). The start, progress and error
   * callbacks react to kind 1 only, while the finish callback handles both kinds.
   */
  private HttpDownloaderProxy.HttpDownloaderProxyListener createDownloadListener() {

    return new HttpDownloaderProxy.HttpDownloaderProxyListener() {

      @Override
      public void startDownload(int kind, int bookId, long receivedSize, long totalSize, String key) {
        if (bookId == nextBookId) {
          // 本体ファイルのとき
          if (kind == 1) {
            // The progress bar appears and the button loses its handler as soon as the book file
            // starts downloading.
            dlProgress.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(null);
          }
        }
      }

      @Override
      public void downloading(int kind, int bookId, long receivedSize, long totalSize, String key) {
        if (bookId == nextBookId) {
          if (kind == 1) {
            dlProgress.setVisibility(View.VISIBLE);
            // Percent of bytes received, computed in float and cast to int. For example, 3,000 of
            // 10,000 bytes gives 30, and 3,050 gives 30.5 truncated to 30.
            int progress = (int) (((float) receivedSize / (float) totalSize) * 100);
            // The bar is only moved on multiples of 5. For example, 30 and 35 update it while 31
            // to 34 leave it at 30.
            if (progress % 5 == 0) {
              dlProgress.setProgress(progress);
            }
            // For progressive formats, once more bytes than the threshold constant have arrived,
            // the button switches to "read" and opens the book with the renew flag set. Below the
            // threshold, and for other formats, it stays in the non-clickable "downloading" state.
            if (ViewerAppendixFragment.this.isProgressive) {
              if (HyBookDefine.PROGRESSIVE_EPUB_THRESHOLD > 0
                  && receivedSize > HyBookDefine.PROGRESSIVE_EPUB_THRESHOLD) {
                actionButton.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_action_read);
                actionButton.setBackgroundResource(jp.co.sydatra.ebook.R.color.viewer_appendix_button_back_blue);
                actionSubtitle.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_subtitle_read);
                actionButton.setOnClickListener(
                    new View.OnClickListener() {

                      public void onClick(View v) {
                        openNextBook(nextBookId, true);
                        ViewerAppendixFragment.this.dismiss();
                      }
                    });
              }
              else {
                actionButton.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_action_downloading);
                actionSubtitle.setText("");
                actionButton.setBackgroundResource(jp.co.sydatra.ebook.R.color.viewer_appendix_button_back_violet);
                actionButton.setOnClickListener(null);
              }
            }
            else {
              actionButton.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_action_downloading);
              actionSubtitle.setText("");
              actionButton.setBackgroundResource(jp.co.sydatra.ebook.R.color.viewer_appendix_button_back_violet);
              actionButton.setOnClickListener(null);
            }
          }
        }
      }

      @Override
      public void finishDownload(
          int kind, int bookId, long receivedSize, long totalSize, String key) {
        if (bookId == nextBookId) {
          // ダウンロード完了時
          if (kind == 1) {
            // On a finished book file the progress bar is hidden and the button opens the book
            // normally, with the renew flag false.
            dlProgress.setVisibility(View.GONE);
            actionButton.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_action_read);
            actionButton.setBackgroundResource(jp.co.sydatra.ebook.R.color.viewer_appendix_button_back_blue);
            actionButton.setOnClickListener(
                new View.OnClickListener() {

                  public void onClick(View v) {
                    openNextBook(nextBookId, false);
                    ViewerAppendixFragment.this.dismiss();
                  }
                });
            actionSubtitle.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_subtitle_read);
          }
          else if (kind == 2) {
            // サムネイルのとき
            Book book = (Book) NativeMethod4Library.instance.getBookInformation(bookId, null);
            // On a finished thumbnail the book's stored information supplies the local thumbnail
            // path, which is decoded into the cover view.
            thumbnailView.setImageBitmap(BitmapFactory.decodeFile(book.getThumbnailPath()));
            isThumbnailLoaded = true;
          }
        }
      }

      @Override
      public void errorDownload(
          int kind, final int bookId, long receivedSize, long totalSize, int errorFlag, String key) {
        if (bookId == nextBookId) {
          // エラー発生時
          if (kind == 1) {
            // A failed book download hides the progress bar and shows the error label. The button
            // is left with no click handler, so the user has to reopen the dialog to retry.
            dlProgress.setVisibility(View.GONE);
            actionButton.setText(jp.co.sydatra.ebook.R.string.viewer_appendix_action_download_error);
            actionButton.setOnClickListener(null);
            actionSubtitle.setText("");
          }
        }
      }
    };
  }

}
