package net.garletor.garletor.fragment;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.util.ToastHelper;

import net.garletor.garletor.callback.BaseObserver;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.model.BaseModel;

/**
 * Common parent of the main screen's tab fragments. The paged lists (find, message) share the
 * pull-to-refresh spinner, the last page loaded and the handling of one page's reply.
 */
public class BaseFragment extends Fragment {
    protected SwipeRefreshLayout refreshLayout;
    protected int page = 1; //last page loaded
    protected boolean loading;

    /**
     * Every path stops the spinner. Page 1 replaces the rows, any later page is appended.
     */
    protected abstract class PageObserver<T> extends BaseObserver<BaseModel<T>> {
        private final int targetPage;

        protected PageObserver(int targetPage) {
            this.targetPage = targetPage;
            loading = true;
        }

        protected abstract void showPage(T data, boolean replace);

        @Override
        protected void onSuccess(BaseModel<T> baseModel) throws Exception {
            loading = false;
            refreshLayout.setRefreshing(false);
            page = targetPage;
            showPage(baseModel.data, targetPage == 1);
        }

        @Override
        protected void onServerError(int code, String msg) throws Exception {
            loading = false;
            refreshLayout.setRefreshing(false);
            ToastHelper.show(getActivity(), msg);
        }

        @Override
        protected void onException(Throwable e, boolean isNetwork) throws Exception {
            loading = false;
            refreshLayout.setRefreshing(false);
            ToastUtils.showNetworkMessage(getActivity(), isNetwork);
        }
    }
}
