/*
 * Keeps directional focus order for five groups of HUD views. Left, center and right are joined in
 * that order into one horizontal chain, and top then bottom into one vertical chain. Each setter
 * stores its list and calls relinkFocus only when the new list differs by Objects.equals.
 * relinkFocus rebuilds everything from the current fields: it clears every next-focus id, and only
 * when DeviceModel.isFocusable is true does it link focusable neighbours and join the two chains.
 * A group never set counts as empty, so setters may be called in any order.
 */
package app.hud;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.DeviceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class AssistanceFocusManager extends BaseLoggable {

   // Returns the focusable views, or the given list itself when every view in it is focusable
   @NonNull
   public static List filterFocusable(ArrayList views) {
      // Looks for the first view that cannot take focus, and only then copies the focusable ones
      // into a new list. For [a, b, c] with b not focusable it returns a new [a, c]; for an
      // all-focusable list it returns the caller's own list, so the result may be shared. Elements
      // must be Views, or the cast throws.
      int count = views.size();
      for(int index=0; index<count; ++index){
         if(((View)views.get(index)).isFocusable()){
            continue;
         }
         int capacity = views.size();
         if(capacity == 0){
            return views;
         }
         ArrayList focusable = new ArrayList(capacity);
         int total = views.size();
         for(int position=0; position<total; ++position){
            View view = (View)views.get(position);
            if(view.isFocusable()){
               focusable.add(view);
            }
         }
         return focusable;
      }
      return views;
   }

   /**
    * Sets a two-way link by id: next becomes the right target of view, and view the left target of
    * next. Nothing happens when either argument is null. A view without an id yields View.NO_ID,
    * which leaves that direction to the framework default.
    */
   public static void linkFocus(@Nullable View view, @Nullable View next) {
      if(view != null){
         if (next != null) {
            view.setNextFocusRightId(next.getId());
            next.setNextFocusLeftId(view.getId());
         }
      }
   }

   /**
    * -1 is View.NO_ID, so all five directions fall back to the framework default. This removes
    * links left from an earlier relink when a view leaves a group or stops being focusable.
    */
   public static void clearFocusIds(ArrayList views) {
      int count = views.size();
      for(int index=0; index<count; ++index){
         View view = (View)views.get(index);
         view.setNextFocusDownId(-1);
         view.setNextFocusForwardId(-1);
         view.setNextFocusLeftId(-1);
         view.setNextFocusRightId(-1);
         view.setNextFocusUpId(-1);
      }
   }

   @Override
   @NonNull
   public final String getLogTagPrefix() {
      return "AssistanceHUDWidgetFocusManager";
   }

   public final void relinkFocus() {
      int i2;
      int i1;
      List<View> leftViews = this.leftViews;

      // use an empty list where a group is not set
      List leftList = leftViews == null ? Collections.EMPTY_LIST : leftViews;
      ArrayList horizontalViews = new ArrayList(leftList);
      List<View> centerViews = this.centerViews;
      List centerList = centerViews == null ? Collections.EMPTY_LIST : centerViews;
      horizontalViews.addAll(centerList);
      List<View> rightViews = this.rightViews;
      List rightList = rightViews == null ? Collections.EMPTY_LIST : rightViews;
      horizontalViews.addAll(rightList);

      List<View> topViews = this.topViews;
      ArrayList verticalViews = new ArrayList(topViews == null ? Collections.EMPTY_LIST : topViews);
      List<View> bottomViews = this.bottomViews;
      verticalViews.addAll(bottomViews == null ? Collections.EMPTY_LIST : bottomViews);

      // Clearing runs before the device check, so old links are removed even on devices where no
      // new ones are made.
      clearFocusIds(horizontalViews);
      clearFocusIds(verticalViews);

      if(!DeviceModel.isFocusable){
         return;
      }
      // Drops the views that can't take focus
      List filteredHorizontal = filterFocusable(horizontalViews);
      List filteredVertical = filterFocusable(verticalViews);

      // linking horizontal components
      for(i1=1; i1<filteredHorizontal.size(); ++i1){
         linkFocus((View) filteredHorizontal.get(i1-1),(View) filteredHorizontal.get(i1));
      }
      // linking vertical components, in reverse order
      for(i2 = 1; i2 < filteredVertical.size(); ++i2){
         linkFocus((View) filteredVertical.get(i2),(View) filteredVertical.get(i2-1));
      }
      // Whatever Utilities.e and Utilities.f return goes to linkFocus, which ignores a null
      // argument, so an empty result cannot throw here.
      linkFocus((View)Utilities.e(filteredVertical),(View)Utilities.e((List)filteredHorizontal));
      linkFocus((View)Utilities.f(filteredHorizontal),(View)Utilities.f((List)filteredVertical));
   }

   public final void setBottomViews(@NonNull ArrayList arraylist) {
      // Objects.equals compares list contents. A different list holding the same views in the same
      // order is not stored: the old reference stays and no relink happens.
      if(!Objects.equals(this.bottomViews, arraylist)){
         this.bottomViews = arraylist;
         this.relinkFocus();
      }
   }
   /**
    * A null list is accepted and treated as an empty group by relinkFocus.
    */
   public final void setCenterViews(List views) {
      if(!Objects.equals(this.centerViews, views)){
         this.centerViews = views;
         this.relinkFocus();
      }
   }
   public final void setLeftViews(List views) {
      if(!Objects.equals(this.leftViews, views)){
         this.leftViews = views;
         this.relinkFocus();
      }
   }
   public final void setRightViews(@NonNull ArrayList arraylist) {
      if(!Objects.equals(this.rightViews, arraylist)){
         this.rightViews = arraylist;
         this.relinkFocus();
      }
   }
   public final void setTopViews(List list) {
      if(!Objects.equals(this.topViews, list)){
         this.topViews = list;
         this.relinkFocus();
      }
   }

   private List<View> leftViews;

   @Nullable
   private List<View> centerViews;

   @Nullable
   private List<View> rightViews;

   @Nullable
   private List<View> topViews;

   @Nullable
   private List<View> bottomViews;

}
