/*
 * Holds typed references to the views of the horizontal_selector layout under a ConstraintLayout
 * root: two StyledTextViews, a ViewPager2, a RecyclerView, a center border view and a top Space.
 * inflate parses the layout and passes the root to bind, which looks up the six children by id in
 * declaration order. The first child not found stops the lookup, and its id is named in a
 * NullPointerException. No child field is the root itself, so the root is reached only through
 * getRoot.
 */
package com.dorritix.ux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dorritix.ux.R;
import com.dorritix.ux.view.StyledTextView;

public final class HorizontalSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StyledTextView horizontalSelectorTextCommand;

  @NonNull
  public final StyledTextView horizontalSelectorTextState;

  @NonNull
  public final ViewPager2 horizontalSelectorViewPager;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Declared as a plain View, so a view of any type with this id satisfies the lookup.
   */
  @NonNull
  public final View viewCenterBorder;

  /**
   * Typed as Space, so the view with this id must be a Space or a subclass of it. Otherwise the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final Space viewCommandTopSpace;

  private HorizontalSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull StyledTextView horizontalSelectorTextCommand,
      @NonNull StyledTextView horizontalSelectorTextState,
      @NonNull ViewPager2 horizontalSelectorViewPager, @NonNull RecyclerView recyclerView,
      @NonNull View viewCenterBorder, @NonNull Space viewCommandTopSpace) {
    this.rootView = rootView;
    this.horizontalSelectorTextCommand = horizontalSelectorTextCommand;
    this.horizontalSelectorTextState = horizontalSelectorTextState;
    this.horizontalSelectorViewPager = horizontalSelectorViewPager;
    this.recyclerView = recyclerView;
    this.viewCenterBorder = viewCenterBorder;
    this.viewCommandTopSpace = viewCommandTopSpace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HorizontalSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout parameters without adding
    // the view yet. The view is added below only when asked, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.horizontal_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalSelectorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.horizontal_selector_text_command;
      StyledTextView horizontalSelectorTextCommand = ViewBindings.findChildViewById(rootView, id);
      if (horizontalSelectorTextCommand == null) {
        break missingId;
      }

      id = R.id.horizontal_selector_text_state;
      StyledTextView horizontalSelectorTextState = ViewBindings.findChildViewById(rootView, id);
      if (horizontalSelectorTextState == null) {
        break missingId;
      }

      id = R.id.horizontal_selector_view_pager;
      ViewPager2 horizontalSelectorViewPager = ViewBindings.findChildViewById(rootView, id);
      if (horizontalSelectorViewPager == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.view_center_border;
      View viewCenterBorder = ViewBindings.findChildViewById(rootView, id);
      if (viewCenterBorder == null) {
        break missingId;
      }

      id = R.id.view_command_top_space;
      Space viewCommandTopSpace = ViewBindings.findChildViewById(rootView, id);
      if (viewCommandTopSpace == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views. The root cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new HorizontalSelectorBinding((ConstraintLayout) rootView,
          horizontalSelectorTextCommand, horizontalSelectorTextState, horizontalSelectorViewPager,
          recyclerView, viewCenterBorder, viewCommandTopSpace);
    }
    // id holds the last lookup tried, for example recycler_view when the two text views and the
    // pager were found but the list was not. getResourceName turns that id into a readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
