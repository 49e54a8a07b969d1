package com.tallerel.TallerelMobile.database;

import android.content.Context;
import android.content.res.Resources;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.adapter.MenuListAdapter;
import com.tallerel.TallerelMobile.model.Bookmark;
import com.tallerel.TallerelMobile.model.NamedTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that builds the navigation menu: each section label is followed by the items stored
 * for it.
 */
public class MenuManager {
    private static MenuManager instance;
    private DatabaseHandler dataStore;
    private ArrayList<NamedTime> sections;
    private ArrayList<Bookmark> items;
    private ArrayList<Bookmark> filteredItems;
    private ArrayList<Long> pnIds;

    private Resources resources;

    private int sectionCount = 0;

    /**
     * Instantiate the Menu Manager singleton
     *
     * @param context application context
     */
    private MenuManager(Context context) {
        this.filteredItems = null;
        this.pnIds = null;
        this.resources = context.getResources();
        this.dataStore = Tallerel.getDatabaseHandler();
        // Must run after resources is set on the line above; buildItems depends on the sections
        // created here.
        this.loadSections();
        this.items = new ArrayList<Bookmark>();
    }

    /**
     * Get singleton instance
     *
     * @param context application context
     * @return this class
     */
    public static MenuManager getInstance(Context context) {
        if (instance == null) {
            instance = new MenuManager(context);
        }
        return instance;
    }

    /**
     * Filter visible items
     *
     * @param itemP Bookmark array to filter
     * @return filtered items array
     */
    private ArrayList<Bookmark> filterVisible(ArrayList<Bookmark> itemP) {
        ArrayList<Bookmark> r = new ArrayList<Bookmark>();
        for (Bookmark bookmark : itemP) {
            // Keeps section headers (section -1) and every item whose category id is not the
            // default category, so default-category items appear only in the full list.
            if (bookmark.getSection() == -1L || bookmark.getCategoryId() != IdConstants.ID_DEFAULT_CATEGORY) {
                r.add(bookmark);
            }
        }
        return r;
    }

    /**
     * Helper to determine if a Bookmark item is a section header
     *
     * @param itemP Input bookmark object
     * @return boolean, true if object is section header
     */
    public static boolean isSectionHeader(Bookmark itemP) {
        return itemP != null && itemP.getSection() == -1L;
    }

    /**
     * Load categories and their section labels
     */
    private void loadSections() {
        this.sections = new ArrayList<NamedTime>();
        // Each section pairs a label with the number buildItems passes to getMenuItems; the order
        // added here is the order shown in the menu.
        this.sections.add(new NamedTime(resources.getString(R.string.menu_section_label_coverage), 5436L));
        this.sections.add(new NamedTime(resources.getString(R.string.menu_section_label_default), 1L));
        this.sections.add(new NamedTime(resources.getString(R.string.menu_section_label_shows), 4551L));

        // Loading the number of sections
        this.sectionCount = this.sections.size();
    }

    /**
     * Get the number of sections
     *
     * @return int the number of sections
     */
    public int getSectionCount() {
        return this.sectionCount;
    }

    /**
     * Return items
     *
     * @param allP boolean, true if all items are desired
     * @return ArrayList of Bookmark objects containing all/visible sub-sections
     */
    public ArrayList<Bookmark> getItems(boolean allP) {
        if (allP) {
            // An empty list is treated as not built yet, so if the database has no menu items
            // every call queries it again.
            if (items.size() > 0) {
                return items;
            }
            buildItems();
            return items;
        } else {
            // An empty filtered result is not cached and is recomputed on each call. buildItems
            // does not reset this cache.
            if (filteredItems != null && filteredItems.size() != 0) {
                return filteredItems;
            }
            if (items.size() == 0) {
                buildItems();
            }
            return (filteredItems = filterVisible(items));
        }
    }

    /**
     * Build a menu
     *
     * @return MenuListAdapter the created menu list adapter
     */
    public MenuListAdapter buildMenu(Context contextP) {
        MenuListAdapter r = new MenuListAdapter(contextP);
        // These three fixed entries always come first. If buildItems has not run yet, they are the
        // only entries.
        r.add(new Bookmark(IdConstants.ID_TOP_STORIES, resources.getString(R.string.menu_home_label), resources.getString(R.string.ad_default_2), 1L, ""));
        r.add(new Bookmark(IdConstants.ID_FAVORITES, resources.getString(R.string.menu_favorites_label), resources.getString(R.string.ad_default_2), 1L, ""));
        r.add(new Bookmark(IdConstants.ID_ARTICLE_FEED, resources.getString(R.string.menu_the_wrap_label), resources.getString(R.string.ad_default_2), 1L, ""));

        // Load dynamic menu items
        r.addAll(this.items);

        return r;
    }

    /**
     * Get the menu sections
     *
     * @return ArrayList of section entries
     */
    public ArrayList<NamedTime> getSections() {
        return this.sections;
    }

    /**
     * Add bookmark objects to the items array list
     */
    public void buildItems() {
        if (this.items == null) {
            this.items = new ArrayList<Bookmark>();
        } else if (!this.items.isEmpty()) {
            this.items.clear();
        }

        for (NamedTime section : this.sections) {
            List<Bookmark> buffer = this.dataStore.getMenuItems(section.getId());
            if (buffer.size() > 0) {
                // Section -1 marks the header for isSectionHeader. Sections with no stored
                // items get no header.
                this.items.add(new Bookmark(section.getName(), null, -1L, ""));
                this.items.addAll(buffer);
            }
        }
    }

    /**
     * Get this ArrayList of long ids for PN.
     *
     * @return ArrayList of long ids
     */
    public ArrayList<Long> getPnIds() {
        // Built once from the filtered list, section headers included; later rebuilds of the menu
        // do not change it.
        if (this.pnIds == null) {
            this.pnIds = new ArrayList<Long>();

            for (Bookmark menuItems : this.getItems(false)) {
                pnIds.add(menuItems.getCategoryId());
            }
        }

        return pnIds;
    }
}
