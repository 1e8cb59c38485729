/*
 * Lets the user build or edit the search conditions of a smart bookshelf, and hands the result to
 * other screens through the Bus. The editable state is held in three fields: mTypeList holds the
 * active condition types in display order, mConditionDetail holds the value for each type, and
 * mIsOrFlag picks OR or AND. setSmartBookShelf may seed this state from a stored shelf, and
 * onActivityCreated fills any field that is still null with an empty object. Each change made
 * through the add, change, long-press or delete dialogs updates that state and then calls
 * reloadCondition. reloadCondition turns the state into ConditionInfo rows, rebuilds the views,
 * asks the native library for a preview book count and posts SmartConditionEditedEvent.
 * saveCurrentSmartCondition copies the state into mCondition through createCondition and posts a
 * register or update request, while onBackPressed posts a cancel event.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef.SEARCH_CONDITION_TYPE;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Genre;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Publisher;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.SmartSearchCondition;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.SmartSearchConditionDetail;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.NameValidator;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment.DialogListener;
import jp.co.sydatra.base.ebook.view.HorizontalFlipAnimation;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;

/**
 * Retained fragment. For edit mode the host calls setSmartBookShelf before the view is created;
 * otherwise the screen starts as a new, empty condition.
 */
public class LibrarySmartConditionFragment extends Fragment {

	/**
	 * Condition object that createCondition fills and that the register and update requests carry.
	 * In edit mode it comes from setSmartBookShelf; otherwise onActivityCreated creates a fresh
	 * instance.
	 */
	private SmartSearchCondition mCondition;
	/**
	 * Values for each type: string arrays for title, author, tag, publisher, shelf and genre, and
	 * single numbers or a boolean for the date, range and downloaded types. Choosing match-all
	 * replaces the whole object.
	 */
	private SmartSearchConditionDetail mConditionDetail;
	/**
	 * Active condition type codes, each present at most once because addConditionDetail checks
	 * contains first; the list order decides the row order. An empty list means no condition,
	 * which isCurrentConditionValid and saveCurrentSmartCondition treat as nothing to save.
	 */
	private ArrayList<Integer> mTypeList;
	/**
	 * Shelf being edited, or null in add mode. The choice decides the screen title, the initial
	 * name text and whether save posts a register or an update request.
	 */
	private BookShelfWrapper mEditSmartBookShelf = null;
	
	/**
	 * true joins the conditions with OR and false with AND; the section header dialog toggles it.
	 */
	private boolean mIsOrFlag = false;
	/**
	 * Display rows rebuilt from mTypeList and mConditionDetail on every reloadCondition. A text
	 * type holding several strings adds one row per string.
	 */
	private final ArrayList<ConditionInfo> mConditionInfoList = new ArrayList<ConditionInfo>();

	/**
	 * Caps display rows, not types. The add row shows only while mConditionInfoList has fewer than
	 * three entries, so two titles plus one author already hide it.
	 */
	private static final int MAX_CONDITIONS_COUNT = 3;
	/**
	 * When true, tapping the OR/AND header opens the section dialog.
	 */
	private static final boolean SECTION_SELECT_ENABLED = true;

	/** インスタンス生成
	 */
	public static LibrarySmartConditionFragment newInstance(Bundle data) {
		LibrarySmartConditionFragment f = new LibrarySmartConditionFragment();
		// Arguments are never null for instances made here, so onCreateAnimation and
		// onActivityCreated can read and write argument keys directly.
		f.setArguments(data != null ? data : new Bundle());
		// Retaining the instance keeps the edit state fields across configuration changes;
		// onActivityCreated then rebuilds the view from them.
		f.setRetainInstance(true);
		return f;
	}

    /** 編集対象のスマート本棚を設定
     * @param bookShelf
     */
	public void setSmartBookShelf(BookShelfWrapper bookShelf) {
		// A shelf that is not smart is ignored, which leaves the fragment in add mode.
		if (!bookShelf.isSmartBookShelf()) {
			return;
		}
		final NativeMethod4Library meth = NativeMethod4Library.instance;
		// The stored condition is read as JSON by shelf id and then converted to an object. A null
		// JSON, or an object of another class, also leaves every field untouched.
		final String json = meth.getSearchConditionJson(bookShelf.getBookShelfId(), null);
		if (json != null) {
			Object object = meth.getSearchConditionClass(json, null);
			if (object instanceof SmartSearchCondition) {
				mEditSmartBookShelf = bookShelf;
				mCondition = (SmartSearchCondition) object;
				// The type codes are copied into a new list, so edits change only mTypeList until
				// createCondition writes them into the condition.
				mTypeList = new ArrayList<Integer>();
				mIsOrFlag = mCondition.getIsOrFlag();
				// The detail may come back null; onActivityCreated replaces a null detail with an
				// empty one.
				mConditionDetail = mCondition.getCondition();
				if (mCondition.getTypeList() != null) {
					for (int type : mCondition.getTypeList()) {
						mTypeList.add(type);
					}
				}
			}
		}
	}

	/** 入力中のスマート本棚を追加・変更する
	 * @return true：入力済み・false：未入力
	 */
	public boolean saveCurrentSmartCondition() {
		// 1つも条件が無い場合
		if (!isCurrentConditionValid()) {
			// When no type is active nothing is posted: the user sees a short toast and the caller
			// gets false.
			Toast.makeText(getActivity(), R.string.library_error_no_conditions, Toast.LENGTH_SHORT).show();
			return false;
		}
		// 条件作成
		createCondition();
		
		// The name is whatever the title view shows: the shelf's current name, the default
		// new-shelf text, or a name the rename dialog accepted.
		TextView title = (TextView) getView().findViewById(R.id.library_smart_title);
		String name = title.getText().toString();
		// Called before either request is posted.
		LibraryBaseShelfFragment.syncBookShelf();
		// Add mode posts a register request, and edit mode posts an update keyed by the existing
		// shelf id. Both carry the fragment's own mCondition instance, just refreshed by
		// createCondition. Returning true only means the request was posted.
		if(mEditSmartBookShelf == null){
			Bus.getInstance().post(new RegistSmartBookShelfRequest(mCondition, name));
		}else{
			int bookShelfId = mEditSmartBookShelf.getBookShelfId();
			Bus.getInstance().post(new UpdateSmartBookShelfRequest(bookShelfId, mCondition, name));
		}
		return true;
	}

	/**
	 * @return 1つでも条件が入っていればtrue
	 */
	public boolean isCurrentConditionValid() {
		// Counts active types, not rows. mTypeList stays null until setSmartBookShelf succeeds or
		// onActivityCreated runs, so callers must wait for one of these.
		return mTypeList.size() > 0;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// When the toSelector argument is true, the fragment slides toward the bottom over 500 ms
		// on both enter and exit, whatever the transit. Otherwise open and close transitions use
		// HorizontalFlipAnimation in the matching direction, and any other transit gets the
		// default.
		if (getArguments().getBoolean("toSelector", false)) {
			Animation anime = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_bottom);
			anime.setDuration(500);
			return anime;
		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN
				|| transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
			return new HorizontalFlipAnimation(enter);
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without the container. invalidateConditionViews adds the condition rows into
		// library_layout_smart_condition later.
		return View.inflate(getActivity(), R.layout.library_smart_condition, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The screen title is stored back into the fragment arguments under the title key. The
		// mode depends on whether setSmartBookShelf found a smart condition.
		if (mEditSmartBookShelf == null) {
			getArguments().putString("title", getString(R.string.library_title_smart_add));
		} else {
			getArguments().putString("title", getString(R.string.library_title_smart_edit));
		}

		// Asks the activity to switch to the smart-condition top bar.
		Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_SMART_CONDITION, true));
		
		// 編集データが無ければ空を作る
		if (mCondition == null) {
			// Defaults are created only for fields that are still null, so state seeded by
			// setSmartBookShelf, or kept by the retained instance, survives.
			mCondition = new SmartSearchCondition();
		}
		if (mConditionDetail == null) {
			mConditionDetail = new SmartSearchConditionDetail();
		}
		if (mTypeList == null) {
			mTypeList = new ArrayList<Integer>();
		}

