/*
 * Holds a menu section's id, name and open state together with an ordered list of actions, and
 * binds those actions onto a row's action buttons by position.
 */
package jp.co.sydatra.base.ebook.view.menulist;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MenuListSection {

	// セクションID
	private int mSectionId;
	
	// セクション名
	private String mName;
	
	// 開閉状態
	private boolean mExpanded = true;
	
	// アクションリスト
	private final List<Action> mActionList = new ArrayList<>();
	
	/**
	 * コンストラクタ
	 */
	public MenuListSection() {
	}
	
	/**
	 * アクションを追加します。
	 * @param action
	 */
	public void addAction(Action action) {
		mActionList.add(action);
	}
	
	/**
	 * 指定インデクスのアクションを取得する
	 * @param actionIndex インデックス
	 * @return アクション
	 */
	public Action getAction(int actionIndex) {
		// An index at or past the end gives null instead of an exception.
		if (mActionList.size() > actionIndex) {
			return mActionList.get(actionIndex);
		} else {
			return null;
		}
	}
	
	/**
	 * アクション設定
	 * @param actionButtons アクションボタン
	 */
	public void setActions(List<ImageView> actionButtons) {
		// Buttons and actions are paired by index: with two actions and three buttons, buttons 0
		// and 1 are shown and bound and button 2 is hidden. A null button is skipped but still
		// uses up its index, so its action is not shown.
		for (int i = 0; i < actionButtons.size(); i++) {
			ImageView actionButton = actionButtons.get(i);
			if (actionButton == null) {
				continue;
			}
			if (i < mActionList.size()) {
				Action action = mActionList.get(i);
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setImageResource(action.imageId);
				actionButton.setSelected(action.isSelected);
				actionButton.setOnClickListener(action.onClick);
			} else {
				actionButton.setVisibility(View.GONE);
				// Clearing the listener keeps a hidden button from firing an action left over from
				// an earlier binding.
				actionButton.setOnClickListener(null);
			}
		}
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
	
	public int getSectionId() {
		return mSectionId;
	}

	public void setSectionId(int mSectionId) {
		this.mSectionId = mSectionId;
	}
	
	public void setExpaned(boolean mExpanded) {
		this.mExpanded = mExpanded;
	}

	public boolean isExpanded() {
		return mExpanded;
	}
	
	/**
	 * アクションクラス
	 *
	 */
	static public class Action {
		
		/** イメージID */
		public final int imageId;
		/** 選択状態 */
		public boolean isSelected = false;
		/** OnClick */
		public final View.OnClickListener onClick;

		public Action(int imageId, boolean isSelected, View.OnClickListener onClick) {
			this.imageId = imageId;
			this.isSelected = isSelected;
			this.onClick = onClick;
		}
	}
}
