/*
 * Shows a list of Dropbox entries in a RecyclerView, one row per entry, with an icon, the name
 * and, for files, a size text. onBindViewHolder picks the icon from whether the entry is a folder
 * and from how the file name ends, and uses that choice to enable or disable the row. A tap passes
 * the row's current position and entry to onItemClick, which does nothing in this class.
 */
package jp.co.sydatra.base.ebook.view.library.dropbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.dropbox.DropboxClient;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public class DisplayAdapter extends RecyclerView.Adapter<DisplayAdapter.EntryViewHolder> {

    /**
     * Backing list held as given and read by position, so changes made by the caller show only
     * after a notify call on the adapter.
     */
    private List<Metadata> objects;
    private Context context;

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        public TintableImageView icon;
        public TextView file_size;
        public TextView title;

        public EntryViewHolder(Context context, View v) {
            super(v);
            if (null == v) {
                v = View.inflate(context, R.layout.library_dropbox_list_item, null);
            }
            icon = (TintableImageView) v.findViewById(R.id.icon);
            file_size = (TextView) v.findViewById(R.id.file_size);
            title = (TextView) v.findViewById(R.id.title);
        }
    }

    public DisplayAdapter(Context context, List<Metadata> objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_dropbox_list_item, parent, false);
        final EntryViewHolder holder = new EntryViewHolder(context, v);
        // One listener per holder. The position is read at click time because the holder may be
        // rebound to another row after it is created.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION comes while the row is being removed or a data change is waiting for
                // layout, and reading objects with it would throw.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                onItemClick(v, position, objects.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        final Metadata item = objects.get(position);

        // imageId and tag both start as the unknown icon, which also marks the row as not
        // selectable. Each recognised case sets both to the same drawable.
        int imageId = R.drawable.dropbox_unknown;
        int tag = R.drawable.dropbox_unknown;
        if (item instanceof FolderMetadata) {
            imageId = R.drawable.dropbox_folder;
            tag = imageId;
            holder.file_size.setText("");

        } else {
            // Matching is case-sensitive and checks only the suffix. "a.pdf" gets the PDF icon,
            // while "A.PDF" and "notes.txt" keep the unknown icon and end up disabled.
            if (item.getName().endsWith(".zip")) {
                imageId = R.drawable.dropbox_zip;
                tag = imageId;

            } else if (item.getName().endsWith(".pdf")) {
                imageId = R.drawable.dropbox_pdf;
                tag = imageId;

            } else if (item.getName().endsWith(".epub")) {
                imageId = R.drawable.dropbox_epub;
                tag = imageId;

            } else if (item.getName().endsWith(".txt")) {
                // left as unknown

            } else if (item.getName().endsWith(".zbf")) {
                imageId = R.drawable.dropbox_xmdf;
                tag = imageId;

            } else if (item.getName().endsWith(".book")) {
                imageId = R.drawable.dropbox_dotbook;
                tag = imageId;

            } else if (item.getName().endsWith(".hbc")) {
                imageId = R.drawable.dropbox_other;
                tag = imageId;
            }
        }
        holder.itemView.setTag(tag);
        // Rows whose tag is still the unknown icon are disabled. Folders and the recognised file
        // types stay enabled.
        holder.itemView.setEnabled((R.drawable.dropbox_unknown != tag) && (R.drawable.dropbox_text != tag));

        // set icon
        holder.icon.setTintColor(ContextCompat.getColor(context, R.color.library_bookshelf_icon));
        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, imageId));

        // Only file entries set a size text. Folders had theirs cleared above.
        if (item instanceof FileMetadata) {
            holder.file_size.setText(DropboxClient.getSizeText(((FileMetadata) item).getSize()));
        }

        // set item name
        holder.title.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    // リスナー
    void onItemClick(View view, int position, Metadata meta) { }

}
