package com.dorvano.client.layout.fragments.expert.adapters.sections;

import com.dorvano.client.glasses.R;

public final class SectionConfig {

    private Integer headerLayoutId;

    private Integer itemLayoutId;

    private Integer loadingLayoutId;

    private Integer failedLayoutId;

    private Integer emptyLayoutId;

    private boolean showAddChannel;

    private Integer contentLayoutId;

    private boolean showEmpty;

    private boolean showFailed;

    private boolean showFooter;

    private boolean showDivider;

    private boolean showTitle;

    public static final boolean getShowDivider(SectionConfig config) {
        return config.showDivider;
    }

    public static final boolean getShowAddChannel(SectionConfig config) {
        return config.showAddChannel;
    }

    public static final boolean getShowFooter(SectionConfig config) {
        return config.showFooter;
    }

    public static final boolean getShowTitle(SectionConfig config) {
        return config.showTitle;
    }

    public static final boolean getShowFailed(SectionConfig config) {
        return config.showFailed;
    }

    public static final boolean getShowEmpty(SectionConfig config) {
        return config.showEmpty;
    }

    public static final Integer getHeaderLayoutId(SectionConfig config) {
        return config.headerLayoutId;
    }

    public static final Integer getItemLayoutId(SectionConfig config) {
        return config.itemLayoutId;
    }

    public static final Integer getLoadingLayoutId(SectionConfig config) {
        return config.loadingLayoutId;
    }

    public static final Integer getFailedLayoutId(SectionConfig config) {
        return config.failedLayoutId;
    }

    public static final Integer getEmptyLayoutId(SectionConfig config) {
        return config.emptyLayoutId;
    }

    public static final Integer getContentLayoutId(SectionConfig config) {
        return config.contentLayoutId;
    }



    public final void setItemLayoutId() {
        this.itemLayoutId = R.layout.expert_chat_channel_section_item;
    }

    public final void setHeaderLayoutId() {
        this.headerLayoutId = R.layout.expert_chat_channel_section_header;
    }
}
