/*
 * Builds and drives the store's left side menu: a sectioned, collapsible RecyclerView list with a
 * store menu section fetched from the server, an optional bookmark ("check") section, and a fixed
 * notification row. Three parallel lists share one section index: mSectionArray holds titles,
 * mItemArray holds item labels and mItemArrayUrl holds item targets. Callers rebuild them with
 * MenuListReload (network) or BookMarkReload (no network) and then notify the adapter. Tapping an
 * item either opens the barcode reader, switches the StoreActivity to a native list, loads a web
 * page, or opens a bookmarked page.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BaseSidemenuListitemBinding;
import jp.co.sydatra.base.ebook.databinding.BaseSidemenuListsectionBinding;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Link;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.MenuList;
import jp.co.sydatra.base.ebook.net.store.PageService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.BaseBottomSheetFragment;
import jp.co.sydatra.base.ebook.view.BaseLeftMenuFragment;
import jp.co.sydatra.base.ebook.view.menurecycler.MenuRecyclerAdapter;
import jp.co.sydatra.base.ebook.view.notification.NotifHistoryListProvider;
import jp.co.sydatra.base.ebook.view.store.list.StoreDef;

public class StoreLeftMenuFragment extends BaseLeftMenuFragment {
    /**
     * ストア メニュー
     */
    static final int STORE_SECTION_MENU = 0;
    private StoreLeftMenuAdapter mAdapter;

    /**
     * Holds the same list object as StoreActivity.mNativeTitleList when the fragment is
     * constructed, so later changes to that list show up here.
     */
    private List<String> bookMarkTitleList = StoreActivity.mNativeTitleList;

    /**
     * Menu item targets from the server; after setMenuList it is one entry shorter than arrayMenu
     * because the barcode reader label has no target.
     */
    private List<String> arrayMenuUrl;
    private List<String> arrayMenu;

    private List<String> mSectionArray;

    /**
     * Per-section target lists, parallel to mItemArray; item i of section s opens
     * mItemArrayUrl.get(s).get(i).
     */
    private List<List<String>> mItemArrayUrl;
    private List<List<String>> mItemArray;

    /**
     * Set from isCameraEnabled in onActivityCreated and checked before opening the barcode reader.
     */
    private boolean mIsCamera = false;

    public static StoreLeftMenuFragment newInstance(Bundle bundle) {
        StoreLeftMenuFragment fragment = new StoreLeftMenuFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mSectionArray == null) {
            arrayMenuUrl = new ArrayList<>();
            arrayMenu = new ArrayList<>();
            mSectionArray = new ArrayList<>();
            mItemArray = new ArrayList<>();
            mItemArrayUrl = new ArrayList<>();
            mAdapter = new StoreLeftMenuAdapter(getActivity());
            setListLayout();
            StoreActivity.LeftMenuFlag = false;
            binding.baseLeftMenuProgress.setVisibility(View.VISIBLE);
        } else {
            BookMarkReload();
        }
        mIsCamera = isCameraEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        final View view = getView().findViewById(R.id.base_sidemenu_option_icon);
        if (view instanceof ImageView) {
            getStoreActivity().addImageViewBadge(
                    getContext(),
                    BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON,
                    (ImageView) view);
        } else if (view instanceof FrameLayout) {
            getStoreActivity().addFrameLayoutBadge(
                    getContext(),
                    BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON,
                    (FrameLayout) view);
        }
    }

    //カメラ機能（オートフォーカス含む）があるかどうか
    private boolean isCameraEnabled() {
        boolean camera = false;
        boolean camera_auto = false;
        String Feature, Feature_auto;
        PackageManager pm = getActivity().getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        // 名前の無い機能に達したら探索を終える
        for (int i = 0; i < features.length && features[i].name != null; i++) {
            Feature = "android.hardware.camera";
            Feature_auto = "android.hardware.camera.autofocus";
            if (features[i].name.equals(Feature)) {
                camera = true;
            } else if (features[i].name.equals(Feature_auto)) {
                camera_auto = true;
            }
            if (camera && camera_auto) {
                break;
            }
        }
        if (camera && camera_auto) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Expects "<index>bookmark=<page>", for example "3bookmark=abc" gives index 3 and page "abc";
     * input without that form makes Integer.valueOf or splitUrl[1] throw.
     */
    private void setBookMarkPram(String url) {
        String[] splitUrl = url.split("bookmark=");
        int index = Integer.valueOf(splitUrl[0]);
        getStoreActivity().markPageView(splitUrl[1], index);
    }

    private void setWishListPram(String url) {
        String wishURL = "" + url;
        int state = StoreDef.STORE_ACTION_MODE_WISHLIST;
        getStoreActivity().listViewChange(wishURL, state);
    }

    private void setSearchListPram(String url) {
        getStoreActivity().listViewChange(url, -1);
    }

    private StoreActivity getStoreActivity() {
        return (StoreActivity) super.getActivity();
    }

    /**
     * Fetches the menu from PageService, adds the menu section, then calls setBookmark so that the
     * bookmark section always comes after it. Callers must clear the lists first or sections will
     * be added twice.
     */
    public void setMenuList() {
        NetUtility util = new NetUtility();
        util.initialize();

        PageService req = new PageService();
        MenuList menuList = req.getMenuList(0, 0L, null);
        StoreActivity.LeftMenuFlag = true;

        List<Link> list;
        list = Arrays.asList(menuList.getMenuList());

        mSectionArray.add(getString(R.string.store_menu_left_menu));
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Link links = list.get(i);
                arrayMenu.add(links.getText());
                arrayMenuUrl.add(links.getLinkUrl());
            }
        }
        // The barcode reader label is always the last menu item; startCaptuerActivity catches it
        // by position, so its missing target is never read.
        arrayMenu.add(getString(R.string.store_menu_bcreader));

		mItemArray.add(arrayMenu);
		mItemArrayUrl.add(arrayMenuUrl);
		setBookmark();
	}

	/**
	 * Adds the bookmark section only when StoreActivity has at least one bookmark target; titles
	 * and targets come from the two StoreActivity lists by matching index.
	 */
	public void setBookmark() {
		List<String> stringArray = StoreActivity.mNativeParmList;

		if (stringArray.size() >= 1) {
			mSectionArray.add(getString(R.string.store_menu_left_cheack));
			mItemArray.add(bookMarkTitleList);
			mItemArrayUrl.add(stringArray);

		}
	}

	public void setListLayout() {
		setBookmark();
		binding.baseLeftMenuRecyclerview.setAdapter(mAdapter);
	}

	/**
	 * Clears the section lists and also the menu lists, so the next setMenuList starts from empty
	 * menu data.
	 */
	private void ClearMenuList() {
		clearAdapterMenuList();

		arrayMenu.clear();
		arrayMenuUrl.clear();

	}

	private void clearAdapterMenuList() {
		mSectionArray.clear();
		mItemArray.clear();
		mItemArrayUrl.clear();
	}

	/**
	 * Rebuilds the menu section from the kept arrayMenu and arrayMenuUrl without a network call.
	 */
	private void addMenuList() {
		if (arrayMenu != null) {
			mSectionArray.add(getString(R.string.store_menu_left_menu));
			mItemArray.add(arrayMenu);
		}
		if (arrayMenuUrl != null) {
			mItemArrayUrl.add(arrayMenuUrl);
		}
	}

	/**
	 * Refetches the whole menu, redraws the list and hides the progress bar shown on first
	 * creation.
	 */
	public void MenuListReload() {

		StoreActivity.LeftMenuFlag = true;

		ClearMenuList();
		setMenuList();
		mAdapter.notifyDataSetChanged();
		binding.baseLeftMenuProgress.setVisibility(View.GONE);
	}

	/**
	 * Keeps the menu already loaded and re-reads only the bookmarks, for example after they change
	 * in StoreActivity.
	 */
	public void BookMarkReload() {
		StoreActivity.LeftMenuFlag = true;
		clearAdapterMenuList();
		addMenuList();
		setBookmark();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void startTutorial() {
		((StoreActivity) getActivity()).startTutorial();
	}

	/**
	 * Adapter over the three parallel lists. Expand state is stored per section type rather than
	 * per index, so it survives a rebuild of the sections.
	 */
	private class StoreLeftMenuAdapter
			extends MenuRecyclerAdapter<HeaderViewHolder, SectionViewHolder, ItemViewHolder> {

			private Context mContext;
			private LayoutInflater mLayoutInflater;
			private boolean isMenuExoanded;//セクションごとに状態持つ
			private boolean isCheckExoanded;//セクションごとに状態持つ

			static final int MENU_RECYCLER_NOTIFICATION = 5;

			public StoreLeftMenuAdapter(Context context) {
					isMenuExoanded = true;
					isCheckExoanded = true;
					mContext = context;
					mLayoutInflater = LayoutInflater.from(context);

					mTopViewCount = 1;
			}

			@Override
			public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
					return mHeaderViewHolder;
			}

			@Override
			public SectionViewHolder onCreateSectionViewHolder(ViewGroup parent) {
					return new SectionViewHolder(BaseSidemenuListsectionBinding
							.inflate(mLayoutInflater, parent, false));
			}

			@Override
			public ItemViewHolder onCreateItemViewHolder(ViewGroup parent) {
					return new ItemViewHolder(BaseSidemenuListitemBinding
							.inflate(mLayoutInflater, parent, false));
			}

			public ItemViewHolder onCreateNewBookViewHolder(ViewGroup parent) {
					return new ItemViewHolder(BaseSidemenuListitemBinding
							.inflate(mLayoutInflater, parent, false));
			}

			@Override
			public void onBindHeaderViewHolder(HeaderViewHolder holder) {
					bindHeaderViewHolder(holder);

					// Fades the fragment's app bar in step with the parallax scroll percentage of
					// the header.
					setOnParallaxScroll(new OnParallaxScroll() {
							@Override
							public void onParallaxScroll(float percentage, float offset, View parallax) {
									binding.leftMenuAppbarlayout.setAlpha(percentage);
							}
					});

					setParallaxHeader(
							mHeaderViewHolder.binding.leftMenuHeaderRelativelayout,
							binding.baseLeftMenuRecyclerview);
			}

			@Override
			public void onBindSectionViewHolder(final SectionViewHolder holder, final int sectionIndex) {
					holder.binding.baseSidemenuSectionAction.setVisibility(View.GONE);
					holder.binding.baseSidemenuSectionBookselecter.setVisibility(View.GONE);
					holder.binding.baseSidemenuSectionTitle.setText(mSectionArray.get(sectionIndex));

					if (isExpanded(sectionIndex)) {
							holder.binding.baseSidemenuSectionExpandable.setRotation(180);
					} else {
							holder.binding.baseSidemenuSectionExpandable.setRotation(0);
					}
					holder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
									changeExpandState(holder, sectionIndex);
							}
					});
			}

			/**
			 * Animates the arrow, stores the new state, then collapses or expands the rows below
			 * the section's current adapter position.
			 */
			private void changeExpandState(SectionViewHolder holder, int sectionIndex) {
					if (isExpanded(sectionIndex)) {
							holder.binding.baseSidemenuSectionExpandable.animate().rotation(0);
							setExpanded(sectionIndex, false);
							collapse(holder.getAdapterPosition());
					} else {
							holder.binding.baseSidemenuSectionExpandable.animate().rotation(180);
							setExpanded(sectionIndex, true);
							expand(holder.getAdapterPosition());
					}
			}

			public void setExpanded(int sectionIndex, boolean isExoand) {
					switch (getSectinType(sectionIndex)) {
							case MENU:
									isMenuExoanded = isExoand;
									break;
							case CHECK:
									isCheckExoanded = isExoand;
									break;
					}
			}

			@Override
			public int getSectionCount() {
					return mSectionArray.size();
			}

			@Override
			public int getItemCountInSection(int sectionIndex) {
					return mItemArray.get(sectionIndex).size();
			}

			@Override
			public boolean isExpanded(int sectionIndex) {
					switch (getSectinType(sectionIndex)) {
							case MENU:
									return isMenuExoanded;
							case CHECK:
									return isCheckExoanded;
							default:
									return true;
					}
			}

			@Override
			public List<?> getItemList(int sectionIndex) {
					return mItemArray.get(sectionIndex);
			}

			@Override
			public void onBindItemViewHolder(final ItemViewHolder holder,
																					final int sectionIndex,
																					final int itemIndexInSection) {
					holder.binding.baseSidemenuOptionIcon.setVisibility(View.GONE);
					holder.binding.baseSidemenuOptionEdit.setVisibility(View.GONE);
					holder.binding.baseSidemenuOptionTitle
							.setText(mItemArray.get(sectionIndex).get(itemIndexInSection));

					holder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
									startCaptuerActivity(sectionIndex, itemIndexInSection);
							}
					});
			}

			/**
			 * In section 0, the last item (index size - 1) is the barcode reader; on devices
			 * without camera and autofocus the tap does nothing. Every other item opens its
			 * target.
			 */
			private void startCaptuerActivity(int sectionIndex, int itemIndexInSection) {
					if (sectionIndex == STORE_SECTION_MENU
							&& itemIndexInSection == mItemArray.get(sectionIndex).size() - 1) {
							// メニューの最後のアイテムはバーコードリーダー、カメラ対応端末のみ起動
							if (mIsCamera) {
									getStoreActivity().openBarcodeReader();
							}
					} else {
							transitionStorePage(sectionIndex, itemIndexInSection);
					}
			}

			/**
			 * Closes the side menu first, then routes by target. Null targets and the page already
			 * shown stop here. The wishlist page prefix opens wishlist mode. Other http targets
			 * that contain an entry of native_url open a native list. Remaining http targets get
			 * preorderFlag ("2" when reserved items are shown, "0" otherwise) and a ver parameter,
			 * load in the web view and are logged. Non-http targets are bookmark strings.
			 */
			private void transitionStorePage(int sectionIndex, int itemIndexInSection) {
					String[] nativeLink = getResources().getStringArray(R.array.native_url);
					getStoreActivity().getSideMenu().showContent();

					String url = mItemArrayUrl.get(sectionIndex).get(itemIndexInSection);

					if (url == null) {
							return;
					}
					if (url.equals(getStoreActivity().mSelfUrl)) {
							// 自分自身の処理を実行せず終了。
							return;
					}

					if (url.startsWith("https://ebooks.bookstore.example/store/member/wishlist.php?")) {
							setWishListPram(url);
					} else if (url.startsWith("http")) {
							for (String link : nativeLink) {
									if (url.contains(link)) {
											// 文字列が含まれていた場合ネイティブリストへ遷移
											setSearchListPram(url);
											return;
									}
							}
							String newUrl = Uri.parse(url).buildUpon()
									.appendQueryParameter("preorderFlag", PropertyUtil.getStoreDisplayReserve() ? "2" : "0")
									.appendQueryParameter("ver", "2.0.0.0")
									.build().toString();
							getStoreActivity().linkViewChange(newUrl);
							FirebaseAnalyticsUtil.storeLeftMenuLogEvent(newUrl, "store_left_menu",
									getActivity().getApplicationContext());
					} else {
							setBookMarkPram(url);
							FirebaseAnalyticsUtil.storeLeftMenuLogEvent(url, "store_left_menu_fav",
									getActivity().getApplicationContext());
					}
			}

			/**
			 * Binds the fixed notification row. A tap stores the latest notification date, clears
			 * the badges on both the left menu icon and the menu icon, and puts the notification
			 * history fragment into the bottom sheet frame. It then expands the sheet if the sheet
			 * is hidden. When no bottom sheet view exists, the fragment is still replaced but
			 * nothing is expanded.
			 */
			private void onBindNewBookViewHolder(final ItemViewHolder holder) {
					getStoreActivity().addImageViewBadge(
							mContext,
							BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON,
							holder.binding.baseSidemenuOptionIcon);
					holder.binding.baseSidemenuOptionIcon.setVisibility(View.VISIBLE);
					holder.binding.baseSidemenuOptionIcon.setImageResource(R.drawable.new_release);
					holder.binding.baseSidemenuOptionIcon.setTintColor(ContextCompat.getColor(holder.binding.baseSidemenuOptionIcon.getContext(),
							R.color.menu_section_title));
					holder.binding.baseSidemenuOptionTitle.setText(R.string.store_leftmenu_notification);
					holder.binding.baseSidemenuOptionTitle.setTypeface(Typeface.DEFAULT);
					holder.binding.baseSidemenuOptionEdit.setVisibility(View.GONE);
					holder.itemView.setSelected(false);
					holder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
									if (getActivity() == null) {
											return;
									}
									// 最新のお知らせ日時を記録する
									getStoreActivity().getNotifHistoryInfoHandler()
											.setNotifHistoryLatestDate(BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON);
									// バッジを消す
									getStoreActivity().removeBadge(BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON);
									getStoreActivity().removeBadge(BadgeManager.BadgePlaceType_Notification.MENU_ICON);

									final Fragment fragment =
											NotifHistoryListProvider.getFactory().newInstance();
									if (fragment == null) {
											return;
									}
									final BaseBottomSheetFragment.OpenBottomSheetSettingRequest request =
											new BaseBottomSheetFragment.OpenBottomSheetSettingRequest(fragment);
									getActivity().getSupportFragmentManager()
											.beginTransaction()
											.replace(R.id.store_bottomsheet_frame, request.fragment)
											.commit();
									final View bottomSheet = getActivity().findViewById(R.id.bottomsheet);
									if (bottomSheet == null) {
											return;
									}
									final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
									if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
											behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
									}
							}
					});
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
					// The notification row uses the same item layout, made through its own factory
					// method.
					if (viewType == MENU_RECYCLER_NOTIFICATION) {
							return onCreateNewBookViewHolder(parent);
					}
					return super.onCreateViewHolder(parent, viewType);
			}

			@Override
			public int getItemViewType(int position) {
					// Adapter position 1 is always the notification row, whatever the section
					// content.
					if (position == 1) {
							return MENU_RECYCLER_NOTIFICATION;
					}
					return super.getItemViewType(position);
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
					// Binds the notification content first, then still hands the holder to the
					// base binding.
					if (getItemViewType(position) == MENU_RECYCLER_NOTIFICATION) {
							onBindNewBookViewHolder((ItemViewHolder) holder);
					}
					super.onBindViewHolder(holder, position);
			}

			/**
			 * Finds the type by comparing the section title with the string resources; any title
			 * that matches neither counts as MENU, so isExpanded never reaches its default branch.
			 */
			private SectionType getSectinType(final int sectionIndex) {
					if(mSectionArray.get(sectionIndex).equals(getString(R.string.store_menu_left_menu))){
							return SectionType.MENU;
					}else if(mSectionArray.get(sectionIndex).equals(getString(R.string.store_menu_left_cheack))){
							return SectionType.CHECK;
					}
					return SectionType.MENU;
			}
	}

	/**
	 * Holds the generated binding of a section header row.
	 */
	static class SectionViewHolder extends RecyclerView.ViewHolder {
        private final BaseSidemenuListsectionBinding binding;

        public SectionViewHolder(BaseSidemenuListsectionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holds the generated binding of an item row; the notification row uses it too.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final BaseSidemenuListitemBinding binding;

        public ItemViewHolder(BaseSidemenuListitemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Expand-state keys: MENU for the store menu section and CHECK for the bookmark section.
     */
    private enum SectionType{
        MENU,
        CHECK,
    }
}
