/*
 * Holds integer ids as public static final int fields, which other code passes where Android
 * expects a layout resource id; OverlayPanel, for one, inflates overlayLayout through
 * LayoutInflater. Every value is distinct, and the values rise in declaration order. Each field
 * except overlayLayout has a constant initializer, so the compiler copies its value into every
 * class that reads it. overlayLayout gets its value in the static block instead, so readers fetch
 * it from this class at run time. Apart from the fields, the class has only an empty constructor.
 */
package com.dorvano.video;

/**
 * Being abstract, the class cannot be created with new; callers reach its ids statically, as
 * LayoutIds.overlayLayout.
 */
public abstract class LayoutIds {
    /**
     * alertItem through bottomConstraintLayout form one run of 29 consecutive values, from
     * 2131623936 to 2131623964.
     */
    public static final int alertItem = 2131623936;

    public static final int alertPreview = 2131623937;

    public static final int emptyList = 2131623938;

    public static final int refreshEmptyList = 2131623939;

    public static final int mainPreferences = 2131623940;

    public static final int act = 2131623941;

    public static final int activityMain = 2131623942;

    public static final int aboutPreferences = 2131623943;

    public static final int accountPreferences = 2131623944;

    public static final int profilePreferences = 2131623945;

    public static final int hardwareButtonPreferences = 2131623946;

    public static final int networkTypeLayout = 2131623947;

    public static final int nsaPlistStatusPref = 2131623948;

    public static final int playback = 2131623949;

    public static final int playbackControlLayout = 2131623950;

    public static final int playbackCutoffLayout = 2131623951;

    public static final int playbackSpeedLayout = 2131623952;

    public static final int previewLayout = 2131623953;

    public static final int radioGroup = 2131623954;

    public static final int report = 2131623955;

    public static final int checkBoxPreference = 2131623956;

    public static final int autoFitPreviewSurfaceView = 2131623957;

    public static final int upperConstraintLayout = 2131623958;

    public static final int timePicker = 2131623959;

    public static final int reportRecyclerView = 2131623960;

    public static final int textureView = 2131623961;

    public static final int switchRecyclerView = 2131623962;

    public static final int noFileSelectedTextView = 2131623963;

    public static final int bottomConstraintLayout = 2131623964;

    /**
     * report_layout stands alone at 2131623979, which is 15 above bottomConstraintLayout and 22
     * below reportReportsLayout.
     */
    public static final int report_layout = 2131623979;

    /**
     * reportReportsLayout through btnCallReportNSA form a run of 15 consecutive values, from
     * 2131624001 to 2131624015.
     */
    public static final int reportReportsLayout = 2131624001;

    public static final int reportLogsLayout = 2131624002;

    public static final int reportSettingsLayout = 2131624003;

    public static final int reportLogs_DiskLayout = 2131624004;

    public static final int reportDiskLayout = 2131624005;

    public static final int btnCheckDiskName = 2131624006;

    public static final int rdoSelectLogFiles = 2131624007;

    public static final int cacheLayout = 2131624008;

    public static final int tvCacheDateTime = 2131624009;

    public static final int btnCacheSubmit = 2131624010;

    public static final int btnDeleteSDCache = 2131624011;

    public static final int tvCachesSD = 2131624012;

    public static final int tvPhoneMem = 2131624013;

    public static final int tvTotalMem = 2131624014;

    public static final int btnCallReportNSA = 2131624015;

    /**
     * This field and the next form a pair, 2131624065 and 2131624066; the following value then
     * skips two numbers, to 2131624069.
     */
    public static final int videoLayoutVisibilityContainer = 2131624065;

    public static final int fullVideoSurfaceViewRenderer = 2131624066;

    /**
     * minimizedVideoRptzGroup through root_testing form a run of 25 consecutive values, from
     * 2131624069 to 2131624093.
     */
    public static final int minimizedVideoRptzGroup = 2131624069;

    public static final int minimizedVideoSwapGroup = 2131624070;

    public static final int minimizedVideoSurfaceViewRenderer = 2131624071;

    public static final int minimizeUserMuteImageView = 2131624072;

    public static final int callOptionsLayout = 2131624073;

    public static final int actableStatusTopLayout = 2131624074;

    public static final int imageCallLayout = 2131624075;

    public static final int callVisibilityContainerLayout = 2131624076;

    public static final int maximizeUserMuteGroup = 2131624077;

    public static final int cellularTestTowerDialogLayout = 2131624078;