		// タイトル
		final TextView shelfTitleView = (TextView) getView().findViewById(R.id.library_smart_title);
		shelfTitleView.setBackgroundResource(R.drawable.button_default_white);
		if (mEditSmartBookShelf != null) {
			// In edit mode the name starts as the stored shelf name; in add mode it starts as a
			// default text that is saved unless the user renames it.
			shelfTitleView.setText(mEditSmartBookShelf.getBookShelf().getName());
		} else {
			shelfTitleView.setText(R.string.library_new_title_smartbookshelf);
		}
		// Tapping the name opens a text input dialog prefilled with the current name and limited
		// to 30 characters. Only the view text changes here; saveCurrentSmartCondition reads it
		// later.
		shelfTitleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("text", shelfTitleView.getText().toString());
				data.putInt("titleId", R.string.library_edit_bookshelf_rename);
				data.putInt("messageId", R.string.library_edit_bookshelf_rename_message);
				data.putInt("maxLength", 30);
				// 1003: テキスト入力ダイアログ
				new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_EDITTEXT, data, new DialogListener() {
					@Override
					public void onClickDialog(BaseDialogFragment dialog, int which) {
						EditText text = (EditText) dialog.getDialog().findViewById(R.id.dialog_edittext);
						String message = text.getText().toString();
						// A rejected name keeps the previous text and shows a toast, and the
						// dialog is not reopened. Unlike the condition inputs, this name is not
						// trimmed before validation.
						if (NameValidator.validateName(message)) {
							shelfTitleView.setText(message);
						} else {
							// "本棚名として不正です"
							Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onCancelDialog(BaseDialogFragment dialog) {
					}
				});
			}
		});

		// Rows and views are built only now, after the view exists, because
		// invalidateConditionViews looks up its container through getView().
		reloadCondition();
	}

	/**
	 * Always returns true, consuming the back press; subscribers to CancelEditSmartBookShelfEvent
	 * decide what leaving means.
	 */
	public boolean onBackPressed() {
		Bus.getInstance().post(new CancelEditSmartBookShelfEvent());
		return true;
	}

	/**
	 * Marker event with no data, posted on back press.
	 */
	public static final class CancelEditSmartBookShelfEvent {}
	
	/**
	 * Posted at the end of every view rebuild; isValidCondition mirrors isCurrentConditionValid at
	 * that moment.
	 */
	public static final class SmartConditionEditedEvent {
        public final boolean isValidCondition;
        public SmartConditionEditedEvent(boolean newValue) {
            isValidCondition = newValue;
        }
    }
	// 渡した条件からスマート本棚を生成
	public static final class RegistSmartBookShelfRequest {
		/**
		 * The same instance as the fragment's mCondition, passed by reference. Later edits in this
		 * fragment therefore also show through this field.
		 */
		public final SmartSearchCondition condition;
		public final String name;
		public RegistSmartBookShelfRequest(SmartSearchCondition condition, String name) {
			this.condition = condition;
			this.name = name;
		}		
	}
	// 渡した条件でスマート本棚を更新
	public static final class UpdateSmartBookShelfRequest {
		/**
		 * Id of the shelf being edited, taken from mEditSmartBookShelf.
		 */
		public final int bookShelfId;
		public final SmartSearchCondition condition;
		public final String name;
		public UpdateSmartBookShelfRequest(int bookShelfId, SmartSearchCondition condition, String name) {
			this.bookShelfId = bookShelfId;
			this.condition = condition;
			this.name = name;
		}		
	}

	/** 条件を追加して画面を更新 */
	private void reloadCondition() {
		// リストをクリア
		mConditionInfoList.clear();

		// リロード
		for (int type : mTypeList) {
			// Each stored code is mapped back to its enum. The switch turns one type into its
			// rows, pairing a label prefix with a suffix format string that wraps the value.
			SEARCH_CONDITION_TYPE conditionType = MetaDef.SEARCH_CONDITION_TYPE.get(type);
			switch (conditionType) {
			case SMART_SEARCH_TITLE:// タイトル（含む）
				// One row per stored string. Each row keeps its string as value, so edit and
				// delete can find it again in the array.
				for (String title : mConditionDetail.getTitle()) {
					String value = title;
					String description = getString(R.string.library_condition_title);
					String desc_include = getString(R.string.library_condition_suffix_include);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_include));
				}
				break;
			
			case SMART_SEARCH_AUTHOR:// 著者（含む）
				for (String author : mConditionDetail.getAuthor()) {
					String value = author;
					String description = getString(R.string.library_condition_author);
					String desc_include = getString(R.string.library_condition_suffix_include);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_include));
				}
				break;
			
			case SMART_SEARCH_TAG:// タグ（含む）
				for (String tag : mConditionDetail.getTag()) {
					String value = tag;
					String description = getString(R.string.library_condition_tag);
					String desc_include = getString(R.string.library_condition_suffix_include);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_include));
				}
				break;
			
			case SMART_SEARCH_PUBLISHER:// 出版社（含む）
				for (String publisher : mConditionDetail.getPublisher()) {
					String value = publisher;
					String description = getString(R.string.library_condition_publisher);
					String desc_include = getString(R.string.library_condition_suffix_include);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_include));
				}
				break;
			
			case SMART_SEARCH_GENRE:// ジャンル（含む）
				for (String genre : mConditionDetail.getGenre()) {
					String value = genre;
					String description = getString(R.string.library_condition_genre);
					String desc_include = getString(R.string.library_condition_suffix_include);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_include));
				}
				break;
			case SMART_SEARCH_SHELF:// 本棚（含む）
				for (String shelf : mConditionDetail.getShelf()) {
					String value = shelf;
					String description = getString(R.string.library_condition_bookshelf);
					String desc_include = getString(R.string.library_condition_suffix_include);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_include));
				}
				break;

			case SMART_SEARCH_PURCHASE:// 購入(時点)（《時刻》）
				{
					// Date types keep the raw seconds as value for later edits, and a formatted
					// date as valueText, which is what the row displays.
					String value = String.valueOf(mConditionDetail.getPurchase());
					String description = getString(R.string.library_condition_purchased);
					String desc_is = getString(R.string.library_condition_suffix_is);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_is, LibraryBaseShelfFragment.convertTimeToDateString(mConditionDetail.getPurchase())));
				}
				break;
			case SMART_SEARCH_PURCHASEA:// 購入(時点)（（より後）《時刻》）
				{
					String value = String.valueOf(mConditionDetail.getPurchaseA());
					String description = getString(R.string.library_condition_purchased);
					String desc_after = getString(R.string.library_condition_suffix_after);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_after, LibraryBaseShelfFragment.convertTimeToDateString(mConditionDetail.getPurchaseA())));
				}
				break;
			case SMART_SEARCH_PURCHASED:// 購入(時点)（「《数》」日以内）
				{
					// Range types show the stored number itself inside the within-days, weeks or
					// months format; for example, 7 fills the within-days format.
					String value = String.valueOf(mConditionDetail.getPurchaseD());
					String description = getString(R.string.library_condition_purchased);
					String desc_in_day = getString(R.string.library_condition_suffix_within_days);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_day));
				}
				break;
			case SMART_SEARCH_PURCHASEW:// 購入(時点)（「《数》」週間以内）
				{
					String value = String.valueOf(mConditionDetail.getPurchaseW());
					String description = getString(R.string.library_condition_purchased);
					String desc_in_month = getString(R.string.library_condition_suffix_within_weeks);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_month));
				}
				break;
			case SMART_SEARCH_PURCHASEM:// 購入(時点)（「《数》」ヶ月以内）
				{
					String value = String.valueOf(mConditionDetail.getPurchaseM());
					String description = getString(R.string.library_condition_purchased);
					String desc_in_week = getString(R.string.library_condition_suffix_within_months);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_week));
				}
				break;
			case SMART_SEARCH_PURCHASEY:// 購入(時点)（「《数》」年）
				{
					// Year types store the chosen year number and show it through the year format.
					String value = String.valueOf(mConditionDetail.getPurchaseY());
					String description = getString(R.string.library_condition_purchased);
					String desc_in_year = getString(R.string.library_condition_suffix_is_year);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_year));
				}
				break;

			case SMART_SEARCH_READING: // 既読(時点)（《時刻》）
				{
					String value = String.valueOf(mConditionDetail.getReading());
					String description = getString(R.string.library_condition_reading);
					String desc_is = getString(R.string.library_condition_suffix_is);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_is, LibraryBaseShelfFragment.convertTimeToDateString(mConditionDetail.getReading())));
				}
				break;
			case SMART_SEARCH_READINGA:// 既読(時点)（（より後）《時刻》）
				{
					String value = String.valueOf(mConditionDetail.getReadingA());
					String description = getString(R.string.library_condition_reading);
					String desc_after = getString(R.string.library_condition_suffix_after);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_after, LibraryBaseShelfFragment.convertTimeToDateString(mConditionDetail.getReadingA())));
				}
				break;
			case SMART_SEARCH_READINGD:// 既読(時点)（「《数》」日以内）
				{
					String value = String.valueOf(mConditionDetail.getReadingD());
					String description = getString(R.string.library_condition_reading);
					String desc_in_day = getString(R.string.library_condition_suffix_within_days);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_day));
				}
				break;
			case SMART_SEARCH_READINGW:// 既読(時点)（「《数》」週間以内）
				{
					String value = String.valueOf(mConditionDetail.getReadingW());
					String description = getString(R.string.library_condition_reading);
					String desc_in_month = getString(R.string.library_condition_suffix_within_weeks);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_month));
				}
				break;
			case SMART_SEARCH_READINGM:// 既読(時点)（「《数》」ヶ月以内）
				{
					String value = String.valueOf(mConditionDetail.getReadingM());
					String description = getString(R.string.library_condition_reading);
					String desc_in_week = getString(R.string.library_condition_suffix_within_months);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_week));
				}
				break;
			case SMART_SEARCH_READINGY:// 既読(時点)（「《数》」年）
				{
					String value = String.valueOf(mConditionDetail.getReadingY());
					String description = getString(R.string.library_condition_reading);
					String desc_in_year = getString(R.string.library_condition_suffix_is_year);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_year));
				}
				break;
			case SMART_SEARCH_READINGN: // 未読
				{
					// Unread has no value to show. valueText is a fixed unread label, while value
					// holds the stored number, which the dialogs in this fragment set to 0.
					String value = String.valueOf(mConditionDetail.getReadingN());
					String description = getString(R.string.library_condition_reading);
					String desc_is = getString(R.string.library_condition_suffix_is);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_is, getString(R.string.library_condition_unread)));
				}
				break;

			case SMART_SEARCH_DOWNLOAD: // DL(時点)（《時刻》）
				{
					String value = String.valueOf(mConditionDetail.getDownload());
					String description = getString(R.string.library_condition_download);
					String desc_is = getString(R.string.library_condition_suffix_is);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_is, LibraryBaseShelfFragment.convertTimeToDateString(mConditionDetail.getDownload())));
				}
				break;
			case SMART_SEARCH_DOWNLOADA:// DL(時点)（（より後）《時刻》）
				{
					String value = String.valueOf(mConditionDetail.getDownloadA());
					String description = getString(R.string.library_condition_download);
					String desc_after = getString(R.string.library_condition_suffix_after);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_after, LibraryBaseShelfFragment.convertTimeToDateString(mConditionDetail.getDownloadA())));
				}
				break;
			case SMART_SEARCH_DOWNLOADD:// DL(時点)（「《数》」日以内）
				{
					String value = String.valueOf(mConditionDetail.getDownloadD());
					String description = getString(R.string.library_condition_download);
					String desc_in_day = getString(R.string.library_condition_suffix_within_days);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_day));
				}
				break;
			case SMART_SEARCH_DOWNLOADW:// DL(時点)（「《数》」週間以内）
				{
					String value = String.valueOf(mConditionDetail.getDownloadW());
					String description = getString(R.string.library_condition_downloaded);
					String desc_in_month = getString(R.string.library_condition_suffix_within_weeks);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_month));
				}
				break;
			case SMART_SEARCH_DOWNLOADM:// DL(時点)（「《数》」ヶ月以内）
				{
					String value = String.valueOf(mConditionDetail.getDownloadM());
					String description = getString(R.string.library_condition_downloaded);
					String desc_in_week = getString(R.string.library_condition_suffix_within_months);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_week));
				}
				break;
			case SMART_SEARCH_DOWNLOADY:// DL(時点)（「《数》」年）
				{
					String value = String.valueOf(mConditionDetail.getDownloadY());
					String description = getString(R.string.library_condition_downloaded);
					String desc_in_year = getString(R.string.library_condition_suffix_is_year);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_year));
				}
				break;

			case SMART_SEARCH_DOWNLOADED: // DL済
				{
					String value = String.valueOf(mConditionDetail.isDownloaded());
					// The stored boolean picks which of the two messages is shown; the messages go
					// through the format-text string as valueText.
					String suffix = mConditionDetail.isDownloaded() ? getString(R.string.library_condition_message_donwloaded_completed) : getString(R.string.library_condition_message_donwloaded_uncompleted);
					String description = getString(R.string.library_condition_downloaded);
					String desc_in_year = getString(R.string.library_condition_format_text);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_year, suffix));
				}
				break;

			case SMART_SEARCH_PREORDER: // 予約購入(時点)（《時刻》）
				{
					String value = String.valueOf(mConditionDetail.getPreorder());
					String description = getString(R.string.library_condition_preorder);
					String desc_is = getString(R.string.library_condition_suffix_is);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_is, LibraryBaseShelfFragment.convertTimeToDateString(mConditionDetail.getPreorder())));
				}
				break;
			case SMART_SEARCH_PREORDERA:// 予約購入(時点)（（より後）《時刻》）
				{
					String value = String.valueOf(mConditionDetail.getPreorderA());
					String description = getString(R.string.library_condition_preorder);
					String desc_after = getString(R.string.library_condition_suffix_after);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_after, LibraryBaseShelfFragment.convertTimeToDateString(mConditionDetail.getPreorderA())));
				}
				break;
			case SMART_SEARCH_PREORDERD:// 予約購入(時点)（「《数》」日以内）
				{
					String value = String.valueOf(mConditionDetail.getPreorderD());
					String description = getString(R.string.library_condition_preorder);
					String desc_in_day = getString(R.string.library_condition_suffix_within_days);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_day));
				}
				break;
			case SMART_SEARCH_PREORDERW:// 予約購入(時点)（「《数》」週間以内）
				{
					String value = String.valueOf(mConditionDetail.getPreorderW());
					String description = getString(R.string.library_condition_preorder);
					String desc_in_month = getString(R.string.library_condition_suffix_within_weeks);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_month));
				}
				break;
			case SMART_SEARCH_PREORDERM:// 予約購入(時点)（「《数》」ヶ月以内）
				{
					String value = String.valueOf(mConditionDetail.getPreorderM());
					String description = getString(R.string.library_condition_preorder);
					String desc_in_week = getString(R.string.library_condition_suffix_within_months);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_week));
				}
				break;
			case SMART_SEARCH_PREORDERY:// 予約購入(時点)（「《数》」年）
				{
					String value = String.valueOf(mConditionDetail.getPreorderY());
					String description = getString(R.string.library_condition_preorder);
					String desc_in_year = getString(R.string.library_condition_suffix_is_year);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_in_year));
				}
				break;
			case SMART_SEARCH_PREORDERN: // 予約購入(未到着)
				{
					String value = String.valueOf(mConditionDetail.getPreorderN());
					String description = getString(R.string.library_condition_preorder);
					String desc_is = getString(R.string.library_condition_suffix_is);
					mConditionInfoList.add(new ConditionInfo(type, value, description, desc_is, getString(R.string.library_condition_undelivery)));
				}
				break;
				
			case SMART_SEARCH_EVALUATION:// 評価（「《数》」と等しい）
				{
					// Rating and type rows get empty prefix and format strings. No dialog in this
					// fragment creates these types, so such rows come only from a condition loaded
					// by setSmartBookShelf.
					String value = String.valueOf(mConditionDetail.getEvaluation());
					
					mConditionInfoList.add(new ConditionInfo(type, value, "", ""));
				}
				break;
			case SMART_SEARCH_EVAL_GT:// 評価（「《数》」より大きい）
				{
					String value = String.valueOf(mConditionDetail.getEvalGT());
					
					mConditionInfoList.add(new ConditionInfo(type, value, "", ""));
				}
				break;
			case SMART_SEARCH_EVAL_LT:// 評価（「《数》」より小さい）
				{
					String value = String.valueOf(mConditionDetail.getEvalLT());
					
					mConditionInfoList.add(new ConditionInfo(type, value, "", ""));
				}
				break;
				
			case SMART_SEARCH_TYPE:// 種別（「《数》」を含む）
				{
					String value = String.valueOf(mConditionDetail.getType());
					
					mConditionInfoList.add(new ConditionInfo(type, value, "", ""));
				}
				break;
				
			case SMART_SEARCH_ALL: // すべてに一致
				{
					String description = getString(R.string.library_condition_all);
					// Match-all has no value, so the row shows only its label.
					mConditionInfoList.add(new ConditionInfo(type, "", description, ""));
				}
				break;
			// A code without a case adds no row but stays in mTypeList, so it still counts for
			// isCurrentConditionValid.
			default:
				break;
			}
		}
		
		// The row list is complete here, and the views are rebuilt from it.
		invalidateConditionViews();
	}

	/**
	 * Rebuilds the whole list from scratch: the header, a thick divider, one row plus a thin
	 * divider for each ConditionInfo, an add row while under the cap, then an asynchronous
	 * preview. Each row's listeners capture its ConditionInfo, so later dialog results know which
	 * value and type they replace.
	 */
	private void invalidateConditionViews() {

		// Pixel sizes from dp: a 1 dp divider line and a 16 dp left indent. The indent also sizes
		// the preview arrow as a square of three indents, 48 dp.
		int dividerHeight = Math.round(DisplayUtil.getPixelForDP(1));
		int margin = Math.round(DisplayUtil.getPixelForDP(16));

		ViewGroup parent = (ViewGroup) getView().findViewById(R.id.library_layout_smart_condition);
		// Clearing first lets this run after every change without stacking duplicate rows.
		parent.removeAllViews();

		// "OR"/"AND"
		View header = View.inflate(getActivity(), R.layout.simple_list_item_1, null);

		header.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.simple_list_item_background));
		TextView title = (TextView) header.findViewById(android.R.id.text1);
		// Header text follows mIsOrFlag, so it changes as soon as the section dialog triggers a
		// reload.
		title.setText(mIsOrFlag ? R.string.library_condition_section_or : R.string.library_condition_section_and);
		if (SECTION_SELECT_ENABLED){
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showConditionSectionDialog(new DialogListener() {
						@Override
						public void onClickDialog(BaseDialogFragment dialog, int which) {
							// Index 1 selects OR and every other index selects AND;
							// reloadCondition then refreshes the header text and the preview.
							mIsOrFlag = (which == 1);
							reloadCondition();
						}
						@Override
						public void onCancelDialog(BaseDialogFragment dialog) {
						}
					});
				}
			});
		}
		
		parent.addView(header);

		View divider = new View(getActivity());
		divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main));
		// The header divider is twice the height of a row divider and uses the main colour.
		parent.addView(divider, LayoutParams.MATCH_PARENT, dividerHeight * 2);
		
		// スマート本棚条件表示
		for (final ConditionInfo condition : mConditionInfoList) {
			// Each row gets its own layout params, indented by the 16 dp left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, 0, 0);

			View view = View.inflate(getActivity(), R.layout.simple_list_item_1, null);
			view.setBackgroundResource(R.drawable.button_default_white);
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			// The row shows the HTML-coloured expression; dialog titles use the plain
			// getExpression form.
			text.setText(condition.getColoredExpression());
			
			 // スマート本棚の条件表示
			parent.addView(view, params);

			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
			dividerParams.setMargins(margin, 0, 0, 0);
			divider = new View(getActivity());
			divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grayc));
			parent.addView(divider, dividerParams);
			// A tap offers change or delete. Index 0 of that list is change, and any other index
			// deletes.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// 条件変更&削除ダイアログ
					showEditConditionDialog(condition.getExpression(), new DialogListener() {
						@Override
						public void onClickDialog(BaseDialogFragment dialog, int which) {
							switch (which) {
							case 0:
								// 条件編集ダイアログ
								showConditionsDialog(condition, new DialogListener() {
									@Override
									public void onClickDialog(BaseDialogFragment dialog, int which) {
										Bundle data = dialog.getArguments();
										final int detailType = data.getInt("detailType");
										final int dialogType = data.getInt("dialogType");

										switch ( dialogType) {
										case LibraryDialogFragment.TYPE_LIST_AND_EDITTEXT:		// リスト選択
										case BaseDialogFragment.TYPE_EDITTEXT:	// テキスト入力
											{
												// Text dialogs and list-with-text dialogs both
												// return their input in dialog_edittext, which is
												// trimmed at the edges before validation.
												String inputText = ((EditText) dialog.getDialog().findViewById(R.id.dialog_edittext)).getText().toString();
												inputText = NameValidator.trimEdgeWhitespace(inputText);
												if (NameValidator.validateName(inputText)) {
													// The old entry is removed before the new one is
													// added. For a text type with an unchanged value,
													// the string is removed and added again. For a
													// single-value type, the type code is dropped and
													// put back. In the reverse order the delete would
													// undo the add.
													deleteConditionDetail(condition.value, condition.type);
													addConditionDetail(inputText, detailType);
												} else {
													// 本棚名として不正です
													dialog.showAgain(getFragmentManager());
													Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
												}
											}
											break;
											
										case LibraryDialogFragment.TYPE_CONDITION_DATE:	// 日付選択
										{
											// Seconds, the unit addConditionDetail parses with
											// Long.parseLong and showConditionDetailDialog
											// multiplies by 1000 for Calendar.
											long time = data.getLong("time");	// 秒
											deleteConditionDetail(condition.value, condition.type);
											addConditionDetail(String.valueOf(time), detailType);
										}
										break;
										
										case LibraryDialogFragment.TYPE_CONDITION_RANGE:	// 数値選択
										{
											int number = data.getInt("value");
											deleteConditionDetail(condition.value, condition.type);
											addConditionDetail(String.valueOf(number), detailType);
										}
										break;

										case BaseDialogFragment.TYPE_LIST:	// リスト
										{
											// Only the downloaded-state list reaches TYPE_LIST
											// here. Index 0 is the completed entry and gives true;
											// index 1 gives false, matching the order built in
											// showConditionDetailDialog.
											boolean value = (which == 0) ? true : false;
											
											deleteConditionDetail(condition.value, condition.type);
											addConditionDetail(String.valueOf(value), detailType);
										}
											break;
										}
										// Runs for every dialog type, rebuilding the rows, the
										// views and the preview.
										reloadCondition();
									}
									
									@Override
									public void onCancelDialog(BaseDialogFragment dialog) {
									}
								});
								break;

							default:
								// 条件削除
								deleteConditionDetail(condition.value, condition.type);
								reloadCondition();
								break;
							}
						}

						@Override
						public void onCancelDialog(BaseDialogFragment dialog) {
						}
					});
				}
			});
			// "条件入力ダイアログ" 再編集
			view.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press skips the type picker and goes straight to the value input for
					// this row's type, with the row label as title and the stored value as
					// oldvalue. Unread and undelivered rows are sent on to the date choice list,
					// and a match-all row only shows a message.
					showConditionDetailDialog(condition.prefix,	condition.type, condition.value, new DialogListener() {
							@Override
							public void onClickDialog(BaseDialogFragment dialog, int which) {
								Bundle data = dialog.getArguments();
								int detailType = data.getInt("detailType");
								int dialogType = data.getInt("dialogType");
								

								// Same handling as the tap-change path: delete the old entry, add
								// the new one under detailType, then rebuild.
								switch (dialogType) {
								case LibraryDialogFragment.TYPE_LIST_AND_EDITTEXT:		// リスト選択
								case BaseDialogFragment.TYPE_EDITTEXT:	// テキスト入力
									{
										String inputText = ((EditText) dialog.getDialog().findViewById(R.id.dialog_edittext)).getText().toString();
										inputText = NameValidator.trimEdgeWhitespace(inputText);
										if (NameValidator.validateName(inputText)) {
											deleteConditionDetail(condition.value, condition.type);
											addConditionDetail(inputText, detailType);
										} else {
											// 本棚名として不正です
											dialog.showAgain(getFragmentManager());
											Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
										}
									}
									break;
									
								case LibraryDialogFragment.TYPE_CONDITION_DATE:	// 日付選択
								{
									long time = data.getLong("time");	// 秒
									deleteConditionDetail(condition.value, condition.type);
									addConditionDetail(String.valueOf(time), detailType);
								}
								break;
								
								case LibraryDialogFragment.TYPE_CONDITION_RANGE:	// 数値選択
								{
									int number = data.getInt("value");
									deleteConditionDetail(condition.value, condition.type);
									addConditionDetail(String.valueOf(number), detailType);
								}
								break;

								case BaseDialogFragment.TYPE_LIST:	// リスト
								{
									boolean value = (which == 0) ? true : false;
									
									deleteConditionDetail(condition.value, condition.type);
									addConditionDetail(String.valueOf(value), detailType);
								}
									break;
								}
								reloadCondition();
							}
							
							@Override
							public void onCancelDialog(BaseDialogFragment dialog) {
							}
						});
					// Returning true consumes the long press, so the tap listener does not also
					// fire.
					return true;
				}
			});
		}

		// "追加"ボタン
		if (mConditionInfoList.size() < MAX_CONDITIONS_COUNT) {
			// The add row uses the same indent as a condition row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, 0, 0);

			View view = View.inflate(getActivity(), R.layout.simple_list_item_1, null);
			view.setBackgroundResource(R.drawable.button_default_white);
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			// Grey text marks this as the add row rather than a condition.
			text.setTextColor(ContextCompat.getColor(getContext(), R.color.grayc));
			text.setText(R.string.library_condition_add);

			parent.addView(view, params);
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 条件追加ダイアログ
					showConditionsDialog(new DialogListener() {
						@Override
						public void onClickDialog(BaseDialogFragment dialog, int which) {
							Bundle data = dialog.getArguments();
							final int detailType = data.getInt("detailType");
							final int dialogType = data.getInt("dialogType");

							switch ( dialogType) {
							case LibraryDialogFragment.TYPE_LIST_AND_EDITTEXT:		// リスト選択
							case BaseDialogFragment.TYPE_EDITTEXT:	// テキスト入力
								{
									String inputText = ((EditText) dialog.getDialog().findViewById(R.id.dialog_edittext)).getText().toString();
									inputText = NameValidator.trimEdgeWhitespace(inputText);
									if (NameValidator.validateName(inputText)) {
										// Adding never deletes. A duplicate string is ignored by
										// makeStringAddedArray, and a single-value type overwrites
										// its field.
										addConditionDetail(inputText, detailType);
									} else {
										// 本棚名として不正です
										dialog.showAgain(getFragmentManager());
										Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
									}
								}
								break;
								
							case LibraryDialogFragment.TYPE_CONDITION_DATE:	// 日付選択
							{
								long time = data.getLong("time");	// 秒
								addConditionDetail(String.valueOf(time), detailType);
							}
							break;
							
							case LibraryDialogFragment.TYPE_CONDITION_RANGE:	// 数値選択
							{
								int number = data.getInt("value");
								addConditionDetail(String.valueOf(number), detailType);
							}
							break;

							case BaseDialogFragment.TYPE_LIST:	// リスト
							{
								boolean value = (which == 0) ? true : false;
								addConditionDetail(String.valueOf(value), detailType);
							}
								break;
							}
							reloadCondition();
						}
						
						@Override
						public void onCancelDialog(BaseDialogFragment dialog) {
						}
					});
				}
			});
		}
		
		// ここまで出来たら、スマート本棚プレビュー
		if (mConditionInfoList.size() > 0) {
			// Requested only when at least one row exists. createCondition also writes the current
			// state into mCondition as a side effect.
			NativeMethod4Library meth = NativeMethod4Library.instance;
			meth.getSmartBookShelfPreviewCount(createCondition(), new DatabaseMethodCallback<Integer>() {
				@Override
				public void onMethodDone(Integer result, EventObject eventObject) {
					// A negative count counts as failure, and nothing is added.
					if (result < 0) {
						// 失敗したら表示しないことにする。
						return;
					}
					// The arrow and preview are appended when the callback runs, so they land
					// below the rows and the add row already in parent.
					LayoutParams arrowParams = new LayoutParams(margin * 3, margin * 3);
					arrowParams.gravity = Gravity.CENTER;
					ImageView iv = new ImageView(getActivity());
					iv.setImageResource(R.drawable.triangle);
					parent.addView(iv, arrowParams);

					LayoutParams previewParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					previewParam.gravity = Gravity.CENTER;
					previewParam.setMargins(margin, 0, margin, margin);
					View preview = View.inflate(getActivity(), R.layout.simple_list_item_1, null);
					preview.setBackgroundResource(R.color.main_clearer);
					TextView text = (TextView) preview.findViewById(android.R.id.text1);
					text.setGravity(android.view.Gravity.CENTER);
					text.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
					// A positive count fills the preview format; zero shows the empty message
					// instead.
					if (result > 0) {
						text.setText(getString(R.string.library_smart_preview_format, result));
					} else {
						// 0冊だったらその旨をテキストで入れよう
						text.setText(R.string.library_smart_preview_empty);
					}
					parent.addView(preview, previewParam);
				    // The preview scales in, so each recount is visible after a change.
				    preview.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over));
				}
			});
		}
		
		// Posted right away, possibly before the preview callback has run; it reports only whether
		// any type is active.
		Bus.getInstance().post(new SmartConditionEditedEvent(isCurrentConditionValid()));
	}
	/** まずOR/ANDダイアログ */
	private void showConditionSectionDialog(DialogListener listener) {
		// List dialog fed by a string array resource; the caller's listener maps the chosen index
		// to the OR flag.
		Bundle data = new Bundle();
		data.putInt("stringArrayId", R.array.library_condition_sections);
		new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, data, listener);
	}
	/**
	 * 追加：条件選択ダイアログ
	 */
	private void showConditionsDialog(DialogListener doneListener) {
		// A null oldCondition puts the type picker in add mode, with the add title and the full
		// duplicate filtering.
		showConditionsDialog(null, doneListener);
	}
	/**
	 * 編集：条件選択ダイアログ
	 * @param oldCondition 編集対象（if null == 追加）
	 */
    private void showConditionsDialog(ConditionInfo oldCondition, final DialogListener doneListener) {
        // When match-all is already active, adding anything else is refused with a message dialog.
        // Editing an existing row still reaches the picker.
        if (mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_ALL.getTYPEVALUE()) && oldCondition == null) {
            //すべてに該当 が既に設定されている
            Bundle data = new Bundle();
            data.putInt("messageId", R.string.library_condition_all_exsist);
            new BaseDialogFragment().show(getFragmentManager(),
                    1000, data,
                    new BaseDialogFragment.DialogListener() {

                        @Override
                        public void onCancelDialog(BaseDialogFragment baseDialogFragment) {
                        }

                        @Override
                        public void onClickDialog(BaseDialogFragment baseDialogFragment, int i) {
                        }
                    });
            return;
        }
        // Menu entries come from the library_conditions array of string resources; each resource
        // id is matched back to a ConditionStringType.
        final TypedArray array = getResources().obtainTypedArray(R.array.library_conditions);
        // menuList and typeList grow together, so a chosen index addresses the same entry in both.
        final ArrayList<String> menuList = new ArrayList<String>();
        final ArrayList<Integer> typeList = new ArrayList<Integer>();
        for (int i = 0; i < array.length(); i++) {
            final int resId = array.getResourceId(i, 0);
            final ConditionStringType conditionType = ConditionStringType.fromValue(resId);
            switch (conditionType) {
                // 購入・既読・ダウンロード・DL済・予約購入は重複して選択させない。
                // 編集時、元の条件と同じ種類なら選択させる。
                case PURCHASED:// 購入済み
                    // A family that already has a type set is hidden unless the row being edited
                    // belongs to it. For example, with a within-days purchase row set, adding
                    // hides the purchase entry, but changing that same row still lists it.
                    if ((oldCondition == null || !oldCondition.isPurchaseCondition()) && isPurchaseConditionSet()) {
                        continue;
                    }
                    menuList.add(getString(resId));
                    typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASE.getTYPEVALUE());
                    break;
                case READING:// 既読済み
                    if ((oldCondition == null || !oldCondition.isReadingCondition()) && isReadingConditionSet()) {
                        continue;
                    }
                    menuList.add(getString(resId));
                    typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_READING.getTYPEVALUE());
                    break;
                case DOWNLOAD:// ダウンロード済み
                    if ((oldCondition == null || !oldCondition.isDownloadCondition()) && isDownloadConditionSet()) {
                        continue;
                    }
                    menuList.add(getString(resId));
                    typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOAD.getTYPEVALUE());
                    break;
                case DOWNLOADED:// DL済
                    if ((oldCondition == null || !oldCondition.isDownloadedCondition()) && isDownloadedConditionSet()) {
                        continue;
                    }
                    menuList.add(getString(resId));
                    typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADED.getTYPEVALUE());
                    break;
                case PREORDER:// 予約購入
                    if ((oldCondition == null || !oldCondition.isPreorderCondition()) && isPreorderConditionSet()) {
                        continue;
                    }
                    menuList.add(getString(resId));
                    typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDER.getTYPEVALUE());
                    break;
                case TITLE:// タイトル（含む）
                case AUTHOR:// 著者（含む）
                case PUBLISHER:// 出版社（含む）
                case BOOKSHELF:// 本棚（含む）
                case GENRE:// ジャンル（含む）
                case TAG:// タグ（含む）
                    menuList.add(getString(resId));
                    // Text types have no subtypes, so they are offered even when already active;
                    // picking one again adds another string to the same array.
                    typeList.add(conditionType.toType().getTYPEVALUE());
                    break;
                case ALL:// すべてに該当
                    menuList.add(getString(resId));
                    typeList.add(conditionType.toType().getTYPEVALUE());
                    break;
                // Entries such as rating and type fall here and are never offered.
                default:
                    break;
            }
        }
        // The TypedArray is recycled once every id has been read.
        array.recycle();

        final Bundle data = new Bundle();
        if (oldCondition == null) {
            // The dialog title tells add from change; the list itself is the same apart from the
            // filtering above.
            data.putInt("titleId", R.string.library_condition_add);
        } else {
            data.putInt("titleId", R.string.library_condition_change);
        }
        data.putStringArray("stringArray", menuList.toArray(new String[menuList.size()]));
        new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, data,
                new DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                // Label and type at the chosen index; the label becomes the title of the next
                // dialog.
                String value = menuList.get(which);
                int type = typeList.get(which);

                SEARCH_CONDITION_TYPE conditionType = SEARCH_CONDITION_TYPE.get(type);
                // Text types and the downloaded flag go to the input dialog, the four date
                // families go first to the date choice list, and match-all goes to the replace-all
                // flow.
                switch (conditionType) {
                    case SMART_SEARCH_AUTHOR:
                        showConditionDetailDialog(value, type, null, doneListener);
                        break;
                    case SMART_SEARCH_GENRE:// ジャンル（含む）
                        showConditionDetailDialog(value, type, null, doneListener);
                        break;
                    case SMART_SEARCH_TITLE:// タイトル（含む）
                    case SMART_SEARCH_TAG:// タグ（含む）
                        showConditionDetailDialog(value, type, null, doneListener);
                        break;
                    case SMART_SEARCH_PUBLISHER:// 出版社（含む）
                        showConditionDetailDialog(value, type, null, doneListener);
                        break;
                    case SMART_SEARCH_SHELF:// 本棚（含む）
                        showConditionDetailDialog(value, type, null, doneListener);
                        break;
                    case SMART_SEARCH_DOWNLOADED: // DL済
                        showConditionDetailDialog(value, type, null, doneListener);
                        break;
                    case SMART_SEARCH_PURCHASE:// 購入(時点)
                    case SMART_SEARCH_READING:// 既読(時点)
                    case SMART_SEARCH_DOWNLOAD:// DL(時点)
                    case SMART_SEARCH_PREORDER: // 予約購入(時点)
                        // それぞれ日付処理を行う
                        showDateConditionsDialog(value, type, doneListener);
                        break;

                    case SMART_SEARCH_ALL:// すべてに該当
                        // With other types active, a confirmation is shown. Its onClickDialog
                        // deletes the value of every current row and then sets match-all;
                        // cancelling changes nothing.
                        if (!mTypeList.isEmpty()) {
                            //すべてに該当 以外に条件が存在する
                            Bundle data = new Bundle();
                            data.putInt("messageId", R.string.library_condition_select_all);
                            new BaseDialogFragment().show(getFragmentManager(),
                                    1001, data,
                                    new BaseDialogFragment.DialogListener() {

                                        @Override
                                        public void onCancelDialog(BaseDialogFragment baseDialogFragment) {
                                        }

                                        @Override
                                        public void onClickDialog(BaseDialogFragment baseDialogFragment, int i) {
                                            // Iterating mConditionInfoList while deleting works,
                                            // because deleteConditionDetail changes only
                                            // mConditionDetail and mTypeList, not the row list.
                                            for (ConditionInfo info : mConditionInfoList) {
                                                deleteConditionDetail(info.value, info.type);
                                            }
                                            setConditionAll(type);
                                        }
                                    });
                        } else {
                            //すべてに該当 のみ選択。
                            setConditionAll(type);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }
        });
    }
	
	/**
	 * 「すべてに該当」選択時
	 */
	private void setConditionAll(int type) {
		// A null value is handled only by the match-all case. That case replaces mConditionDetail
		// with a new empty detail and records the type, and the reload then shows the match-all
		// row.
		addConditionDetail(null, type);
		reloadCondition();
	}
	
	/** コンディションタイプ毎の日時選択ダイアログ */
	private void showDateConditionsDialog(final String value, final int type, final DialogListener doneListener) {
		// Five generic choices come first: after a date, within days, weeks or months, and in a
		// year. Reading and preorder add a sixth for unread or undelivered. typeList is filled in
		// the same order, so for purchase, index 2 maps to PURCHASEW.
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.library_condition_message_after_date));
		list.add(getString(R.string.library_condition_message_within_days));
		list.add(getString(R.string.library_condition_message_within_weeks));
		list.add(getString(R.string.library_condition_message_within_months));
		list.add(getString(R.string.library_condition_message_is_year));

		final ArrayList<Integer> typeList = new ArrayList<Integer>();
		SEARCH_CONDITION_TYPE conditionType = SEARCH_CONDITION_TYPE.get(type);
		switch (conditionType) {
			case SMART_SEARCH_DOWNLOAD:// DL(時点)
			{
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADA.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADD.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADW.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADM.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADY.getTYPEVALUE());
			}
			break;
		case SMART_SEARCH_PURCHASE:// 購入(時点)
			{
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASEA.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASED.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASEW.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASEM.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASEY.getTYPEVALUE());
			}
			break;
			case SMART_SEARCH_READING:// 既読(時点)
			{
				// The extra entry sits at index 5, matching READINGN appended last to typeList.
				list.add(getString(R.string.library_condition_message_unread));

				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGA.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGD.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGW.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGM.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGY.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGN.getTYPEVALUE());
			}
			break;
		case SMART_SEARCH_PREORDER: // 予約購入(時点)
			{
				// The extra entry sits at index 5, matching PREORDERN appended last to typeList.
				list.add(getString(R.string.library_condition_message_undelivery));
				
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERA.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERD.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERW.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERM.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERY.getTYPEVALUE());
				typeList.add(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERN.getTYPEVALUE());
			}
			break;
		default:
			break;
		}
		Bundle data = new Bundle();
		data.putString("title", value);
		data.putStringArray("stringArray", list.toArray(new String[list.size()]));
		new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, data, new DialogListener() {
			@Override
			public void onClickDialog(BaseDialogFragment dialog, int which) {
				int _type = typeList.get(which);
				
				// Unread and undelivered need no input. The list dialog's own arguments are
				// rewritten to look like a date result with time 0, and the shared done listener
				// is called directly, so its date branch stores 0 through addConditionDetail.
				if (_type == SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGN.getTYPEVALUE() ||
						_type == SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERN.getTYPEVALUE()) {
					// 未読・未到着は入力不要なので日付選択扱いで即確定
					Bundle data = dialog.getArguments();
					data.putInt("detailType", _type);
					data.putInt("dialogType", LibraryDialogFragment.TYPE_CONDITION_DATE);
					data.putLong("time", 0L);
					doneListener.onClickDialog(dialog, which);
				} else {
					// Other choices open the input dialog for the specific subtype, with no old
					// value.
					showConditionDetailDialog(value, _type, null, doneListener);
				}
			}

			@Override
			public void onCancelDialog(BaseDialogFragment dialog) {
			}
		});
	}

	/** コンディションタイプ毎の入力ダイアログ */
	private void showConditionDetailDialog(final String value, final int type, final String oldvalue, final DialogListener doneListener) {
		// すべてに該当選択時は何もできない
		if (type == SEARCH_CONDITION_TYPE.SMART_SEARCH_ALL.getTYPEVALUE()) {
			// Match-all has no value to edit, so only a message dialog is shown and doneListener
			// is never called.
			Bundle data = new Bundle();
			data.putInt("messageId", R.string.library_condition_all_cannot_change);
			new BaseDialogFragment().show(getFragmentManager(),
					1000, data,
					new BaseDialogFragment.DialogListener() {

						@Override
						public void onCancelDialog(BaseDialogFragment baseDialogFragment) {
						}

						@Override
						public void onClickDialog(BaseDialogFragment baseDialogFragment, int i) {
						}
					});
			return;
		}
		// 未読・未到着は日付条件の選択から
		if (type == SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGN.getTYPEVALUE()) {
			// An existing unread row reopens the reading choice list rather than an input, so the
			// user can pick any reading subtype again.
			showDateConditionsDialog(value, SEARCH_CONDITION_TYPE.SMART_SEARCH_READING.getTYPEVALUE(), doneListener);
			return;
		}
		if(type == SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERN.getTYPEVALUE()) {
			// An existing undelivered row likewise reopens the preorder choice list.
			showDateConditionsDialog(value, SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDER.getTYPEVALUE(), doneListener);
			return;
		}
		
		// Keys common to every input: the title, the previous value under text when editing, and
		// detailType, which the done listeners read back to know which type to store.
		Bundle data = new Bundle();
		data.putString("title", value);
		
		if (oldvalue != null) {
			data.putString("text", oldvalue);
		}
		data.putInt("detailType", type);		
		
		// Set by the switch. The done listeners branch on the dialogType they read from the
		// dialog's arguments.
		int dialogType = 0;
		
		final SEARCH_CONDITION_TYPE conditionType = SEARCH_CONDITION_TYPE.get(type);
		switch (conditionType) {
		case SMART_SEARCH_AUTHOR: // 著者（含む）
			data.putInt("messageId", R.string.library_condition_message_include);
			// リストを作る
			Author[] authors = (Author[])NativeMethod4Library.instance.getAuthorArray(null);
			if (authors != null) {
				ArrayList<String> list = new ArrayList<String>();
				for (Author author : authors) {
					list.add(author.getName());
				}
				data.putStringArrayList("stringList", list);
			}
			dialogType = LibraryDialogFragment.TYPE_LIST_AND_EDITTEXT;	// リスト選択
			break;

		case SMART_SEARCH_TITLE:// タイトル（含む）
		case SMART_SEARCH_TAG:// タグ（含む）
		// default sits among the cases but still matches only types not listed elsewhere, so
		// title, tag and any unlisted type get a plain text input.
		default:
			// テキスト入力
			data.putInt("messageId", R.string.library_condition_message_include);
			
			dialogType = BaseDialogFragment.TYPE_EDITTEXT;
			break;

		case SMART_SEARCH_PUBLISHER:// 出版社（含む）
			data.putInt("messageId", R.string.library_condition_message_include);
			// リストを作る
			Publisher[] publishers = (Publisher[])NativeMethod4Library.instance.getPublisherArray(null);
			if (publishers != null) {
				ArrayList<String> list = new ArrayList<String>();
				for (Publisher entry : publishers) {
					list.add(entry.getName());
				}
				data.putStringArrayList("stringList", list);
			}
			dialogType = LibraryDialogFragment.TYPE_LIST_AND_EDITTEXT;	// リスト選択
			break;

		case SMART_SEARCH_SHELF:// 本棚（含む）
			data.putInt("messageId", R.string.library_condition_message_include);
			// リストを作る
			BookShelf[] shelves = (BookShelf[])NativeMethod4Library.instance.getBookShelfArray(null);
			if (shelves != null) {
				ArrayList<String> list = new ArrayList<String>();
				for (BookShelf shelf : shelves) {
					list.add(shelf.getName());
				}
				data.putStringArrayList("stringList", list);
			}
			dialogType = LibraryDialogFragment.TYPE_LIST_AND_EDITTEXT;	// リスト選択
			break;

			
		case SMART_SEARCH_GENRE:// ジャンル（含む）
			data.putInt("messageId", R.string.library_condition_message_include);
			// リストを作る
			Genre[] genres = (Genre[])NativeMethod4Library.instance.getGenreArray(null);
			if (genres != null) {
				ArrayList<String> list = new ArrayList<String>();
				for (Genre genre : genres) {
					list.add(genre.getName());
				}
				data.putStringArrayList("stringList", list);
			}
			dialogType = LibraryDialogFragment.TYPE_LIST_AND_EDITTEXT;	// リスト選択
			break;

		case SMART_SEARCH_PURCHASEA:	// （より後）
		case SMART_SEARCH_DOWNLOADA:
		case SMART_SEARCH_READINGA:
		case SMART_SEARCH_PREORDERA:
			// Covers the after-date subtype of all four date families, which share one date
			// picker.
			data.putInt("messageId", R.string.library_condition_message_after_date);
			// 時刻
			if (oldvalue != null) {
				// The old value is in seconds, and multiplying by 1000 gives Calendar
				// milliseconds: 86400 becomes 86400000, one day after the epoch. Calendar.MONTH is
				// zero-based, so the dialog receives months 0 to 11.
				long value_time = Long.parseLong(oldvalue);
	        	Calendar c = Calendar.getInstance();
	        	c.setTimeInMillis(value_time * 1000L);	// ミリ秒に変換

	        	data.putInt("year", c.get(Calendar.YEAR));
	        	data.putInt("month", c.get(Calendar.MONTH));
	        	data.putInt("day", c.get(Calendar.DAY_OF_MONTH));

			}			
			dialogType = LibraryDialogFragment.TYPE_CONDITION_DATE;	// 日付選択
			break;
			
		case SMART_SEARCH_PURCHASED:// （「《数》」日以内）
		case SMART_SEARCH_PREORDERD:
		case SMART_SEARCH_DOWNLOADD:
		case SMART_SEARCH_READINGD:
			// The range runs from 1 up to a maximum in resources, and the old number preselects
			// the value.
			data.putInt("maxValue", getResources().getInteger(R.integer.library_condition_days_max));	// 範囲をXMLに設定しておく
			data.putInt("minValue", 1);	// 1日から
			if (oldvalue != null) {
				int value_number = Integer.parseInt(oldvalue);
				data.putInt("value", value_number);
			}
			// The unit's format string is filled with an empty argument, so the dialog gets only
			// the unit text to show beside the number.
			data.putString("suffix", getString(R.string.library_condition_suffix_day, ""));
			data.putInt("messageId", R.string.library_condition_message_within_days);
			dialogType = LibraryDialogFragment.TYPE_CONDITION_RANGE;	// 数値選択
			break;

		case SMART_SEARCH_PURCHASEM:// （「《数》」ヶ月以内）
		case SMART_SEARCH_PREORDERM:
		case SMART_SEARCH_DOWNLOADM:
		case SMART_SEARCH_READINGM:
			data.putInt("maxValue", getResources().getInteger(R.integer.library_condition_months_max));	// 範囲をXMLに設定しておく
			data.putInt("minValue", 1);	// 1ヶ月から
			if (oldvalue != null) {
				int value_number = Integer.parseInt(oldvalue);
				data.putInt("value", value_number);
			}
			data.putString("suffix", getString(R.string.library_condition_suffix_month, ""));
			// Months use their own maximum resource but the same minimum of 1 and the same
			// preselection.
			data.putInt("messageId", R.string.library_condition_message_within_months);
			dialogType = LibraryDialogFragment.TYPE_CONDITION_RANGE;	// 数値選択
			break;

		case SMART_SEARCH_PURCHASEW:// （「《数》」週間以内）
		case SMART_SEARCH_PREORDERW:
		case SMART_SEARCH_DOWNLOADW:
		case SMART_SEARCH_READINGW:
			data.putInt("maxValue", getResources().getInteger(R.integer.library_condition_weeks_max));	// 範囲をXMLに設定しておく
			data.putInt("minValue", 1);	// 1週間から
			if (oldvalue != null) {
				int value_number = Integer.parseInt(oldvalue);
				data.putInt("value", value_number);
			}
			// Weeks follow the same pattern with their own maximum resource and suffix.
			data.putString("suffix",  getString(R.string.library_condition_suffix_week, ""));	// 週間以内
			data.putInt("messageId", R.string.library_condition_message_within_weeks);
			dialogType = LibraryDialogFragment.TYPE_CONDITION_RANGE;	// 数値選択
			break;

		case SMART_SEARCH_PURCHASEY:// （「《数》」年）
		case SMART_SEARCH_PREORDERY:
		case SMART_SEARCH_DOWNLOADY:
		case SMART_SEARCH_READINGY:
		{
			// 最大は現在の年
			Calendar c = Calendar.getInstance();
			int current_year = c.get(Calendar.YEAR);
			// Years run from a resource minimum up to the current year, read when the dialog
			// opens.
			data.putInt("maxValue", current_year);
			data.putInt("minValue", getResources().getInteger(R.integer.library_condition_year_min));	// 範囲をXMLに設定しておく
			if (oldvalue != null) {
				int value_number = Integer.parseInt(oldvalue);
				data.putInt("value", value_number);
			} else {
				// A new year condition starts at the current year, so the picker never opens
				// empty.
				data.putInt("value", current_year);
			}
			
			data.putString("suffix", getString(R.string.library_condition_suffix_year, ""));
			data.putInt("messageId", R.string.library_condition_message_is_year);
			dialogType = LibraryDialogFragment.TYPE_CONDITION_RANGE;	// 数値選択
		}
			break;

		case SMART_SEARCH_DOWNLOADED: // DL済
			
			// Two fixed entries, completed then not completed; the done listeners turn index 0
			// into true and index 1 into false.
			ArrayList<String> list = new ArrayList<String>();
			list.add(getString(R.string.library_condition_message_donwloaded_completed));
			list.add(getString(R.string.library_condition_message_donwloaded_uncompleted));
			data.putString("title", value);
			data.putStringArray("stringArray", list.toArray(new String[list.size()]));
			dialogType = BaseDialogFragment.TYPE_LIST;	// リスト
			break;
		}
		
		// LibraryDialogFragment handles every dialog type chosen above, including the plain list
		// and text types.
		new LibraryDialogFragment().show(getFragmentManager(), dialogType, data, doneListener);
	}

	/**
	 * The title is the row's plain expression. Index 0 is change and index 1 is delete, matching
	 * the tap handler.
	 */
	private void showEditConditionDialog(String value, DialogListener listener) {
		String[] dialog_list = {
				getString(R.string.library_condition_change),
				getString(R.string.library_condition_delete) };
		Bundle data = new Bundle();
		data.putString("title", value);
		data.putStringArray("stringArray", dialog_list);
		new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, data, listener);
	}
	
	/**
	 * @param value String
	 * @param type SEARCH_CONDITION_TYPE
	 */
	private void addConditionDetail(final String value, final int type) {
		// Stores one value under its type and marks the type active. Text types append to their
		// array, date types parse seconds as a long, range and year types parse an int, and
		// downloaded parses a boolean. Non-numeric text for a numeric type throws
		// NumberFormatException.
		SEARCH_CONDITION_TYPE conditionType = SEARCH_CONDITION_TYPE.get(type);
		switch (conditionType) {
		case SMART_SEARCH_TITLE:// タイトル（含む）
			// For example, titles [a] plus b gives [a, b], adding a again leaves [a, b], and a
			// null array with b gives [b].
			mConditionDetail.setTitle(makeStringAddedArray(mConditionDetail.getTitle(), value));
			break;
		case SMART_SEARCH_AUTHOR:// 著者（含む）
			mConditionDetail.setAuthor(makeStringAddedArray(mConditionDetail.getAuthor(), value));
			break;
		case SMART_SEARCH_TAG:// タグ（含む）
			mConditionDetail.setTag(makeStringAddedArray(mConditionDetail.getTag(), value));
			break;
		case SMART_SEARCH_PUBLISHER:// 出版社（含む）
			mConditionDetail.setPublisher(makeStringAddedArray(mConditionDetail.getPublisher(), value));
			break;
		case SMART_SEARCH_SHELF:// 本棚（含む）
			mConditionDetail.setShelf(makeStringAddedArray(mConditionDetail.getShelf(), value));
			break;
		case SMART_SEARCH_GENRE:// ジャンル（含む）
			mConditionDetail.setGenre(makeStringAddedArray(mConditionDetail.getGenre(), value));
			break;
			
			
		case SMART_SEARCH_PURCHASE:// 購入(時点)（《時刻》）
			mConditionDetail.setPurchase(Long.parseLong(value));
			break;
		case SMART_SEARCH_PURCHASEA:// 購入(時点)（（より後）《時刻》）
			mConditionDetail.setPurchaseA(Long.parseLong(value));
			break;
		case SMART_SEARCH_PURCHASED:// 購入(時点)（「《数》」日以内）
			mConditionDetail.setPurchaseD(Integer.parseInt(value));
			break;
		case SMART_SEARCH_PURCHASEW:// 購入(時点)（「《数》」週間以内）
			mConditionDetail.setPurchaseW(Integer.parseInt(value));
			break;
		case SMART_SEARCH_PURCHASEM:// 購入(時点)（「《数》」ヶ月以内）
			mConditionDetail.setPurchaseM(Integer.parseInt(value));
			break;
		case SMART_SEARCH_PURCHASEY:// 購入(時点)（「《数》」年）
			mConditionDetail.setPurchaseY(Integer.parseInt(value));
			break;
			
			
		case SMART_SEARCH_READING:// 既読(時点)（《時刻》）
			mConditionDetail.setReading(Long.parseLong(value));
			break;
		case SMART_SEARCH_READINGA:// 既読(時点)（（より後）《時刻》）
			mConditionDetail.setReadingA(Long.parseLong(value));
			break;
		case SMART_SEARCH_READINGD:// 既読(時点)（「《数》」日以内）
			mConditionDetail.setReadingD(Integer.parseInt(value));
			break;
		case SMART_SEARCH_READINGW:// 既読(時点)（「《数》」週間以内）
			mConditionDetail.setReadingW(Integer.parseInt(value));
			break;
		case SMART_SEARCH_READINGM:// 既読(時点)（「《数》」ヶ月以内）
			mConditionDetail.setReadingM(Integer.parseInt(value));
			break;
		case SMART_SEARCH_READINGY:// 既読(時点)（「《数》」年）
			mConditionDetail.setReadingY(Integer.parseInt(value));
			break;
		case SMART_SEARCH_READINGN:// 未読
			mConditionDetail.setReadingN(Integer.parseInt(value));
			break;
			
		case SMART_SEARCH_DOWNLOAD:// DL(時点)（《時刻》）
			mConditionDetail.setDownload(Long.parseLong(value));
			break;
		case SMART_SEARCH_DOWNLOADA:// DL(時点)（（より後）《時刻》）
			mConditionDetail.setDownloadA(Long.parseLong(value));
			break;
		case SMART_SEARCH_DOWNLOADD:// DL(時点)（「《数》」日以内）
			mConditionDetail.setDownloadD(Integer.parseInt(value));
			break;
		case SMART_SEARCH_DOWNLOADW:// DL(時点)（「《数》」週間以内）
			mConditionDetail.setDownloadW(Integer.parseInt(value));
			break;
		case SMART_SEARCH_DOWNLOADM:// DL(時点)（「《数》」ヶ月以内）
			mConditionDetail.setDownloadM(Integer.parseInt(value));
			break;
		case SMART_SEARCH_DOWNLOADY:// DL(時点)（「《数》」年）
			mConditionDetail.setDownloadY(Integer.parseInt(value));
			break;		

		case SMART_SEARCH_DOWNLOADED:// DL済
			// Boolean.parseBoolean gives true only for the text true, ignoring case; any other
			// string, null included, gives false.
			mConditionDetail.setDownloaded(Boolean.parseBoolean(value));
			break;

		case SMART_SEARCH_PREORDER:// 予約購入(時点)（《時刻》）
			mConditionDetail.setPreorder(Long.parseLong(value));
			break;
		case SMART_SEARCH_PREORDERA:// 予約購入(時点)（（より後）《時刻》）
			mConditionDetail.setPreorderA(Long.parseLong(value));
			break;
		case SMART_SEARCH_PREORDERD:// 予約購入(時点)（「《数》」日以内）
			mConditionDetail.setPreorderD(Integer.parseInt(value));
			break;
		case SMART_SEARCH_PREORDERM:// 予約購入(時点)（「《数》」ヶ月以内）
			mConditionDetail.setPreorderM(Integer.parseInt(value));
			break;
		case SMART_SEARCH_PREORDERW:// 予約購入(時点)（「《数》」週間以内）
			mConditionDetail.setPreorderW(Integer.parseInt(value));
			break;
		case SMART_SEARCH_PREORDERY:// 予約購入(時点)（「《数》」年）
			mConditionDetail.setPreorderY(Integer.parseInt(value));
			break;
		case SMART_SEARCH_PREORDERN:// 予約購入(未到着)
			mConditionDetail.setPreorderN(Integer.parseInt(value));
			break;

			
		case SMART_SEARCH_EVALUATION:// 評価（「《数》」と等しい）
			mConditionDetail.setEvaluation(Integer.parseInt(value));
			break;
		case SMART_SEARCH_EVAL_GT:// 評価（「《数》」より大きい）
			mConditionDetail.setEvalGT(Integer.parseInt(value));
			break;
		case SMART_SEARCH_EVAL_LT:// 評価（「《数》」より小さい）
			mConditionDetail.setEvalLT(Integer.parseInt(value));
			break;
		case SMART_SEARCH_TYPE:// 種別（「《数》」を含む）
			mConditionDetail.setType(Integer.parseInt(value));
			break;
		case SMART_SEARCH_ALL: // すべてに該当
			// Match-all drops every stored value by replacing the whole detail object.
			mConditionDetail = null;
			mConditionDetail = new SmartSearchConditionDetail();
			break;
			
		default:
			break;
		}
		// Keeps each type once. A new type is appended, so its rows show after the existing ones.
		if (!mTypeList.contains(type)) {
			mTypeList.add(type);
		}
	}
	
	/**
	 * @param value String
	 * @param type SEARCH_CONDITION_TYPE
	 */
	private void deleteConditionDetail(final String value, final int type) {
		// Removes one value; a text type is deactivated only when its array becomes empty. For
		// example, with tags [x, y], deleting x leaves [y] and TAG stays; deleting y empties the
		// array and TAG leaves mTypeList.
		SEARCH_CONDITION_TYPE conditionType = SEARCH_CONDITION_TYPE.get(type);
		switch (conditionType) {
		case SMART_SEARCH_TITLE:// タイトル（含む）
			mConditionDetail.setTitle(makeStringDeletedArray(mConditionDetail.getTitle(), value));
			if (mConditionDetail.getTitle().length == 0) {
				// Integer.valueOf makes remove(Object) remove the code itself rather than the
				// element at that index.
				mTypeList.remove(Integer.valueOf(type));
			}
			break;
		case SMART_SEARCH_AUTHOR:// 著者（含む）
			mConditionDetail.setAuthor(makeStringDeletedArray(mConditionDetail.getAuthor(), value));
			if (mConditionDetail.getAuthor().length == 0) {
				mTypeList.remove(Integer.valueOf(type));
			}
			break;
		case SMART_SEARCH_TAG:// タグ（含む）
			mConditionDetail.setTag(makeStringDeletedArray(mConditionDetail.getTag(), value));
			if (mConditionDetail.getTag().length == 0) {
				mTypeList.remove(Integer.valueOf(type));
			}
			break;
		case SMART_SEARCH_PUBLISHER:// 出版社（含む）
			mConditionDetail.setPublisher(makeStringDeletedArray(mConditionDetail.getPublisher(), value));
			if (mConditionDetail.getPublisher().length == 0) {
				mTypeList.remove(Integer.valueOf(type));
			}
			break;
		case SMART_SEARCH_SHELF:// 本棚（含む）
			mConditionDetail.setShelf(makeStringDeletedArray(mConditionDetail.getShelf(), value));
			if (mConditionDetail.getShelf().length == 0) {
				mTypeList.remove(Integer.valueOf(type));
			}
			break;
		case SMART_SEARCH_GENRE:// ジャンル（含む）
			mConditionDetail.setGenre(makeStringDeletedArray(mConditionDetail.getGenre(), value));
			if (mConditionDetail.getGenre().length == 0) {
				mTypeList.remove(Integer.valueOf(type));
			}
			break;
			
		default:	// 1つ要素決め打ちのやつら。ばっさり。
				// Single-value types only leave mTypeList. Their field in mConditionDetail keeps
				// its last value but is no longer listed or counted.
				mTypeList.remove(Integer.valueOf(type));
				break;
		}
	}

	/**
	 * Returns a new array with addString appended unless an equal string is already present. A
	 * null input gives a one-element array.
	 */
	private static String[] makeStringAddedArray(String[] array, String addString) {
		if (array == null) {
			return new String[] {addString};
		}
		List<String> list = new ArrayList<String>(Arrays.asList(array));
		if (!list.contains(addString)) {
			list.add(addString);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Returns a new array without the first element equal to deleteString. A null input gives an
	 * empty array, so the caller sees length 0 and deactivates the type.
	 */
	private static String[] makeStringDeletedArray(String[] array, String deleteString) {
		if (array == null) {
			return new String[] {};
		}
		List<String> list = new ArrayList<String>(Arrays.asList(array));
		list.remove(deleteString);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Writes the edited detail, the type codes and the OR flag into mCondition, and returns that
	 * same instance. It is used both for the preview count and before the save requests are
	 * posted.
	 */
	private SmartSearchCondition createCondition() {
		mCondition.setCondition(mConditionDetail);
		// The list is converted by the condition's own toTypeListArray before it is stored.
		mCondition.setTypeList(mCondition.toTypeListArray(mTypeList));
		mCondition.setIsOrFlag(mIsOrFlag);
		return mCondition;
	}
	
	/**
	 * An inner class, not static, because getColoredExpression needs the fragment's context for
	 * the colour. Holds one display row: the type code, the stored value string, a label prefix, a
	 * suffix format with one placeholder, and an optional display text that replaces the value.
	 */
	private class ConditionInfo {
		public final int type;
		public final String value;
		public final String prefix;
		public final String suffixFormat;
		/**
		 * Set only through the five-argument constructor, which date, unread, undelivered and
		 * downloaded rows use.
		 */
		public final String valueText;
		public ConditionInfo(int type, String value, String prefix, String suffixFormat) {
			this.type = type;
			this.value = value;
			this.prefix = prefix;
			this.suffixFormat = suffixFormat;
			this.valueText = null;
		}
		/**
		 * for 日付系
		 */
		public ConditionInfo(int type, String value, String prefix, String suffixFormat, String valueText) {
			this.type = type;
			this.value = value;
			this.prefix = prefix;
			this.suffixFormat = suffixFormat;
			this.valueText = valueText;
		}
		
		// 編集時に元の条件と同じ種類を選択可能にするために使用
		public boolean isPurchaseCondition() {
			// The whole purchase family counts, so changing a within-weeks purchase row can pick
			// purchase again in the type picker.
			SEARCH_CONDITION_TYPE conditionType = SEARCH_CONDITION_TYPE.get(type);
			switch (conditionType) {
			case SMART_SEARCH_PURCHASE:
			case SMART_SEARCH_PURCHASEA:
			case SMART_SEARCH_PURCHASED:
			case SMART_SEARCH_PURCHASEM:
			case SMART_SEARCH_PURCHASEW:
			case SMART_SEARCH_PURCHASEY:
				return true;
			default:
				return false;
			}
		}
		
		public boolean isReadingCondition() {
			SEARCH_CONDITION_TYPE conditionType = SEARCH_CONDITION_TYPE.get(type);
			switch (conditionType) {
			case SMART_SEARCH_READING:
			case SMART_SEARCH_READINGA:
			case SMART_SEARCH_READINGD:
			case SMART_SEARCH_READINGM:
			case SMART_SEARCH_READINGW:
			case SMART_SEARCH_READINGY:
			case SMART_SEARCH_READINGN:	// 未読
				return true;
			default:
				return false;
			}
		}
		
		public boolean isDownloadCondition() {
			SEARCH_CONDITION_TYPE conditionType = SEARCH_CONDITION_TYPE.get(type);
			switch (conditionType) {
			case SMART_SEARCH_DOWNLOAD:
			case SMART_SEARCH_DOWNLOADA:
			case SMART_SEARCH_DOWNLOADD:
			case SMART_SEARCH_DOWNLOADM:
			case SMART_SEARCH_DOWNLOADW:
			case SMART_SEARCH_DOWNLOADY:
				return true;
			default:
				return false;
			}
		}

		public boolean isDownloadedCondition() {
			// The downloaded flag forms a family of one.
			return SEARCH_CONDITION_TYPE.get(type) == SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADED;
		}

		public boolean isPreorderCondition() {
			SEARCH_CONDITION_TYPE conditionType = SEARCH_CONDITION_TYPE.get(type);
			switch (conditionType) {
			case SMART_SEARCH_PREORDER:
			case SMART_SEARCH_PREORDERA:
			case SMART_SEARCH_PREORDERD:
			case SMART_SEARCH_PREORDERW:
			case SMART_SEARCH_PREORDERM:
			case SMART_SEARCH_PREORDERY:
			case SMART_SEARCH_PREORDERN:
				return true;
			default:
				return false;
			}
		}
		
		/** 一覧のリスト表示用の項目名を生成
		 */
		public String getExpression() {
			// Plain text for dialog titles: the prefix, a space, then the format filled with
			// valueText when set, else with value. When both are null the result is empty.
			StringBuilder sb = new StringBuilder();
			if (valueText != null) {
				if (prefix != null) sb.append(prefix);
				sb.append(" ");
				if (suffixFormat != null) sb.append(String.format(suffixFormat, valueText));
			} else if (value != null) {
				if (prefix != null) sb.append(prefix);
				sb.append(" ");
				if (suffixFormat != null) sb.append(String.format(suffixFormat, value));
			}
			
			return sb.toString();
		}

		/** 一覧のリスト表示用の項目名を生成(色変え)
		 */
		public Spanned getColoredExpression() {
			StringBuilder sb = new StringBuilder();
			// The colour is resolved on each call from the fragment context.
			int colorId = ContextCompat.getColor(getContext(), R.color.main);
			if (valueText != null) {
				if (prefix != null) sb.append(prefix);
				StringBuilder suff = new StringBuilder(" <font color=\"#");
				// The value is HTML-escaped before wrapping, so user text such as a < b displays
				// literally instead of being parsed as markup. The leading space sits inside the
				// format argument, so the format decides where it falls.
				suff.append(getHexRGBColorString(colorId)).append("\">").append(Html.escapeHtml(valueText)).append("</font>");
				if (suffixFormat != null) sb.append(String.format(suffixFormat, suff.toString()));
			} else if (value  != null){
				if (prefix != null) sb.append(prefix);
				StringBuilder suff = new StringBuilder(" <font color=\"#");
				suff.append(getHexRGBColorString(colorId)).append("\">").append(Html.escapeHtml(value)).append("</font>");
				if (suffixFormat != null) sb.append(String.format(suffixFormat, suff.toString()));
			}
			LogUtil.D(getClass(), "getColoredExpression:" + sb.toString());
			// The HTML string is turned into styled text for the row's TextView.
			return returnFromHtml(sb.toString());
		}
		
		/** Html対応 */
		private Spanned returnFromHtml(String html) {
			return Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
		}
		
		/** Html用の色タグ文字列を取得 */
		private String getHexRGBColorString(int color) {
			// toHexString of an ARGB int drops leading zeros. Keeping the last six digits removes
			// the alpha, so FF3366CC becomes 3366CC, while a shorter string is kept whole.
			String colorString = Integer.toHexString(color).toUpperCase();
			return colorString.substring(Math.max(colorString.length() - 6, 0));
		}
	}
	
	/**
	 * True when any purchase subtype is active; the picker uses it to hide the purchase entry when
	 * adding.
	 */
	private boolean isPurchaseConditionSet() {
		if (mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASE.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASEA.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASED.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASEW.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASEM.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASEY.getTYPEVALUE())) {
			return true;
		}
		return false;
	}
	/**
	 * True for any reading subtype, including unread.
	 */
	private boolean isReadingConditionSet() {
		if (mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_READING.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGA.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGD.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGW.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGM.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGY.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_READINGN.getTYPEVALUE())) {
			return true;
		}
		return false;
	}
		
	/**
	 * Covers the download date family only; the downloaded flag has its own check below.
	 */
	private boolean isDownloadConditionSet() {
		if (mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOAD.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADA.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADD.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADW.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADM.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADY.getTYPEVALUE())) {
			return true;
		}
		return false;
	}

	private boolean isDownloadedConditionSet() {
		if (mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADED.getTYPEVALUE())) {
			return true;
		}
		return false;
	}

	/**
	 * True for any preorder subtype, including undelivered.
	 */
	private boolean isPreorderConditionSet() {
		if (mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDER.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERA.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERD.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERW.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERM.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERY.getTYPEVALUE()) ||
				mTypeList.contains(SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDERN.getTYPEVALUE())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Links each menu label resource in library_conditions to a condition family; value holds the
	 * string resource id used for matching.
	 */
	private enum ConditionStringType {
		TITLE(R.string.library_condition_title),// タイトル（含む）
		AUTHOR(R.string.library_condition_author),// 著者（含む）
		PUBLISHER(R.string.library_condition_publisher),// 出版社（含む）
		BOOKSHELF(R.string.library_condition_bookshelf),// 本棚（含む）
		GENRE(R.string.library_condition_genre),// ジャンル（含む）
		PURCHASED(R.string.library_condition_purchased),// 購入済み
		READING(R.string.library_condition_reading), // 既読済み
		DOWNLOAD(R.string.library_condition_download),// ダウンロード済
		DOWNLOADED(R.string.library_condition_downloaded),// DL済!DL済
		RATING(R.string.library_condition_rating),// 評価
		PREORDER(R.string.library_condition_preorder), // 予約購入
		
		TAG(R.string.library_condition_tag),// タグ（含む）
		TYPE(R.string.library_condition_type),		// 種別
		
		ALL(R.string.library_condition_all);// すべてに該当
		
		int value;
		ConditionStringType(int value) {
			this.value = value;
		}
		
		/**
		 * Maps a menu entry to the type stored when it is picked. Date families map to their base
		 * type, which showDateConditionsDialog then narrows to a subtype.
		 */
		public SEARCH_CONDITION_TYPE toType() {
			switch (this) {
			case TITLE:// タイトル（含む）
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_TITLE;
			case AUTHOR:// 著者（含む）
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_AUTHOR;
			case PUBLISHER:// 出版社（含む）
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_PUBLISHER;
			case BOOKSHELF:// 本棚（含む）
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_SHELF;
			case GENRE:// ジャンル（含む）
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_GENRE;
			case PURCHASED:// 購入済み
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASE;
			case READING:// 既読済み
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_READING;
			case DOWNLOAD:// ダウンロード済み
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOAD;
			case DOWNLOADED:// DL済
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_DOWNLOADED;
			case PREORDER: // 予約購入
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_PREORDER;
			case RATING:// 評価
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_EVALUATION;

			case TAG:// タグ
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_TAG;
			case TYPE: // 種別
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_TYPE;
				
			case ALL:// すべてに該当
				return MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_ALL;
				
			default:
				break;
			}
			return null;
		}
		
		/**
		 * Linear search by resource id; an id not listed in the enum gives null.
		 */
		static public ConditionStringType fromValue(int value) {
			for(ConditionStringType type : values()) {
				if (value == type.value) {
					return type;
				}
			}
			return null;
		}

		/**
		 * Reverse mapping from any subtype to its menu family, for example READINGN to READING;
		 * unlisted types give null.
		 */
		static public ConditionStringType fromType(MetaDef.SEARCH_CONDITION_TYPE type){
			switch (type) {
			case SMART_SEARCH_AUTHOR:         return ConditionStringType.AUTHOR;
			case SMART_SEARCH_DOWNLOAD:
			case SMART_SEARCH_DOWNLOADA:
			case SMART_SEARCH_DOWNLOADD:
			case SMART_SEARCH_DOWNLOADM:
			case SMART_SEARCH_DOWNLOADW:
			case SMART_SEARCH_DOWNLOADY:      return ConditionStringType.DOWNLOAD;
			case SMART_SEARCH_DOWNLOADED:     return ConditionStringType.DOWNLOADED;
			case SMART_SEARCH_GENRE:          return ConditionStringType.GENRE;
			case SMART_SEARCH_PUBLISHER:      return ConditionStringType.PUBLISHER;
			case SMART_SEARCH_PURCHASE:
			case SMART_SEARCH_PURCHASEA:
			case SMART_SEARCH_PURCHASED:
			case SMART_SEARCH_PURCHASEM:
			case SMART_SEARCH_PURCHASEW:
			case SMART_SEARCH_PURCHASEY:      return ConditionStringType.PURCHASED;
			case SMART_SEARCH_EVALUATION:
			case SMART_SEARCH_EVAL_GT:
			case SMART_SEARCH_EVAL_LT:        return ConditionStringType.RATING;
			case SMART_SEARCH_READING:
			case SMART_SEARCH_READINGA:
			case SMART_SEARCH_READINGD:
			case SMART_SEARCH_READINGM:
			case SMART_SEARCH_READINGW:
			case SMART_SEARCH_READINGY:
			case SMART_SEARCH_READINGN:       return ConditionStringType.READING;
			case SMART_SEARCH_PREORDER:
			case SMART_SEARCH_PREORDERA:      
			case SMART_SEARCH_PREORDERD:
			case SMART_SEARCH_PREORDERM:
			case SMART_SEARCH_PREORDERW:
			case SMART_SEARCH_PREORDERY:
			case SMART_SEARCH_PREORDERN:      return ConditionStringType.PREORDER;
			case SMART_SEARCH_SHELF:          return  ConditionStringType.BOOKSHELF;
			case SMART_SEARCH_TAG:            return ConditionStringType.TAG;
			case SMART_SEARCH_TITLE:          return ConditionStringType.TITLE;
			case SMART_SEARCH_TYPE:           return ConditionStringType.TYPE;
			case SMART_SEARCH_ALL:			  return ConditionStringType.ALL;
			default: return null;
			}
		}
	}

	/**
	 * Null in add mode; otherwise the shelf that setSmartBookShelf accepted.
	 */
	public BookShelfWrapper getSmartBookShelf() {
		return mEditSmartBookShelf;
	}
	
}
