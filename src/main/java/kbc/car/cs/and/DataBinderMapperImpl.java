/*
 * Maps this app's layouts to their binding classes for the Android data binding library. A layout
 * resource ID is first turned into a small internal number through INTERNAL_LAYOUT_ID_LOOKUP. The
 * view's tag is then checked against a string before the matching binding is built. Tag strings
 * and variable IDs are translated through two lookup tables that are built only when first used,
 * and the library's own mapper is offered as a dependency for layouts not handled here.
 */
package kbc.car.cs.and;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kbc.car.cs.and.co.SysUtils;
import kbc.car.cs.and.co.Utils;
import kbc.car.cs.and.co.property.KBPath;
import kbc.car.cs.and.databinding.ActivityAuthorityBindingImpl;
import kbc.car.cs.and.databinding.ActivityIntroBindingImpl;
import kbc.car.cs.and.databinding.ActivityMainBindingImpl;
import kbc.car.cs.and.databinding.Co0102002btnBindingImpl;
import kbc.car.cs.and.databinding.Co010200BindingImpl;
import kbc.car.cs.and.databinding.Co040500BindingImpl;
import kbc.car.cs.and.databinding.Co0405BindingImpl;
import kbc.car.cs.and.databinding.Ct010600BindingImpl;
import kbc.car.cs.and.databinding.Es050200BindingImpl;
import kbc.car.cs.and.databinding.Et020100BindingImpl;
import kbc.car.cs.and.es.CertItemLocal;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
   * mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYAUTHORITY = 1;

  private static final int LAYOUT_ACTIVITYINTRO = 2;

  private static final int LAYOUT_ACTIVITYMAIN = 3;

  private static final int LAYOUT_CO010200 = 4;

  private static final int LAYOUT_CO0102002BTN = 5;

  private static final int LAYOUT_CO0405 = 6;

  private static final int LAYOUT_CO040500 = 7;

  private static final int LAYOUT_CT010600 = 8;

  private static final int LAYOUT_ES050200 = 9;

  private static final int LAYOUT_ET020100 = 10;

  /**
   * Sized for the ten layouts below and filled once when the class is loaded.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(kbc.car.cs.and.R.layout.activity_authority, LAYOUT_ACTIVITYAUTHORITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kbc.car.cs.and.R.layout.activity_intro, LAYOUT_ACTIVITYINTRO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kbc.car.cs.and.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kbc.car.cs.and.R.layout.co010200, LAYOUT_CO010200);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kbc.car.cs.and.R.layout.co010200_2btn, LAYOUT_CO0102002BTN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kbc.car.cs.and.R.layout.co0405, LAYOUT_CO0405);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kbc.car.cs.and.R.layout.co040500, LAYOUT_CO040500);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kbc.car.cs.and.R.layout.ct010600, LAYOUT_CT010600);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kbc.car.cs.and.R.layout.es050200, LAYOUT_ES050200);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kbc.car.cs.and.R.layout.et020100, LAYOUT_ET020100);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, activity_main yields 3 and selects the LAYOUT_ACTIVITYMAIN case, while a layout
    // from another module yields 0 and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root view without a tag cannot be matched to a binding, so this fails at once instead of
      // building one.
      if(tag == null) {
        throw new RuntimeException(KBPath.decodeString(""));
      }
      // Each case builds only the binding class made for its own layout.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAUTHORITY: {
          // The tag must equal the string returned by Iiiiiiiiii; any other tag throws, with the
          // tag appended to the message so the mismatch can be seen.
          if (androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii("").equals(tag)) {
            return new ActivityAuthorityBindingImpl(component, view);
          }
          throw new IllegalArgumentException(new StringBuilder().insert(0, KBPath.decodeString("")).append(tag).toString());
        }
        case  LAYOUT_ACTIVITYINTRO: {
          if (androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii("").equals(tag)) {
            return new ActivityIntroBindingImpl(component, view);
          }
          throw new IllegalArgumentException(new StringBuilder().insert(0, KBPath.decodeString("")).append(tag).toString());
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if (androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii("").equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException(new StringBuilder().insert(0, KBPath.decodeString("")).append(tag).toString());
        }
        case  LAYOUT_CO010200: {
          if (androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii("").equals(tag)) {
            return new Co010200BindingImpl(component, view);
          }
          throw new IllegalArgumentException(new StringBuilder().insert(0, KBPath.decodeString("")).append(tag).toString());
        }
        case  LAYOUT_CO0102002BTN: {
          if (androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii("").equals(tag)) {
            return new Co0102002btnBindingImpl(component, view);
          }
          throw new IllegalArgumentException(new StringBuilder().insert(0, KBPath.decodeString("")).append(tag).toString());
        }
        case  LAYOUT_CO0405: {
          if (androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii("").equals(tag)) {
            return new Co0405BindingImpl(component, view);
          }
          throw new IllegalArgumentException(new StringBuilder().insert(0, KBPath.decodeString("")).append(tag).toString());
        }
        case  LAYOUT_CO040500: {
          if (androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii("").equals(tag)) {
            return new Co040500BindingImpl(component, view);
          }
          throw new IllegalArgumentException(new StringBuilder().insert(0, KBPath.decodeString("")).append(tag).toString());
        }
        case  LAYOUT_CT010600: {
          if (androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii("").equals(tag)) {
            return new Ct010600BindingImpl(component, view);
          }
          throw new IllegalArgumentException(new StringBuilder().insert(0, KBPath.decodeString("")).append(tag).toString());
        }
        case  LAYOUT_ES050200: {
          if (androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii("").equals(tag)) {
            return new Es050200BindingImpl(component, view);
          }
          throw new IllegalArgumentException(new StringBuilder().insert(0, KBPath.decodeString("")).append(tag).toString());
        }
        case  LAYOUT_ET020100: {
          if (androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii("").equals(tag)) {
            return new Et020100BindingImpl(component, view);
          }
          throw new IllegalArgumentException(new StringBuilder().insert(0, KBPath.decodeString("")).append(tag).toString());
        }
      }
    }
    // Unknown layouts return null so that another mapper, such as the one from
    // collectDependencies, can handle them.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guards the views[0] access below; null or empty input yields null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only a missing tag on the first view is reported; for any layout this method never builds a
    // binding and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException(androidx.databinding.library.baseAdapters.BR.Iiiiiiiiii(""));
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for an absent key, which is checked here before unboxing to avoid a
    // NullPointerException.
    final Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an ID that was never put, so callers can receive null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added: the base adapters mapper from the data
    // binding library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so the table is built only when convertBrIdToString first touches it.
   * Keys 0 to 8 cover the same range as the IDs in BR.
   */
  private static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(10);

    static {
      // Values alternate between two decoders, CertItemLocal for even IDs and SysUtils for odd
      // ones.
      sKeys.put(0, CertItemLocal.decodeString(""));
      sKeys.put(1, SysUtils.decodeString(""));
      sKeys.put(2, CertItemLocal.decodeString(""));
      sKeys.put(3, SysUtils.decodeString(""));
      sKeys.put(4, CertItemLocal.decodeString(""));
      sKeys.put(5, SysUtils.decodeString(""));
      sKeys.put(6, CertItemLocal.decodeString(""));
      sKeys.put(7, SysUtils.decodeString(""));
      sKeys.put(8, CertItemLocal.decodeString(""));
    }
  }

  /**
   * Built on the first call to getLayoutId; maps a tag string to a layout resource ID, the same
   * resource IDs used as keys in INTERNAL_LAYOUT_ID_LOOKUP.
   */
  private static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put(Utils.decodeString(""), kbc.car.cs.and.R.layout.activity_authority);
      sKeys.put(Utils.decodeString(""), kbc.car.cs.and.R.layout.activity_intro);
      sKeys.put(Utils.decodeString(""), kbc.car.cs.and.R.layout.activity_main);
      sKeys.put(Utils.decodeString(""), kbc.car.cs.and.R.layout.co010200);
      sKeys.put(Utils.decodeString(""), kbc.car.cs.and.R.layout.co010200_2btn);
      sKeys.put(Utils.decodeString(""), kbc.car.cs.and.R.layout.co0405);
      sKeys.put(Utils.decodeString(""), kbc.car.cs.and.R.layout.co040500);
      sKeys.put(Utils.decodeString(""), kbc.car.cs.and.R.layout.ct010600);
      sKeys.put(Utils.decodeString(""), kbc.car.cs.and.R.layout.es050200);
      sKeys.put(Utils.decodeString(""), kbc.car.cs.and.R.layout.et020100);
    }
  }
}
