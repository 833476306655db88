/*
 * Resolves a data-binding layout resource id to the generated ViewDataBinding class for that
 * layout. A static SparseIntArray turns each R.layout id into a small index from 1 to 54.
 * getDataBinder switches on that index, checks that the root view's tag is the expected
 * "layout/<name>_0" string, and builds the matching binding around the view. getLayoutId goes the
 * other way: it turns such a tag back into an R.layout id by reflection and accepts only ids
 * present in the same table. The table is filled once in the static initializer and only read
 * afterwards, and collectDependencies supplies one more mapper from the androidx base adapters
 * package.
 */
package com.dorvano.client;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.databinding.ListFooterBindingImpl;
import com.dorvano.client.databinding.TextLabelBinding;
import com.dorvano.client.databinding.CheckboxItemBinding;
import com.dorvano.client.databinding.CallScreenBinding;
import com.dorvano.client.databinding.BandwidthBarBinding;
import com.dorvano.client.databinding.CallOverlayBinding;
import com.dorvano.client.databinding.ChatRoomBinding;
import com.dorvano.client.databinding.FeedbackRatingBinding;
import com.dorvano.client.databinding.DialogBinding;
import com.dorvano.client.databinding.RecyclerSearchBinding;
import com.dorvano.client.databinding.TitleTextBinding;
import com.dorvano.client.databinding.RowHeightBinding;
import com.dorvano.client.databinding.ImageTextButtonBinding;
import com.dorvano.client.databinding.SearchListBindingImpl;
import com.dorvano.client.databinding.WearmlItemBinding;
import com.dorvano.client.databinding.CustomerHomeFragmentBinding;
import com.dorvano.client.databinding.CompanySelectionBinding;
import com.dorvano.client.databinding.AvatarCodeBinding;
import com.dorvano.client.databinding.ListActivityBinding;
import com.dorvano.client.databinding.ContactRowBinding;
import com.dorvano.client.databinding.ImageTextCardBinding;
import com.dorvano.client.databinding.SignInBinding;
import com.dorvano.client.databinding.SignUpBinding;
import com.dorvano.client.databinding.EmailButtonsBinding;
import com.dorvano.client.databinding.EmailEntryBinding;
import com.dorvano.client.databinding.ValidationDialogBindingImpl;
import com.dorvano.client.databinding.RegistrationFormBinding;
import com.dorvano.client.databinding.MainDrawerBinding;
import com.dorvano.client.databinding.AssistanceFormBinding;
import com.dorvano.client.databinding.ExpertAssistanceBinding;
import com.dorvano.client.databinding.RecentSessionCodesBinding;
import com.dorvano.client.databinding.SessionCodeBinding;
import com.dorvano.client.databinding.ExpertNumpadBinding;
import com.dorvano.client.databinding.NumpadBinding;
import com.dorvano.client.databinding.LoginFieldsBinding;
import com.dorvano.client.databinding.ExpertSignInBinding;
import com.dorvano.client.databinding.ExpertSignInBinding2;
import com.dorvano.client.databinding.WebViewBinding;
import com.dorvano.client.databinding.ConversationItemBindingImpl;
import com.dorvano.client.databinding.BoardViewBinding;
import com.dorvano.client.databinding.PrefsBinding;
import com.dorvano.client.databinding.LabelBinding;
import com.dorvano.client.databinding.ListItemBinding;
import com.dorvano.client.databinding.ContainerBinding;
import com.dorvano.client.databinding.ContainerBinding2;
import com.dorvano.client.databinding.MessageWithImageBinding;
import com.dorvano.client.databinding.AuthorDateBinding;
import com.dorvano.client.databinding.ArticleCardBinding;
import com.dorvano.client.databinding.ChatMessageRowsBinding;
import com.dorvano.client.databinding.ChatRoomRowsBinding;
import com.dorvano.client.databinding.SettingsBinding;
import com.dorvano.client.databinding.PreviewContainerBinding;
import com.dorvano.client.databinding.LogoTextBinding;
import com.dorvano.client.databinding.GestureBinding;
import com.dorvano.client.glasses.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state. Every method reads the static index table, so one instance behaves the
 * same as any other, and the table is never written after class initialization.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local indexes start at 1, not 0, because SparseIntArray.get returns 0 for a key it lacks.
     * Both getDataBinder and getLayoutId rely on a result above 0 meaning the layout is known, so
     * every index must stay unique and positive.
     */
    private static final int LAYOUT_AGREEMENT_FRAGMENT = 1;

    private static final int LAYOUT_AGREEMENT_HEADER = 2;

    private static final int LAYOUT_AGREEMENT_ROW = 3;

    private static final int LAYOUT_ASSISTANCE_ACTIVITY = 4;

    private static final int LAYOUT_ASSISTANCE_BANDWIDTH_BAR = 5;

    private static final int LAYOUT_ASSISTANCE_HUD_FRAGMENT = 6;

    /**
     * The constant names mix underscored and run-together forms. Only the int value matters; it is
     * used by the puts in the static block and by the switch cases.
     */
    private static final int LAYOUT_CHAT_ROOM_FRAGMENT = 7;

    private static final int LAYOUT_CUSTOMERASSISTANCEFEEDBACKFRAGMENT = 8;

    private static final int LAYOUT_CUSTOMERASSISTANCEQUEUEFRAGMENT = 9;

    private static final int LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONFRAGMENT = 10;

    private static final int LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONROWHEADER = 11;

    private static final int LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONROWSECTIONHEADER = 12;

    private static final int LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONROWSECTIONITEM = 13;

    private static final int LAYOUT_CUSTOMERCOMPANYSELECTIONFRAGMENT = 14;

    private static final int LAYOUT_CUSTOMERCOMPANYSELECTIONROW = 15;

    private static final int LAYOUT_CUSTOMERHOMEFRAGMENT = 16;

    private static final int LAYOUT_CUSTOMERHOMEFRAGMENTACCOUNTAREA = 17;

    private static final int LAYOUT_CUSTOMERHOMEFRAGMENTDIRECTSUPPORTAREA = 18;

    private static final int LAYOUT_CUSTOMERHOMEFRAGMENTPHONESUPPORTAREA = 19;

    private static final int LAYOUT_CUSTOMERIDENTITYSELECTIONFRAGMENT = 20;

    private static final int LAYOUT_CUSTOMERIDENTITYSELECTIONROW = 21;

    private static final int LAYOUT_CUSTOMERIDENTITYSHARINGFRAGMENT = 22;

    private static final int LAYOUT_CUSTOMERSIGNINEMAILFRAGMENT = 23;

    private static final int LAYOUT_CUSTOMERSIGNINEMAILPASSWORDRECOVERYFRAGMENT = 24;

    private static final int LAYOUT_CUSTOMERSIGNINMODESELECTIONFRAGMENT = 25;

    private static final int LAYOUT_CUSTOMERSIGNUPEMAILCHECKFRAGMENT = 26;

    private static final int LAYOUT_CUSTOMERSIGNUPEMAILVALIDATIONFRAGMENT = 27;

    private static final int LAYOUT_CUSTOMERSIGNUPFRAGMENT = 28;

    private static final int LAYOUT_DRAWER_ACTIVITY = 29;

    private static final int LAYOUT_EXPERTCUSTOMERINVITATIONFRAGMENT = 30;

    private static final int LAYOUT_EXPERTHOMEFRAGMENT = 31;

    private static final int LAYOUT_EXPERTHOMEHISTORYFRAGMENT = 32;

    private static final int LAYOUT_EXPERTHOMEHISTORYROW = 33;

    private static final int LAYOUT_EXPERTHOMEKEYBOARDFRAGMENT = 34;

    private static final int LAYOUT_EXPERTNUMPAD = 35;

    private static final int LAYOUT_EXPERTNUMPADHEADER = 36;

    private static final int LAYOUT_EXPERTSIGNINFRAGMENT = 37;

    private static final int LAYOUT_EXPERTSIGNINPASSWORDRECOVERYFRAGMENT = 38;

    private static final int LAYOUT_FRAGMENTHOMEWEB = 39;

    private static final int LAYOUT_FRAGMENTUSER = 40;

    private static final int LAYOUT_IMAGE_EDITOR_ACTIVITY = 41;

    private static final int LAYOUT_PREFERENCE_ACTIVITY = 42;

    private static final int LAYOUT_ROW_CHAT_ROOM_HEADER = 43;

    private static final int LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTAINER_INCOMING = 44;

    private static final int LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTAINER_OUTGOING = 45;

    private static final int LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_IMAGE = 46;

    private static final int LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_METADATA = 47;

    private static final int LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_QUOTE = 48;

    private static final int LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_TEXT = 49;

    private static final int LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_WORKFLOW = 50;

    private static final int LAYOUT_SETTINGSFRAGMENT = 51;

    private static final int LAYOUT_TOOLBARPREVIEWCONTAINER = 52;

    private static final int LAYOUT_WELCOMEFRAGMENT = 53;

    /**
     * 54 is the highest index and also the number of entries, which is why the table is created
     * with capacity 54. The capacity is only a starting size for SparseIntArray, so a 55th layout
     * would still fit.
     */
    private static final int LAYOUT_ZOOMABLELAYOUT = 54;

    // Maps layout resource ids to the local indexes switched on below
    private static final SparseIntArray layoutIndexes = new SparseIntArray(54);

    static {
        // Keys come from the R class imported from com.dorvano.client.glasses. A layout id from any
        // other R class misses here, and b returns null for it. Each layout must be put exactly
        // once; a second put with the same key silently replaces the first index.
        layoutIndexes.put(R.layout.agreement_fragment, LAYOUT_AGREEMENT_FRAGMENT);
        layoutIndexes.put(R.layout.agreement_header, LAYOUT_AGREEMENT_HEADER);
        layoutIndexes.put(R.layout.agreement_row, LAYOUT_AGREEMENT_ROW);
        layoutIndexes.put(R.layout.assistance_activity, LAYOUT_ASSISTANCE_ACTIVITY);
        layoutIndexes.put(R.layout.assistance_bandwidth_bar, LAYOUT_ASSISTANCE_BANDWIDTH_BAR);
        layoutIndexes.put(R.layout.assistance_hud_fragment, LAYOUT_ASSISTANCE_HUD_FRAGMENT);
        layoutIndexes.put(R.layout.chat_room_fragment, LAYOUT_CHAT_ROOM_FRAGMENT);
        layoutIndexes.put(R.layout.customer_assistance_feedback_fragment, LAYOUT_CUSTOMERASSISTANCEFEEDBACKFRAGMENT);
        layoutIndexes.put(R.layout.customer_assistance_queue_fragment, LAYOUT_CUSTOMERASSISTANCEQUEUEFRAGMENT);
        layoutIndexes.put(R.layout.customer_assistance_queue_selection_fragment, LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONFRAGMENT);
        layoutIndexes.put(R.layout.customer_assistance_queue_selection_row_header, LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONROWHEADER);
        layoutIndexes.put(R.layout.customer_assistance_queue_selection_row_section_header, LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONROWSECTIONHEADER);
        layoutIndexes.put(R.layout.customer_assistance_queue_selection_row_section_item, LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONROWSECTIONITEM);
        layoutIndexes.put(R.layout.customer_company_selection_fragment, LAYOUT_CUSTOMERCOMPANYSELECTIONFRAGMENT);
        layoutIndexes.put(R.layout.customer_company_selection_row, LAYOUT_CUSTOMERCOMPANYSELECTIONROW);
        layoutIndexes.put(R.layout.customer_home_fragment, LAYOUT_CUSTOMERHOMEFRAGMENT);
        layoutIndexes.put(R.layout.customer_home_fragment_account_area, LAYOUT_CUSTOMERHOMEFRAGMENTACCOUNTAREA);
        layoutIndexes.put(R.layout.customer_home_fragment_direct_support_area, LAYOUT_CUSTOMERHOMEFRAGMENTDIRECTSUPPORTAREA);
        layoutIndexes.put(R.layout.customer_home_fragment_phone_support_area, LAYOUT_CUSTOMERHOMEFRAGMENTPHONESUPPORTAREA);
        layoutIndexes.put(R.layout.customer_identity_selection_fragment, LAYOUT_CUSTOMERIDENTITYSELECTIONFRAGMENT);
        layoutIndexes.put(R.layout.customer_identity_selection_row, LAYOUT_CUSTOMERIDENTITYSELECTIONROW);
        layoutIndexes.put(R.layout.customer_identity_sharing_fragment, LAYOUT_CUSTOMERIDENTITYSHARINGFRAGMENT);
        layoutIndexes.put(R.layout.customer_sign_in_email_fragment, LAYOUT_CUSTOMERSIGNINEMAILFRAGMENT);
        layoutIndexes.put(R.layout.customer_sign_in_email_password_recovery_fragment, LAYOUT_CUSTOMERSIGNINEMAILPASSWORDRECOVERYFRAGMENT);
        layoutIndexes.put(R.layout.customer_sign_in_mode_selection_fragment, LAYOUT_CUSTOMERSIGNINMODESELECTIONFRAGMENT);
        layoutIndexes.put(R.layout.customer_sign_up_email_check_fragment, LAYOUT_CUSTOMERSIGNUPEMAILCHECKFRAGMENT);
        layoutIndexes.put(R.layout.customer_sign_up_email_validation_fragment, LAYOUT_CUSTOMERSIGNUPEMAILVALIDATIONFRAGMENT);
        layoutIndexes.put(R.layout.customer_sign_up_fragment, LAYOUT_CUSTOMERSIGNUPFRAGMENT);
        layoutIndexes.put(R.layout.drawer_activity, LAYOUT_DRAWER_ACTIVITY);
        layoutIndexes.put(R.layout.expert_customer_invitation_fragment, LAYOUT_EXPERTCUSTOMERINVITATIONFRAGMENT);
        layoutIndexes.put(R.layout.expert_home_fragment, LAYOUT_EXPERTHOMEFRAGMENT);
        layoutIndexes.put(R.layout.expert_home_history_fragment, LAYOUT_EXPERTHOMEHISTORYFRAGMENT);
        layoutIndexes.put(R.layout.expert_home_history_row, LAYOUT_EXPERTHOMEHISTORYROW);
        layoutIndexes.put(R.layout.expert_home_keyboard_fragment, LAYOUT_EXPERTHOMEKEYBOARDFRAGMENT);
        layoutIndexes.put(R.layout.expert_numpad, LAYOUT_EXPERTNUMPAD);
        layoutIndexes.put(R.layout.expert_numpad_header, LAYOUT_EXPERTNUMPADHEADER);
        layoutIndexes.put(R.layout.expert_sign_in_fragment, LAYOUT_EXPERTSIGNINFRAGMENT);
        layoutIndexes.put(R.layout.expert_sign_in_password_recovery_fragment, LAYOUT_EXPERTSIGNINPASSWORDRECOVERYFRAGMENT);
        layoutIndexes.put(R.layout.fragment_home_web, LAYOUT_FRAGMENTHOMEWEB);
        layoutIndexes.put(R.layout.fragment_user, LAYOUT_FRAGMENTUSER);
        layoutIndexes.put(R.layout.image_editor_activity, LAYOUT_IMAGE_EDITOR_ACTIVITY);
        layoutIndexes.put(R.layout.preference_activity, LAYOUT_PREFERENCE_ACTIVITY);
        layoutIndexes.put(R.layout.row_chat_room_header, LAYOUT_ROW_CHAT_ROOM_HEADER);
        layoutIndexes.put(R.layout.row_chat_room_message_container_incoming, LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTAINER_INCOMING);
        layoutIndexes.put(R.layout.row_chat_room_message_container_outgoing, LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTAINER_OUTGOING);
        layoutIndexes.put(R.layout.row_chat_room_message_content_image, LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_IMAGE);
        layoutIndexes.put(R.layout.row_chat_room_message_content_metadata, LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_METADATA);
        layoutIndexes.put(R.layout.row_chat_room_message_content_quote, LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_QUOTE);
        layoutIndexes.put(R.layout.row_chat_room_message_content_text, LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_TEXT);
        layoutIndexes.put(R.layout.row_chat_room_message_content_workflow, LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_WORKFLOW);
        layoutIndexes.put(R.layout.settings_fragment, LAYOUT_SETTINGSFRAGMENT);
        layoutIndexes.put(R.layout.toolbar_preview_container, LAYOUT_TOOLBARPREVIEWCONTAINER);
        layoutIndexes.put(R.layout.welcome_fragment, LAYOUT_WELCOMEFRAGMENT);
        // Adding a layout takes three steps kept in step: a new constant, a put here and a case in
        // getDataBinder. Without the put, both getDataBinder and getLayoutId treat the layout as
        // unknown even if a case exists.
        layoutIndexes.put(R.layout.zoomable_layout, LAYOUT_ZOOMABLELAYOUT);
    }

    /**
     * Builds a new list on every call, so a caller can change the result without affecting later
     * calls.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single dependency added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Written with its full package because its simple name is the same as this class's, so an
        // unqualified name would refer to this mapper itself.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Returns the binding for one root view. It looks up the layout's local index, rejects a root
     * with no tag or with the wrong tag, and constructs the one binding class paired with that
     * layout. It returns null only for layout ids missing from the table.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: layoutId R.layout.welcome_fragment maps to 53, which selects the
        // LAYOUT_WELCOMEFRAGMENT case. Any id never put in the table gives 0 here.
        int localizedLayoutId = layoutIndexes.get(layoutId);
        // Unknown ids skip the whole block and fall to the null return without reading the view.
        // So an unknown id paired with a null view does not throw, while a known id with a null
        // view fails at getTag.
        if(localizedLayoutId > 0) {
            // Only the root view's tag is read. It is the only check that the view tree passed in
            // belongs to the layout named by layoutId.
            final Object tag = view.getTag();
            // A missing tag fails here, before the switch, with a plain RuntimeException for every
            // known layout. A tag that is present but wrong gets the IllegalArgumentException
            // thrown inside the cases instead.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // There is no default branch. All 54 indexes have a case and each case either returns
            // or throws, so control never leaves the switch to reach the null return.
            switch(localizedLayoutId) {
                case  LAYOUT_AGREEMENT_FRAGMENT: {
                    // The constant string is the receiver of equals, so the comparison works for a
                    // tag of any type. A non-String tag, or a String with any other value, simply
                    // does not match, and the case throws.
                    if("layout/agreement_fragment_0".equals(tag)) {
                        // The binding receives the given view as its only argument, so the view
                        // must already be the root of an agreement_fragment tree.
                        return new ListFooterBindingImpl(view);
                    }
                    // The message appends the received tag through string concatenation, that is
                    // its toString, so the wrong value shows up in the exception text.
                    throw new IllegalArgumentException("The tag for agreement_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_AGREEMENT_HEADER: {
                    if("layout/agreement_header_0".equals(tag)) {
                        return new TextLabelBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for agreement_header is invalid. Received: " + tag);
                }
                case  LAYOUT_AGREEMENT_ROW: {
                    if("layout/agreement_row_0".equals(tag)) {
                        return new CheckboxItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for agreement_row is invalid. Received: " + tag);
                }
                case  LAYOUT_ASSISTANCE_ACTIVITY: {
                    if("layout/assistance_activity_0".equals(tag)) {
                        return new CallScreenBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for assistance_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_ASSISTANCE_BANDWIDTH_BAR: {
                    if("layout/assistance_bandwidth_bar_0".equals(tag)) {
                        return new BandwidthBarBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for assistance_bandwidth_bar is invalid. Received: " + tag);
                }
                case  LAYOUT_ASSISTANCE_HUD_FRAGMENT: {
                    if("layout/assistance_hud_fragment_0".equals(tag)) {
                        // Example: R.layout.assistance_hud_fragment maps to 6. A root tagged
                        // "layout/assistance_hud_fragment_0" yields a CallOverlayBinding, but a
                        // root tagged "layout/chat_room_fragment_0" throws, because each case
                        // accepts only its own layout's tag.
                        return new CallOverlayBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for assistance_hud_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CHAT_ROOM_FRAGMENT: {
                    if("layout/chat_room_fragment_0".equals(tag)) {
                        return new ChatRoomBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for chat_room_fragment is invalid. Received: " + tag);
                }
                // The binding class names do not follow the layout names. The pairing between each
                // layout and its class is fixed only by these cases, so a change on either side
                // must keep the index, the tag string and the class together.
                case  LAYOUT_CUSTOMERASSISTANCEFEEDBACKFRAGMENT: {
                    if("layout/customer_assistance_feedback_fragment_0".equals(tag)) {
                        return new FeedbackRatingBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_assistance_feedback_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERASSISTANCEQUEUEFRAGMENT: {
                    if("layout/customer_assistance_queue_fragment_0".equals(tag)) {
                        return new DialogBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_assistance_queue_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONFRAGMENT: {
                    if("layout/customer_assistance_queue_selection_fragment_0".equals(tag)) {
                        return new RecyclerSearchBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_assistance_queue_selection_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONROWHEADER: {
                    if("layout/customer_assistance_queue_selection_row_header_0".equals(tag)) {
                        return new TitleTextBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_assistance_queue_selection_row_header is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONROWSECTIONHEADER: {
                    if("layout/customer_assistance_queue_selection_row_section_header_0".equals(tag)) {
                        return new RowHeightBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_assistance_queue_selection_row_section_header is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERASSISTANCEQUEUESELECTIONROWSECTIONITEM: {
                    if("layout/customer_assistance_queue_selection_row_section_item_0".equals(tag)) {
                        return new ImageTextButtonBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_assistance_queue_selection_row_section_item is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERCOMPANYSELECTIONFRAGMENT: {
                    if("layout/customer_company_selection_fragment_0".equals(tag)) {
                        // Some returned classes end in Impl and some do not. All are returned
                        // through the same ViewDataBinding type, so a caller needs the exact class
                        // paired here to cast the result.
                        return new SearchListBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_company_selection_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERCOMPANYSELECTIONROW: {
                    if("layout/customer_company_selection_row_0".equals(tag)) {
                        return new WearmlItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_company_selection_row is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERHOMEFRAGMENT: {
                    if("layout/customer_home_fragment_0".equals(tag)) {
                        // Here the tag and the returned class both carry the layout's own name.
                        // Most other cases pair a layout with a class of another name.
                        return new CustomerHomeFragmentBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_home_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERHOMEFRAGMENTACCOUNTAREA: {
                    if("layout/customer_home_fragment_account_area_0".equals(tag)) {
                        return new ListItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_home_fragment_account_area is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERHOMEFRAGMENTDIRECTSUPPORTAREA: {
                    if("layout/customer_home_fragment_direct_support_area_0".equals(tag)) {
                        return new CompanySelectionBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_home_fragment_direct_support_area is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERHOMEFRAGMENTPHONESUPPORTAREA: {
                    if("layout/customer_home_fragment_phone_support_area_0".equals(tag)) {
                        return new AvatarCodeBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_home_fragment_phone_support_area is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERIDENTITYSELECTIONFRAGMENT: {
                    if("layout/customer_identity_selection_fragment_0".equals(tag)) {
                        return new ListActivityBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_identity_selection_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERIDENTITYSELECTIONROW: {
                    if("layout/customer_identity_selection_row_0".equals(tag)) {
                        return new ContactRowBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_identity_selection_row is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERIDENTITYSHARINGFRAGMENT: {
                    if("layout/customer_identity_sharing_fragment_0".equals(tag)) {
                        return new ImageTextCardBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_identity_sharing_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERSIGNINEMAILFRAGMENT: {
                    if("layout/customer_sign_in_email_fragment_0".equals(tag)) {
                        return new SignInBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_sign_in_email_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERSIGNINEMAILPASSWORDRECOVERYFRAGMENT: {
                    if("layout/customer_sign_in_email_password_recovery_fragment_0".equals(tag)) {
                        // The password recovery layout is paired with SignUpBinding, while the
                        // sign-in email layout above is paired with SignInBinding. A caller of
                        // either layout must cast to the class given in its own case, or the cast
                        // fails with ClassCastException.
                        return new SignUpBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_sign_in_email_password_recovery_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERSIGNINMODESELECTIONFRAGMENT: {
                    if("layout/customer_sign_in_mode_selection_fragment_0".equals(tag)) {
                        return new EmailButtonsBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_sign_in_mode_selection_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERSIGNUPEMAILCHECKFRAGMENT: {
                    if("layout/customer_sign_up_email_check_fragment_0".equals(tag)) {
                        return new EmailEntryBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_sign_up_email_check_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERSIGNUPEMAILVALIDATIONFRAGMENT: {
                    if("layout/customer_sign_up_email_validation_fragment_0".equals(tag)) {
                        return new ValidationDialogBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_sign_up_email_validation_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CUSTOMERSIGNUPFRAGMENT: {
                    if("layout/customer_sign_up_fragment_0".equals(tag)) {
                        return new RegistrationFormBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for customer_sign_up_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_DRAWER_ACTIVITY: {
                    if("layout/drawer_activity_0".equals(tag)) {
                        return new MainDrawerBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for drawer_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPERTCUSTOMERINVITATIONFRAGMENT: {
                    if("layout/expert_customer_invitation_fragment_0".equals(tag)) {
                        return new AssistanceFormBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for expert_customer_invitation_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPERTHOMEFRAGMENT: {
                    if("layout/expert_home_fragment_0".equals(tag)) {
                        return new ExpertAssistanceBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for expert_home_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPERTHOMEHISTORYFRAGMENT: {
                    if("layout/expert_home_history_fragment_0".equals(tag)) {
                        return new RecentSessionCodesBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for expert_home_history_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPERTHOMEHISTORYROW: {
                    if("layout/expert_home_history_row_0".equals(tag)) {
                        return new SessionCodeBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for expert_home_history_row is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPERTHOMEKEYBOARDFRAGMENT: {
                    if("layout/expert_home_keyboard_fragment_0".equals(tag)) {
                        return new ExpertNumpadBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for expert_home_keyboard_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPERTNUMPAD: {
                    if("layout/expert_numpad_0".equals(tag)) {
                        return new NumpadBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for expert_numpad is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPERTNUMPADHEADER: {
                    if("layout/expert_numpad_header_0".equals(tag)) {
                        return new LoginFieldsBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for expert_numpad_header is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPERTSIGNINFRAGMENT: {
                    if("layout/expert_sign_in_fragment_0".equals(tag)) {
                        // ExpertSignInBinding and ExpertSignInBinding2 are separate types. The
                        // sign-in layout returns the first and the password recovery layout the
                        // second, so the two are not interchangeable when cast.
                        return new ExpertSignInBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for expert_sign_in_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPERTSIGNINPASSWORDRECOVERYFRAGMENT: {
                    if("layout/expert_sign_in_password_recovery_fragment_0".equals(tag)) {
                        return new ExpertSignInBinding2(view);
                    }
                    throw new IllegalArgumentException("The tag for expert_sign_in_password_recovery_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTHOMEWEB: {
                    if("layout/fragment_home_web_0".equals(tag)) {
                        return new WebViewBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home_web is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTUSER: {
                    if("layout/fragment_user_0".equals(tag)) {
                        return new ConversationItemBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_user is invalid. Received: " + tag);
                }
                case  LAYOUT_IMAGE_EDITOR_ACTIVITY: {
                    if("layout/image_editor_activity_0".equals(tag)) {
                        return new BoardViewBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for image_editor_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_PREFERENCE_ACTIVITY: {
                    if("layout/preference_activity_0".equals(tag)) {
                        return new PrefsBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for preference_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_ROW_CHAT_ROOM_HEADER: {
                    if("layout/row_chat_room_header_0".equals(tag)) {
                        return new LabelBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_room_header is invalid. Received: " + tag);
                }
                case  LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTAINER_INCOMING: {
                    if("layout/row_chat_room_message_container_incoming_0".equals(tag)) {
                        // ContainerBinding serves only the incoming container row and
                        // ContainerBinding2 only the outgoing one. The tag check keeps a root of
                        // one row kind from being wrapped in the other's class.
                        return new ContainerBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_room_message_container_incoming is invalid. Received: " + tag);
                }
                case  LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTAINER_OUTGOING: {
                    if("layout/row_chat_room_message_container_outgoing_0".equals(tag)) {
                        return new ContainerBinding2(view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_room_message_container_outgoing is invalid. Received: " + tag);
                }
                case  LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_IMAGE: {
                    if("layout/row_chat_room_message_content_image_0".equals(tag)) {
                        return new MessageWithImageBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_room_message_content_image is invalid. Received: " + tag);
                }
                case  LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_METADATA: {
                    if("layout/row_chat_room_message_content_metadata_0".equals(tag)) {
                        return new AuthorDateBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_room_message_content_metadata is invalid. Received: " + tag);
                }
                case  LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_QUOTE: {
                    if("layout/row_chat_room_message_content_quote_0".equals(tag)) {
                        return new ArticleCardBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_room_message_content_quote is invalid. Received: " + tag);
                }
                case  LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_TEXT: {
                    if("layout/row_chat_room_message_content_text_0".equals(tag)) {
                        // The text content row is paired with ChatMessageRowsBinding and the
                        // workflow content row below with ChatRoomRowsBinding. These are distinct
                        // types, so code that handles both rows must branch on the layout before
                        // casting.
                        return new ChatMessageRowsBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_room_message_content_text is invalid. Received: " + tag);
                }
                case  LAYOUT_ROW_CHAT_ROOM_MESSAGE_CONTENT_WORKFLOW: {
                    if("layout/row_chat_room_message_content_workflow_0".equals(tag)) {
                        return new ChatRoomRowsBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for row_chat_room_message_content_workflow is invalid. Received: " + tag);
                }
                case  LAYOUT_SETTINGSFRAGMENT: {
                    if("layout/settings_fragment_0".equals(tag)) {
                        return new SettingsBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for settings_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_TOOLBARPREVIEWCONTAINER: {
                    if("layout/toolbar_preview_container_0".equals(tag)) {
                        return new PreviewContainerBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for toolbar_preview_container is invalid. Received: " + tag);
                }
                case  LAYOUT_WELCOMEFRAGMENT: {
                    if("layout/welcome_fragment_0".equals(tag)) {
                        return new LogoTextBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for welcome_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_ZOOMABLELAYOUT: {
                    if("layout/zoomable_layout_0".equals(tag)) {
                        return new GestureBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for zoomable_layout is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when layoutId is not in the table, because every known index returns or
        // throws inside the switch. Such ids give null rather than an exception.
        return null;
    }

    /**
     * Variant for layouts whose root is split over several views. It returns null on every path
     * that does not throw, for known and unknown layouts alike.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // An empty array has no root to check, so it returns null before the table is consulted. A
        // null array would fail on length instead.
        if(views.length == 0) {
            return null;
        }
        // Same lookup as in the single-view method: 0 means the layout is unknown and skips the
        // tag check.
        int localizedLayoutId = layoutIndexes.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked, and only for being present. Its value is not
            // compared with any expected string, and the other views are not read.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // A known layout with a tagged first view ends here as well as an unknown one. Only a
        // known layout whose first view lacks a tag throws.
        return null;
    }

    /**
     * Turns a root tag such as "layout/settings_fragment_0" back into its layout id, or 0 when the
     * tag names no layout of this module.
     */
    @Override
    public int getLayoutId(String tag) {
        // Both checks come first so that the substring bounds below are valid. "layout/" ends in a
        // slash, so the "_0" suffix cannot overlap it, and index 7 is never past length minus 2. A
        // null tag returns 0 instead of throwing.
        if(tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
            return 0;
        }
        try {
            // 7 is the length of "layout/" and 2 the length of "_0". So
            // "layout/settings_fragment_0" gives the field name settings_fragment, and
            // getInt(null) reads that static field of R.layout.
            int layoutId = R.layout.class.getField(tag.substring(7, tag.length() - 2)).getInt(null);
            // An R.layout field whose id was never put in the table also gives 0. This way the
            // method accepts exactly the layouts getDataBinder can resolve.
            return layoutIndexes.get(layoutId) > 0 ? layoutId : 0;
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** No layout of this module declares a variable, so only the "_all" id 0 has a name. */
    @Override
    public String convertBrIdToString(int localId) {
        // Any other id, positive or negative, gives null.
        return localId == 0 ? "_all" : null;
    }
}