    public static final int cellular_list_button = 2131624079;

    public static final int cellularTestTowerScrollView = 2131624080;

    public static final int firstRunMainLayout = 2131624081;

    public static final int firstRunPageLayout = 2131624082;

    public static final int proxyLayout = 2131624083;

    public static final int statusBarActivityLayout = 2131624084;

    public static final int audioListLayout = 2131624085;

    public static final int testImageContainerLayout = 2131624086;

    public static final int testingContainerLayout = 2131624087;

    public static final int disk_view_list_buttons_container = 2131624088;

    public static final int log_list_buttons_container = 2131624089;

    public static final int set_checkbox = 2131624090;

    public static final int set_checkbox_audio_all = 2131624091;

    public static final int set_log_list_radiogroup = 2131624092;

    public static final int root_testing = 2131624093;

    /**
     * cropper_container through button_debug_crop_data form the longest run, 34 consecutive values
     * from 2131624102 to 2131624135.
     */
    public static final int cropper_container = 2131624102;

    public static final int cropper_input_files_container = 2131624103;

    public static final int cropper_selection_keyboard_container = 2131624104;

    public static final int cropper_unauthorized_container = 2131624105;

    public static final int cropper_authorized_container = 2131624106;

    public static final int cropper_context_container = 2131624107;

    public static final int label_zoom_input_file_table = 2131624108;

    public static final int label_active_crop_list_selection = 2131624109;

    public static final int label_active_crop_selection = 2131624110;

    public static final int label_active_input_list_selection = 2131624111;

    public static final int active_data_table_containers = 2131624112;

    public static final int active_time_table_containers = 2131624113;

    public static final int input_data_tables_containers = 2131624114;

    public static final int cropper_context_input_zoom = 2131624115;

    public static final int cropper_context_crop_zoom = 2131624116;

    public static final int cropper_context_debug_zoom = 2131624117;

    public static final int crop_containers = 2131624118;

    public static final int debug_container = 2131624119;

    public static final int crop_files_container = 2131624120;

    public static final int active_crop_list_buttons_container = 2131624121;

    public static final int active_crop_list_buttons_grid_layout = 2131624122;

    public static final int active_input_list_buttons_container = 2131624123;

    public static final int active_input_list_buttons_grid_layout = 2131624124;

    public static final int checkBoxContainer = 2131624125;

    public static final int checkBoxSelectAll = 2131624126;

    public static final int testing_selection_grid_layout = 2131624127;

    public static final int maxCheckBox = 2131624128;

    public static final int input_data_table_grid_layout = 2131624129;

    public static final int cropper_keyboard = 2131624130;

    public static final int keyboard_list_view = 2131624131;

    public static final int label_input_file_table_checkbox = 2131624132;

    public static final int buttonsContainer = 2131624133;

    public static final int button_debug_input_data = 2131624134;

    public static final int button_debug_crop_data = 2131624135;

    /**
     * The next four fields form two consecutive pairs, 2131624142 and 2131624143, then 2131624147
     * and 2131624148.
     */
    public static final int file_table_container = 2131624142;

    public static final int iod_toggle_button_container = 2131624143;

    public static final int image_zoom_view = 2131624147;

    public static final int wrap_scrollinputview = 2131624148;

    public static final int fullscreen = 2131624167;

    /**
     * ptzDialogFragmentLayout, callFragmentLayout and fullscreenPip take three consecutive values,
     * from 2131624187 to 2131624189.
     */
    public static final int ptzDialogFragmentLayout = 2131624187;

    public static final int callFragmentLayout = 2131624188;

    public static final int fullscreenPip = 2131624189;

    /**
     * Declared blank and assigned only in the static block, so this is not a constant variable: it
     * cannot serve as a switch case label or an annotation value, and classes that read it pick up
     * a changed value without being recompiled.
     */
    public static final int overlayLayout;

    /**
     * This initializer is a constant, so jzvd_std already holds 2131624194 before the static block
     * runs, even though it sits between overlayLayout's declaration and its assignment.
     */
    public static final int jzvd_std = 2131624194;

    static {
        // This runs once during class initialization, which any read of overlayLayout from outside
        // triggers first, so those readers see 2131624193 and never the default zero.
        overlayLayout = 2131624193;
    }

    /**
     * Takes no arguments and does nothing; since the class is abstract, only a subclass
     * constructor can call it.
     */
    public LayoutIds() {
    }
}
