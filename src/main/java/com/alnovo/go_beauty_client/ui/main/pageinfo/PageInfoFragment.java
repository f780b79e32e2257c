/*
 * Shows one content page, chosen by the id passed to newInstance, as a title and a body text. The
 * id travels through the arguments bundle under "param1" and is read in onCreate, which
 * immediately asks the view model to load that page. The view model's page LiveData is observed in
 * onViewModelReady, and each non-null item fills the two text views, both passed through
 * FontUtils.applyFont. The host context must implement the empty PageInfoListener interface, or
 * attaching fails. The toolbar is changed only when the id is "FAQs".
 */
package com.alnovo.go_beauty_client.ui.main.pageinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alnovo.android.base_library.utils.FontUtils;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.LocalizedContentItem;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;

public class PageInfoFragment extends BaseToolbarFragment<PageInfoViewModel> {

    /**
     * Page id from the arguments; it is both the load key and the switch value that picks the
     * toolbar setup.
     */
    private String pageId;
    private PageInfoListener listener;

    private TextView titleView;
    private TextView contentView;

    /**
     * Has no methods, yet onAttach still requires the host context to implement it.
     */
    public interface PageInfoListener {
    }

    public static PageInfoFragment newInstance(String pageId) {
        PageInfoFragment fragment = new PageInfoFragment();
        Bundle args = new Bundle();
        args.putString("param1", pageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageInfoListener) {
            listener = (PageInfoListener) context;
        } else {
            // Any host that is not a PageInfoListener fails here, at attach time, before onCreate
            // runs.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageId = getArguments().getString("param1");
        }
        // Loading starts in onCreate, so without an arguments bundle the view model receives a
        // null id.
        viewModel.loadPage(pageId);
    }

    @Override
    protected Class<PageInfoViewModel> getViewModelClass() {
        return PageInfoViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        viewModel.getPageInfo().observe(this, new Observer<LocalizedContentItem>() {
            @Override
            public void onChanged(@Nullable LocalizedContentItem infoItem) {
                // A null item leaves whatever text is already shown unchanged.
                if (infoItem != null) {
                    titleView.setText(FontUtils.applyFont(infoItem.getHeader()));
                    contentView.setText(FontUtils.applyFont(infoItem.getContent()));
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_info, container, false);

        // Stores the two text views that the page observer writes into.
        bindViews(view);

        showFaqToolbar();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        contentView = view.findViewById(R.id.tvContent);
    }

    private void showFaqToolbar() {
        // Only the "FAQs" id sets the toolbar; for any other id this method changes nothing.
        switch (pageId) {
            case "FAQs":
                toolbarListener.setToolbar(0, 2, R.string.faq,
                        0, null, null);
                break;
        }
    }

}
