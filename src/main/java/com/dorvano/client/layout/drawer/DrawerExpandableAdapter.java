/*
 * Feeds an expandable drawer list: top-level groups come from a list of DrawerElement objects, and
 * each group's children are strings looked up by group position in a SparseArray, with a parallel
 * SparseArray of voice command strings. Group rows are either header sections, drawn with a
 * background colour and, at the top, an image, or actions drawn with their title. Child rows use
 * one layout for group 0 and another for every other group, and a recycled child view is reused
 * only when it was built for the same layout. When the WearML flag is set, children get voice
 * commands and headers hide the overlay.
 */
package com.dorvano.client.layout.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppFlavor;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.WearML;
import com.syvonia.jfkit.layout.Views;

import java.util.List;

public class DrawerExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Tag stored on each child view that records which child layout type it was inflated from, so
     * recycling can tell whether the view fits.
     */
    static class ViewHolder {
        public int type;
    }

    /**
     * Children per group, keyed by group position; a group with no entry has no children.
     */
    private final SparseArray<List<String>>         childElements;
    /**
     * Voice command per child, indexed the same way as childElements.
     */
    private final SparseArray<List<String>>         childVoiceCommands;
    private final Context                           context;
    private final LayoutInflater                    inflater;
    private final List<DrawerElement>               mainElements;

    public DrawerExpandableAdapter(final Context                        context,
                                   final List<DrawerElement>            mainElements,
                                   final SparseArray<List<String>>      childElements,
                                   final SparseArray<List<String>>      childVoiceCommands) {
        this.context            = context;
        this.mainElements       = mainElements;
        this.childElements      = childElements;
        this.childVoiceCommands = childVoiceCommands;
        inflater                = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Positions come from within getChildrenCount, which is zero for groups that have no list,
        // so the group's list exists here.
        return childElements.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Ids are plain child positions and are unique only within a group; hasStableIds returns
        // false accordingly.
        return childPosition;
    }

    private Object getChildVoiceCommand(final int groupPosition, final int childPosition) {
        return childVoiceCommands.get(groupPosition).get(childPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View view, final ViewGroup parent) {

        final String      child = (String)getChild(groupPosition, childPosition);
        final int         type  = getChildType(groupPosition, childPosition);
        // For example, a child of group 0 gets drawer_list_child0, and any child of group 2 gets
        // drawer_list_child1.
        final int layoutId      = type == 0 ? R.layout.drawer_list_child0 : R.layout.drawer_list_child1;

        // A newly inflated view is tagged with its type so that later recycling can compare
        // against it.
        if(view == null) {
            view = inflater.inflate(layoutId, null);
            final ViewHolder created = new ViewHolder();
            created.type = type;
            view.setTag(created);
        }

        final ViewHolder holder = (ViewHolder)view.getTag();

        // A recycled view built from the other layout is discarded and a new one is inflated and
        // tagged with the current type.
        if(holder != null && holder.type != type) {
            view = inflater.inflate(layoutId, null);
            final ViewHolder replaced = new ViewHolder();
            replaced.type = type;
            view.setTag(replaced);
        }

        // A voice command is registered only when the WearML flag is set and the child has a
        // non-null command; the lookup expects childVoiceCommands to hold a list for this group.
        if(AppGlobals.SMARTGLASSES_WEARML_READY) {
            String      vc   = (String)getChildVoiceCommand(groupPosition, childPosition);
            if(vc != null) {
                WearML.registerVoiceCommand(view, vc);
            }
        }

        // Both child layouts must contain a TextView with id text.
        TextView    text =  view.findViewById(R.id.text);
        text.setText(child);

        // When the flavour supplies a font, it overrides the layout typeface on every bind.
        Typeface font   = AppFlavor.get().getFont(context);
        if(font != null)
        {
            text.setTypeface(font);
        }
        return view;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {

        // Returns zero both when no SparseArray was given and when the group has no entry, so
        // header groups can be left out of the map.
        if(childElements == null)
        {
            return 0;
        }
        if(childElements.get(groupPosition) == null)
        {
            return 0;
        }
        return childElements.get(groupPosition).size();
    }

    @Override
    public int getChildType(final int groupPosition, final int childPosition) {

        // Must stay consistent with getChildTypeCount, which declares two types, 0 and 1.
        return groupPosition == 0 ? 0 : 1;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return mainElements.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mainElements.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View view, final ViewGroup parent) {

        // A group view is inflated fresh on every call and the recycled view is ignored; a null
        // element, or one that is neither a section nor an action, returns the recycled view as
        // passed.
        final DrawerElement element = mainElements.get(groupPosition);
        if(element == null) {
            /*** Nothing */

        } else {
            if(element.isGroupSection()) {
                final DrawerHeader  eleTitle    = (DrawerHeader) element;
                // Only the header at position 0 uses drawer_list_title and shows the image;
                // headers at later positions use drawer_list_title1 with no image.
                final int           layoutRes   = groupPosition == 0 ? R.layout.drawer_list_title : R.layout.drawer_list_title1;

                view = inflater.inflate(layoutRes, null);
                if(groupPosition == 0) {
                    final ImageView   imageView = (ImageView)view.findViewById(R.id.imageView);
                    if(imageView != null) {
                        imageView.setImageDrawable(eleTitle.image);
                    }
                }

                // Header rows carry no click or long-click listener, and their background is the
                // header's colour as a solid ColorDrawable.
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                Views.setViewBackground(view,   new ColorDrawable(eleTitle.backgroundColor));

                if(AppGlobals.SMARTGLASSES_WEARML_READY) {
                    WearML.hideOverlay(view);
                }
            } else if(element.isAction())
            {
                // Only the title is shown; the subtitle is not read here.
                final DrawerAction eleAction  = (DrawerAction)element;
                view                        = inflater.inflate(R.layout.drawer_list_expand, null);

                final TextView  text            = (TextView)view.findViewById(R.id.group_title);
                if(text != null)
                {
                    text.setText(eleAction.getTitle());
                }
            }
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }
}
