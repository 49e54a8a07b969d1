/*
 * Supplies the rows of a home-screen collection widget. The host gets a factory from
 * onGetViewFactory, calls onDataSetChanged to refresh the items from the front-page sync and story
 * cache, then calls getCount and getViewAt to build one row per cached article. Each row shows the
 * title and an optional thumbnail, and carries a fill-in intent with the story id so that a tap on
 * the text or the image opens that story.
 */
package com.tallerel.TallerelMobile.service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.squareup.picasso.Picasso;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.model.Article;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetDataService extends RemoteViewsService{
    class WidgetViewFactory implements RemoteViewsFactory{
        private Context context;
        private int widgetId;
        /**
         * Starts empty, so getCount reports zero rows until the first onDataSetChanged replaces
         * the list; onDestroy empties it again.
         */
        private List<Article> items = new ArrayList<Article>();

        public WidgetViewFactory(Context context, Intent intent){
            this.context = context;
            widgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        public int getCount() {
            return items.size();
        }
        public long getItemId(int position) {
            // Ids are only positions and hasStableIds is false, so the host does not expect an id
            // to follow an article after a refresh reorders the list.
            return position;
        }
        public RemoteViews getLoadingView() {
            return null;
        }
        /**
         * Any failure, including a null image URL, yields null for that row instead of
         * throwing into the widget host.
         */
        public RemoteViews getViewAt(int position) {
            try{
                RemoteViews row = new RemoteViews(context.getPackageName(),R.layout.tallerel_appwidget_item);
                Article article = items.get(position);
                row.setTextViewText(R.id.aw_title,article.getTitle());
                String imageUrl = article.getImageUrl();
                // The thumbnail is optional. An empty image URL skips the image, and a failed load
                // still leaves the title and click targets in place.
                if(imageUrl.length() > 0){
                    try{
                        Picasso picasso = Picasso.with(context);
                        // Picasso's get() loads the image synchronously, and the widget host calls
                        // getViewAt off the main thread; the bitmap is resized to 150 by 100
                        // before it is put into the RemoteViews.
                        row.setImageViewBitmap(R.id.aw_thumb, picasso.load(imageUrl).resize(150, 100).get());
                    }
                    catch (Exception e){e.printStackTrace();}
                }
                Bundle extras = new Bundle();
                extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                extras.putString("id", article.getStoryId());
                extras.putLong("catId", IdConstants.ID_SEARCH);
    
                Intent storyIntent = new Intent();
                storyIntent.putExtras(extras);
                // The fill-in intent carries only extras, which are merged into the pending intent
                // template set on the collection; catId is always ID_SEARCH and the widget id
                // travels alongside the story id.
                row.setOnClickFillInIntent(R.id.aw_content, storyIntent);
                row.setOnClickFillInIntent(R.id.aw_thumb, storyIntent);
                return(row);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        public int getViewTypeCount() {
            return(1);
        }
        public boolean hasStableIds() {
            return(false);
        }
        public void onCreate() { }
        public void onDataSetChanged() {
            // The front page is synced before the cache is read so that the rows reflect that
            // sync; the host allows blocking work here.
            ContentLoader.syncFrontPage(false);
            items = Tallerel.getDatabaseHandler().getCacheStories();
        }
        public void onDestroy() {
            items.clear();
        }
    }
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return(new WidgetViewFactory(Tallerel.getContext(), intent));
    }
}
