/*
 * Holds typed references to the level_control layout: a LinearLayout root containing a RadioGroup
 * button area and a CommandButton title. inflate parses the layout and hands the root to bind.
 * bind looks up the two children by id and throws a NullPointerException naming the first one
 * missing. radioRoot is the root itself, so it and getRoot return the same LinearLayout.
 */
package com.dorritix.ux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorritix.ux.R;
import com.dorritix.ux.view.CommandButton;
import com.dorritix.ux.viewgroup.RadioGroup;

public final class LevelControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup levelControlButtonArea;

  @NonNull
  public final CommandButton levelControlTitle;

  @NonNull
  public final LinearLayout radioRoot;

  private LevelControlBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup levelControlButtonArea, @NonNull CommandButton levelControlTitle,
      @NonNull LinearLayout radioRoot) {
    this.rootView = rootView;
    this.levelControlButtonArea = levelControlButtonArea;
    this.levelControlTitle = levelControlTitle;
    this.radioRoot = radioRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LevelControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LevelControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the parent only supplies layout parameters. Asking to attach with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.level_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LevelControlBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.level_control_button_area;
      RadioGroup levelControlButtonArea = ViewBindings.findChildViewById(rootView, id);
      if (levelControlButtonArea == null) {
        break missingId;
      }

      id = R.id.level_control_title;
      CommandButton levelControlTitle = ViewBindings.findChildViewById(rootView, id);
      if (levelControlTitle == null) {
        break missingId;
      }

      // Filled by casting the root rather than by a lookup, so a layout whose root is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout radioRoot = (LinearLayout) rootView;

      return new LevelControlBinding((LinearLayout) rootView, levelControlButtonArea,
          levelControlTitle, radioRoot);
    }
    // The two ids are checked in order, so a layout missing both children reports
    // level_control_button_area.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
