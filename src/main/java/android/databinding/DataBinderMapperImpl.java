/*
 * Maps this app's layout resource ids and view tag strings to their data binding classes, as an
 * implementation of the data binding library's DataBinderMapper. getDataBinder takes a root view
 * and its layout id, checks that the id is one of the 28 values in the layout lookup table, and
 * builds the matching binding only when the view's tag equals the tag string listed for that
 * layout. getLayoutId works the other way, turning a tag string into a layout id.
 * convertBrIdToString turns a small integer into a bindable property name. Both lookups read
 * static tables held in private nested classes, so instances carry no state of their own.
 */
package android.databinding;

import android.view.View;

import com.pellanix.playchat.R;
import com.pellanix.playchat.databinding.ActivityDirectChatListBinding;
import com.pellanix.playchat.databinding.ActivityHallOfFameBinding;
import com.pellanix.playchat.databinding.ActivityImageUploadPreviewBinding;
import com.pellanix.playchat.databinding.ActivityMainBinding;
import com.pellanix.playchat.databinding.ActivityMyBinding;
import com.pellanix.playchat.databinding.ActivityPointLogBinding;
import com.pellanix.playchat.databinding.ActivityProfileFormBinding;
import com.pellanix.playchat.databinding.ActivityProfileSelectBinding;
import com.pellanix.playchat.databinding.ActivityProfileViewBinding;
import com.pellanix.playchat.databinding.ActivityProfileViewItemBinding;
import com.pellanix.playchat.databinding.ActivityProfileViewItemNewBinding;
import com.pellanix.playchat.databinding.ActivitySearchBinding;
import com.pellanix.playchat.databinding.DialogRecyclerviewBinding;
import com.pellanix.playchat.databinding.DirectChatListItemBinding;
import com.pellanix.playchat.databinding.FragmentChatMaxSizeBinding;
import com.pellanix.playchat.databinding.FragmentChatViewMaxSizeBinding;
import com.pellanix.playchat.databinding.FragmentDirectChatListFragmentBinding;
import com.pellanix.playchat.databinding.FragmentMaintenanceBinding;
import com.pellanix.playchat.databinding.FragmentProfileBinding;
import com.pellanix.playchat.databinding.FragmentProfileDetailBinding;
import com.pellanix.playchat.databinding.FragmentProfileImageBinding;
import com.pellanix.playchat.databinding.FragmentProfileImageListBinding;
import com.pellanix.playchat.databinding.FragmentProfileItemBinding;
import com.pellanix.playchat.databinding.FragmentProfileItemHeaderBinding;
import com.pellanix.playchat.databinding.FragmentProfileItemNewBinding;
import com.pellanix.playchat.databinding.FragmentProfileSelectBinding;
import com.pellanix.playchat.databinding.FragmentProfileSelectGuestBinding;
import com.pellanix.playchat.databinding.FragmentSelectProfileBinding;

import java.util.HashMap;
import java.util.Map;

/**
 * Every method is a pure lookup against static tables, so separate instances give identical
 * answers and no call order between the methods is required.
 */
