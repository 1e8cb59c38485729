/*
 * Drives a RecyclerView whose first row is a description banner and whose other rows each show one
 * BrowseItem as a titled horizontal book list. Adapter positions are one ahead of the contents
 * list. getItemViewType reserves position 0 for the description, onBindViewHolder subtracts one
 * before indexing contents, and updateBrowseContents adds one back when it reports a removal. The
 * banner's text, color, size and link are read from remote config once, in the constructor, based
 * on login state. Row buttons either delete history or open a "more" screen, and they talk to the
 * hosting screens by posting requests on the Bus.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BrowseItemBinding;
import jp.co.sydatra.base.ebook.databinding.BrowseItemDescriptionBinding;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.remoteconfig.RCRecommendDescription;
import jp.co.sydatra.base.ebook.util.remoteconfig.RemoteConfigUtil;

public class BrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows shown after the description, so adapter position p shows contents.get(p - 1). The list
     * is kept by reference, so the removal in updateBrowseContents changes the caller's list too.
     */
    private ArrayList<BrowseItem> contents;

    /**
     * Context for inflating dialogs, layout managers, analytics and link intents. Only the
     * description link click checks it for null.
     */
    private Activity activity;

    // 先頭行は説明文
    private static final int VIEW_TYPE_DESCRIPTION = 0;

    /**
     * Type of every position other than 0. Each such row holds its own nested horizontal
     * RecyclerView.
     */
    private static final int VIEW_TYPE_HORIZONTAL_RECYCLER = 1;

    /**
     * Read only in the constructor, so a change in login state shows up only when a new adapter is
     * built.
     */
    private RCRecommendDescription recommendDescription;

    BrowseAdapter(Activity activity, ArrayList<BrowseItem> items) {
        this.contents = items;
        this.activity = activity;
        recommendDescription = RemoteConfigUtil.getRecommendDescription(!AccountUtil.isLoggedout());
    }

    /**
     * Any view type other than VIEW_TYPE_DESCRIPTION gets an item-row holder, so the description
     * layout is inflated only for type 0.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != VIEW_TYPE_DESCRIPTION) {
            return new BrowseViewHolder(BrowseItemBinding.inflate(LayoutInflater.from(parent
                    .getContext()), parent, false));
        } else {
            return new BrowseDescriptionViewHolder(BrowseItemDescriptionBinding.inflate
                    (LayoutInflater.from(parent.getContext()), parent, false));
        }
    }

    /**
     * Picks the bind path from the position rather than from the holder. The instanceof checks
     * mean a holder of the other kind is left unbound instead of causing a ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case VIEW_TYPE_DESCRIPTION:
                if (holder instanceof BrowseDescriptionViewHolder) {
                    onBindBrowseDescriptionViewHolder((BrowseDescriptionViewHolder)holder);
                }
                break;
            case VIEW_TYPE_HORIZONTAL_RECYCLER:
                if (holder instanceof BrowseViewHolder) {
                    // Converts the adapter position to a contents index, for example position 3
                    // binds contents.get(2).
                    onBindBrowseViewHolder((BrowseViewHolder)holder, position - 1);
                }
                break;
        }
    }

    /**
     * Applies only the banner fields that are set. An empty color keeps the layout's color, a font
     * size of 0 or less keeps the layout's size, and an empty url leaves the banner without a
     * click listener.
     */
    private void onBindBrowseDescriptionViewHolder(BrowseDescriptionViewHolder holder) {
        holder.binding.browseItemDescription.setText(recommendDescription.text);
        String textColor = recommendDescription.color;
        if (!textColor.equals("")) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
            // non-empty config color must be in a format Android accepts, such as "#RRGGBB".
            holder.binding.browseItemDescription.setTextColor(Color.parseColor(textColor));
        }
        double textSize = recommendDescription.fontSize;
        if (textSize > 0) {
            // setTextSize(float) treats the value as scaled pixels (sp).
            holder.binding.browseItemDescription.setTextSize((float)textSize);
        }
        String url = recommendDescription.url;
        if (!url.equals("")) {
            holder.binding.browseItemDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parsed at click time and handed to ACTION_VIEW, so the system picks
                    // whichever app handles the link.
                    Uri webpage = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Binds one content row; position is already a contents index. Holders are reused, so
     * visibility, labels, listeners and the nested adapter are all set again on every bind.
     */
    private void onBindBrowseViewHolder(final BrowseViewHolder holder, int position) {

        final BrowseItem item = contents.get(position);

        // Resets a recycled holder that may still be showing the failure panel from an earlier
        // row.
        holder.binding.browseItemRecycler.setVisibility(View.VISIBLE);
        holder.binding.browseItemFailed.setVisibility(View.GONE);
        holder.binding.browseItemTitle.setText(item.title);

        // History rows turn the header button into a "remove" action; every other kind uses it as
        // "more".
        switch (item.content) {
            case HISTORY:
                holder.binding.browseItemMore.setText(R.string.browse_item_remove);
                break;
            default:
                holder.binding.browseItemMore.setText(R.string.browse_item_more);
                break;
        }

        holder.binding.browseItemMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (item.content) {
                    // Asks for confirmation first. Only OK deletes anything, and Cancel passes a
                    // null listener, so it just closes the dialog.
                    case HISTORY:
                        // 履歴の全削除アラートを表示
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.browse_history_remove_title)
                                .setMessage(R.string.browse_history_remove_message)
                                .setPositiveButton(R.string.browse_dialog_ok, new DialogInterface
                                        .OnClickListener() {
                                    // Deletes all history for the current member id, then posts a
                                    // request so the fragment refreshes the list. The adapter
                                    // itself does not remove the row here.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 履歴全削除 DB
                                        BrowseHistoryManager.removeAllHistory(
                                                AccountUtil.getMemberId());
                                        // 通知送信
                                        Bus.getInstance()
                                                .post(new BrowseFragment
                                                        .BrowseAdapterNotifyDataSetChangedRequest());
                                    }
                                })
                                .setNegativeButton(R.string.browse_dialog_cancel, null)
                                .show();
                        break;
                    // New-volume rows log with no title and, unlike the default branch, do not
                    // bump the per-content count.
                    case NEW_VOLUME:
                        sendFireBaseEvent(item, null);
                        // 画面へ遷移
                        Bus.getInstance()
                                .post(new BrowseMoreFragment.OpenBrowseMoreRequest(item));
                        break;
                    // The title is passed on, but sendFireBaseEvent uses it only for
                    // REMOTE_CONFIG. The count is keyed by login id, whereas history deletion uses
                    // the member id.
                    default:
                        sendFireBaseEvent(item, item.title);
                        // 画面へ遷移
                        Bus.getInstance()
                                .post(new BrowseMoreFragment.OpenBrowseMoreRequest(item));
                        // カウントアップ
                        BrowseMoreCountManager.setContentCount(AccountUtil.getLoginId(),
                                item.content);
                        break;
                }
            }
        });

        // A new horizontal layout manager each bind, because the nested RecyclerView also gets a
        // new adapter below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.binding.browseItemRecycler.setLayoutManager(layoutManager);

        // A new book adapter per bind, which loads this item's books and reports back through the
        // listener. Its result can arrive after the holder has been reused for another row.
        final BrowseBookAdapter browseBookAdapter = new BrowseBookAdapter(activity, item, new
                BrowseBookAdapter.BrowseBookListener() {
                    @Override
                    public void onLoadPrograms(ArrayList<RecommendBook> books, int retryCount) {
                        // A non-empty result shows the list, hides the failure panel and keeps the
                        // books on the item.
                        if (books != null && books.size() > 0) {
                            holder.binding.browseItemRecycler.setVisibility(View.VISIBLE);
                            holder.binding.browseItemFailed.setVisibility(View.GONE);

                            // Stores the loaded books on the shared BrowseItem rather than on the
                            // holder.
                            item.setRecommendBooks(books);

                        } else {
                            // retryCount が 0 ならおすすめコンテンツをlistから消す
                            // それ以外は New Volume を除き読み込み失敗表示にする
                            if (retryCount == 0) {
                                // An empty or null result on the first attempt (retryCount 0)
                                // drops the whole row from the list instead of showing an error.
                                updateBrowseContents(item);
                            } else {
                                // An empty result on a retry shows the failure panel with its
                                // reload button, except for new-volume rows, whose state is left
                                // unchanged.
                                switch (item.content) {
                                    case NEW_VOLUME:
                                        break;
                                    default:
                                        holder.binding.browseItemRecycler.setVisibility(View
                                                .GONE);
                                        holder.binding.browseItemFailed.setVisibility(View
                                                .VISIBLE);
                                        break;
                                }
                            }
                        }
                    }
                });

        // Attaching the adapter here lets the listener above update this holder's views when
        // results come in.
        holder.binding.browseItemRecycler.setAdapter(browseBookAdapter);

        // Reload reuses the same book adapter, so its result goes through the same listener,
        // including the rule that a retry failure shows the failure panel.
        holder.binding.browseItemReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (item.content) {
                    case NEW_VOLUME:
                        // New Volume の時は新刊を読み込み直す
                        browseBookAdapter.loadNewVolumes();
                        break;
                    default:
                        browseBookAdapter.loadContents();
                        break;
                }
            }
        });

    }

    /**
     * Removes a row whose first load came back empty. indexOf uses equals and removes only the
     * first match; an item no longer in the list (index -1) is ignored. Example: removing contents
     * index 2 notifies adapter position 3.
     */
    private void updateBrowseContents(BrowseItem removeItem) {
        if (contents == null) {
            return;
        }

        int pos = contents.indexOf(removeItem);
        if (pos >= 0) {
            contents.remove(pos);
            // RecyclerView の1番目はDescriptionが入っているので
            pos += 1;
            // Removing a single item keeps the other rows and their nested lists from being
            // rebound.
            notifyItemRemoved(pos);
        }
    }

    /**
     * Always one more than the contents size, so the description row shows even when contents is
     * empty. contents must be non-null by the time this is called.
     */
    @Override
    public int getItemCount() {
        return contents.size() + 1;
    }

    /**
     * Only swaps the reference and does not notify observers, so the RecyclerView shows the new
     * list only after a notify call.
     */
    public void setContents(ArrayList<BrowseItem> recommendContents) {
        this.contents = recommendContents;
    }

    /**
     * Holds the binding for one content row: title, more button, nested list, failure panel and
     * reload button.
     */
    class BrowseViewHolder extends RecyclerView.ViewHolder {

        private final BrowseItemBinding binding;

        BrowseViewHolder(BrowseItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holds the binding for the single banner row at position 0.
     */
    class BrowseDescriptionViewHolder extends RecyclerView.ViewHolder {

        private final BrowseItemDescriptionBinding binding;

        BrowseDescriptionViewHolder(BrowseItemDescriptionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Maps each content kind to a fixed analytics event name. Only REMOTE_CONFIG sends the title;
     * every other listed kind sends null. Kinds not listed, such as HISTORY, log nothing.
     */
    private void sendFireBaseEvent(BrowseItem item, String title) {
        switch (item.content) {
            case NEW_VOLUME:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_newVolume", activity, null);
                break;
            case LIMITED_FREE_COMIC_BOY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_freeComicBoys", activity, null);
                break;
            case LIMITED_FREE_COMIC_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_freeComicGirls", activity, null);
                break;
            case LIMITED_SAMPLE_ALL_COMIC_BOY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_fullComicBoys", activity, null);
                break;
            case LIMITED_SAMPLE_ALL_COMIC_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_fullComicGirls", activity, null);
                break;
            case SAMPLE_COMIC_BOY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_trialComicBoys", activity, null);
                break;
            case SAMPLE_COMIC_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_trialComicGirls", activity, null);
                break;
            case SAMPLE_LITERATURE:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_trialNovel", activity, null);
                break;
            case SAMPLE_LIGHT_NOVEL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_trialLightnovel", activity, null);
                break;
            case SAMPLE_LIGHT_NOVEL_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_trialBL", activity, null);
                break;
            case SAMPLE_MAGAZINE:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_trialFashion", activity, null);
                break;
            case SAMPLE_MAGAZINE_BUSINESS:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_trialMagazine", activity, null);
                break;
            case SAMPLE_TEXT:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_trialText", activity, null);
                break;
            case SAMPLE_BUSINESS:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_trialBusiness", activity, null);
                break;
            case LIMITED_SPECIAL_PRICE_COMIC_BOY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_saleComicBoys", activity, null);
                break;
            case LIMITED_SPECIAL_PRICE_COMIC_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_saleComicGirls", activity, null);
                break;
            case LIMITED_SPECIAL_PRICE_LITERATURE:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_saleNovel", activity, null);
                break;
            case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_saleLightnovel", activity, null);
                break;
            case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_saleBL", activity, null);
                break;
            case LIMITED_SPECIAL_PRICE_BUSINESS:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_saleBusiness", activity, null);
                break;
            case SPECIAL_SALE_HOBBY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_saleHobby", activity, null);
                break;
            case FIRST_VOLUMES_COMIC_BOY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_firstComicBoys", activity, null);
                break;
            case FIRST_VOLUMES_COMIC_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_firstComicGirls", activity, null);
                break;
            case SAMPLE_HOBBY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_trialHobby", activity, null);
                break;
            case REMOTE_CONFIG:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_remoteConfig", activity, title);
                break;
        }
    }

    /**
     * Position 0 is the description, and every other position is a content row, which is why
     * indices are shifted by one elsewhere in the adapter.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_DESCRIPTION;
        } else {
            return VIEW_TYPE_HORIZONTAL_RECYCLER;
        }
    }
}
