/*
 * Each field is copied once in the constructor and never reassigned, so later changes reached
 * through the same SectionConfig are not seen here.
 */
package com.dorvano.client.layout.fragments.expert.adapters.sections;

/**
 * The settled parameters of a section, read once from its SectionConfig: the layouts of its rows
 * and which optional rows it shows.
 */
public final class SectionConfigParams {

    /**
     * Unlike the flags below, the layout ids are boxed, so any of them may hold null.
     */
    public final Integer itemLayoutId;
    public final Integer headerLayoutId;
    public final Integer loadingLayoutId;
    public final Integer failedLayoutId;
    public final Integer emptyLayoutId;
    public final Integer contentLayoutId;
    /**
     * The six flags are primitives, so each holds plain true or false once constructed.
     */
    public final boolean showDivider;
    public final boolean showAddChannel;
    public final boolean showEmpty;
    public final boolean showFailed;
    public final boolean showFooter;
    public final boolean showTitle;

    /**
     * config is only passed to SectionConfig's static getters, one for each field, in declaration
     * order.
     */
    public SectionConfigParams(SectionConfig config) {
        this.itemLayoutId = SectionConfig.getItemLayoutId(config);
        this.headerLayoutId = SectionConfig.getHeaderLayoutId(config);
        this.loadingLayoutId = SectionConfig.getLoadingLayoutId(config);
        this.failedLayoutId = SectionConfig.getFailedLayoutId(config);
        this.emptyLayoutId = SectionConfig.getEmptyLayoutId(config);
        this.contentLayoutId = SectionConfig.getContentLayoutId(config);
        this.showDivider = SectionConfig.getShowDivider(config);
        this.showAddChannel = SectionConfig.getShowAddChannel(config);
        this.showEmpty = SectionConfig.getShowEmpty(config);
        this.showFailed = SectionConfig.getShowFailed(config);
        this.showFooter = SectionConfig.getShowFooter(config);
        this.showTitle = SectionConfig.getShowTitle(config);
    }
}