class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  /**
   * Builds a fresh binding object on every successful call, with no caching, so two calls for the
   * same view yield two distinct bindings. It returns null for an unknown layout id and throws for
   * a known id whose view has a missing or mismatched tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Only known layouts require a tag; unknown ones yield null
    if(InnerLayoutIdLookup.sKeys.containsValue(layoutId)) {
      // The tag is read once and reused by whichever case matches, so the null check below guards
      // every case at once.
      final Object tag = view.getTag();
      // For a known layout a null tag is an error rather than a null result, so callers can treat
      // a null return as meaning only "layout not handled here".
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case pairs one layout id with the single tag "layout/<name>_0" that the lookup table
      // maps to that same id. For example, layoutId R.layout.activity_main with tag
      // "layout/activity_main_0" reaches the activity_main case, the comparison succeeds and an
      // ActivityMainBinding is returned.
      switch(layoutId) {
        case  R.layout.activity_direct_chat_list: {
          // Calling equals on the string literal means a tag of any non-String type simply fails
          // the comparison and falls through to the exception, instead of raising a cast error.
          if("layout/activity_direct_chat_list_0".equals(tag)) {
            return new ActivityDirectChatListBinding(bindingComponent, view);
          }
          // A tag that belongs to another layout is rejected too: layoutId
          // R.layout.activity_hall_of_fame with tag "layout/activity_search_0" fails the
          // comparison and throws with "Received: layout/activity_search_0" in the message.
          throw new IllegalArgumentException("The tag for activity_direct_chat_list is invalid. Received: " + tag);
        }
        case  R.layout.activity_hall_of_fame: {
          if("layout/activity_hall_of_fame_0".equals(tag)) {
            return new ActivityHallOfFameBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_hall_of_fame is invalid. Received: " + tag);
        }
        case  R.layout.activity_image_upload_preview: {
          if("layout/activity_image_upload_preview_0".equals(tag)) {
            return new ActivityImageUploadPreviewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_image_upload_preview is invalid. Received: " + tag);
        }
        case  R.layout.activity_main: {
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  R.layout.activity_my: {
          if("layout/activity_my_0".equals(tag)) {
            return new ActivityMyBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_my is invalid. Received: " + tag);
        }
        case  R.layout.activity_point_log: {
          if("layout/activity_point_log_0".equals(tag)) {
            return new ActivityPointLogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_point_log is invalid. Received: " + tag);
        }
        case  R.layout.activity_profile_form: {
          if("layout/activity_profile_form_0".equals(tag)) {
            return new ActivityProfileFormBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_form is invalid. Received: " + tag);
        }
        case  R.layout.activity_profile_select: {
          if("layout/activity_profile_select_0".equals(tag)) {
            return new ActivityProfileSelectBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_select is invalid. Received: " + tag);
        }
        case  R.layout.activity_profile_view: {
          if("layout/activity_profile_view_0".equals(tag)) {
            return new ActivityProfileViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_view is invalid. Received: " + tag);
        }
        case  R.layout.activity_profile_view_item: {
          if("layout/activity_profile_view_item_0".equals(tag)) {
            return new ActivityProfileViewItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_view_item is invalid. Received: " + tag);
        }
        case  R.layout.activity_profile_view_item_new: {
          if("layout/activity_profile_view_item_new_0".equals(tag)) {
            return new ActivityProfileViewItemNewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_view_item_new is invalid. Received: " + tag);
        }
        case  R.layout.activity_search: {
          if("layout/activity_search_0".equals(tag)) {
            return new ActivitySearchBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
        }
        case  R.layout.dialog_recyclerview: {
          if("layout/dialog_recyclerview_0".equals(tag)) {
            return new DialogRecyclerviewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_recyclerview is invalid. Received: " + tag);
        }
        case  R.layout.direct_chat_list_item: {
          if("layout/direct_chat_list_item_0".equals(tag)) {
            return new DirectChatListItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for direct_chat_list_item is invalid. Received: " + tag);
        }
        case  R.layout.fragment_chat_max_size: {
          if("layout/fragment_chat_max_size_0".equals(tag)) {
            return new FragmentChatMaxSizeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_chat_max_size is invalid. Received: " + tag);
        }
        case  R.layout.fragment_chat_view_max_size: {
          if("layout/fragment_chat_view_max_size_0".equals(tag)) {
            return new FragmentChatViewMaxSizeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_chat_view_max_size is invalid. Received: " + tag);
        }
        case  R.layout.fragment_direct_chat_list_fragment: {
          if("layout/fragment_direct_chat_list_fragment_0".equals(tag)) {
            return new FragmentDirectChatListFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_direct_chat_list_fragment is invalid. Received: " + tag);
        }
        case  R.layout.fragment_maintenance: {
          if("layout/fragment_maintenance_0".equals(tag)) {
            return new FragmentMaintenanceBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_maintenance is invalid. Received: " + tag);
        }
        case  R.layout.fragment_profile: {
          if("layout/fragment_profile_0".equals(tag)) {
            return new FragmentProfileBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
        }
        case  R.layout.fragment_profile_detail: {
          if("layout/fragment_profile_detail_0".equals(tag)) {
            return new FragmentProfileDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_detail is invalid. Received: " + tag);
        }
        case  R.layout.fragment_profile_image: {
          if("layout/fragment_profile_image_0".equals(tag)) {
            return new FragmentProfileImageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_image is invalid. Received: " + tag);
        }
        case  R.layout.fragment_profile_image_list: {
          if("layout/fragment_profile_image_list_0".equals(tag)) {
            return new FragmentProfileImageListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_image_list is invalid. Received: " + tag);
        }
        case  R.layout.fragment_profile_item: {
          if("layout/fragment_profile_item_0".equals(tag)) {
            return new FragmentProfileItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_item is invalid. Received: " + tag);
        }
        case  R.layout.fragment_profile_item_header: {
          if("layout/fragment_profile_item_header_0".equals(tag)) {
            return new FragmentProfileItemHeaderBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_item_header is invalid. Received: " + tag);
        }
        case  R.layout.fragment_profile_item_new: {
          if("layout/fragment_profile_item_new_0".equals(tag)) {
            return new FragmentProfileItemNewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_item_new is invalid. Received: " + tag);
        }
        case  R.layout.fragment_profile_select: {
          if("layout/fragment_profile_select_0".equals(tag)) {
            return new FragmentProfileSelectBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_select is invalid. Received: " + tag);
        }
        case  R.layout.fragment_profile_select_guest: {
          if("layout/fragment_profile_select_guest_0".equals(tag)) {
            return new FragmentProfileSelectGuestBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_select_guest is invalid. Received: " + tag);
        }
        case  R.layout.fragment_select_profile: {
          if("layout/fragment_select_profile_0".equals(tag)) {
            return new FragmentSelectProfileBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_select_profile is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not among the table's values. The 28 switch cases cover the
    // same 28 ids, so a known id always either returns a binding or throws inside the switch.
    return null;
  }

  /**
   * The multi-view variant returns null for every layout id, so none of the layouts handled here
   * can be bound through an array of root views by this mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  /**
   * Resolves a tag string to its layout id, using 0 as the "not found" result for both null and
   * unrecognised tags.
   */
  @Override
  public int getLayoutId(String tag) {
    // Null short-circuits to 0 before the map is touched, giving the same answer an unmatched tag
    // gets below.
    if(tag == null) {
      return 0;
    }
    // For example "layout/activity_main_0" yields R.layout.activity_main, while
    // "layout/activity_main_1" or "activity_main" have no entry and yield null here.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test comes before unboxing the Integer to int, which would otherwise throw a
    // NullPointerException for a missing key.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the property name stored at index localId in the bindable-id table, or null when the
   * index is out of range.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Only 0 and 1 are valid while the table has two entries; -1 or 2 return null instead of
    // raising ArrayIndexOutOfBoundsException.
    if(localId < 0 || localId >= InnerBrLookup.sKeys.length) {
      return null;
    }
    // Index 0 gives "_all" and index 1 gives "model"; the position in the array is the id, so
    // reordering entries changes which name each id resolves to.
    String tmpVal = InnerBrLookup.sKeys[localId];
    return tmpVal;
  }

  /**
   * Holds bindable property names where each array position serves as the numeric id that
   * convertBrIdToString receives.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[] {
      "_all",
      "model"};
  }

  /**
   * Kept in a nested class so the map and its static block are built on first access to sKeys,
   * during the first getDataBinder or getLayoutId call, rather than when the outer class loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Initial capacity 40 is above the 28 entries added below, so filling the map does not trigger
     * a resize.
     */
    static final Map<String, Integer> sKeys = new HashMap<String, Integer>(40);

    static {
      // Every key follows the pattern "layout/<layout name>_0" and maps to the layout constant of
      // the same name. getDataBinder compares the view tag against exactly these strings, so a key
      // added here also needs a matching switch case there, or getDataBinder falls through to
      // return null for that layout. Insertion order is irrelevant since HashMap keeps none, and a
      // repeated key would silently replace the earlier value.
      sKeys.put("layout/fragment_profile_detail_0", com.pellanix.playchat.R.layout.fragment_profile_detail);
      sKeys.put("layout/fragment_profile_select_guest_0", com.pellanix.playchat.R.layout.fragment_profile_select_guest);
      sKeys.put("layout/fragment_profile_select_0", com.pellanix.playchat.R.layout.fragment_profile_select);
      sKeys.put("layout/activity_my_0", com.pellanix.playchat.R.layout.activity_my);
      sKeys.put("layout/fragment_maintenance_0", com.pellanix.playchat.R.layout.fragment_maintenance);
      sKeys.put("layout/activity_image_upload_preview_0", com.pellanix.playchat.R.layout.activity_image_upload_preview);
      sKeys.put("layout/direct_chat_list_item_0", com.pellanix.playchat.R.layout.direct_chat_list_item);
      sKeys.put("layout/fragment_direct_chat_list_fragment_0", com.pellanix.playchat.R.layout.fragment_direct_chat_list_fragment);
      sKeys.put("layout/fragment_profile_item_header_0", com.pellanix.playchat.R.layout.fragment_profile_item_header);
      sKeys.put("layout/fragment_chat_view_max_size_0", com.pellanix.playchat.R.layout.fragment_chat_view_max_size);
      sKeys.put("layout/activity_profile_view_item_0", com.pellanix.playchat.R.layout.activity_profile_view_item);
      sKeys.put("layout/activity_profile_view_item_new_0", com.pellanix.playchat.R.layout.activity_profile_view_item_new);
      sKeys.put("layout/activity_search_0", com.pellanix.playchat.R.layout.activity_search);
      sKeys.put("layout/activity_main_0", com.pellanix.playchat.R.layout.activity_main);
      sKeys.put("layout/fragment_profile_image_list_0", com.pellanix.playchat.R.layout.fragment_profile_image_list);
      sKeys.put("layout/activity_profile_form_0", com.pellanix.playchat.R.layout.activity_profile_form);
      sKeys.put("layout/activity_point_log_0", com.pellanix.playchat.R.layout.activity_point_log);
      sKeys.put("layout/fragment_profile_item_0", com.pellanix.playchat.R.layout.fragment_profile_item);
      sKeys.put("layout/activity_direct_chat_list_0", com.pellanix.playchat.R.layout.activity_direct_chat_list);
      sKeys.put("layout/fragment_chat_max_size_0", com.pellanix.playchat.R.layout.fragment_chat_max_size);
      sKeys.put("layout/dialog_recyclerview_0", com.pellanix.playchat.R.layout.dialog_recyclerview);
      sKeys.put("layout/activity_hall_of_fame_0", com.pellanix.playchat.R.layout.activity_hall_of_fame);
      sKeys.put("layout/fragment_select_profile_0", com.pellanix.playchat.R.layout.fragment_select_profile);
      sKeys.put("layout/fragment_profile_item_new_0", com.pellanix.playchat.R.layout.fragment_profile_item_new);
      sKeys.put("layout/activity_profile_view_0", com.pellanix.playchat.R.layout.activity_profile_view);
      sKeys.put("layout/fragment_profile_image_0", com.pellanix.playchat.R.layout.fragment_profile_image);
      sKeys.put("layout/fragment_profile_0", com.pellanix.playchat.R.layout.fragment_profile);
      sKeys.put("layout/activity_profile_select_0", com.pellanix.playchat.R.layout.activity_profile_select);
    }
  }
}
