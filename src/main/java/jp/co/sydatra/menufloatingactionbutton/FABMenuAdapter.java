/*
 * Binds FABMenu items to rows of a list, inflating one row per item that holds a title view and a
 * small action button. Clicking either the button or the title calls the menu's listener. When the
 * listener returns false, the adapter calls closeMenu, which subclasses supply; FABMenuPopup
 * implements it by dismissing the popup.
 */
package jp.co.sydatra.menufloatingactionbutton;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

abstract class FABMenuAdapter extends RecyclerView.Adapter<FABMenuAdapter.FABMenuViewHolder> {
    public static class FABMenuViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final FloatingActionButton button;

        public FABMenuViewHolder(ViewGroup parent) {
            // Inflates with attachToRoot set to false, because RecyclerView attaches the row view
            // itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fab_menu_item, parent, false));

            titleView = (TextView)itemView.findViewById(R.id.fab_menu_title);
            button = (FloatingActionButton)itemView.findViewById(R.id.fab_menu_button);
        }

    }

    private final FABMenu mMenu;

    public FABMenuAdapter(FABMenu menu) {
        mMenu = menu;
    }

    public abstract void closeMenu();

    @Override
    public FABMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FABMenuViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(FABMenuViewHolder holder, int position) {
        // position is below getItemCount, which is the list size, so get stays in range.
        final FABMenu.FABMenuItem item = mMenu.get(position);
        holder.titleView.setText(item.title());
        holder.titleView.setTextColor(item.textColor());
        holder.titleView.setBackgroundColor(item.textBackgroundColor());
        holder.button.setImageResource(item.icon());
        // valueOf builds a tint list that applies one color to every state.
        holder.button.setBackgroundTintList(ColorStateList.valueOf(item.buttonBackgroundColor()));
        holder.button.setColorFilter(item.imageColor());

        // ボタンのクリック処理
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, not at bind time. With no listener, a click
                // neither notifies anyone nor closes the menu. Returning true keeps the menu open.
                // The position passed in is the adapter position at the moment of the click, and
                // it can be RecyclerView.NO_POSITION (-1) while the row is being removed.
                if (mMenu.mMenuListener != null && !mMenu.mMenuListener.onMenuItemClicked(item, holder.getAdapterPosition())) {
                    closeMenu();
                }
            }
        });

        // テキストのクリック処理
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same handling as the button, so the title is also a click target.
                if (mMenu.mMenuListener != null && !mMenu.mMenuListener.onMenuItemClicked(item, holder.getAdapterPosition())) {
                    closeMenu();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMenu.mMenuItems.size();
    }
}
