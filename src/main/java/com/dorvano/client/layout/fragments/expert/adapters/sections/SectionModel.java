package com.dorvano.client.layout.fragments.expert.adapters.sections;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;


public abstract class SectionModel {

    private final boolean showFailed;

    private final boolean showEmpty;

    private final boolean showFooter;

    private final boolean showTitle;


    public final Integer getHeaderLayoutId() {
        return this.headerLayoutId;
    }


    public final Integer getLoadingLayoutId() {
        return this.loadingLayoutId;
    }


    public final Integer getFailedLayoutId() {
        return this.failedLayoutId;
    }


    public final Integer getEmptyLayoutId() {
        return this.emptyLayoutId;
    }


    public final Integer getContentLayoutId() {
        return this.contentLayoutId;
    }


    public final boolean isShowDivider() {
        return showDivider;
    }

    private final boolean showDivider;


    private final boolean showAddChannel;


    public final boolean isShowAddChannel() {
        return this.showAddChannel;
    }

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(View view);

    public abstract RecyclerView.ViewHolder createItemViewHolder(View view);

    public abstract void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder);



    public abstract void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);


    public final boolean isShowLoading() {
        return showLoading;
    }

    private boolean showHeader;

    private boolean showLoading;

    public final boolean isShowHeader() {
        return this.showHeader;
    }



    public final boolean isShowTitle() {
        return this.showTitle;
    }


    public final boolean isShowFooter() {
        return this.showFooter;
    }


    public final boolean isShowFailed() {
        return this.showFailed;
    }


    public final boolean isShowEmpty() {
        return this.showEmpty;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public abstract int getItemCount();

    // Items when loaded, otherwise a single state row, plus the optional extra rows.
    public final int getTotalCount() {
        int viewCount = 1;
        switch (this.state) {
            case LOADING:
            case FAILED:
            case EMPTY:
                break;
            case LOADED:
                viewCount = this.getItemCount();
                break;
            default:
                throw new IllegalStateException("Invalid state");
        }
        return viewCount + (this.showHeader ? 1 : 0) + (this.showLoading ? 1 : 0);
    }


    public final SectionState getState() {
        return this.state;
    }


    private SectionState state = SectionState.LOADED;

    private boolean ready = true;
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        switch (state) {
            default:
                throw new IllegalStateException("Invalid state");
            case EMPTY:
            case LOADING:
            case FAILED:
                break;
            case LOADED:
                bindItemViewHolder(viewHolder, position);
                break;
        }
    }


    private final Integer emptyLayoutId;

    private final Integer contentLayoutId;

    private final Integer itemLayoutId;

    private final Integer failedLayoutId;

    private final Integer headerLayoutId;

    private final Integer loadingLayoutId;


    public final Integer getItemLayoutId() {
        return this.itemLayoutId;
    }

    public SectionModel(SectionConfigParams config) {
        super();
        this.ready = true;
        this.itemLayoutId = config.itemLayoutId;
        this.headerLayoutId = config.headerLayoutId;
        this.loadingLayoutId = config.loadingLayoutId;
        this.failedLayoutId = config.failedLayoutId;
        this.emptyLayoutId = config.emptyLayoutId;
        this.contentLayoutId = config.contentLayoutId;
        this.showDivider = config.showDivider;
        this.showAddChannel = config.showAddChannel;
        this.showEmpty = config.showEmpty;
        this.showFailed = config.showFailed;
        this.showFooter = config.showFooter;
        this.showTitle = config.showTitle;
        this.showHeader = this.headerLayoutId != null || this.showAddChannel;
        this.showLoading = this.loadingLayoutId != null || this.showEmpty;
    }


}
