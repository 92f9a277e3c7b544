/*
 * Builds the drawer menu from the array_menus string resource, with a header view at position 0
 * and labelled icon rows after it. The stored purchase flag is read once, in the constructor, so a
 * new adapter must be created for a purchase to show. Tapping a row passes its label to
 * OnMenuItemClickListener, which matches on the same strings used here to pick icons.
 */
package com.prilavex.analogstarclock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.util.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * Index 0 always holds null for the header; every later index holds a menu label.
     */
    private ArrayList<String> items;

    private Context context;

    private OnMenuItemClickListener listener;


    public class MenuViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private LinearLayout layout;


        /**
         * Only type 2 rows look up their name, icon and container views; for the header these
         * fields stay null.
         */
        public MenuViewHolder(View itemView, int viewType) {
            super(itemView);


            if (viewType == 2) {
                layout = itemView.findViewById(R.id.row_menu_item_llDrawerItem);
                nameView = itemView.findViewById(R.id.row_menu_item_tvDrawerItemName);
                iconView = itemView.findViewById(R.id.row_menu_item_ivDrawerItem);
            }


        }
    }

    public MenuAdapter(Context context, OnMenuItemClickListener listener) {
        this.context = context;
        this.listener = listener;


        String menuArray[] = context.getResources().getStringArray(R.array.array_menus);
        items = new ArrayList<>();
        // Once purchased, the first menu entry (upgrade) is left out
        if (SettingsStore.getInstance().getBoolean(context.getString(R.string.prefKeyPurchase), false)) {
            // Example: with a seven-entry array, a purchased app keeps six labels and a count of
            // seven after the header is added, while an unpurchased app has a count of eight.
            for (int i = 0; i < menuArray.length; i++) {
                if (i != 0)
                    items.add(menuArray[i]);
            }
        } else items.addAll(Arrays.asList(menuArray));
        // Placeholder for the header row
        items.add(0, null);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header at position 0 and type 2 marks every other row, matching the
        // view types that MenuViewHolder and createMenuViewHolder expect.
        if (position == 0) {
            return 1;
        } else return 2;
    }

    public MenuViewHolder createMenuViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        MenuViewHolder viewHolder;
        if (viewType == 1) {
            // Inflated with the parent for layout parameters but not attached, because
            // RecyclerView attaches the view itself.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_header_main, viewGroup, false);
            viewHolder = new MenuViewHolder(view, viewType);

        } else {

            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_menu_item, viewGroup, false);
            viewHolder = new MenuViewHolder(view, viewType);
        }
        return viewHolder;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMenuViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder viewHolder, int i) {
        bindMenuItem(viewHolder, i);
    }

    public void bindMenuItem(MenuViewHolder viewHolder, int i) {
        // Position 0 is the header, and it is not bound because both its item and its holder
        // fields are null.
        if (i != 0) {
            final String itemName = items.get(i);
            viewHolder.nameView.setText(itemName);


            // The icon is chosen by matching the label against the menu strings, ignoring case.
            if (itemName.equalsIgnoreCase(context.getString(R.string.menu_upgradepro))) {
                viewHolder.iconView.setImageResource(R.drawable.ic_donat);
            } else if (itemName.equalsIgnoreCase(context.getString(R.string.menu_support_to_developer))) {
                viewHolder.iconView.setImageResource(R.drawable.ic_support);
            } else if (itemName.equalsIgnoreCase(context.getString(R.string.menu_moreapp))) {
                viewHolder.iconView.setImageResource(R.drawable.ic_more_app);
            } else if (itemName.equalsIgnoreCase(context.getString(R.string.menu_feedback))) {
                viewHolder.iconView.setImageResource(R.drawable.ic_feedback);
            } else if (itemName.equalsIgnoreCase(context.getString(R.string.menu_contactus))) {
                viewHolder.iconView.setImageResource(R.drawable.ic_contact_us);
            } else if (itemName.equalsIgnoreCase(context.getString(R.string.menu_share))) {
                viewHolder.iconView.setImageResource(R.drawable.ic_share);
            } else if (itemName.equalsIgnoreCase(context.getString(R.string.menu_language))) {
                viewHolder.iconView.setImageResource(R.drawable.ic_language);
            }


            // A new listener is set on each bind and captures this row's label, so a recycled view
            // reports the label it now shows.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMenuItemClick(itemName);
                }
            });

        }
    }


    /**
     * Implemented by MainActivity, which passes itself as the listener when it creates this
     * adapter.
     */
    public interface OnMenuItemClickListener {
        public void onMenuItemClick(String value);
    }
}
