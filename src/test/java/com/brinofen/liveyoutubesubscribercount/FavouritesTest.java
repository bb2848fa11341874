/*
 * Tests the favourites path end to end. Channels favourited from search are listed newest first,
 * and tapping one opens a cchannel page tagged "FRAGMENT_FAVV". A reading there refreshes the
 * stored name, and a second button press removes the row and its picture. Other tests check
 * pictures held back by HeldPictures, the empty-list message, and DatabaseHelper directly. The
 * helpers favourite, list and tint build the state and the expected values.
 */
package com.brinofen.liveyoutubesubscribercount;

import static com.brinofen.liveyoutubesubscribercount.Screens.HeldPictures;
import static com.brinofen.liveyoutubesubscribercount.Screens.PICTURE;
import static com.brinofen.liveyoutubesubscribercount.Screens.await;
import static com.brinofen.liveyoutubesubscribercount.Screens.feed;
import static com.brinofen.liveyoutubesubscribercount.Screens.menu;
import static com.brinofen.liveyoutubesubscribercount.Screens.read;
import static com.brinofen.liveyoutubesubscribercount.Screens.reading;
import static com.brinofen.liveyoutubesubscribercount.Screens.search;
import static com.brinofen.liveyoutubesubscribercount.Screens.shown;
import static com.brinofen.liveyoutubesubscribercount.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouritesAreListedNewestFirstOpenAndAreRemoved() throws Exception {
        MainActivity activity = start();
        favourite(activity, "First Channel", "UCfirst1");
        // ":)" puts regex characters in the name, so the page must match names literally.
        favourite(activity, "Fun :) Channel", "UCsecond2");

        RecyclerView rows = list(activity);
        // Two rows, with the later favourite first.
        assertEquals(2, rows.getChildCount());
        assertEquals("Fun :) Channel", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("First Channel", ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // The tap goes through MyAdapter's "custom-event-nname" broadcast.
        rows.getChildAt(0).performClick();
        Fragment page = shown(activity);
        assertTrue(page instanceof cchannel);
        assertEquals("FRAGMENT_FAVV", page.getTag());
        assertEquals("UCsecond2", page.getArguments().getString("message"));
        ImageView button = page.getView().findViewById(R.id.imageView4);
        // A colorPrimary tint marks the button as favourited.
        assertEquals(tint(activity, R.color.colorPrimary), button.getColorFilter());

        // a name holding regex characters still gives its counts, and the stored name is refreshed
        read(page, reading("Fun :) Channel (new", "UCsecond2", PICTURE, "4321"));
        assertEquals("4,321", ((TickerView) page.getView().findViewById(R.id.txtsubnum)).getText());
        Cursor stored = new DatabaseHelper(activity).getAllData();
        // The refreshed row was the last one inserted. Column 1 is NAME.
        stored.moveToLast();
        assertEquals("Fun :) Channel (new", stored.getString(1));

        button.performClick();
        // A bckclr tint marks the button as off. The picture file and the list row go with it.
        assertEquals(tint(activity, R.color.bckclr), button.getColorFilter());
        assertFalse(new File(activity.getFilesDir(), "ytpx/UCsecond2.jpg").exists());
        rows = list(activity);
        assertEquals(1, rows.getChildCount());
        assertEquals("First Channel", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aPictureStillOnItsWayNeitherStopsAFavouriteNorIsLost() throws Exception {
        MainActivity activity = start();
        File picture = new File(activity.getFilesDir(), "ytpx/UCquick1.jpg");
        // Pictures served from pictures.url stay held until letGo is released, so they can arrive
        // after their page is gone.
        try (HeldPictures pictures = new HeldPictures()) {
            Fragment page = search(activity, "https://www.youtube.com/channel/UCquick1");
            ImageView profile = feed(page, reading("Quick Channel", "UCquick1", pictures.url("search"), "1000"));
            page.getView().findViewById(R.id.imageView4).performClick();
            // Favouriting does not wait for the held picture.
            assertTrue(new DatabaseHelper(activity).checkifexist("UCquick1"));

            // each page is left before its picture arrives
            list(activity).getChildAt(0).performClick();
            pictures.letGo.release();
            await(profile);
            // The picture from the left search page was still written. Deleting it lets the second
            // arrival be checked on its own.
            assertTrue(picture.delete());
            profile = feed(shown(activity), reading("Quick Channel", "UCquick1", pictures.url("favourites"), "1000"));
            menu(activity, "Search");
            pictures.letGo.release();
            await(profile);
            // The picture for the favourites page was saved even though Search had replaced that
            // page.
            assertTrue(picture.exists());
        }
    }

    @Test
    public void noFavouritesShowsTheMessage() {
        // With an empty table, the favourites screen shows R.id.message.
        assertEquals(View.VISIBLE, menu(start(), "Favourites").getView().findViewById(R.id.message).getVisibility());
    }

    @Test
    public void theHelperKeepsRowsApartById() {
        DatabaseHelper db = new DatabaseHelper(start());
        assertTrue(db.insertytData("UCone1", "One"));
        assertTrue(db.insertytData("UCtwo2", "Two"));
        assertTrue(db.checkifexist("UCone1"));
        assertFalse(db.checkifexist("UCthree3"));
        // deleteData returns an Integer, so the expected value is boxed for assertEquals(Object,
        // Object). An unknown id removes 0 rows.
        assertEquals(Integer.valueOf(0), db.deleteData("UCthree3"));
        assertEquals(Integer.valueOf(1), db.deleteData("UCone1"));
        assertFalse(db.checkifexist("UCone1"));
        Cursor rest = db.getAllData();
        assertTrue(rest.moveToFirst());
        // Column 0 is ID and column 1 is NAME, in create order.
        assertEquals("UCtwo2", rest.getString(0));
        assertEquals("Two", rest.getString(1));
    }

    static void favourite(MainActivity activity, String name, String id) throws Exception {
        // Opening Search first means each call starts from the search screen, whatever was shown
        // before.
        menu(activity, "Search");
        Fragment page = search(activity, "https://www.youtube.com/channel/" + id);
        read(page, reading(name, id, PICTURE, "1000"));
        page.getView().findViewById(R.id.imageView4).performClick();
        assertEquals(tint(activity, R.color.colorPrimary), ((ImageView) page.getView().findViewById(R.id.imageView4)).getColorFilter());
    }

    static RecyclerView list(MainActivity activity) {
        // Opening Favourites again rebuilds the list from the current table.
        RecyclerView rows = menu(activity, "Favourites").getView().findViewById(R.id.imagegallerrty);
        // A RecyclerView creates no child views until it is measured and laid out. Without this,
        // getChildCount would be 0.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    static PorterDuffColorFilter tint(MainActivity activity, int color) {
        // Compared with assertEquals against the button's filter, so both the colour and the
        // MULTIPLY mode must match.
        return new PorterDuffColorFilter(ContextCompat.getColor(activity, color), PorterDuff.Mode.MULTIPLY);
    }
}
