/*
 * Unit checks for helper code: ScrollUtils on a ListView and a RecyclerView, TabPagerAdapter
 * inside a ViewPager, the ApiUrls builders, and AppUtils.isWhitelistedUser against a cached
 * profile. row and layout give every list 100-pixel rows in a 250 by 250 pixel box, so positions
 * and scroll offsets can be asserted exactly.
 */
package net.garletor.garletor.constant;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.util.CacheHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import net.garletor.garletor.AppTestSupport;
import net.garletor.garletor.adapter.TabPagerAdapter;
import net.garletor.garletor.api.ApiConfig;
import net.garletor.garletor.model.ProfileModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends AppTestSupport {
    /**
     * Application context used both to build views and for the cache.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A row 100 pixels high. */
    private View row() {
        View row = new View(context);
        row.setMinimumHeight(100);
        return row;
    }

    private static void layout(View view) {
        // EXACTLY fixes both sides at 250 pixels whatever the content; layout then places the view
        // at 0,0.
        int size = View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 250, 250);
    }

    @Test
    public void scrollUtilsTellTheTopAndTheOffset() {
        ListView list = new ListView(context);
        // A list with no adapter counts as being at the top.
        assertTrue(ScrollUtils.isListViewAtTop(list));
        list.setAdapter(new ArrayAdapter<Object>(context, 0, new Object[20]) {
            public View getView(int position, View convertView, ViewGroup parent) {
                return row();
            }
        });
        layout(list);
        assertTrue(ScrollUtils.isListViewAtTop(list));
        // Shifting row 0 ten pixels above the edge means the list is no longer at the top, even
        // though row 0 is still first.
        list.setSelectionFromTop(0, -10);
        layout(list);
        assertFalse(ScrollUtils.isListViewAtTop(list));
        // With row 3 first and no offset the list is not at the top either.
        list.setSelectionFromTop(3, 0);
        layout(list);
        assertFalse(ScrollUtils.isListViewAtTop(list));

        RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(row()) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 20;
            }
        });
        layout(recycler);
        assertTrue(ScrollUtils.isRecyclerViewAtTop(recycler));
        assertEquals(0, ScrollUtils.computeScrollOffset(recycler));
        // Scrolling 340 pixels passes three full rows and 40 pixels of the fourth; the offset
        // reported is the total, 340.
        recycler.scrollBy(0, 340);
        assertFalse(ScrollUtils.isRecyclerViewAtTop(recycler));
        assertEquals(340, ScrollUtils.computeScrollOffset(recycler));
    }

    @Test
    public void tabPagerAdapterShowsOneFragmentPerPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment[] pages = {new Fragment(), new Fragment(), new Fragment()};
        ViewPager pager = new ViewPager(activity);
        // The pager needs a view id before fragments can be attached to it.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new TabPagerAdapter(activity.getSupportFragmentManager(), Arrays.asList(pages)));
        // Jumping to page 2 with ViewPager's default offscreen limit of one keeps pages 1 and 2
        // added and leaves page 0 out.
        pager.setCurrentItem(2, false);
        // Idling runs the pending fragment transactions before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(pages[0].isAdded());
        assertTrue(pages[1].isAdded() && pages[2].isAdded());
    }

    @Test
    public void apiUrlsAreBuiltOnTheApiBase() {
        // Each builder appends its path segment and the id to BASE_URL.
        assertEquals(ApiConfig.BASE_URL + "message/m1", ApiUrls.buildMessageUrl("m1"));
        assertEquals(ApiConfig.BASE_URL + "u/u1", ApiUrls.buildUserUrl("u1"));
        assertEquals(ApiConfig.BASE_URL + "u/slug", ApiUrls.buildProfileUrl("slug"));
    }

    /**
     * Caches a profile with the given user id, then asks AppUtils whether it is whitelisted.
     */
    private boolean whitelisted(String userId) {
        ProfileModel profile = new ProfileModel();
        profile.user = new ProfileModel.User();
        profile.user.user_id = userId;
        CacheHelper.put(context, AppUtils.profileKey, profile);
        return AppUtils.isWhitelistedUser();
    }

    @Test
    public void onlyListedProfilesAreWhitelisted() {
        // With no cached profile, and with an empty id, the user is not whitelisted.
        assertFalse(AppUtils.isWhitelistedUser());
        assertFalse(whitelisted(""));
        assertTrue(whitelisted("27f7cea2370d11e8ae8852540025c377"));
        // An id differing only in its last character is rejected, so the match is exact.
        assertFalse(whitelisted("27f7cea2370d11e8ae8852540025c378"));
    }
}
