/*
 * Holds typed references to a form built from radio groups. These are a role group with two
 * buttons, an image and a label, two more choice groups with their own buttons and labels, a text
 * input, a submit button, a spacer and an activity indicator. The constructor only stores each
 * view in a final field and sets no listeners or data, so any behaviour comes from code that uses
 * these references.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.layout.ActivityIndicatorView;

public abstract class AbstractExpertRadioFormBinding extends androidx.databinding.ViewDataBinding
{
  
  @NonNull
  public final ActivityIndicatorView activityIndicatorView;
  @NonNull
  public final RadioButton fifthRadioButton;
  @NonNull
  public final TextView fifthLabel;
  @NonNull
  public final RadioButton fourthRadioButton;
  @NonNull
  public final TextView fourthLabel;
  @NonNull
  public final EditText inputField;
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final LinearLayout roleContainer;
  @NonNull
  public final RadioGroup roleGroup;
  @NonNull
  public final ImageView roleImage;
  @NonNull
  public final TextView roleLabel;
  @NonNull
  public final RadioButton roleFirstButton;
  @NonNull
  public final RadioButton roleSecondButton;
  @NonNull
  public final RadioGroup secondChoices;
  @NonNull
  public final TextView secondLabel;
  @NonNull
  public final Button submitButton;
  @NonNull
  public final RadioGroup thirdChoices;
  @NonNull
  public final TextView thirdLabel;
  @NonNull
  public final RadioButton sixthRadioButton;
  @NonNull
  public final Space spacer;
  @NonNull
  public final RadioButton thirdRadioButton;
  
  /**
   * The twenty-one view parameters come in a different order from the fields, and three are
   * renamed on assignment: roleChoices becomes roleGroup, firstRadioButton becomes roleFirstButton
   * and secondRadioButton becomes roleSecondButton. A caller must match the parameter order
   * exactly. Several neighbours share a type (six RadioButtons, five TextViews and three
   * RadioGroups), so a swapped argument still compiles but wires the wrong view into a field.
   */
  public AbstractExpertRadioFormBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, ActivityIndicatorView activityIndicatorView, RadioGroup roleChoices, RadioButton firstRadioButton, RadioButton secondRadioButton, TextView roleLabel, ImageView roleImage, ConstraintLayout rootLayout, LinearLayout roleContainer, RadioButton thirdRadioButton, RadioGroup secondChoices, RadioButton fourthRadioButton, TextView secondLabel, Button submitButton, RadioGroup thirdChoices, RadioButton fifthRadioButton, RadioButton sixthRadioButton, TextView thirdLabel, EditText inputField, TextView fourthLabel, Space spacer, TextView fifthLabel) { super(_bindingComponent,_root, 0);
    this.activityIndicatorView = activityIndicatorView;
    this.fifthRadioButton = fifthRadioButton;
    this.fifthLabel = fifthLabel;
    this.fourthRadioButton = fourthRadioButton;
    this.fourthLabel = fourthLabel;
    this.inputField = inputField;
    this.rootLayout = rootLayout;
    this.roleContainer = roleContainer;
    roleGroup = roleChoices;
    this.roleImage = roleImage;
    this.roleLabel = roleLabel;
    roleFirstButton = firstRadioButton;
    roleSecondButton = secondRadioButton;
    this.secondChoices = secondChoices;
    this.secondLabel = secondLabel;
    this.submitButton = submitButton;
    this.thirdChoices = thirdChoices;
    this.thirdLabel = thirdLabel;
    this.sixthRadioButton = sixthRadioButton;
    this.spacer = spacer;
    this.thirdRadioButton = thirdRadioButton;
  }
}
