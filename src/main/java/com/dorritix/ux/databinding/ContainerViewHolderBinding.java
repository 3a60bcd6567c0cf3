/*
 * Holds typed references to the views of the container_view_holder layout: a ConstraintLayout root
 * holding two StyledTextViews, an arrow ImageView and a RelativeLayout. Either inflate overload
 * parses the layout and hands the root to bind. bind looks up each child by id in a fixed order
 * and builds the holder only if every one is found. The first missing child ends the lookup with a
 * NullPointerException that names that view's resource.
 */
package com.dorritix.ux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorritix.ux.R;
import com.dorritix.ux.view.StyledTextView;

public final class ContainerViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StyledTextView containerTextCommand;

  @NonNull
  public final StyledTextView containerTextState;

  @NonNull
  public final ConstraintLayout containerViewHolder;

  @NonNull
  public final ImageView imageArrowDown;

  @NonNull
  public final RelativeLayout relativeLayoutContainer;

  private ContainerViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull StyledTextView containerTextCommand, @NonNull StyledTextView containerTextState,
      @NonNull ConstraintLayout containerViewHolder, @NonNull ImageView imageArrowDown,
      @NonNull RelativeLayout relativeLayoutContainer) {
    this.rootView = rootView;
    this.containerTextCommand = containerTextCommand;
    this.containerTextState = containerTextState;
    this.containerViewHolder = containerViewHolder;
    this.imageArrowDown = imageArrowDown;
    this.relativeLayoutContainer = relativeLayoutContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContainerViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContainerViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root takes layout parameters from it, and attaching is left
    // to the next step. Passing attachToParent true needs a non-null parent, since addView is
    // called on it.
    View root = inflater.inflate(R.layout.container_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContainerViewHolderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.container_text_command;
      StyledTextView containerTextCommand = ViewBindings.findChildViewById(rootView, id);
      if (containerTextCommand == null) {
        break missingId;
      }

      id = R.id.container_text_state;
      StyledTextView containerTextState = ViewBindings.findChildViewById(rootView, id);
      if (containerTextState == null) {
        break missingId;
      }

      // No lookup happens here: the root itself fills this field. The cast throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      ConstraintLayout containerViewHolder = (ConstraintLayout) rootView;

      id = R.id.image_arrow_down;
      ImageView imageArrowDown = ViewBindings.findChildViewById(rootView, id);
      if (imageArrowDown == null) {
        break missingId;
      }

      id = R.id.relative_layout_container;
      RelativeLayout relativeLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutContainer == null) {
        break missingId;
      }

      return new ContainerViewHolderBinding((ConstraintLayout) rootView, containerTextCommand,
          containerTextState, containerViewHolder, imageArrowDown, relativeLayoutContainer);
    }
    // Reached only through a break, so id holds the failed lookup. For example, it is
    // image_arrow_down when both text views were found but the arrow was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
