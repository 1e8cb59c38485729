/*
 * Gives typed access to the views of the library_task_window layout, whose ScrollView root holds
 * five LinearLayouts, two buttons, a progress bar and four text views. inflate creates the tree
 * and forwards it to bind. bind looks up all twelve children by ID and builds the binding only
 * once every one has been found, so a returned binding never holds a missing view. The first
 * absent ID ends the lookups and raises a NullPointerException naming that ID.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryTaskWindowBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Shares its ID name with the list in list_popup_panel, but in this layout the view under that
   * ID must be a LinearLayout. A ListView here would fail the typed assignment in bind with a
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout listPopupPanelList;

  @NonNull
  public final Button taskButtonAllCancel;

  @NonNull
  public final Button taskButtonCancel;

  /**
   * The four task item fields are row containers only. The text, button and progress fields are
   * separate lookups, not taken from these rows, so each needs its own ID in the layout.
   */
  @NonNull
  public final LinearLayout taskItemAllCancel;

  @NonNull
  public final LinearLayout taskItemDownload;

  @NonNull
  public final LinearLayout taskItemProgress;

  @NonNull
  public final LinearLayout taskItemSync;

  @NonNull
  public final ProgressBar taskProgressBar;

  @NonNull
  public final TextView taskTextDownload;

  @NonNull
  public final TextView taskTextProgress;

  @NonNull
  public final TextView taskTextSync;

  @NonNull
  public final TextView taskTextSyncTime;

  private LibraryTaskWindowBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout listPopupPanelList, @NonNull Button taskButtonAllCancel,
      @NonNull Button taskButtonCancel, @NonNull LinearLayout taskItemAllCancel,
      @NonNull LinearLayout taskItemDownload, @NonNull LinearLayout taskItemProgress,
      @NonNull LinearLayout taskItemSync, @NonNull ProgressBar taskProgressBar,
      @NonNull TextView taskTextDownload, @NonNull TextView taskTextProgress,
      @NonNull TextView taskTextSync, @NonNull TextView taskTextSyncTime) {
    this.rootView = rootView;
    this.listPopupPanelList = listPopupPanelList;
    this.taskButtonAllCancel = taskButtonAllCancel;
    this.taskButtonCancel = taskButtonCancel;
    this.taskItemAllCancel = taskItemAllCancel;
    this.taskItemDownload = taskItemDownload;
    this.taskItemProgress = taskItemProgress;
    this.taskItemSync = taskItemSync;
    this.taskProgressBar = taskProgressBar;
    this.taskTextDownload = taskTextDownload;
    this.taskTextProgress = taskTextProgress;
    this.taskTextSync = taskTextSync;
    this.taskTextSyncTime = taskTextSyncTime;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryTaskWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryTaskWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the root the parent's layout params without
    // attaching it. attachToParent then adds it explicitly, which needs a non-null parent.
    View root = inflater.inflate(R.layout.library_task_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryTaskWindowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in alphabetical ID order and stop at the first miss, so only that ID is
      // reported. For example, if both task_button_cancel and task_text_sync were absent, the
      // message would name task_button_cancel.
      id = R.id.list_popup_panel_list;
      LinearLayout listPopupPanelList = ViewBindings.findChildViewById(rootView, id);
      if (listPopupPanelList == null) {
        break missingId;
      }

      id = R.id.task_button_all_cancel;
      Button taskButtonAllCancel = ViewBindings.findChildViewById(rootView, id);
      if (taskButtonAllCancel == null) {
        break missingId;
      }

      id = R.id.task_button_cancel;
      Button taskButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (taskButtonCancel == null) {
        break missingId;
      }

      id = R.id.task_item_all_cancel;
      LinearLayout taskItemAllCancel = ViewBindings.findChildViewById(rootView, id);
      if (taskItemAllCancel == null) {
        break missingId;
      }

      id = R.id.task_item_download;
      LinearLayout taskItemDownload = ViewBindings.findChildViewById(rootView, id);
      if (taskItemDownload == null) {
        break missingId;
      }

      id = R.id.task_item_progress;
      LinearLayout taskItemProgress = ViewBindings.findChildViewById(rootView, id);
      if (taskItemProgress == null) {
        break missingId;
      }

      id = R.id.task_item_sync;
      LinearLayout taskItemSync = ViewBindings.findChildViewById(rootView, id);
      if (taskItemSync == null) {
        break missingId;
      }

      id = R.id.task_progress_bar;
      ProgressBar taskProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (taskProgressBar == null) {
        break missingId;
      }

      id = R.id.task_text_download;
      TextView taskTextDownload = ViewBindings.findChildViewById(rootView, id);
      if (taskTextDownload == null) {
        break missingId;
      }

      id = R.id.task_text_progress;
      TextView taskTextProgress = ViewBindings.findChildViewById(rootView, id);
      if (taskTextProgress == null) {
        break missingId;
      }

      id = R.id.task_text_sync;
      TextView taskTextSync = ViewBindings.findChildViewById(rootView, id);
      if (taskTextSync == null) {
        break missingId;
      }

      id = R.id.task_text_sync_time;
      TextView taskTextSyncTime = ViewBindings.findChildViewById(rootView, id);
      if (taskTextSyncTime == null) {
        break missingId;
      }

      // All twelve children are non-null at this point, so the constructor receives no nulls. The
      // root is cast to ScrollView, and any other root type throws ClassCastException.
      return new LibraryTaskWindowBinding((ScrollView) rootView, listPopupPanelList,
          taskButtonAllCancel, taskButtonCancel, taskItemAllCancel, taskItemDownload,
          taskItemProgress, taskItemSync, taskProgressBar, taskTextDownload, taskTextProgress,
          taskTextSync, taskTextSyncTime);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, which is
    // appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
