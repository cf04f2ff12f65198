/*
 * Shows a paged list of creators that can be filtered by category. onCreateView wires up the
 * pull-to-refresh gesture, the end-of-list scroll check and the category row, then loads page 1.
 * Every load goes through loadPage, which sends the current categoryId and lets BaseFragment's
 * PageObserver track page and loading and choose between replacing and appending rows. Picking a
 * category stores its id and reloads from page 1, so later next-page loads keep that filter.
 */
package net.garletor.garletor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.adapter.FindAdapter;
import net.garletor.garletor.api.ApiRequests;
import net.garletor.garletor.model.CategoryListModel;
import net.garletor.garletor.model.FindListModel;

/**
 * Fragment页面 - Find发现: creators by category, pull to refresh, next page at the end of the list.
 */
public class FindFragment extends BaseFragment {
    private LinearLayout categoryLayout;
    private RecyclerView recyclerView;
    private FindAdapter adapter;

    private List<TextView> categoryViews = new ArrayList<>();
    /**
     * Only selectCategory changes this field, and every load reads it.
     */
    private String categoryId; //null means all categories

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find, container, false);
        categoryLayout = rootView.findViewById(R.id.ll_find_category);
        refreshLayout = rootView.findViewById(R.id.srl_find);
        recyclerView = rootView.findViewById(R.id.rv_find);

        refreshLayout.setColorSchemeResources(R.color.mainColor, R.color.mainColor, R.color.mainColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture already shows the spinner, so only the load is needed here.
                loadPage(1);
            }
        });

        // The adapter starts empty; rows arrive through showPage once a reply comes back.
        adapter = new FindAdapter(new ArrayList<FindListModel.FindItemModel>(), getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolled down and nothing more below: ask for the next page.
                if (dy > 0 && !loading && !recyclerView.canScrollVertically(1)) {
                    // page holds the last page loaded, so after pages 1 and 2 this asks for page
                    // 3. The loading flag, set when a PageObserver is built, stops a second
                    // request while one is in flight.
                    loadPage(page + 1);
                }
            }
        });

        initCategories();
        // The first load does not come from a pull, so the spinner is turned on here; PageObserver
        // turns it off on every outcome.
        refreshLayout.setRefreshing(true);
        loadPage(1);
        return rootView;
    }

    /**
     * One text control per category loaded by MainActivity; the first one (allCategoryId) starts
     * selected. Without categories the row stays empty.
     */
    private void initCategories() {
        // The list is read from a static field on MainActivity. If it is null, no category row is
        // built and categoryId stays null, so all creators load.
        List<CategoryListModel.CategoryModel> categories = MainActivity.categories;
        if (categories == null) {
            return;
        }
        int padding = DensityUtils.dp2px(getActivity(), 12.0F);
        for (int i = 0; i < categories.size(); i++) {
            final CategoryListModel.CategoryModel category = categories.get(i);
            final TextView textView = new TextView(getActivity());
            textView.setText(category.name);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            // The first category starts in mainColor to show it as selected, matching the null
            // categoryId.
            textView.setTextColor(getResources().getColor(i == 0 ? R.color.mainColor : R.color.grey));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The final locals let each control report its own view and id.
                    selectCategory(textView, category.category_id);
                }
            });
            categoryLayout.addView(textView);
            categoryViews.add(textView);
        }
    }

    private void selectCategory(TextView selectedView, String selectedId) {
        // Every control is recoloured, so only the tapped one keeps the selected colour.
        for (TextView textView : categoryViews) {
            textView.setTextColor(getResources().getColor(textView == selectedView ? R.color.mainColor : R.color.grey));
        }
        // "All" sends no category at all.
        categoryId = MainActivity.allCategoryId.equals(selectedId) ? null : selectedId;
        refreshLayout.setRefreshing(true);
        loadPage(1);
    }

    private void loadPage(final int targetPage) {
        // The page number is sent as a string, and the second argument is always null here.
        ApiRequests.getCreators(String.valueOf(targetPage), null, categoryId, new PageObserver<FindListModel>(targetPage) {
            @Override
            protected void showPage(FindListModel data, boolean replace) {
                if (replace) {
                    adapter.replaceItems(data.list);
                } else {
                    adapter.appendItems(data.list);
                }
            }
        });
    }
}
