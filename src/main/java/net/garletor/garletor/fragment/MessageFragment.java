package net.garletor.garletor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import net.garletor.garletor.R;
import net.garletor.garletor.adapter.MessageAdapter;
import net.garletor.garletor.api.ApiRequests;
import net.garletor.garletor.constant.ScrollUtils;
import net.garletor.garletor.model.MessageListModel;

/**
 * Fragment页面 - Message私信: the message dialogs, pull to refresh, next page at the end of the
 * list.
 */
public class MessageFragment extends BaseFragment {
    private ListView listView;
    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        refreshLayout = rootView.findViewById(R.id.srl_message);
        listView = rootView.findViewById(R.id.lv_message);

        refreshLayout.setColorSchemeResources(R.color.mainColor, R.color.mainColor, R.color.mainColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }
        });

        // The rows open pages through MainActivity, so the adapter gets the activity.
        adapter = new MessageAdapter(getActivity(), new ArrayList<MessageListModel.MessageModel>());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll that stops on the last row asks for the next page.
                if (scrollState == SCROLL_STATE_IDLE && !loading
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadPage(page + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        refresh(false);
        return rootView;
    }

    /**
     * Reloads page 1. A quiet refresh (the 30 s unread poll) shows no spinner.
     */
    public void refresh(boolean quiet) {
        if (!quiet) {
            refreshLayout.setRefreshing(true);
        }
        loadPage(1);
    }

    /**
     * Tapping the message tab again scrolls to the top, or refreshes when already there.
     */
    public void onTabReselected() {
        if (ScrollUtils.isListViewAtTop(listView)) {
            refresh(false);
        } else {
            listView.setSelection(0);
        }
    }

    private void loadPage(final int targetPage) {
        ApiRequests.getMessageDialogs(String.valueOf(targetPage), new PageObserver<MessageListModel>(targetPage) {
            @Override
            protected void showPage(MessageListModel data, boolean replace) {
                if (replace) {
                    adapter.replaceMessages(data.list);
                } else {
                    adapter.appendMessages(data.list);
                }
            }
        });
    }
}
