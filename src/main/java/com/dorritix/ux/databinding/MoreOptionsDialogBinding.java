/*
 * Holds typed references to the more_options_dialog layout, whose ConstraintLayout root is also
 * exposed as bottomSheet, with a contentLayout LinearLayout and a dialogHideButton CommandButton
 * beneath it. inflate parses the layout and passes the root to bind. bind checks the two children
 * by id and either builds the holder or throws a NullPointerException naming the first id not
 * found.
 */
package com.dorritix.ux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorritix.ux.R;
import com.dorritix.ux.view.CommandButton;

public final class MoreOptionsDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView and as the value returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CommandButton dialogHideButton;

  private MoreOptionsDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomSheet, @NonNull LinearLayout contentLayout,
      @NonNull CommandButton dialogHideButton) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.contentLayout = contentLayout;
    this.dialogHideButton = dialogHideButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreOptionsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreOptionsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so a given parent only supplies layout parameters until addView below.
    View root = inflater.inflate(R.layout.more_options_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreOptionsDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The cast comes before any lookup. A root that is not a ConstraintLayout therefore fails
      // with ClassCastException before any missing child can be reported.
      ConstraintLayout bottomSheet = (ConstraintLayout) rootView;

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.dialogHideButton;
      CommandButton dialogHideButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogHideButton == null) {
        break missingId;
      }

      return new MoreOptionsDialogBinding((ConstraintLayout) rootView, bottomSheet, contentLayout,
          dialogHideButton);
    }
    // If contentLayout is absent, dialogHideButton is never looked up and the message names
    // contentLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
