/*
 * Shows the books offered for upload as tappable rows with a cover, title, author and publisher,
 * and records which rows are checked. Each tap flips the row holder's state and stores it in
 * mCheckedPositions under the row's adapter position. Binding reads that map back, so a recycled
 * row shows the check for the position it now displays.
 */
package jp.co.sydatra.base.ebook.view.library.dropbox;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibraryDropboxExportItemBinding;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;

/**
 * Lists candidate books for upload. ExportFragment looks up books in mItemList by the positions
 * in mCheckedPositions, so the list order must match the displayed order.
 */
public class ExportListAdapter extends RecyclerView.Adapter<ExportListAdapter.ExportViewHolder> {

    /**
     * Never assigned, so it holds 0 and every row reports that single view type.
     */
    private static int EXPORT_ITEM;

    public List<Book> mItemList;
    private Context mContext;
    /**
     * Keyed by adapter position. Positions that are absent read as false.
     */
    final SparseBooleanArray mCheckedPositions = new SparseBooleanArray();

    public ExportListAdapter(Context context, List<Book> list) {
        mContext = context;
        mItemList = list;
    }

    @Override
    public ExportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LibraryDropboxExportItemBinding binding = LibraryDropboxExportItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ExportViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final ExportViewHolder holder, int position) {
        Book book = mItemList.get(position);
        // Restored from the map on every bind, because holders are reused for other positions.
        holder.setChecked(mCheckedPositions.get(position));
        // Cover image
        if (null != book.getThumbnailPath()) {
            Glide.with(mContext)
                    .load(book.getThumbnailPath())
                    .into(holder.binding.libraryDropboxExportItemImage);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.cover_template)
                    .into(holder.binding.libraryDropboxExportItemImage);
        }

        // A null title, author or publisher clears that view's text.
        if (null != book.getTitle()) {
            holder.binding.libraryDropboxExportItemTitle.setText(book.getTitle());
        } else {
            holder.binding.libraryDropboxExportItemTitle.setText("");
        }

        if (null != book.getAuthor()) {
            holder.binding.libraryDropboxExportItemAuthor.setText(book.getAuthor());
        } else {
            holder.binding.libraryDropboxExportItemAuthor.setText("");
        }

        if (null != book.getPublisher()) {
            holder.binding.libraryDropboxExportItemPublisher.setText(book.getPublisher());
        } else {
            holder.binding.libraryDropboxExportItemPublisher.setText("");
        }

        // Set again on each bind. getAdapterPosition is read at tap time rather than using the
        // bound position, which may have moved.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.toggle();
                // The holder is toggled first and its new state is stored, so the shown mark and
                // the map agree.
                mCheckedPositions.put(holder.getAdapterPosition(), holder.isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return EXPORT_ITEM;
    }

    class ExportViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's shown check mark. The adapter keeps the selection in mCheckedPositions, which
         * ExportFragment reads when queuing uploads.
         */
        public boolean isChecked = false;
        private LibraryDropboxExportItemBinding binding;

        public ExportViewHolder(LibraryDropboxExportItemBinding theBinding) {
            super(theBinding.getRoot());

            binding = theBinding;
        }

        public void setChecked(boolean isCheck) {
            isChecked = isCheck;
            binding.libraryDropboxExportItemCheck.setVisibility((isChecked) ? View.VISIBLE : View.INVISIBLE);
        }

        public void toggle() {
            setChecked(!this.isChecked);
        }

        /**
         * Returns the row to its empty state: unchecked, pending image cancelled and all three
         * texts blank. It leaves mCheckedPositions unchanged.
         */
        public void recycle() {
            this.setChecked(false);
            binding.libraryDropboxExportItemImage.cancelSetImage();
            binding.libraryDropboxExportItemTitle.setText("");
            binding.libraryDropboxExportItemAuthor.setText("");
            binding.libraryDropboxExportItemPublisher.setText("");
        }
    }
}
