/*
 * Shows a two-level genre menu in a ListView and turns the user's pick into a URL query for the
 * store activity. setParm stores the extra query and category, then builds the top-level list from
 * PageService genre conditions, so it must run after onActivityCreated has found the list view and
 * created the backing lists. Picking a genre that has sub-genres swaps the adapter rows to those
 * sub-genres and sets isSubGenre. A later pick, or a pick of a genre without sub-genres, builds
 * the query and passes it to StoreActivity.markPageView. Each label list has matching name and
 * value lists, so one list position indexes all three.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.GenreCondition;
import jp.co.sydatra.base.ebook.net.store.PageService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.store.list.StoreDef;

/**
 * リスト表示用エンジンを実装するFragment
 *
 */
public class StoreSortListFragment extends PageFragment{

	private ListView listView;

	private static final long CLICK_DELAY = 1000;
	/**
	 * Static, so the one-second click window is shared by every instance of this fragment.
	 */
	private static long mOldClickTime = 0;

	/**
	 * Query suffix appended after the genre parameters in every URL built here.
	 */
	private String urlParam;
	private String category;

	/**
	 * Rows mirror arraylistLabel at first, then arraySubGenrelistLabel once changeList has run.
	 */
	private ArrayAdapter<String> adapter;

	/**
	 * メニューリスト
	 */
	private ArrayList<String> arraylistLabel = null;
	/**
	 * Parallel to arraylistLabel, index for index.
	 */
	private ArrayList<String> arraylistName = null;
	private ArrayList<String> arraylistValue = null;
	/**
	 * サブカテゴリメニューリスト
	 */
	private ArrayList<String> arraySubGenrelistLabel = null;
	/**
	 * Parallel to arraySubGenrelistLabel, index for index.
	 */
	private ArrayList<String> arraySubGenrelistName = null;
	private ArrayList<String> arraySubGenrelistValue = null;

	/**
	 * Label of the chosen top-level genre; it is sent as pageTitle for both top-level and
	 * sub-genre picks.
	 */
	private String titleString;
	/**
	 * Once true, the click listener reads positions as sub-genre indexes rather than top-level
	 * ones.
	 */
	private boolean isSubGenre = false;

	/**
	 * Always attaches an arguments Bundle, an empty one when none is given.
	 */
	public static StoreSortListFragment newInstance(Bundle args) {
		StoreSortListFragment fragment = new StoreSortListFragment();
		if (args == null)   args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.store_sort_listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// setParm depends on listView and the six lists created here, so it must not run before
		// this method.
		listView = (ListView)getView().findViewById(R.id.sort_listview);
		listView.setScrollingCacheEnabled(false);

		arraylistLabel = new ArrayList<String>();
		arraylistName = new ArrayList<String>();
		arraylistValue = new ArrayList<String>();
		arraySubGenrelistLabel = new ArrayList<String>();
		arraySubGenrelistName = new ArrayList<String>();
		arraySubGenrelistValue = new ArrayList<String>();

		NetUtility netUtil = new NetUtility();
		netUtil.initialize();
	}

	/**
	 * Example: with mOldClickTime 5000, a tap at 5600 gives 600 < 1000 and returns false without
	 * moving the window; a tap at 6100 gives 1100, stores 6100 and returns true.
	 */
	public static boolean isClickEvent() {
		long newClickTime = System.currentTimeMillis();
		if (newClickTime - mOldClickTime < CLICK_DELAY) {
			return false;
		}
		mOldClickTime = newClickTime;
		return true;
	}

	public void setParm(String category, String urlParam, int bitLength) {
		this.urlParam = urlParam;
		// A null category is replaced by an empty string before it reaches PageService.
		if (category != null)	this.category = category;
		else					this.category = "";
		setListAdapter();
	}

	private void setListAdapter() {

		PageService pageService = new PageService();
		// Fetches genre conditions for StoreActivity.listType and this category; the click
		// listener captures menuGenre to look up sub-genres by position.
		List<GenreCondition> menuGenre = Arrays.asList(pageService.getListCondition(0, StoreActivity.listType, this.category).getGenreArray());
		if (menuGenre != null) {
			for (int i = 0; i < menuGenre.size(); i++) {
				String label = menuGenre.get(i).getGenre().getLabel();
				String name = menuGenre.get(i).getGenre().getParamName();
				String value = menuGenre.get(i).getGenre().getParamValue();
				arraylistLabel.add(label);
				arraylistName.add(name);
				arraylistValue.add(value);
			}
		}

		// Each row is forced to 20 sp black text.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.store_menu_listview_item) {
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setTextSize(20);
				tv.setTextColor(Color.parseColor("#000000"));
				return tv;
			}
		};

		for (int i = 0; i < arraylistLabel.size(); i++) {
			adapter.add(arraylistLabel.get(i));
		}
		// Assign adapter to ListView
		listView.setAdapter(adapter);

		// ListView Item Click Listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// A repeat tap inside the debounce window is dropped, so one double tap cannot
				// open a sub-genre list and then pick from it at once.
				if (isClickEvent() == false) {
					return;
				}
				if (isSubGenre) {
					changeViewSubSort(position);
				} else {
					titleString = arraylistLabel.get(position);

					// A non-empty sub-genre array opens a second level instead of navigating.
					if ((menuGenre.get(position).getSubGenreArray() != null) && (menuGenre.get(position).getSubGenreArray().length > 0)) {
						changeList(menuGenre, position);
					} else {
						changeViewSort(position);
						isSubGenre = false;
					}
				}
			}

		});
	}

	/**
	 * Appends the chosen genre's sub-genres to the sub-genre lists, then clears the adapter so
	 * only sub-genre labels remain as rows.
	 */
	private void changeList(List<GenreCondition> list, int position) {
		if(list.get(position).getSubGenreArray().length > 0) {
			for(int i = 0; i < list.get(position).getSubGenreArray().length; i++) {
				arraySubGenrelistLabel.add(list.get(position).getSubGenreArray()[i].getLabel());
				arraySubGenrelistName.add(list.get(position).getSubGenreArray()[i].getParamName());
				arraySubGenrelistValue.add(list.get(position).getSubGenreArray()[i].getParamValue());
			}
			adapter.clear();
			for(int i = 0; i < arraySubGenrelistLabel.size(); i++) {
				adapter.add(arraySubGenrelistLabel.get(i));
			}
			isSubGenre = true;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Example: titleString "New Books", sub-genre value "34", urlParam "sort=1" give
	 * "pageTitle=New+Books&listTitle=<encoded label>&genreId=34&sort=1".
	 */
	private void changeViewSubSort(int position) {
		String listtitle = arraySubGenrelistLabel.get(position);
		String category = null;
		String listTitle = null;
		try {
			category = URLEncoder.encode(titleString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			listTitle = URLEncoder.encode(listtitle, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The sub-genre value, not its name, is sent as genreId.
		String urlParameter = "pageTitle=" + category + "&listTitle=" + listTitle + "&genreId=" + arraySubGenrelistValue.get(position) + "&" + urlParam;
		if (PropertyUtil.isThumbnailViewMode()) {
			urlParameter = urlParameter + "thumbnail";
		}
		getStoreActivity().markPageView(urlParameter, StoreDef.STORE_ACTION_MODE_CATEGORY );
	}

	private void changeViewSort(int position) {
		String category = null;
		try {
			category = URLEncoder.encode(titleString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Example: titleString "New Books", value "12", urlParam "sort=1" give
		// "pageTitle=New+Books&genreId=12&sort=1", since URLEncoder turns a space into "+".
		String urlParameter = "pageTitle=" + category + "&genreId="+ arraylistValue.get(position) + "&" + urlParam;
		if (PropertyUtil.isThumbnailViewMode()) {
			urlParameter = urlParameter + "thumbnail";
		}
		getStoreActivity().markPageView(urlParameter, StoreDef.STORE_ACTION_MODE_CATEGORY );
	}

	/**
	 * Reload requests have no effect on this list.
	 */
	@Override
	public void onRequestReload() {
	}

	private StoreActivity getStoreActivity() {
		return (StoreActivity)super.getActivity();
	}
}
